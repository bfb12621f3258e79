/*
 * Checks how the amount field filters typed and pasted input and how it reports the amount; JUnit
 * builds a new instance per test, so each test starts on a fresh example screen.
 */
package com.rentatro.apollo.ui

import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.type
import com.rentatro.apollo.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMAmountInputTest {
    private val amount = Example.start().findViewById<CMAmountInput>(R.id.input_amount)

    @Test
    fun pointIsInsertedOnceTheWholePartIsFull() {
        // Six digits typed one by one become 12345.6: once five whole digits are in, the next
        // digit goes after an inserted point.
        type(amount.editText, "123456")
        assertEquals("12345.6", amount.text.toString())
        type(amount.editText, "78")
        assertEquals("12345.67", amount.text.toString())
        amount.editText.setText("")
        // One replace of 1234567.891 carries seven whole digits and three decimals and is refused
        // whole, while 123.45 below fits and is kept as given.
        amount.editText.text!!.replace(0, 0, "1234567.891")
        assertEquals("", amount.text.toString())
        amount.editText.text!!.replace(0, 0, "123.45")
        assertEquals("123.45", amount.text.toString())
    }

    @Test
    fun secondPointIsDroppedAndLonePointCleared() {
        type(amount.editText, "12..5")
        assertEquals("12.5", amount.text.toString())
        amount.editText.setText("")
        type(amount.editText, ".")
        assertEquals("", amount.text.toString())
    }

    @Test
    fun amountIsGivenToTwoPlacesOrAsTyped() {
        // getAmount pads 12.5 to two places; an empty field stays empty rather than 0.00.
        amount.setText("12.5")
        assertEquals("12.50", amount.getAmount())
        amount.setText("")
        assertEquals("", amount.getAmount())
    }
}
