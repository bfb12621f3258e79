/*
 * Drives the example keypads by clicking their cells and checks three things: the value kept in
 * currentValue, the currency text shown in the bound TextView and the calls reaching the key
 * listener. Cells are found by index through the rows the keypad lays out, so every helper depends
 * on the keypad's columns. Both keypads come from the example screen, which bound them to their
 * TextViews.
 */
package com.rentatro.apollo.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.ViewGroup
import android.widget.TextView
import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.resId
import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.OnKeyPressListener
import com.rentatro.apollo.models.KeysModel
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMKeypadTest {
    private val activity = Example.start()
    private val keypad = activity.findViewById<CMKeypad>(R.id.keypad)
    private val shown = activity.findViewById<TextView>(R.id.keypad_value)
    private val heard = ArrayList<String>()

    init {
        keypad.setKeyPressListener(object : OnKeyPressListener {
            // The delete key arrives with null text and is recorded as del.
            override fun onKeyPressed(data: KeysModel) { heard.add(data.text ?: "del") }
            override fun onMaxValueReached(maxValue: Float) { heard.add("max $maxValue") }
        })
    }

    private fun rows(pad: CMKeypad) = (0 until pad.childCount).map { pad.getChildAt(it) as ViewGroup }
    /**
     * An index maps to row index / columns and column index % columns; with three columns, cell 11
     * is row 3, column 2.
     */
    private fun cell(pad: CMKeypad, index: Int) = rows(pad)[index / pad.columns].getChildAt(index % pad.columns)
    private fun label(pad: CMKeypad, index: Int) = cell(pad, index).findViewById<TextView>(android.R.id.text1)

    /** Presses the default keys by their labels; "del" is the delete key. */
    private fun press(vararg keys: String, pad: CMKeypad = keypad) {
        // A label's position in the string is its cell: 1 is cell 0, the point 9 and 0 is 10. del
        // is not found, gives -1 and so goes to cell 11.
        for (key in keys) cell(pad, "123456789.0".indexOf(key).let { if (it < 0) 11 else it }).performClick()
    }

    @Test
    fun defaultKeysFormFourRowsOfThreeAndTypeAnAmount() {
        assertEquals(listOf(3, 3, 3, 3), rows(keypad).map { it.childCount })
        assertEquals("123456789.0", (0..10).joinToString("") { label(keypad, it).text })
        press("1", "2", ".", "5")
        assertEquals("$12.50", shown.text.toString())
        assertEquals(listOf("1", "2", ".", "5"), heard)
    }

    @Test
    fun digitsAreTakenWhereTheLocaleWritesACommaAndInAPlainTextInputLayout() {
        val locale = Locale.getDefault()
        // The default locale is JVM-wide, so it is restored in finally; under a comma locale the
        // point key still gives $1.50.
        Locale.setDefault(Locale.GERMANY)
        try {
            press("1", ".", "5")
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals("$1.50", shown.text.toString())
        keypad.bindView(TextInputLayout(activity))
        press("0")
        // Rebound to a TextInputLayout, the keypad carries on from 1.5, and the extra 0 makes
        // 1.50.
        assertEquals("1.50", keypad.currentValue)
    }

    @Test
    fun thirdDecimalSecondPointAndLeadingDoubleZeroAreRefused() {
        press("1", ".", "2", "5", "7", ".")
        // 7 would be a third decimal and the second point is refused, which leaves 1.25.
        assertEquals("1.25", keypad.currentValue)
        press("del", "del", "del", "del", "0", "0")
        assertEquals("0", keypad.currentValue)
        // Twelve presses give twelve calls, so refused keys are still reported. Four deletes empty
        // 1.25, then the second 0 is refused, leaving 0.
        assertEquals(12, heard.size)
    }

    @Test
    fun valuePastTheMaximumIsRefused() {
        press("1", "0", "0", "0", "0")
        assertEquals("1000", keypad.currentValue)
        // A fifth digit would give 10000, past the 1000 maximum, so it is refused and
        // onMaxValueReached reports 1000.0.
        assertEquals("max 1000.0", heard.last())
    }

    @Test
    fun deleteFollowsItsRules() {
        press("1", "2", ".", "5", "del")
        // Deleting the 5 of 12.5 also drops the trailing point, leaving 12, shown as $12.00; an
        // empty value shows $0.00.
        assertEquals("12", keypad.currentValue)
        assertEquals("$12.00", shown.text.toString())
        press("del", "del")
        assertEquals("", keypad.currentValue)
        assertEquals("$0.00", shown.text.toString())
    }

    @Test
    fun loadKeysAndRefreshRenderAgain() {
        keypad.loadKeys(arrayListOf(KeysModel("7", KeysModel.Type.TYPE_KEY_VALUE, -1),
            KeysModel("8", KeysModel.Type.TYPE_KEY_VALUE, -1), KeysModel("9", KeysModel.Type.TYPE_KEY_VALUE, -1)))
        assertEquals(1, keypad.childCount)
        cell(keypad, 2).performClick()
        assertEquals("9", keypad.currentValue)
        keypad.columns = 1
        // refresh rebuilds the rows for the new column count, here three rows of one.
        keypad.refresh()
        assertEquals(listOf(1, 1, 1), rows(keypad).map { it.childCount })
    }

    @Test
    fun ezPassKeypadUsesItsOwnCells() {
        val ezPass = activity.findViewById<CMKeypad>(R.id.ezpass_keypad)
        press("1", "2", ".", "5", pad = ezPass)
        assertEquals("$12.50", activity.findViewById<TextView>(R.id.ezpass_value).text.toString())
        // current is the drawable for the cell's present state; its colour comes from the layout.
        val key = label(ezPass, 0).background.current as GradientDrawable
        assertEquals(Color.CYAN, key.color!!.defaultColor)
        val delete = label(ezPass, 11).text as Spanned
        assertEquals(R.drawable.ic_arrow_left, resId(delete.getSpans(0, 1, ImageSpan::class.java)[0].drawable))
    }
}
