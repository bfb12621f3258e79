/*
 * Single callback that receives the search text, which may be null.
 */
package com.rentatro.apollo.interfaces

interface OnSearchTextChangeListener {
    fun onSearchTextChange(s: String?)
}
