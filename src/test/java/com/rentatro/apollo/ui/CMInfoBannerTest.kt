/*
 * Checks the info banner's child views: the title, subtitle, icon and background set from the
 * example layout's attributes, the setters that replace them, and the tap listener gated by
 * setTapEnable. Views are looked up by id inside the banner, and the icon's resource is recovered
 * through the shadow of its drawable.
 */
package com.rentatro.apollo.ui

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.rentatro.apollo.Example
import com.rentatro.apollo.Example.resId
import com.rentatro.apollo.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMInfoBannerTest {
    private val activity = Example.start()
    private val banner = activity.findViewById<CMInfoBanner>(R.id.banner)
    private val title = banner.findViewById<TextView>(R.id.tv_info_title)
    private val subtitle = banner.findViewById<TextView>(R.id.tv_info_subtitle)
    private val icon = banner.findViewById<ImageView>(R.id.iv_banner_icon)
    /**
     * The background must be a ColorDrawable for its colour to be read; any other drawable fails
     * the cast.
     */
    private fun background() = (banner.findViewById<android.view.View>(R.id.root_view).background as ColorDrawable).color

    @Test
    fun attributesStyleTheBanner() {
        assertEquals("Paid", title.text.toString())
        assertEquals("Your payment went through", subtitle.text.toString())
        assertEquals(R.mipmap.sucess_small_icon, resId(icon.drawable))
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimary), background())
        // Text sizes are compared in pixels, the unit that both getDimension and textSize use.
        assertEquals(activity.resources.getDimension(R.dimen.apollo_info_banner_default_title_text_size), title.textSize)
        assertEquals(activity.resources.getDimension(R.dimen.apollo_info_banner_default_sub_title_text_size), subtitle.textSize)
        assertEquals(ContextCompat.getColor(activity, android.R.color.white), title.currentTextColor)
        assertNotNull(title.typeface)
    }

    @Test
    fun settersChangeTheBanner() {
        banner.setBannerTitle("Declined")
        banner.setBannerSubTitle("Try another card")
        banner.setBannerIcon(ContextCompat.getDrawable(activity, R.mipmap.warning_small_icon)!!)
        // The literal is a Long in Kotlin; toInt keeps its low 32 bits as a negative ARGB Int, the
        // same value compared below.
        banner.setBannerBackground(ColorDrawable(0xFFC62828.toInt()))
        assertEquals("Declined", title.text.toString())
        assertEquals("Try another card", subtitle.text.toString())
        assertEquals(R.mipmap.warning_small_icon, resId(icon.drawable))
        assertEquals(0xFFC62828.toInt(), background())
    }

    @Test
    fun tapReachesTheListenerOnlyWhenEnabled() {
        var taps = 0
        banner.setBannerListener(object : CMInfoBanner.OnInfoBannerListener {
            override fun onBannerTapped() { taps++ }
        })
        banner.performClick()
        banner.setTapEnable(false)
        banner.performClick()
        // Only the first click counts: after setTapEnable(false), the second one does not reach
        // the listener.
        assertEquals(1, taps)
    }
}
