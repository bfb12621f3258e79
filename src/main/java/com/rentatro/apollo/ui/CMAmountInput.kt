/*
 * Numeric amount field built on the editText of CMTextInput. Styled attributes set how many digits
 * may come before and after the decimal point. Init installs a key listener for digits and the
 * point, a regex InputFilter that rejects any edit breaking that shape, and a TextWatcher. The
 * watcher clears a lone point, removes the last character when the text holds more than one point,
 * and inserts the point automatically once the integer part fills. getAmount reads the text back
 * rounded to two places, or returns the raw text when it does not parse as a number.
 */
package com.rentatro.apollo.ui

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.util.AttributeSet

import com.rentatro.apollo.R

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.regex.Matcher
import java.util.regex.Pattern

class CMAmountInput(context: Context, attrs: AttributeSet) : CMTextInput(context, attrs) {

    /**
     * Integer-part length that triggers automatic point insertion; one more than digitsBefore, so
     * 6 with the default of 5.
     */
    private var digitsPrefix = 0
    private var minAmount: Int? = -1

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.CMAmountInput)
        val numBeforeDecimal = attributes.getInt(R.styleable.CMAmountInput_digitsBefore, 5)
        val numAfterDecimal = attributes.getInt(R.styleable.CMAmountInput_digitsAfter, 2)
        minAmount = attributes.getInt(R.styleable.CMAmountInput_minAmount, -1)


        digitsPrefix = numBeforeDecimal + 1
        attributes.recycle()
        // The key listener limits typed characters to digits and the point.
        editText.keyListener =
            DigitsKeyListener.getInstance("0123456789.")
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Passing digitsPrefix + 1 lets the filter accept digitsPrefix digits before the point, 6
        // with defaults, which the watcher then splits.
        editText.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(digitsPrefix + 1, numAfterDecimal))
        editText.addTextChangedListener(object : TextWatcher {

            // Set while the watcher edits s itself, because replace and insert fire
            // afterTextChanged again.
            var ignoreChange = false
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // A lone point, which the filter's pattern accepts, is cleared.
                    if (s.toString() == ".") {
                        s.clear()
                    } else if (s.toString().contains(".")) {
                        // Drop the last typed character if it added a second decimal point
                        val temp = s.toString()
                        val withoutPoints: String = temp.replace(".", "")
                        val count: Int = temp.length - withoutPoints.length
                        if (count > 1) {
                            s.replace(s.length - 1, s.length, "")
                        }
                    } else if (s.length == digitsPrefix && !ignoreChange) {
                        // Integer part is full: insert the decimal point automatically
                        ignoreChange = true
                        if (s.toString().contains("."))
                        {
                            ignoreChange = false
                            return
                        }
                        val digits = SpannableStringBuilder(s.toString().replace(".", ""))

                        s.replace(0, s.length, digits)


                        if (s.length >= digitsPrefix) {
                            // With defaults, typing "123456" reaches length 6 and the point goes
                            // in at index 5, giving "12345.6".
                            if (s[digitsPrefix - 1] != '.') {
                                s.insert(digitsPrefix - 1, ".")
                            }
                        }
                        ignoreChange = false
                    }



                }

            }


        })
    }

    /**
     * Takes the before-point count one higher than allowed, as the pattern uses digitsBeforeZero -
     * 1.
     */
    class DecimalDigitsInputFilter(digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {
        private var mPattern: Pattern

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val matcher: Matcher = mPattern.matcher(dest.replaceRange(dstart, dend, source.subSequence(start, end)))
            // Returning "" drops the typed input, and null keeps it. The pattern is tested against
            // the text as this edit would leave it.
            if (!matcher.matches()) return ""
            return null
        }

        init {
            // With arguments 7 and 2 this gives "[0-9]{0,6}+((\.[0-9]{0,2})?)||(\.)?".
            mPattern = Pattern.compile("[0-9]{0,"+(digitsBeforeZero -1)+"}+((\\.[0-9]{0,"+digitsAfterZero+"})?)||(\\.)?")
        }
    }

    fun getAmount() : String {
       var amount = editText.text.toString()
        try {
            // Always rounds to two places with HALF_EVEN: "7" gives "7.00" and "1.005" gives
            // "1.00"; empty or non-numeric text throws, so the raw text is returned.
            val bigDecimal = BigDecimal(editText.text.toString()).setScale(2, RoundingMode.HALF_EVEN)
             amount = bigDecimal.toString()
        }catch (ex: Exception){
            ex.printStackTrace()
        }
       return amount
    }
}
