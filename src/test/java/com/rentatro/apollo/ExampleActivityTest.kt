/*
 * Smoke test of the example screen. It builds the activity through its full lifecycle setup, then
 * checks that every listed id resolves to a view of exactly the listed class and that the
 * expandable list was given its groups.
 */
package com.rentatro.apollo

import androidx.recyclerview.widget.RecyclerView
import com.rentatro.apollo.example.ExampleActivity
import com.rentatro.apollo.ui.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExampleActivityTest {

    @Test
    fun exampleStartsWithEveryControl() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        val controls = mapOf(
            R.id.input_name to CMTextInput::class.java, R.id.input_code to CMTextInput::class.java,
            R.id.input_password to CMTextInput::class.java, R.id.input_ssn to CMTextInput::class.java,
            R.id.input_zip to CMTextInput::class.java, R.id.input_amount to CMAmountInput::class.java,
            R.id.input_date to CMDateInput::class.java, R.id.input_time to CMTimeInput::class.java,
            R.id.drop_down to CMDropDownView::class.java, R.id.search to CMSearchView::class.java,
            R.id.keypad to CMKeypad::class.java, R.id.ezpass_keypad to EZPassKeypad::class.java,
            R.id.segment to CMSegmentView::class.java, R.id.steps to CMStepView::class.java,
            R.id.progress_parallelogram to CMStepProgressBar::class.java,
            R.id.progress_rectangle to CMStepProgressBar::class.java,
            R.id.banner to CMInfoBanner::class.java, R.id.list to RecyclerView::class.java
        )
        for ((id, type) in controls) {
            // Comparing javaClass demands the exact runtime class, so a subclass in the layout
            // fails; an id missing from the layout gives null and fails on the javaClass call.
            assertEquals(type, activity.findViewById<android.view.View>(id).javaClass)
        }
        // ExampleActivity passes two groups, Fruit and Vegetables, so the count is of groups, not
        // of their three child lines.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
    }
}
