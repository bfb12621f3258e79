/*
 * Declares one callback, onDateSet, with no arguments or result.
 */
package com.rentatro.apollo.interfaces

interface DateSetListener {
    fun onDateSet()
}
