/*
 * Drives the date field's picker dialog. A tap on the field opens it, its date is seeded from the
 * field and its range from the min and max dates, and confirming writes MM/dd/yyyy text back and
 * calls the listener. The latest dialog shown is fetched through Robolectric's dialog shadow.
 */
package com.rentatro.apollo.ui

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.tap
import com.rentatro.apollo.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CMDateInputTest {
    private val date = Example.start().findViewById<CMDateInput>(R.id.input_date)

    private fun openPicker(): DatePickerDialog {
        tap(date.editText, 1f)
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    @Test
    fun choosingADateWritesItAndCallsTheListener() {
        val heard = ArrayList<View>()
        date.setDateListener(object : CMDateInput.DateSetListener {
            override fun onDateSet(view: View) { heard.add(view) }
        })
        val dialog = openPicker()
        dialog.updateDate(2024, Calendar.MARCH, 9)
        // Clicking the positive button and then idling the main looper lets any posted work finish
        // before the text is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Example.idle()
        // Calendar.MARCH is month index 2, yet the text shows 03 because the month is written
        // one-based with two digits.
        assertEquals("03/09/2024", date.text.toString())
        // The listener receives the inner EditText, not the CMDateInput itself.
        assertEquals(listOf<View>(date.editText), heard)
    }

    @Test
    fun pickerOpensOnTheFieldsDateOrToday() {
        val today = Calendar.getInstance()
        for ((text, expected) in listOf(
            "01/15/2024" to listOf(2024, Calendar.JANUARY, 15),
            "13/45/2024" to listOf(today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH])
        )) {
            date.setText(text)
            val dialog = openPicker()
            assertEquals(expected, listOf(dialog.datePicker.year, dialog.datePicker.month, dialog.datePicker.dayOfMonth))
            dialog.dismiss()
        }
    }

    @Test
    fun minAndMaxDatesBoundThePicker() {
        date.setMinDate("01/01/2024")
        date.setMaxDate("12/31/2024")
        val picker = openPicker().datePicker
        // Parsing in Locale.US and the default time zone gives midnight of each day, the
        // millisecond value the picker's bounds must equal.
        val format = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        assertEquals(format.parse("01/01/2024")!!.time, picker.minDate)
        assertEquals(format.parse("12/31/2024")!!.time, picker.maxDate)
    }

    @Test
    fun validateDateAcceptsOnlyMonthDayYear() {
        assertTrue(date.validateDate("01/15/2024"))
        assertFalse(date.validateDate("2024-01-15"))
    }
}
