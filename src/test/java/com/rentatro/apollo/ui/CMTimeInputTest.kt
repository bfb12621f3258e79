/*
 * Robolectric tests for CMTimeInput: one picks a time through the dialog opened by tapping the
 * field, the other checks that error and success messages share CMTextInput's message colours.
 */
package com.rentatro.apollo.ui

import android.app.TimePickerDialog
import android.content.DialogInterface
import androidx.core.content.ContextCompat
import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.tap
import com.rentatro.apollo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CMTimeInputTest {
    private val activity = Example.start()
    private val time = activity.findViewById<CMTimeInput>(R.id.input_time)

    @Test
    fun choosingATimeWritesItInTwelveHourForm() {
        tap(time.editText, 1f)
        // Tapping the field opens a TimePickerDialog, taken here as the latest dialog shown.
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(14, 5)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Posted work is run before the text is read.
        Example.idle()
        // 14:05 becomes hour 14 − 12 = 2, zero-padded to "02", with minute "05" and the PM suffix.
        assertEquals("02:05 PM", time.text.toString())
    }

    @Test
    fun messagesTakeTheErrorAndSuccessColours() {
        time.setMessage(CMTextInput.MessageType.ERROR, "Too early", false)
        assertEquals("Too early", time.textInputLayout.error)
        assertEquals(ContextCompat.getColor(activity, R.color.apollo_edittext_error_color),
            time.textInputLayout.errorCurrentTextColors)
        // A success message is also read from the error slot of the layout, now in the success
        // colour.
        time.setMessage(CMTextInput.MessageType.SUCCESS, "Booked", false)
        assertEquals(ContextCompat.getColor(activity, R.color.apollo_edittext_success_color),
            time.textInputLayout.errorCurrentTextColors)
    }
}
