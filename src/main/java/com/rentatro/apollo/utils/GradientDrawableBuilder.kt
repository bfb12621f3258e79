/*
 * Configures one GradientDrawable through chained setters that each mutate it and return the
 * builder for further calls.
 */
package com.rentatro.apollo.utils

import android.graphics.drawable.GradientDrawable

class GradientDrawableBuilder {
    /**
     * build returns this same object, not a copy, so setters called after build still change the
     * returned drawable.
     */
    var gDPressed: GradientDrawable = GradientDrawable()

    fun build(): GradientDrawable {
        return gDPressed
    }

     fun setColor(color: Int): GradientDrawableBuilder {
        gDPressed.setColor(color)
        return this
    }

     fun setShape(shape: Int): GradientDrawableBuilder {
        gDPressed.shape = shape
        return this
    }

    fun setCornerRadius(cornerRadius: Float): GradientDrawableBuilder {
        gDPressed.cornerRadius = cornerRadius
        return this
    }

     fun setStroke(width: Int, borderColor: Int): GradientDrawableBuilder {
        gDPressed.setStroke(width, borderColor)
        return this
    }
}
