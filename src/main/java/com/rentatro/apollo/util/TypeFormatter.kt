/*
 * Attaches input limits and live dash formatting to the EditText passed in. Each formatter allows
 * only digits and '-', caps the length, and adds a TextWatcher that strips every dash and puts
 * dashes back at fixed positions once the text is long enough. Each call adds another watcher and
 * leaves earlier ones in place. The private helper changes TextInputLayout's private color fields
 * through reflection.
 */
package com.rentatro.apollo.util

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import java.lang.reflect.Method

class TypeFormatter
//Constructor Accepting context & edit-text
    (val context: Context, val editText: EditText) {

    //Formatting the Edittext to US-zip code format
    fun zipFormatter() {
        editText.keyListener =
            DigitsKeyListener.getInstance("0123456789-")
        val filterArray = arrayOfNulls<InputFilter>(1)
        // The cap of 10 is five digits, a dash and four digits.
        filterArray[0] = InputFilter.LengthFilter(10)
        editText.filters = filterArray
        editText.addTextChangedListener(object : TextWatcher {
            // The replace and insert calls below change the text and fire this watcher again, and
            // this flag makes those nested calls do nothing.
            var ignoreChange = false
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return
                // A lone dash is cleared. The clear fires the watcher again with empty text, which
                // matches neither branch.
                if (editable.toString() == "-") {
                    editable.clear()
                } else if (editable.length >= 6) {
                    if (!ignoreChange) {
                        ignoreChange = true
                        val withoutDashes = SpannableStringBuilder(
                            editable.toString().replace("-", "")
                        )
                        editable.replace(0, editable.length, withoutDashes)
                        // Stripping can shorten the text: "12-345" becomes "12345", which is too
                        // short for a dash. "123456" becomes "12345-6".
                        if (editable.length >= 6 && editable[5] != '-') {
                            editable.insert(5, "-")
                        }
                        // The flag is reset only after both edits, so the next keystroke is
                        // formatted again.
                        ignoreChange = false
                    }
                }
            }
        })
    }

    //Formatting the Edittext to US-SSN code format
    fun ssnFormatter() {
        editText.keyListener =
            DigitsKeyListener.getInstance("0123456789-")
        val filterArray = arrayOfNulls<InputFilter>(1)
        // The cap of 11 is three digits, a dash, two digits, a dash and four digits.
        filterArray[0] = InputFilter.LengthFilter(11)
        editText.filters = filterArray
        editText.addTextChangedListener(object : TextWatcher {
            var ignoreChange = false
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                if (editable == null) return
                if (editable.toString() == "-") {
                    editable.clear()
                } else if (editable.length >= 4) {
                    if (!ignoreChange) {
                        ignoreChange = true
                        val withoutDashes = SpannableStringBuilder(
                            editable.toString().replace("-", "")
                        )
                        editable.replace(0, editable.length, withoutDashes)
                        if (editable.length >= 4 && editable[3] != '-') {
                            editable.insert(3, "-")
                        }
                        // Index 6 is counted after the first dash is inserted. "123456789" becomes
                        // "123-456789" and then "123-45-6789".
                        if (editable.length >= 7 && editable[6] != '-') {
                            editable.insert(6, "-")
                        }
                        ignoreChange = false
                    }
                }
            }
        })
    }

    private fun setInputTextLayoutColor(color: Int, textInputLayout: TextInputLayout) {
        try {
            // Private fields are looked up by name on the runtime class. A missing field throws
            // and is caught below.
            val field = textInputLayout.javaClass.getDeclaredField("focusedTextColor")
            field.isAccessible = true
            val states = arrayOfNulls<IntArray>(1)
            // A single empty state set matches every state, so one color is used in all states.
            states[0] = IntArray(0)
            val colors = intArrayOf(color)
            val colorStateList = ColorStateList(states, colors)
            field[textInputLayout] = colorStateList
            val fDefaultTextColor =
                TextInputLayout::class.java.getDeclaredField("defaultHintTextColor")
            fDefaultTextColor.isAccessible = true
            fDefaultTextColor[textInputLayout] = colorStateList
            val method: Method = textInputLayout.javaClass.getDeclaredMethod(
                "updateLabelState", Boolean::class.javaPrimitiveType
            )
            method.isAccessible = true
            // The private updateLabelState is called with true only after both color fields hold
            // the new list.
            method.invoke(textInputLayout, true)
        } catch (e: Exception) {
            // Any reflection failure is printed and the method returns. A field set before the
            // failure stays set.
            e.printStackTrace()
        }
    }
}
