/*
 * Robolectric tests for CMTextInput, using the name, password, ssn, zip and code fields from the
 * activity layout. Each test drives a field the way a user would: typing, tapping the edit text,
 * or clicking the TextInputLayout end icon. It then reads the result back through editText,
 * textInputLayout and text. The helpers find the right compound drawable and the material end
 * icon, and sample the end icon's pixel colour so that icon state can be checked without knowing
 * the drawable's type.
 */
package com.rentatro.apollo.ui

import android.content.res.ColorStateList
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.resId
import com.rentatro.apollo.Example.tap
import com.rentatro.apollo.Example.type
import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.OnDrawableClickListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMTextInputTest {
    private val activity = Example.start()
    private fun input(id: Int) = activity.findViewById<CMTextInput>(id)
    private fun color(id: Int) = ContextCompat.getColor(activity, id)
    /**
     * compoundDrawables is ordered left, top, right, bottom, so index 2 is the right drawable.
     */
    private fun rightIcon(input: CMTextInput) = resId(input.editText.compoundDrawables[2])
    /**
     * The x position is the edit text's right edge as placed in its parent, minus one pixel.
     */
    private fun tapRight(input: CMTextInput) = tap(input.editText, input.editText.right - 1f)
    /**
     * The end icon is found through the material library's own view id, so this helper depends on
     * TextInputLayout's internal view ids.
     */
    private fun endIcon(input: CMTextInput) =
        input.textInputLayout.findViewById<View>(com.google.android.material.R.id.text_input_end_icon)

    /** Centre pixel of the shown state of the end icon (eyeball_icon or eyeball_cross_icon). */
    private fun endIconColour(input: CMTextInput): Int {
        // drawable.current picks the drawable for the current state when the icon is a state
        // container. The cast to BitmapDrawable throws if that drawable is not a bitmap.
        val bitmap = ((endIcon(input) as ImageView).drawable.current as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    private companion object {
        /**
         * These are the expected centre-pixel colours of the end icon in its two states. toInt()
         * keeps the low 32 bits of the Long literal, which gives the negative Int form that ARGB
         * colours take.
         */
        const val SHOWN = 0xFF1E88E5.toInt()
        const val HIDDEN = 0xFF37474F.toInt()
    }

    @Test
    fun plainFieldShowsLabelTextAndClearIcon() {
        val name = input(R.id.input_name)
        assertEquals("Name", name.textInputLayout.hint)
        name.editText.requestFocus()
        type(name.editText, "Ann")
        assertEquals("Ann", name.text.toString())
        // After text is typed, the end icon is visible. Clicking it below must empty the field,
        // and the error set just before is then no longer enabled.
        assertTrue(name.textInputLayout.isEndIconVisible)
        name.setMessage(CMTextInput.MessageType.ERROR, "Too short", false)
        endIcon(name).performClick()
        assertEquals("", name.text.toString())
        assertFalse(name.textInputLayout.isErrorEnabled)
    }

    @Test
    fun passwordEyeRevealsAndMasksAgain() {
        val password = input(R.id.input_password)
        type(password.editText, "secret")
        // The field starts masked, and each click on the end icon flips both the masking and the
        // icon state, while the typed text stays "secret" throughout.
        assertTrue(password.editText.transformationMethod is PasswordTransformationMethod)
        assertEquals(HIDDEN, endIconColour(password))
        endIcon(password).performClick()
        assertFalse(password.editText.transformationMethod is PasswordTransformationMethod)
        assertEquals(SHOWN, endIconColour(password))
        endIcon(password).performClick()
        assertTrue(password.editText.transformationMethod is PasswordTransformationMethod)
        assertEquals(HIDDEN, endIconColour(password))
        assertEquals("secret", password.text.toString())
    }

    @Test
    fun ssnIsFormattedAndMasked() {
        val ssn = input(R.id.input_ssn)
        type(ssn.editText, "123456789")
        // Nine digits are grouped 3-2-4, and the result is still masked.
        assertEquals("123-45-6789", ssn.text.toString())
        assertTrue(ssn.editText.transformationMethod is PasswordTransformationMethod)
        // The dashes that were set are not kept: the digits 12345 are regrouped as 123-45, three
        // digits, a dash, then two.
        ssn.editText.setText("123-4-5")
        assertEquals("123-45", ssn.text.toString())
    }

    @Test
    fun zipIsFormattedAndLoneDashCleared() {
        val zip = input(R.id.input_zip)
        type(zip.editText, "123456789")
        // Nine digits are grouped 5-4. A dash typed alone into the empty field is removed, leaving
        // empty text.
        assertEquals("12345-6789", zip.text.toString())
        zip.editText.setText("")
        type(zip.editText, "-")
        assertEquals("", zip.text.toString())
    }

    @Test
    fun messagesShowInTheirColoursAndIconsUntilTheTextChanges() {
        val code = input(R.id.input_code)
        // The error text shows in the error colour with the warning icon as the right drawable,
        // and typing a character then clears the error.
        code.setMessage(CMTextInput.MessageType.ERROR, "Wrong code", true)
        assertEquals("Wrong code", code.textInputLayout.error)
        assertEquals(color(R.color.apollo_edittext_error_color), code.textInputLayout.errorCurrentTextColors)
        assertEquals(R.mipmap.warning_small_icon, rightIcon(code))
        type(code.editText, "1")
        assertFalse(code.textInputLayout.isErrorEnabled)

        code.setMessage(CMTextInput.MessageType.SUCCESS, "Accepted", true)
        // A success message uses the same error slot of the layout, so its colour is read from
        // errorCurrentTextColors too, and it comes with the success icon.
        assertEquals(color(R.color.apollo_edittext_success_color), code.textInputLayout.errorCurrentTextColors)
        assertEquals(R.mipmap.sucess_small_icon, rightIcon(code))
    }

    @Test
    fun passwordStrengthMessagesTakeTheirColours() {
        val password = input(R.id.input_password)
        val colours = mapOf(
            CMTextInput.PasswordMessageType.WEAK to 0xFFC62828.toInt(),
            CMTextInput.PasswordMessageType.AVERAGE to 0xFFF9A825.toInt(),
            CMTextInput.PasswordMessageType.STRONG to 0xFF2E7D32.toInt()
        )
        for ((strength, colour) in colours) {
            // Each strength level sets its own name as the message and must show that level's
            // colour from the map.
            password.setMessage(strength, strength.name)
            assertEquals(strength.name, password.textInputLayout.error)
            assertEquals(colour, password.textInputLayout.errorCurrentTextColors)
        }
    }

    @Test
    fun disableAndEnable() {
        val name = input(R.id.input_name)
        name.disable()
        assertFalse(name.editText.isEnabled)
        // supportBackgroundTintList shows the edit text is an AppCompat view. Disabling swaps its
        // background tint to the disabled colour, and enabling puts back the normal one.
        assertEquals(ColorStateList.valueOf(color(R.color.apollo_disabled_input_color)), name.editText.supportBackgroundTintList)
        name.enable()
        assertTrue(name.editText.isEnabled)
        assertEquals(ColorStateList.valueOf(color(R.color.apollo_edittext_normal_color)), name.editText.supportBackgroundTintList)
    }

    @Test
    fun drawableTapsReachTheListener() {
        val clicks = ArrayList<String>()
        val listener = object : OnDrawableClickListener {
            override fun onDrawableLeftClick(v: View) { clicks.add("left") }
            override fun onDrawableRightClick(v: View) { clicks.add("right") }
        }
        val name = input(R.id.input_name)
        val zip = input(R.id.input_zip)
        // One listener serves both fields. A tap near the left edge of name must report left, and
        // a tap near the right edge of zip must report right, in that order.
        name.setDrawableClickListener(listener)
        zip.setDrawableClickListener(listener)
        tap(name.editText, name.editText.left + 1f)
        tapRight(zip)
        assertEquals(listOf("left", "right"), clicks)
    }

    @Test
    fun inputTypeImeOptionsAndMaxLengthReachTheEditText() {
        val code = input(R.id.input_code)
        assertEquals(InputType.TYPE_CLASS_NUMBER, code.editText.inputType)
        assertEquals(EditorInfo.IME_ACTION_DONE, code.editText.imeOptions)
        type(code.editText, "123456")
        // The code field holds at most five characters, so six typed digits keep only the first
        // five.
        assertEquals("12345", code.text.toString())
        val text = InputType.TYPE_CLASS_TEXT
        // The password field's input type is a visible-password variation, so the masking checked
        // earlier comes from the transformation method and not from the input type.
        assertEquals(text or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, input(R.id.input_password).editText.inputType)
        // setInputType takes a CMTextInput code, not raw InputType flags: the assertion expects a
        // text class with email variation, not 7 itself.
        code.setInputType(7)
        assertEquals(text or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, code.editText.inputType)
    }

    @Test
    fun aFieldBuiltInCodeTakesText() {
        // Built without attributes, the field still has a working edit text that accepts setText.
        val built = CMTextInput(activity)
        built.setText("Ann")
        assertEquals("Ann", built.text.toString())
    }
}
