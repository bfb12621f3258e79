package com.rentatro.apollo.ui

import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.rentatro.apollo.Example
import com.rentatro.apollo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMSegmentViewTest {
    private val activity = Example.start()
    private val segment = activity.findViewById<CMSegmentView>(R.id.segment)
    private val heard = ArrayList<String>()
    private val buttons = (0 until segment.childCount).map { segment.getChildAt(it) as Button }

    init {
        segment.setSelectionListener(object : CMSegmentView.OnSelectionListener {
            override fun onEnabledSegmentButtonSelected(segmentId: Int) { heard.add("on $segmentId") }
            override fun onDisabledSegmentButtonSelected(segmentId: Int) { heard.add("off $segmentId") }
        })
    }

    private fun colour(id: Int) = ContextCompat.getColor(activity, id)
    private fun backgrounds() = buttons.map { (it.background as ColorDrawable).color }
    private fun textColours() = buttons.map { it.currentTextColor }

    @Test
    fun titlesGiveOneButtonEachAndATapSelects() {
        assertEquals(listOf("Monthly", "Yearly"), buttons.map { it.text.toString() })
        assertEquals(2f, segment.weightSum)
        assertEquals(listOf(1f, 1f), buttons.map { (it.layoutParams as LinearLayout.LayoutParams).weight })
        assertEquals("", segment.getSelectedViewText())
        buttons[1].performClick()
        assertEquals(listOf("on 2"), heard)
        assertEquals("Yearly", segment.getSelectedViewText())
        assertEquals(listOf(colour(android.R.color.black), colour(android.R.color.white)), textColours())
        assertEquals(listOf(colour(android.R.color.background_light), colour(R.color.colorPrimaryDark)), backgrounds())
    }

    @Test
    fun defaultSelectionSelectsTheStartSegment() {
        segment.setDefaultSelection(1)
        assertEquals(listOf("on 1"), heard)
        assertEquals(listOf(colour(android.R.color.white), colour(android.R.color.black)), textColours())
        assertEquals(listOf(colour(R.color.colorPrimary), colour(android.R.color.background_light)), backgrounds())
    }

    @Test
    fun disabledSegmentKeepsTheSelection() {
        segment.setDefaultSelection(1)
        segment.setSegmentButtonDisable(2)
        buttons[1].performClick()
        assertEquals(listOf("on 1", "off 2"), heard)
        assertEquals("Monthly", segment.getSelectedViewText())
    }
}
