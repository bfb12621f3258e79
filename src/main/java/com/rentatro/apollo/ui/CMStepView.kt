/*
 * A horizontal step indicator in which each step is a vertical cell holding a row of left line,
 * circle and right line, with a label underneath unless backgroundType is 2. Field values such as
 * the step labels, count, colors, sizes and selectedPosition are filled from XML attributes by
 * init. renderSteps throws away every child and rebuilds the cells from those fields. setSteps,
 * setCurrentStep, a click and a ViewPager page change each end in that full rebuild. Steps up to
 * selectedPosition are drawn in the selected colors.
 */
package com.rentatro.apollo.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager
import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.OnStepClickListener
import com.rentatro.apollo.util.CMGradientDrawableBuilder

class CMStepView : LinearLayout, View.OnClickListener {

    /**
     * This constructor does not call init, so no default steps are loaded, every color stays 0 and
     * nothing is drawn until setSteps or setCurrentStep triggers renderSteps.
     */
    constructor(context: Context) : super(context)

    /**
     * Property initializers run before this body, so init reads the resource-based defaults below
     * as its fallback values.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * Only used when backgroundType is 2, as the background of steps strictly before the selected
     * one.
     */
    var icon: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.circle_background, null)
    var typeFace: Typeface? = null
    var stepsCount = 0

    var fontSize = resources.getDimension(R.dimen.apollo_edittext_label_font_size)

    var textTopPadding = resources.getDimension(R.dimen.apollo_5)
    var borderWidth = resources.getDimension(R.dimen.apollo_2)
    var lineHeight = resources.getDimension(R.dimen.apollo_2)
    var circleWidth = resources.getDimension(R.dimen.apollo_12)

    /**
     * These colors stay 0 until init reads them, with primary color as the default and the
     * selected variants falling back to their plain counterparts.
     */
    var textColor = 0
    var textColorSelected = 0
    var circleColor = 0
    var circleColorSelected = 0
    var circleFillColor = 0
    var lineColor = 0
    var lineColorSelected = 0
    var isStepClickable = false
    /**
     * A value of 2 draws numbered circles; any other value draws a small plain circle with a text
     * label, and XML defaults it to 1.
     */
    var backgroundType = 0
    private var stepsList: ArrayList<String> = ArrayList()
    /**
     * Steps whose index is at most this value count as reached; setCurrentStep also allows -1,
     * which leaves no step reached.
     */
    var selectedPosition = 0

    private var viewPager: ViewPager ?= null
    var isAllowDefaultAccessibility = true
    private var stepClickListener: OnStepClickListener?=null
    private fun init(context: Context, attrs: AttributeSet) {
        // The three placeholder steps remain when the entries attribute is absent, because the
        // block below replaces them only when items is non-null.
        loadDefaultSteps()
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CMStepView, 0, 0)
        backgroundType = typedArray.getInt(R.styleable.CMStepView_backgroundType, 1)
        isStepClickable = typedArray.getBoolean(R.styleable.CMStepView_isStepClickable, isStepClickable)
        fontSize = typedArray.getDimension(R.styleable.CMStepView_fontSize, fontSize)
        textTopPadding = typedArray.getDimension(R.styleable.CMStepView_textTopPadding, textTopPadding)
        borderWidth = typedArray.getDimension(R.styleable.CMStepView_borderWidth_, borderWidth)
        circleWidth = typedArray.getDimension(R.styleable.CMStepView_circleWidth, circleWidth)
        lineHeight = typedArray.getDimension(R.styleable.CMStepView_lineHeight, lineHeight)
        val items = typedArray.getTextArray(R.styleable.CMStepView_android_entries)
        isAllowDefaultAccessibility = typedArray.getBoolean(R.styleable.CMStepView_isAllowDefaultAccessibility,isAllowDefaultAccessibility)
        if (items!=null){
            stepsList.clear()
            for (item in items) {
                stepsList.add(item.toString())
            }

            stepsCount = stepsList.size
        }

        textColor = typedArray.getColor(R.styleable.CMStepView_textColor,
            ContextCompat.getColor(context,R.color.colorPrimary))
        textColorSelected = typedArray.getColor(R.styleable.CMStepView_textColorSelected, textColor)
        circleColor = typedArray.getColor(R.styleable.CMStepView_circleColor,
            ContextCompat.getColor(context,R.color.colorPrimary))
        circleColorSelected = typedArray.getColor(R.styleable.CMStepView_circleColorSelected, circleColor)
        lineColor = typedArray.getColor(R.styleable.CMStepView_lineColor,
            ContextCompat.getColor(context,R.color.colorPrimary))
        lineColorSelected = typedArray.getColor(R.styleable.CMStepView_lineColorSelected, lineColor)
        circleFillColor = typedArray.getColor(R.styleable.CMStepView_circleFillColor,
            ContextCompat.getColor(context,android.R.color.transparent))


        // The font is read only when the attribute is present; otherwise typeFace stays null and
        // the TextViews keep their default. A family name such as sans-serif has no resource id.
        if (typedArray.hasValue(R.styleable.CMStepView_android_fontFamily)) {
            // getResourceId returns -1 when the attribute is a plain family name rather than a
            // font resource, which selects the Typeface.create branch.
            val fontId = typedArray.getResourceId(R.styleable.CMStepView_android_fontFamily, -1)
            typeFace = if (fontId != -1) ResourcesCompat.getFont(context, fontId)
                else Typeface.create(typedArray.getString(R.styleable.CMStepView_android_fontFamily), Typeface.NORMAL)
        }

        // The TypedArray is released only after every attribute has been read from it.
        typedArray.recycle()
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        // Together with each cell's weight of 1/stepsCount, this makes the cells share the width
        // equally; for example, 4 steps get 0.25 each.
        weightSum = 1.0f
        renderSteps()
    }

    fun renderSteps() {
        // Rebuilding from scratch is what keeps repeated calls from stacking duplicate cells.
        if (childCount > 0) {
            this.removeAllViews()
        }

        // Add Steps
        for (i in 0 until stepsCount) {
            val stepView = getStepView(i)
            addView(stepView)
            // Each cell, not its inner circle or text, is the click target; onClick identifies it
            // by the id set in getStepView.
            stepView.setOnClickListener(this)
        }
    }

    fun getStepView(position: Int): View {

        val mLinearLayout = LinearLayout(context)
        mLinearLayout.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f / stepsCount
        )
        mLinearLayout.orientation = LinearLayout.VERTICAL
        mLinearLayout.gravity = Gravity.CENTER

        val childLayout = LinearLayout(context)
        childLayout.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        childLayout.orientation = LinearLayout.HORIZONTAL
        childLayout.gravity = Gravity.CENTER
        // The two lines have weight 1 each and the circle has a fixed size, so the lines split the
        // leftover width evenly and the circle sits centered.
        childLayout.weightSum = 2.0f
        childLayout.addView(getLineView(1.0f, position, true))

        if (backgroundType == 2) {
            // Add Circle with Images
            childLayout.addView(getCircleViewWithIcon(position))
            childLayout.addView(getLineView(1.0f, position, false))
            mLinearLayout.addView(childLayout)
        } else {
            // Add Circle
            childLayout.addView(getCircleView(position))
            childLayout.addView(getLineView(1.0f, position, false))
            mLinearLayout.addView(childLayout)

            // Add Text
            val mTextView = TextView(context)
            val textViewParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            mTextView.layoutParams = textViewParams
            mTextView.text = stepsList[position]
            mTextView.setTextColor(if (position <= selectedPosition) textColorSelected else textColor)
            mTextView.typeface = typeFace
            val params = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(0, textTopPadding.toInt(), 0, 0)
            mTextView.layoutParams = params
            mLinearLayout.addView(mTextView)
        }
        // The id equals the step index, which is how onClick turns a tapped cell back into a
        // position.
        mLinearLayout.id = position

        if (!isAllowDefaultAccessibility) {
            // This hides the whole cell and its text from accessibility services instead of
            // letting them read each child.
            mLinearLayout.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
        }

        return mLinearLayout
    }

    private fun getCircleViewWithIcon(position: Int): View {

        // Add Text
        val mTextView = TextView(context)
        val textViewParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        mTextView.layoutParams = textViewParams
        // Steps are shown one-based, so index 0 displays 1.
        mTextView.text = "" + (position + 1)
        mTextView.setTextColor(if (position <= selectedPosition) textColorSelected else textColor)
        mTextView.typeface = typeFace
        mTextView.gravity = Gravity.CENTER

        val params = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The size is a fixed 100 pixels and ignores circleWidth.
        params.width = 100
        params.height = 100
        params.setMargins(0, 0, 0, 0)
        mTextView.layoutParams = params

        // Here the fill uses <=, so the current step is filled solid, unlike getCircleView where
        // the current step stays hollow.
        val circleDrawable = CMGradientDrawableBuilder().setShape(GradientDrawable.OVAL)
            .setStroke(borderWidth.toInt(), if (position <= selectedPosition) circleColorSelected else circleColor)
            .setColor(if (position <= selectedPosition) circleColorSelected else circleFillColor).build()

        // For example, with selectedPosition 2, steps 0 and 1 show the icon with blank text, while
        // step 2 and later show numbered circles.
        if (position < selectedPosition) {
            mTextView.text = " "
            mTextView.background = icon
        } else {
            mTextView.background = circleDrawable
        }
        return mTextView
    }

    private fun getCircleView(position: Int): View {
        val view = View(context)
        view.layoutParams = LayoutParams(circleWidth.toInt(), circleWidth.toInt())

        // The stroke uses <= but the fill uses <. With selectedPosition 2, steps 0 and 1 are
        // filled, step 2 is outlined in the selected color around circleFillColor, and step 3 is
        // outlined in circleColor.
        val circleDrawable = CMGradientDrawableBuilder().setShape(GradientDrawable.OVAL)
            .setStroke(borderWidth.toInt(), if (position <= selectedPosition) circleColorSelected else circleColor)
            .setColor(if (position < selectedPosition) circleColorSelected else circleFillColor).build()

        view.background = circleDrawable
        return view
    }

    private fun getLineView(
        weight: Float,
        position: Int,
        isLeft: Boolean
    ): View {
        val view = LinearLayout(context)
        view.layoutParams = LayoutParams(0, lineHeight.toInt(), weight)
        // A line takes the selected color for any step up to the current one, but the current
        // step's right line is then reset below so the link to the next step looks unreached.
        if (position <= selectedPosition) {
            view.setBackgroundColor(lineColorSelected)
        } else {
            view.setBackgroundColor(lineColor)
        }
        if (position == selectedPosition && !isLeft) {
            view.setBackgroundColor(lineColor)
        }
        // The outer ends are INVISIBLE rather than GONE, so they still take their half of the
        // width and the first and last circles stay centered in their cells.
        if (position == 0 && isLeft) {
            view.visibility = INVISIBLE
        } else if (position == stepsCount - 1 && !isLeft) {
            view.visibility = INVISIBLE
        } else {
            view.visibility = VISIBLE
        }
        return view
    }

    private fun loadDefaultSteps() {
        // This produces Text1, Text2 and Text3.
        for (i in 1..3) stepsList.add("Text$i")

        stepsCount = stepsList.size
        selectedPosition = 0
    }

    /**
     * An empty list throws. Otherwise the caller's list object itself is kept, not a copy, so
     * later edits to it appear on the next render. selectedPosition is not reset.
     */
    fun setSteps(steps: ArrayList<String>) {
        if (steps.isEmpty()) {
            throw RuntimeException("Steps list should not be null or empty")
        }

        stepsList = steps
        stepsCount = stepsList.size

        renderSteps()
    }
    /**
     * Every page selection copies the page index into selectedPosition and rebuilds. Scroll
     * progress and state changes are ignored, and each call adds one more listener to the pager.
     */
    fun bindViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                selectedPosition = position
                renderSteps()
            }

        })
    }

    override fun onClick(view: View?) {
        // The listener is told the step index before, and regardless of, the isStepClickable
        // check.
        if (stepClickListener!=null){
            stepClickListener?.onStepClick(view?.id)
        }
        if (isStepClickable){
            // When clicking is enabled, the tapped cell's index becomes the selection and all
            // cells are redrawn to match.
            selectedPosition = view?.id?: throw  NullPointerException()
            renderSteps()
        }

    }
    fun setOnStepClickListener(stepClickListener: OnStepClickListener){
        this.stepClickListener = stepClickListener
    }
    fun getCurrentStep(): Int = selectedPosition
    fun setCurrentStep(position: Int){
        // Values from -1 to stepsCount-1 are accepted, and anything else is silently ignored
        // without a redraw.
        if (position < stepsCount && position >= -1) {
            selectedPosition = position
            renderSteps()
        }
    }
}
