/*
 * A banner view that inflates an icon, title and subtitle into itself and styles them from XML
 * attributes when it is built. The init block reads all styled attributes first, then inflates the
 * layout and applies those values to the child views. The public setters later change the same
 * child views in place. A click anywhere on the banner reaches the listener only while tapping is
 * enabled, which is off unless the tapEnable attribute or setTapEnable turns it on.
 */
package com.rentatro.apollo.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.rentatro.apollo.R

class CMInfoBanner(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {

    /**
     * Has no initializer because init always assigns it from the tapEnable attribute. It is read
     * again on every click, so setTapEnable takes effect at once.
     */
    private var isTapEnable: Boolean
    private var listener: OnInfoBannerListener? = null
    /**
     * Holds what inflate returns. Since a parent is passed, that is this banner itself, so lookups
     * search the inflated children.
     */
    private lateinit var view: View

    /**
     * These must be declared above init, because Kotlin runs property initializers and init blocks
     * in source order and init reads them as fallback sizes.
     */
    private var defaultTitleTextSize: Float =
        resources.getDimension(R.dimen.apollo_info_banner_default_title_text_size)
    private var defaultSubTitleTextSize: Float =
        resources.getDimension(R.dimen.apollo_info_banner_default_sub_title_text_size)

    fun setBannerTitle(bannerTitle: String) {
        view.findViewById<TextView>(R.id.tv_info_title).text = bannerTitle
    }

    fun setBannerSubTitle(bannerSubTitle: String) {
        view.findViewById<TextView>(R.id.tv_info_subtitle).text = bannerSubTitle
    }

    fun setBannerIcon(icon: Drawable) {
        view.findViewById<ImageView>(R.id.iv_banner_icon).setImageDrawable(icon)
    }

    fun setTapEnable(isEnable: Boolean) {
        this.isTapEnable = isEnable
    }

    fun setBannerListener(listener: OnInfoBannerListener?) {
        this.listener = listener
    }
    /**
     * Replaces the background that came from bannerBackgroundDrawable.
     */
    fun setBannerBackground(background: Drawable) {
        view.findViewById<LinearLayout>(R.id.root_view).background = background
    }

    init {
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.CMInfoBanner)
        val title = typedArray?.getString(R.styleable.CMInfoBanner_bannerTitle)
        val subTitle = typedArray?.getString(R.styleable.CMInfoBanner_bannerSubTitle)
        val bannerDrawable = typedArray?.getDrawable(R.styleable.CMInfoBanner_bannerBackgroundDrawable)
        val bannerIcon = typedArray?.getDrawable(R.styleable.CMInfoBanner_bannerIcon)
        // Both fonts fall back to open_sans when the attribute is absent.
        val titleTextFont = typedArray?.getResourceId(R.styleable.CMInfoBanner_titleTextFont, R.font.open_sans)
        val subTitleTextFont = typedArray?.getResourceId(R.styleable.CMInfoBanner_subTitleTextFont, R.font.open_sans)
        // getDimension already converts dp or sp values to pixels. The TextViews therefore receive
        // them as COMPLEX_UNIT_PX so they are not scaled a second time.
        val titleTextSize = typedArray?.getDimension(R.styleable.CMInfoBanner_titleTextSize, defaultTitleTextSize)
        val subTitleTextSize = typedArray?.getDimension(R.styleable.CMInfoBanner_subTitleTextSize, defaultSubTitleTextSize)
        val titleTextColor = typedArray?.getColor(R.styleable.CMInfoBanner_titleTextColor, ContextCompat.getColor(context!!,android.R.color.white))
        val subTitleTextColor = typedArray?.getColor(R.styleable.CMInfoBanner_subTitleTextColor, ContextCompat.getColor(context!!,android.R.color.white))
        isTapEnable = typedArray?.getBoolean(R.styleable.CMInfoBanner_tapEnable, false)!!
        // Recycled only after every value is read; the array must not be touched afterwards.
        typedArray?.recycle()

        val titleTypeface = ResourcesCompat.getFont(context!!, titleTextFont!!)
        val subTitleTypeface = ResourcesCompat.getFont(context!!, subTitleTextFont!!)

        view = View.inflate(context, R.layout.cm_info_banner, this)
        view.findViewById<LinearLayout>(R.id.root_view).background = bannerDrawable
        view.findViewById<ImageView>(R.id.iv_banner_icon).setImageDrawable(bannerIcon)
        // CENTER draws the icon at its own size, without scaling it to the view.
        view.findViewById<ImageView>(R.id.iv_banner_icon).scaleType = ImageView.ScaleType.CENTER
        view.findViewById<TextView>(R.id.tv_info_title).text = title
        view.findViewById<TextView>(R.id.tv_info_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize!!)
        view.findViewById<TextView>(R.id.tv_info_title).typeface = titleTypeface
        view.findViewById<TextView>(R.id.tv_info_title).setTextColor(titleTextColor!!)
        view.findViewById<TextView>(R.id.tv_info_subtitle).text = subTitle
        view.findViewById<TextView>(R.id.tv_info_subtitle).setTextColor(subTitleTextColor!!)
        view.findViewById<TextView>(R.id.tv_info_subtitle).setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize!!)
        view.findViewById<TextView>(R.id.tv_info_subtitle).typeface = subTitleTypeface
        // Registers the banner itself, so the whole area is the tap target.
        setOnClickListener(this)
    }

    /**
     * Does nothing when tapping is disabled or no listener is set.
     */
    override fun onClick(v: View?) {
       if(isTapEnable) {
           if(listener != null) {
               listener?.onBannerTapped()
           }
       }
    }

    interface OnInfoBannerListener {
        fun onBannerTapped()
    }
}
