/*
 * Callbacks for left and right drawable clicks, each given the clicked View.
 */
package com.rentatro.apollo.interfaces

import android.view.View

interface OnDrawableClickListener {
    fun onDrawableLeftClick(v: View)
    fun onDrawableRightClick(v: View)
}
