/*
 * Checks the segmented button row. Each title gets one weighted Button, and each tap reports a
 * one-based segment id. Selected and unselected segments take the start and end colours, and
 * disabled segments report a tap without taking the selection. The buttons are collected from the
 * example screen's segment when the test instance is built.
 */
package com.rentatro.apollo.ui

import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.rentatro.apollo.Example
import com.rentatro.apollo.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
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
        // weightSum is the button count and each weight is 1, so the two buttons share the width
        // equally.
        assertEquals(listOf(1f, 1f), buttons.map { (it.layoutParams as LinearLayout.LayoutParams).weight })
        // Before any selection, the selected text is empty.
        assertEquals("", segment.getSelectedViewText())
        buttons[1].performClick()
        // Ids are one-based, so the second button reports 2.
        assertEquals(listOf("on 2"), heard)
        assertEquals("Yearly", segment.getSelectedViewText())
        assertEquals(listOf(colour(android.R.color.black), colour(android.R.color.white)), textColours())
        // The selected end segment shows white on colorPrimaryDark, and the unselected start shows
        // black on background_light.
        assertEquals(listOf(colour(android.R.color.background_light), colour(R.color.colorPrimaryDark)), backgrounds())
    }

    @Test
    fun defaultSelectionSelectsTheStartSegment() {
        segment.setDefaultSelection(1)
        // setDefaultSelection(1) picks the first segment and fires the enabled callback as a tap
        // does.
        assertEquals(listOf("on 1"), heard)
        assertEquals(listOf(colour(android.R.color.white), colour(android.R.color.black)), textColours())
        assertEquals(listOf(colour(R.color.colorPrimary), colour(android.R.color.background_light)), backgrounds())
    }

    @Test
    fun disabledSegmentKeepsTheSelection() {
        segment.setDefaultSelection(1)
        segment.setSegmentButtonDisable(2)
        buttons[1].performClick()
        // A tap on disabled segment 2 fires the disabled callback, and the selection stays on
        // Monthly.
        assertEquals(listOf("on 1", "off 2"), heard)
        assertEquals("Monthly", segment.getSelectedViewText())
    }

    @Test
    fun withMoreThanTwoSegmentsOnlyTheTappedOneLooksSelected() {
        // Built directly from attributes, the view takes its titles from example_steps and gives
        // the middle segments defaultDrawable; the test reads four children.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.titles, "@array/example_steps")
            .addAttribute(R.attr.defaultDrawable, "@android:color/darker_gray")
            .addAttribute(R.attr.startSelectDrawable, "@color/colorPrimary")
            .addAttribute(R.attr.startUnSelectDrawable, "@android:color/background_light")
            .addAttribute(R.attr.endSelectDrawable, "@color/colorPrimaryDark")
            .addAttribute(R.attr.endUnSelectDrawable, "@android:color/background_dark")
            .build()
        val four = CMSegmentView(activity, attrs)
        fun backgrounds() = (0 until 4).map { (four.getChildAt(it).background as ColorDrawable).color }
        val plain = colour(android.R.color.darker_gray)
        four.getChildAt(0).performClick()
        assertEquals(listOf(colour(R.color.colorPrimary), plain, plain, colour(android.R.color.background_dark)), backgrounds())
        four.getChildAt(1).performClick()
        // Tapping the second segment, a middle one, turns the start back to unselected, while the
        // middles stay plain and the end keeps its unselected colour.
        assertEquals(listOf(colour(android.R.color.background_light), plain, plain, colour(android.R.color.background_dark)), backgrounds())
    }
}
