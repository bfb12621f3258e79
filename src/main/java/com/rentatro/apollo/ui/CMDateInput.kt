/*
 * Date field built on CMTextInput that holds MM/dd/yyyy text. Tapping it opens a DatePickerDialog,
 * and picking a date writes the date back and notifies a DateSetListener. init reads the dialog
 * theme, adds a calendar icon, turns focus off and attaches a TextWatcher that inserts slashes
 * into typed digits. The shared calendar is seeded from the current text when the dialog opens and
 * is updated by onDateSet. minDate and maxDate, parsed from strings, bound the picker. When focus
 * leaves, handleFocusChange checks the text and sets the field colors.
 */
package com.rentatro.apollo.ui

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import androidx.core.content.ContextCompat
import com.rentatro.apollo.R
import com.google.android.material.textfield.TextInputLayout
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

class CMDateInput : CMTextInput, View.OnClickListener, DatePickerDialog.OnDateSetListener,
    View.OnTouchListener {
    /**
     * Told after a picked date has been written into the field; when null, nobody is told.
     */
    private var dateSetListener: DateSetListener? = null
    /**
     * First assigned in init, which the picker code needs to have run; it holds the date last
     * shown or picked.
     */
    lateinit var calendar: Calendar
    /**
     * Kept so that onTouch can ignore taps while this dialog is showing.
     */
    var datePickerDialog: DatePickerDialog? = null
    /**
     * Epoch milliseconds. 0 means no bound, because showDatePicker only applies values above 0.
     */
    private var minDate: Long = 0
    private var maxDate: Long = 0
    /**
     * Style resource for the dialog, read from the themeStyle attribute; it stays 0 when the
     * attribute is absent.
     */
    var dialogTheme = 0

    fun setDateListener(dateSetListener: DateSetListener) {
        this.dateSetListener = dateSetListener
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }


    fun init(context: Context, attrs: AttributeSet) {
        val a: TypedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CMDateInput,
            0, 0
        )
        dialogTheme = a.getResourceId(
            R.styleable.CMDateInput_themeStyle,
            dialogTheme
        )
        calendar = Calendar.getInstance()
        // The calendar icon is added only when drawableRight is null, so a right drawable that is
        // already set is kept.
        if (drawableRight == null) {
            editText.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.drawable.calendar_icon),
                null
            )
        }
        editText.setOnTouchListener(this)
        // With focus off, the field is meant to be filled through the picker that onTouch opens.
        editText.isFocusable = false
        // Inserts the '/' separators while a MM/dd/yyyy date is typed
        editText.addTextChangedListener(object : TextWatcher {
            var sb: StringBuilder = StringBuilder("")
            // Set just before the watcher's own setText call, so the callback that call triggers
            // returns at once instead of looping.
            var ignoreChange = false
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (ignoreChange) {
                    ignoreChange = false
                    return
                }
                sb.clear()
                // Text longer than 10 characters, the length of MM/dd/yyyy, is cut to 10.
                sb.append(if (s!!.length > 10) s.subSequence(0, 10) else s)
                // A slash goes in only when the length is exactly 3 or 6. Example: typing "123"
                // gives "12/3", and typing on to "12/345" gives "12/34/5".
                when (sb.length) {
                    3 -> if (sb[2] != '/') {
                        sb.insert(2, "/")
                    }
                    6 -> if (sb[5] != '/') {
                        sb.insert(5, "/")
                    }
                }
                ignoreChange = true
                editText.setText(sb.toString())
                // Replacing the text resets the cursor, so it is moved back to the end.
                editText.setSelection(sb.length)
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }
        })
        editText.setInputType(InputType.TYPE_CLASS_NUMBER)
    }

    /**
     * Checks that the given text has the MM/dd/yyyy date format.
     */
    fun validateDate(date: String): Boolean {
        val sdf = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        sdf.isLenient = false
        try {
            // The pattern checks the shape: a month or day of one or two digits starting 0-3 and a
            // year of 4 or 6 digits. The strict parse then refuses dates such as 13/39/2024.
            val pattern = Pattern.compile("^[0-3]?[0-9]/[0-3]?[0-9]/(?:[0-9]{2})?[0-9]{4}\$")
            val matcher = pattern.matcher(date)
            // Empty or wrongly shaped text fails the pattern, so it is refused without any
            // parsing. A ParseException also yields false.
            return matcher.matches() && sdf.parse(date) != null
        } catch (e: ParseException) {
            e.printStackTrace()
            return false
        }
    }


    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val sdformat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
        // month arrives zero-based, as Calendar.MONTH expects. Example: picking 5 March 2024 gives
        // month 2, which is formatted as 03/05/2024.
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        val dateText = sdformat.format(calendar.time)
        setText(dateText)
        if (dateSetListener != null)
            dateSetListener?.onDateSet(editText)
    }


    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // While the dialog is up, the tap is consumed, so a second dialog is not opened.
        if (datePickerDialog != null && datePickerDialog!!.isShowing) {
            return true
        }
        // The event goes to the field first. Then the cursor moves to the end, the keyboard is
        // hidden and the picker opens, and returning true marks the touch as handled.
        editText.onTouchEvent(event)
        editText.setSelection(editText.text!!.length)
        val imm: InputMethodManager = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
        editText.clearFocus()
        showDatePicker()
        return true
    }

    interface DateSetListener {
        fun onDateSet(view: View)
    }

    override fun onClick(v: View?) {
    }

    /**
     * Opens the dialog at the date in the field, or at today when the field is empty or the text
     * doesn't parse. Example: the non-lenient parse refuses "02/30/2024", so the dialog opens at
     * today.
     */
    private fun showDatePicker() {
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        sdf.isLenient = false
        if (editText.text!!.isEmpty()) {
            calendar = Calendar.getInstance()
            datePickerDialog = DatePickerDialog(
                context, dialogTheme, this, calendar[Calendar.YEAR],
                calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
            )
        } else {
            try {
                val dt = sdf.parse(editText.text.toString())
                calendar.time = dt

                datePickerDialog = DatePickerDialog(
                    context, dialogTheme, this,
                    calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
                )
            } catch (e: ParseException) {
                calendar = Calendar.getInstance()
                datePickerDialog = DatePickerDialog(
                    context, dialogTheme, this,
                    calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
                )
            }

        }
        // A bound is applied only when it is above 0, so limits are used only after setMinDate or
        // setMaxDate has stored a positive time.
        if (minDate > 0) {
            datePickerDialog?.datePicker?.minDate = minDate
        }
        if (maxDate > 0) {
            datePickerDialog?.datePicker?.maxDate = maxDate
        }
        datePickerDialog?.show()
    }

    /**
     * The stored value is midnight of that date in the default time zone. On a ParseException the
     * stack trace is printed and the previous minDate is kept.
     */
    fun setMinDate(date: String) {
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        try {
            minDate = sdf.parse(date)!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Same parsing and failure rules as setMinDate, for the upper bound.
     */
    fun setMaxDate(date: String) {
        val sdf = SimpleDateFormat("MM/dd/yyyy")
        try {
            maxDate = sdf.parse(date)!!.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    @SuppressLint("RestrictedApi")
    public override fun handleFocusChange(hasFocus: Boolean) {
        if (!hasFocus) {

            if (!validateDate(editText.text.toString())) {
                setMessage(MessageType.ERROR, "Invalid date", false)
            }
            if (editText.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                // Keep the error colors while an error is shown
                if (!findViewById<TextInputLayout>(
                        R.id.tilData
                    ).isErrorEnabled || findViewById<TextInputLayout>(
                        R.id.tilData
                    ).error == null
                ) {
                    setInputTextLayoutColor(
                        inputNormalColor,
                        findViewById<TextInputLayout>(R.id.tilData)
                    )
                    editText.supportBackgroundTintList =
                        ColorStateList.valueOf(inputNormalColor)
                }
            } else {
                // An empty field clears any error, including the "Invalid date" that validateDate
                // just set for the empty text.
                findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = false
                setInputTextLayoutColor(
                    inputNormalColor,
                    findViewById<TextInputLayout>(R.id.tilData)
                )
                editText.supportBackgroundTintList =
                    ColorStateList.valueOf(inputNormalColor)
            }
        } else {
            // The focused colors are applied whether or not an error is showing.
            setInputTextLayoutColor(labelColor, findViewById<TextInputLayout>(R.id.tilData))
            editText.supportBackgroundTintList =
                ColorStateList.valueOf(inputFocusColor)
        }
    }


}
