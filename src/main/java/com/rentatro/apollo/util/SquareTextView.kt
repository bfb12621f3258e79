package com.rentatro.apollo.util

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * The TextView of a keypad key cell, measured square: both sides take the larger of the two,
 * and the text is laid out again for that size.
 */
class SquareTextView(context: Context) : AppCompatTextView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = MeasureSpec.makeMeasureSpec(Math.max(measuredWidth, measuredHeight), MeasureSpec.EXACTLY)
        super.onMeasure(size, size)
    }
}
