/*
 * Checks both example step bars. Their segments sit in a LinearLayout that is the bar's first
 * child, and setCurrentStep colours or marks the segments up to the current step.
 */
package com.rentatro.apollo.ui

import android.graphics.Point
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.rentatro.apollo.Example
import com.rentatro.apollo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMStepProgressBarTest {
    private val activity = Example.start()
    private fun bars(id: Int): List<android.view.View> {
        val parent = activity.findViewById<CMStepProgressBar>(id).getChildAt(0) as LinearLayout
        return (0 until parent.childCount).map { parent.getChildAt(it) }
    }

    @Test
    fun parallelogramBarsSpreadOverTheScreenAndTakeTheStepColours() {
        val screen = Point().also { activity.windowManager.defaultDisplay.getSize(it) }
        val height = activity.resources.getDimension(R.dimen.apollo_step_bar_default_height).toInt()
        // Each of the four bars takes a quarter of the display width by integer division; a
        // 480-pixel width gives 120 each.
        assertEquals(List(4) { screen.x / 4 }, bars(R.id.progress_parallelogram).map { it.layoutParams.width })
        val progress = activity.findViewById<CMStepProgressBar>(R.id.progress_parallelogram)
        val complete = ContextCompat.getColor(activity, R.color.colorPrimary)
        val waiting = ContextCompat.getColor(activity, android.R.color.darker_gray)
        progress.setCurrentStep(2)
        // Steps count from zero and include the current one, so step 2 completes three bars and
        // step 0 only the first.
        assertEquals(listOf(complete, complete, complete, waiting),
            bars(R.id.progress_parallelogram).map { (it as ParallelogramView).colors })
        progress.setCurrentStep(0)
        assertEquals(listOf(complete, waiting, waiting, waiting),
            bars(R.id.progress_parallelogram).map { (it as ParallelogramView).colors })
        assertEquals(List(4) { height }, bars(R.id.progress_parallelogram).map { it.layoutParams.height })
    }

    @Test
    fun rectangleBarsAreRoundedAndMarkedComplete() {
        val progress = activity.findViewById<CMStepProgressBar>(R.id.progress_rectangle)
        progress.setCurrentStep(1)
        val rectangles = bars(R.id.progress_rectangle).map { it as RectangleView }
        // Step 1 marks the first two rectangles complete.
        assertEquals(listOf(true, true, false, false), rectangles.map { it.isMarkComplete })
        // The radius is 4 dp converted to pixels by the display density and compared as an exact
        // float.
        assertEquals(4 * activity.resources.displayMetrics.density, rectangles[0].cornerRadius)
    }
}
