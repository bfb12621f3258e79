/*
 * Checks the search field's clear icon, its text listener and its focus tint, typing and tapping
 * as a user would.
 */
package com.rentatro.apollo.ui

import android.content.res.ColorStateList
import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.resId
import com.rentatro.apollo.Example.tap
import com.rentatro.apollo.Example.type
import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.OnSearchTextChangeListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMSearchViewTest {
    private val activity = Example.start()
    private val search = activity.findViewById<CMSearchView>(R.id.search)

    @Test
    fun typingShowsTheClearIconWhichEmptiesTheField() {
        val heard = ArrayList<String?>()
        search.setSearchTextChangeListener(object : OnSearchTextChangeListener {
            override fun onSearchTextChange(s: String?) { heard.add(s) }
        })
        type(search, "ab")
        // The listener hears the whole text after each character.
        assertEquals(listOf("a", "ab"), heard)
        assertEquals(R.drawable.ic_clear_default, resId(search.compoundDrawables[2]))
        // Tapping 12 pixels inside the right edge lands on the clear icon. Clearing reports an
        // empty string and removes that icon, while the left search icon stays.
        tap(search, search.width - 12f)
        assertEquals("", search.text.toString())
        assertEquals("", heard.last())
        assertNull(search.compoundDrawables[2])
        assertEquals(R.drawable.ic_search_default, resId(search.compoundDrawables[0]))
    }

    @Test
    fun focusSwitchesTheTint() {
        search.requestFocus()
        assertEquals(ColorStateList.valueOf(0xFF1E88E5.toInt()), search.backgroundTintList)
        activity.findViewById<CMTextInput>(R.id.input_name).editText.requestFocus()
        // Moving focus to another field switches the tint back to the unfocused colour.
        assertEquals(ColorStateList.valueOf(0xFF757575.toInt()), search.backgroundTintList)
    }
}
