package com.rentatro.apollo

import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.rentatro.apollo.example.ExampleActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helpers: the started example screen, and a user's typing and taps on it. */
object Example {
    fun start(): ExampleActivity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

    /** Types each character at the cursor, as a keyboard does. */
    fun type(editText: EditText, text: String) {
        for (c in text) {
            editText.text.replace(editText.selectionStart, editText.selectionEnd, c.toString())
        }
        idle()
    }

    /** A finger put down and lifted at x (and y) of the view. */
    fun tap(view: View, x: Float, y: Float = 1f) {
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The resource a drawable was loaded from, or 0. */
    fun resId(drawable: Drawable?): Int = if (drawable == null) 0 else shadowOf(drawable).createdFromResId
}
