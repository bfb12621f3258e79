/*
 * Provides a search text field with a search icon on the left and a clear icon on the right that
 * appears only while text is present. Every constructor runs init, which reads colours, icons,
 * padding and background from the CMSearchView attributes and falls back to library resources.
 * Text changes toggle the clear icon and are passed to the one registered listener. A release over
 * the right icon empties the field, and focus changes switch the background tint between the focus
 * and normal colours.
 */
package com.rentatro.apollo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.OnSearchTextChangeListener

open class CMSearchView : AppCompatEditText {
    private var searchIcon: Drawable? = null
    private var clearIcon: Drawable? = null
    /**
     * Gap between the text and the icons; zero unless the drawablePadding attribute sets it.
     */
    private var drawablePadding = resources.getDimension(R.dimen.apollo_zero)

    /**
     * Both colours are set in init, first from resources and then from attributes, so the -1 start
     * value is replaced before any use.
     */
    protected var inputFocusColor: Int = -1

    protected var inputNormalColor: Int = -1

    private var onSearchTextChangeListener: OnSearchTextChangeListener? = null

    private var bgDrawable: Drawable? = null

    private var textPaddingBottom = resources.getDimension(R.dimen.apollo_20)
    private var textPaddingTop = resources.getDimension(R.dimen.apollo_15)

    /**
     * Checks whether an ACTION_DOWN lands on the right-hand compound drawable, allowing fuzz
     * pixels of margin on each side, and if so hands the event to onDrawableTouch; any other event
     * returns false. The drawable is read once in the constructor from index 2 of
     * compoundDrawables (left, top, right, bottom), so icons set later are not seen.
     */
    abstract inner class RightDrawableOnTouchListener : OnTouchListener {
        internal var drawable: Drawable? = null
        private val fuzz = 10

        constructor(view: TextView) {
            val drawables = view.compoundDrawables
            if (drawables != null && drawables.size == 4)
                drawable = drawables[2]
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN && drawable != null) {
                val x = event.x.toInt()
                val y = event.y.toInt()
                val bounds = drawable!!.bounds
                if (x >= v.right - bounds.width() - fuzz && x <= v.right - v.paddingRight + fuzz
                        && y >= v.paddingTop - fuzz && y <= v.height - v.paddingBottom + fuzz) {
                    return onDrawableTouch(event)
                }
            }
            return false
        }

        abstract fun onDrawableTouch(event: MotionEvent): Boolean

    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    /**
     * With no attributes, init applies the default icons, colours and listeners.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(context: Context, attrs: AttributeSet?) {

        inputFocusColor = ContextCompat.getColor(context, R.color.apollo_edittext_active_color)
        inputNormalColor = ContextCompat.getColor(context, R.color.apollo_edittext_normal_color)

        // Each getter below returns its given default when the attribute is unset.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CMSearchView, 0, 0)

        inputFocusColor = typedArray.getColor(R.styleable.CMSearchView_focusColor, inputFocusColor)
        inputNormalColor = typedArray.getColor(R.styleable.CMSearchView_normalColor, inputNormalColor)
        searchIcon = typedArray.getDrawable(R.styleable.CMSearchView_searchIcon)
        clearIcon = typedArray.getDrawable(R.styleable.CMSearchView_clearIcon)
        drawablePadding = typedArray.getDimension(R.styleable.CMSearchView_drawablePadding, drawablePadding)
        bgDrawable = typedArray.getDrawable(R.styleable.CMSearchView_backgroundDrawable)
        textPaddingTop = typedArray.getDimension(R.styleable.CMSearchView_textPaddingTop, textPaddingTop)
        textPaddingBottom = typedArray.getDimension(R.styleable.CMSearchView_textPaddingBottom, textPaddingBottom)
        // When the attributes give no icon, the library default is loaded, so both icons are set
        // before showDrawableLeft and the listeners use them.
        if (searchIcon == null) {
            searchIcon = resources.getDrawable(R.drawable.ic_search_default, null)
        }
        if (clearIcon == null) {
            clearIcon = resources.getDrawable(R.drawable.ic_clear_default, null)
        }

        // Starts with only the search icon, matching an empty field.
        showDrawableLeft(searchIcon)

        onFocusChangeListener = View.OnFocusChangeListener { _, hasfocus ->
            handleFocusChange(hasfocus)
        }
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The listener gets every change, including the empty string after the clear icon
                // is tapped.
                if (s.toString().isNotEmpty()) {
                    showDrawableRight(clearIcon)
                } else {
                    hideDrawableRight()
                }
                onSearchTextChangeListener?.onSearchTextChange(s.toString())
            }
        })
        setOnTouchListener(object : OnTouchListener {
            @SuppressLint("RestrictedApi")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Index 2 is the right-hand drawable, which onTextChanged adds for non-empty text
                // and removes for empty text; without it every touch returns false and the field
                // handles it normally.
                if (compoundDrawables[2] != null) {
                    Log.e("Touch", event!!.x.toString() + "" + event.y)
                    if (event.action == MotionEvent.ACTION_UP) {
                        // An ACTION_UP with x at or beyond the view's width minus the icon width is
                        // taken as a tap on the icon. The touch is consumed even when that icon is
                        // not clearIcon.
                        if (event.x >= (width - compoundDrawables[2].bounds.width())) {
                            // Example: with a width of 600 and a 48-wide icon, a release at x 560
                            // hits the icon. setText("") also runs onTextChanged, which removes
                            // the icon and passes "" to the listener; the cursor then goes to
                            // position 0 and the tint becomes the focus colour.
                            if (compoundDrawables[2] == clearIcon) {
                                setText("")
                                transformationMethod = HideReturnsTransformationMethod.getInstance()
                                setSelection(text!!.length)
                                backgroundTintList = ColorStateList.valueOf(inputFocusColor)
                            }

                            return true
                        }
                    }
                }
                return false
            }

        })

        if (bgDrawable != null) {
            background = bgDrawable
        }
        // Set after the background, since assigning a background can replace the view's padding
        // with the drawable's own. Left and right padding are kept, and the top and bottom
        // dimensions are truncated to whole pixels.
        setPadding(paddingLeft, textPaddingTop.toInt(), paddingRight, textPaddingBottom.toInt())
    }

    /**
     * Always places searchIcon on the left and clearIcon on the right, then applies
     * drawablePadding.
     */
    fun showDrawableRight(drawable: Drawable?) {
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, clearIcon, null)
        compoundDrawablePadding = drawablePadding.toInt()
    }

    fun showDrawableLeft(drawable: Drawable?) {
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null)
        compoundDrawablePadding = drawablePadding.toInt()
    }

    fun hideDrawableRight() {
        setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null)
    }

    open fun enable() {
        isEnabled = true
    }

    open fun disable() {
        isEnabled = false
    }

    /**
     * Called from the focus listener set in init; overriding it replaces the tint switch.
     */
    @SuppressLint("RestrictedApi")
    open fun handleFocusChange(hasFocus: Boolean) {
        if (hasFocus) {
            backgroundTintList = ColorStateList.valueOf(inputFocusColor)
        } else {
            backgroundTintList = ColorStateList.valueOf(inputNormalColor)
        }
    }

    /**
     * Replaces any earlier listener; only one is kept and it receives every text change.
     */
    fun setSearchTextChangeListener(onSearchTextChangeListener: OnSearchTextChangeListener) {
        this.onSearchTextChangeListener = onSearchTextChangeListener
    }
}
