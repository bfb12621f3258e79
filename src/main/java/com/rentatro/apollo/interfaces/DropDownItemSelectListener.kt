/*
 * Two callbacks: one gets a position and item string, one a nullable key-value pair.
 */
package com.rentatro.apollo.interfaces

interface DropDownItemSelectListener {
    fun onItemSlected(position: Int, selectedItem: String)
    fun onHashMapItemSelected(key : String?,value : Any?)
}
