/*
 * Exercises the drop-down field through taps on its EditText and on the rows of its popup. A
 * listener set in init records each callback as text, so tests check both what was reported and in
 * what order. The popup is read as a RecyclerView whose children are TextViews, with a label row
 * first, and popWindow stays null until a popup is first built.
 */
package com.rentatro.apollo.ui

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.resId
import com.rentatro.apollo.Example.tap
import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.DropDownItemSelectListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMDropDownViewTest {
    private val activity = Example.start()
    private val dropDown = activity.findViewById<CMDropDownView>(R.id.drop_down)
    private val heard = ArrayList<String>()

    init {
        dropDown.dropDownItemSelectListener = object : DropDownItemSelectListener {
            override fun onItemSlected(position: Int, selectedItem: String) { heard.add("$position $selectedItem") }
            override fun onHashMapItemSelected(key: String?, value: Any?) { heard.add("$key=$value") }
        }
    }

    /** Taps the field and returns the rows of the popup. */
    private fun open(): List<TextView> {
        tap(dropDown.editText, 1f)
        val list = dropDown.popWindow!!.contentView as RecyclerView
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun pick(text: String) {
        // first throws NoSuchElementException when no row carries the text, failing the test.
        open().first { it.text == text }.performClick()
        Example.idle()
    }

    @Test
    fun pickingARowWritesItClosesThePopupAndTellsTheListener() {
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right-hand
        // arrow icon.
        assertEquals(R.drawable.ic_parent_show_icon, resId(dropDown.editText.compoundDrawables[2]))
        assertEquals(listOf("Select a state", "California", "Nevada", "Oregon"), open().map { it.text.toString() })
        dropDown.popWindow!!.dismiss()
        pick("Nevada")
        assertEquals("Nevada", dropDown.text.toString())
        assertFalse(dropDown.popWindow!!.isShowing)
        // Nevada is position 2 because the label row holds position 0 and California holds 1.
        assertEquals(listOf("2 Nevada"), heard)
    }

    @Test
    fun hashMapKeysAreListedAndTheirValuesSelected() {
        dropDown.setHashMap(linkedMapOf<String, Any>("One" to "1", "Two" to "2", "Three" to "3"))
        pick("Two")
        // With a map, the rows list its keys in the LinkedHashMap's insertion order; picking Two
        // fires the item callback first, then the map callback with its key and value.
        assertEquals(listOf("1 Two", "Two=2"), heard)
        assertEquals("2", dropDown.getSelectedValue())
        assertEquals("Two", dropDown.getSelectedDescription())
        // setSelectedValue finds the key whose value is 3 and shows that key.
        dropDown.setSelectedValue("3")
        assertEquals("Three", dropDown.text.toString())
    }

    @Test
    fun labelRowIsTheHintAndPickingItClearsTheSelection() {
        assertEquals("Select a state", dropDown.textInputLayout.hint)
        pick("California")
        pick("Select a state")
        // Picking the label row clears both the text and the selection, and leaves the label as
        // the hint.
        assertEquals("", dropDown.text.toString())
        assertNull(dropDown.getSelectedDescription())
        assertNull(dropDown.getSelectedValue())
        assertEquals("Select a state", dropDown.textInputLayout.hint)
    }

    @Test
    fun currentRowIsMarked() {
        pick("Oregon")
        // There are four rows, the label and then three states, and only the last one, Oregon, is
        // selected.
        assertEquals(listOf(false, false, false, true), open().map { it.isSelected })
    }

    @Test
    fun noPopupWhenTheListIsEmptyOrTheFieldDisabled() {
        dropDown.disable()
        tap(dropDown.editText, 1f)
        // Neither a disabled field nor an empty map builds a popup.
        assertNull(dropDown.popWindow)
        dropDown.enable()
        dropDown.setHashMap(LinkedHashMap())
        tap(dropDown.editText, 1f)
        assertNull(dropDown.popWindow)
    }

    @Test
    fun errorMessageShowsInTheErrorColour() {
        dropDown.setMessage(CMTextInput.MessageType.ERROR, "Pick a state", false)
        assertEquals("Pick a state", dropDown.textInputLayout.error)
        assertEquals(ContextCompat.getColor(activity, R.color.apollo_edittext_error_color),
            dropDown.textInputLayout.errorCurrentTextColors)
    }
}
