/*
 * Checks the expandable list of the example screen: the header titles and child lines bound by
 * ExampleActivity's GroupAdapter, one open group at a time, and the toggle icons. Rows are read by
 * child index, and their state is read from the visibility of llChild and the resource behind
 * ivToggleImage.
 */
package com.rentatro.apollo.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.resId
import com.rentatro.apollo.R
import com.rentatro.apollo.example.ExampleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMParentRecyclerViewAdapterTest {
    private val activity = Example.start()
    private val list = activity.findViewById<RecyclerView>(R.id.list)

    private fun row(i: Int) = list.getChildAt(i)
    private fun open() = (0 until list.childCount).map { row(it).findViewById<View>(R.id.llChild).visibility == View.VISIBLE }
    private fun icons() = (0 until list.childCount).map { resId(row(it).findViewById<ImageView>(R.id.ivToggleImage).drawable) }
    private fun tapHeader(i: Int) {
        row(i).findViewById<View>(R.id.llHeader).performClick()
        // Idling lets the click's posted work and the next layout pass finish before the rows are
        // read.
        Example.idle()
    }

    @Test
    fun headersAndChildListsAreFilled() {
        assertEquals(listOf("Fruit", "Vegetables"), (0..1).map { row(it).findViewById<TextView>(R.id.tvHeader).text.toString() })
        tapHeader(0)
        val child = row(0).findViewById<RecyclerView>(R.id.rvChild)
        assertEquals(listOf("Apple", "Pear"), (0 until child.childCount).map { (child.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    fun tappingAHeaderOpensItsRowAndClosesTheOther() {
        assertEquals(listOf(false, false), open())
        tapHeader(0)
        assertEquals(listOf(true, false), open())
        // An open row shows the hide icon and a closed one the show icon.
        assertEquals(listOf(R.drawable.ic_parent_hide_icon, R.drawable.ic_parent_show_icon), icons())
        list.adapter!!.notifyDataSetChanged()
        Example.idle()
        // The open group survives a full rebind of the list.
        assertEquals(listOf(true, false), open())
        tapHeader(1)
        assertEquals(listOf(false, true), open())
        tapHeader(1)
        // Tapping the open header again closes it, leaving no group open.
        assertEquals(listOf(false, false), open())
    }

    @Test
    fun constructorIconsReplaceTheDefaults() {
        list.adapter = ExampleActivity.GroupAdapter(activity, listOf("Nuts" to listOf("Almond")),
            R.drawable.calendar_icon, R.drawable.down_arrow_icon)
        Example.idle()
        // expandIcon, here calendar_icon, shows while the group is closed, and collapseIcon,
        // down_arrow_icon, shows while it is open.
        assertEquals(listOf(R.drawable.calendar_icon), icons())
        tapHeader(0)
        assertEquals(listOf(R.drawable.down_arrow_icon), icons())
    }
}
