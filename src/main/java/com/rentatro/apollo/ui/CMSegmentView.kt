/*
 * Builds a horizontal segmented control from a string-array attribute, with one equally weighted
 * Button per title and ids numbered from 1. A click goes through onClick to setDefaultSelection.
 * That method swaps the backgrounds of the end segments, recolours every title through loadColor
 * and notifies the listener. One id set by setSegmentButtonDisable diverts selection to
 * onDisabledSegmentButtonSelected and leaves all state unchanged. lastSelectedElement survives
 * between calls, so selecting the current id again does nothing.
 */
package com.rentatro.apollo.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.rentatro.apollo.R

class CMSegmentView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs), View.OnClickListener {

    /**
     * onDisabledSegmentButtonSelected has an empty default body, so an implementer only has to
     * provide the enabled callback.
     */
    interface OnSelectionListener {
        fun onEnabledSegmentButtonSelected(segmentId: Int)
        fun onDisabledSegmentButtonSelected(segmentId: Int) {}
    }

    companion object {
        /**
         * These values equal the ids given to the first two generated buttons.
         */
        val BUTTON_ONE = 1
        val BUTTON_TWO = 2
    }

    private var defaultTextSize: Float = resources.getDimension(R.dimen.apollo_segment_button_default_text_size)
    private var listener: OnSelectionListener? = null

    private val segmentButtonList = ArrayList<Button>()

    private var activeTextColor: Int? = null
    private var inActiveTextColor: Int? = null
    private var startSelectDrawable: Drawable? = null
    private var startUnSelectDrawable: Drawable? = null
    private var endSelectDrawable: Drawable? = null
    private var endUnSelectDrawable: Drawable? = null
    private var defaultDrawable: Drawable? = null
    /**
     * Ids start at 1, so the first button's id is 1 and its list index is firstElement - 1.
     */
    private val firstElement = BUTTON_ONE
    /**
     * Holds the button count once init has finished, which is both the last button's id and its
     * index plus one.
     */
    private var lastElement = BUTTON_ONE
    /**
     * -1 means nothing has been selected yet; no generated button has that id.
     */
    private var selectedElement = -1
    /**
     * 0 means no segment is disabled, because button ids start at 1.
     */
    private var disableSegmentButton = 0
    private var selectedSegmentButton: Button? = null
    private var lastSelectedElement: Int = -1

    init {
        val typedArray: TypedArray? =
            context?.obtainStyledAttributes(attrs, R.styleable.CMSegmentView)
        val titlesId: Int? = typedArray?.getResourceId(
            R.styleable.CMSegmentView_titles,
            0
        )
        // The entries of this string array become the segment labels in their array order.
        val titleList = typedArray?.resources?.getStringArray(titlesId!!)

        activeTextColor = typedArray?.getColor(
            R.styleable.CMSegmentView_activeTextColor,
            ContextCompat.getColor(context, android.R.color.white)
        )
        inActiveTextColor = typedArray?.getColor(
            R.styleable.CMSegmentView_inActiveTextColor,
            ContextCompat.getColor(context, android.R.color.black)
        )

        startSelectDrawable =
            typedArray?.getDrawable(R.styleable.CMSegmentView_startSelectDrawable)
        startUnSelectDrawable =
            typedArray?.getDrawable(R.styleable.CMSegmentView_startUnSelectDrawable)
        endSelectDrawable =
            typedArray?.getDrawable(R.styleable.CMSegmentView_endSelectDrawable)
        endUnSelectDrawable =
            typedArray?.getDrawable(R.styleable.CMSegmentView_endUnSelectDrawable)
        defaultDrawable =
            typedArray?.getDrawable(R.styleable.CMSegmentView_defaultDrawable)

       // If no font is given, open_sans is used; the text size falls back to defaultTextSize and
       // is applied in pixels.
       val textFont: Int? =  typedArray?.getResourceId(R.styleable.CMSegmentView_textFont,R.font.open_sans)
        val textSize: Float? =   typedArray?.getDimension(R.styleable.CMSegmentView_textSize, defaultTextSize)

        // Every attribute has already been read into locals or fields, so the array can be
        // released here.
        typedArray?.recycle()

        // The height of 32 is taken as raw pixels.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 32)
        orientation = HORIZONTAL
        // With each button weighted 1 and weightSum set to the title count, three titles get a
        // third of the width each.
        weightSum = titleList!!.size.toFloat()
        // All buttons share this one LayoutParams instance.
        val segmentButtonLayoutParam =
            LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
        var segmentCount = 0

        val typeface: Typeface?  = ResourcesCompat.getFont(context, textFont!!)

        for (title in titleList) {
            segmentCount++
            val button = Button(context)
            // The 1-based position becomes the view id, which onClick later hands to
            // setDefaultSelection.
            button.id = segmentCount
            button.text = title
            button.layoutParams = segmentButtonLayoutParam
            // Clearing the transformation method shows each title exactly as written, without an
            // all-caps transform.
            button.transformationMethod = null
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize!!)
            button.typeface = typeface
            button.setPadding(0, 0, 0, 0)
            button.background = defaultDrawable
            button.setOnClickListener(this)
            segmentButtonList.add(button)
            addView(button)
        }
        lastElement = segmentButtonList.size
    }

    fun setSelectionListener(listener: OnSelectionListener?) {
        this.listener = listener
    }

    /**
     * Only the button whose id matches gets the active colour; if no id matches, every button
     * shows the inactive colour.
     */
    private fun loadColor(id: Int) {
        segmentButtonList.forEach { curButton ->
            if (curButton.id == id) {
                curButton.setTextColor(activeTextColor!!)
            } else {
                curButton.setTextColor(inActiveTextColor!!)
            }
        }
    }

    fun setDefaultSelection(id: Int) {
        // Selecting the already selected id returns at once, so the listener is not notified a
        // second time.
        if (lastSelectedElement == id) return
        if (disableSegmentButton == id) {
            if (listener != null) listener?.onDisabledSegmentButtonSelected(id)
            return
        }
        selectedElement = id
        selectedSegmentButton = getSelectedSegmentButton(segmentButtonList, id)

        // The start and end segments take their select or unselect drawable; middle segments
        // keep defaultDrawable, and a selected one shows only by its text colour.
        segmentButtonList.forEach { curButton ->
            if (curButton.id != firstElement && curButton.id != lastElement) {
                curButton.background = defaultDrawable
            } else if (selectedElement == firstElement) {
                curButton.background = startSelectDrawable
                segmentButtonList[lastElement - 1].background = endUnSelectDrawable
            } else if (selectedElement == lastElement) {
                curButton.background = endSelectDrawable
                segmentButtonList[firstElement - 1].background = startUnSelectDrawable
            } else {
                // If a middle id such as 2 matches a button, both end segments switch to their
                // unselected drawables. If it matches none, the ends keep their previous
                // backgrounds.
                if (selectedSegmentButton != null && selectedSegmentButton!!.id == id) {
                    segmentButtonList[firstElement - 1].background = startUnSelectDrawable
                    segmentButtonList[lastElement - 1].background = endUnSelectDrawable
                }
            }

        }
        lastSelectedElement = selectedElement
        loadColor(selectedElement)
        if (listener != null && selectedElement != -1) listener?.onEnabledSegmentButtonSelected(
            selectedElement
        )
    }


    fun isEnable(status: Boolean) {

    }

    fun setSegmentButtonDisable(id: Int) {
        disableSegmentButton = id
    }

    /**
     * Returns an empty string until some segment has been selected.
     */
    fun getSelectedViewText(): String {
        return if (selectedSegmentButton != null) {
            selectedSegmentButton!!.text.toString()
        } else {
            ""
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // The generated buttons are the only views registered with this listener, so the id is one
        // of 1..n.
        setDefaultSelection(id!!)
    }

    /**
     * Returns the first button in the given list whose id equals id, or null if none does.
     */
    fun getSelectedSegmentButton(
        segmentList: java.util.ArrayList<Button>,
        id: Int
    ): Button? {

        val filteredSegment: java.util.ArrayList<Button> = java.util.ArrayList()


        segmentList.forEach { selectedSegment ->
            if (selectedSegment.id == id) {
                filteredSegment.add(selectedSegment)
            }
        }
        return if (filteredSegment.isEmpty()) {
            null
        } else {
            filteredSegment[0]
        }
    }
}
