/*
 * Turns the inherited text input into a time field: touching it opens a time picker instead of the
 * keyboard, and the picked time is written back as 12-hour text. init reads the dialog theme, adds
 * a calendar icon when no right drawable is set, makes the field non-focusable and builds one
 * TimePickerDialog seeded from the shared calendar. onTouch opens that dialog, and onTimeSet
 * stores the chosen hour and minute in the calendar and formats them into the field. setMessage
 * and handleFocusChange recolor the tilData layout and the field's underline. init must run before
 * any touch, because the dialog is late-initialized there.
 */
package com.rentatro.apollo.ui

import android.annotation.SuppressLint
import android.app.TimePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TimePicker

import androidx.core.content.ContextCompat

import com.rentatro.apollo.R
import com.google.android.material.textfield.TextInputLayout

import java.text.SimpleDateFormat
import java.util.Calendar

class CMTimeInput : CMTextInput, View.OnTouchListener,
    TimePickerDialog.OnTimeSetListener {
    /**
     * Holds the last chosen time; onTimeSet overwrites only hour and minute, so the date parts
     * stay as they were when the view was created.
     */
    var calendar: Calendar = Calendar.getInstance()
    /**
     * Theme resource id for the dialog; it stays 0 unless the CMTimeInput_themeStyle attribute
     * supplies one.
     */
    var dialogTheme = 0
    lateinit var timePickerDialog: TimePickerDialog
    fun init(context: Context, attrs: AttributeSet) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CMTimeInput, 0, 0)
        dialogTheme = typedArray.getResourceId(R.styleable.CMTimeInput_themeStyle, dialogTheme)
        // The default calendar icon is added only when no right-side drawable was set, so a custom
        // icon is kept.
        if (drawableRight == null) {
            editText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.drawable.calendar_icon),
                null
            )
        }
        editText.setOnTouchListener(this)
        // Non-focusable, so touches never bring up the keyboard or a cursor; text arrives only
        // through onTimeSet.
        editText.isFocusable = false
        // Built once, with the calendar's hour and minute at init time as the starting selection;
        // false selects a 12-hour clock display.
        timePickerDialog = TimePickerDialog(
            context, dialogTheme, this,
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE], false
        )
    }

    override fun onTouch(view: View?, motionEvent: MotionEvent?): Boolean {
        // A single tap sends several touch events, and the isShowing check keeps them from
        // reopening a dialog that is already up.
        if (!timePickerDialog.isShowing) {
            editText.setSelection(editText.text!!.length)
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
            editText.clearFocus()
            showTimePicker()
        }
        // Returning true consumes every touch, so the field's own touch handling never runs.
        return true
    }

    private fun showTimePicker() {
        timePickerDialog.show()
    }

    override fun onTimeSet(timePicker: TimePicker?, selectedHour: Int, selectedMinute: Int) {
        calendar[Calendar.HOUR_OF_DAY] = selectedHour
        calendar[Calendar.MINUTE] = selectedMinute
        // Formats with the default locale in 12-hour form, so hour 14 and minute 5 appear as 02:05
        // PM.
        editText.setText(SimpleDateFormat("hh:mm a").format(calendar.time))
    }

    override fun setMessage(
        messageType: MessageType, message: String, showIcon: Boolean, removeErrorAfterTextChange: Boolean
    ) {
        // Every message type enables the error slot and shows the message; only ERROR and SUCCESS
        // also recolor it, and other types keep the previous colors.
        findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = true
        findViewById<TextInputLayout>(R.id.tilData).error = message
        when (messageType) {
            MessageType.ERROR -> {
                findViewById<TextInputLayout>(R.id.tilData).setErrorTextColor(
                    ColorStateList.valueOf(
                        inputErrorColor
                    )
                )
                editText.backgroundTintList = ColorStateList.valueOf(inputErrorColor)
            }

            MessageType.SUCCESS -> {
                findViewById<TextInputLayout>(R.id.tilData).setErrorTextColor(
                    ColorStateList.valueOf(
                        inputSuccessColor
                    )
                )
                editText.backgroundTintList = ColorStateList.valueOf(inputSuccessColor)
            }

            else -> {
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun handleFocusChange(hasFocus: Boolean) {
        if (!hasFocus) {
            // Trims spaces and control characters, so text made only of whitespace counts as
            // empty.
            val name = editText.text.toString().trim { it <= ' ' }
            if (name.isNotEmpty()) {
                // A non-empty field that is showing an error keeps its error colors when focus
                // leaves.
                if (findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled
                    && findViewById<TextInputLayout>(R.id.tilData).error != null
                ) {
                    return
                }
                setInputTextLayoutColor(inputNormalColor, findViewById(R.id.tilData))
                editText.supportBackgroundTintList = ColorStateList.valueOf(
                    inputNormalColor
                )
            } else {
                // An empty field loses any error message when focus leaves.
                findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = false
                setInputTextLayoutColor(inputNormalColor, findViewById(R.id.tilData))
                editText.supportBackgroundTintList = ColorStateList.valueOf(
                    inputNormalColor
                )
            }
        } else {
            // On focus the label takes labelColor while the underline takes inputFocusColor.
            setInputTextLayoutColor(labelColor, findViewById(R.id.tilData))
            editText.supportBackgroundTintList = ColorStateList.valueOf(
                inputFocusColor
            )
        }
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }
}
