/*
 * Collects state and drawable pairs into one StateListDrawable through chained addState calls.
 * build returns that instance, and the drawable uses the first added state that matches.
 */
package com.rentatro.apollo.util

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

class StateListDrawableBuilder {
    var stateListDrawable: StateListDrawable = StateListDrawable()

    fun build(): StateListDrawable {
        return stateListDrawable
    }

    fun addState(state: IntArray, drawable: Drawable): StateListDrawableBuilder {
        stateListDrawable.addState(state, drawable)
        return this
    }
}
