/*
 * Wraps one GradientDrawable that each setter changes before returning the builder, so calls can
 * chain. build returns that same instance, so a later setter call also changes a drawable already
 * handed out.
 */
package com.rentatro.apollo.util

import android.graphics.drawable.GradientDrawable

class CMGradientDrawableBuilder {
    var gDPressed: GradientDrawable = GradientDrawable()
    fun build(): GradientDrawable {
        return gDPressed
    }

    fun setColor(color: Int): CMGradientDrawableBuilder {
        gDPressed.setColor(color)
        return this
    }

    fun setShape(shape: Int): CMGradientDrawableBuilder {
        gDPressed.shape = shape
        return this
    }

    fun setCornerRadius(cornerRadius: Float): CMGradientDrawableBuilder {
        gDPressed.cornerRadius = cornerRadius
        return this
    }

    fun setStroke(width: Int, borderColor: Int): CMGradientDrawableBuilder {
        gDPressed.setStroke(width, borderColor)
        return this
    }
}
