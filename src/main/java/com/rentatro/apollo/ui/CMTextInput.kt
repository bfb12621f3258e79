/*
 * A composite text field that inflates an inner TextInputLayout and TextInputEditText from
 * cm_edittext, reads styled attributes into fields during construction, and then applies them in
 * initInputField. The integer type attribute picks a behavior: 1 sets the clear-text end icon, 2
 * masks the text behind an eye toggle, 3 does the same and adds an SSN formatter, and 4 adds a zip
 * formatter. Focus changes and both setMessage families recolor the hint, the underline tint and
 * the right compound drawable. Hint colors are written through reflection in
 * setInputTextLayoutColor. initInputField runs once from each constructor and again from enable
 * and disable, so changes to the fields it reads take effect only on those calls.
 */
package com.rentatro.apollo.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.OnDrawableClickListener
import com.rentatro.apollo.util.TypeFormatter
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

open class CMTextInput : TextInputLayout {
    /**
     * Asset path handed to Typeface.createFromAsset at the end of initInputField; the fontName
     * attribute replaces it only when that attribute is present.
     */
    var fontName: String? = resources.getString(R.string.open_sans)
    /**
     * Both values are shown through the inner layout's error slot and differ only in color and
     * icon, so a SUCCESS message also leaves isErrorEnabled true.
     */
    enum class MessageType {
        SUCCESS, ERROR
    }

    /**
     * Used by the two-argument setMessage, which colors the hint, error text and underline with
     * the matching weak, strong or average color.
     */
    enum class PasswordMessageType {
        WEAK, STRONG, AVERAGE
    }

    /**
     * Applied only when initInputField runs, so assigning it directly has no visible effect until
     * enable or disable is called.
     */
    var isTextInputEnabled = true
    var disabledColor = -1
    /**
     * Read at focus time and at the end of setMessage; when false, the clear icon is never put
     * back once hidden.
     */
    var isDisplayClearIcon = true

    /**
     * With no attributes, init() applies the defaults.
     */
    constructor(context: Context) : super(context) {
        init(context, null)
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        init(context, attrs)
    }

    /**
     * Assigned in init from the inflated layout, which every constructor calls, so it is set
     * before any other method can run.
     */
    lateinit var editText: TextInputEditText
    /**
     * View.inflate with this as root returns this view, so every findViewById(R.id.tilData) call
     * below resolves to this same inner layout, not to CMTextInput's own TextInputLayout.
     */
    lateinit var textInputLayout: TextInputLayout
    protected var title: String? = null
    protected var inputErrorColor = -1
    protected var inputSuccessColor = -1
    private var clearIcon: Drawable? = null
    private lateinit var view: View
    private var isMultiLine = false
    protected var inputFocusColor = -1
    protected var inputNormalColor = -1
    private var successIcon: Drawable? = null
    private var failureIcon: Drawable? = null
    var drawableRight: Drawable? = null
    private var drawableLeft: Drawable? = null
    private var customClearIcon: Drawable? = null
    private var success: Drawable? = null
    private var failure: Drawable? = null
    private var bgDrawable: Drawable? = null
    private var labelTextAppearance = -1
    /**
     * Keeps the configured normal color, because the disabled branch of initInputField overwrites
     * inputNormalColor and enable restores it from here.
     */
    protected var inputNormalTemp = -1
    /**
     * Keeps the configured label color, for the same restore on enable as inputNormalTemp.
     */
    protected var labelColorTemp = -1
    protected var labelColor = -1
    private var labelFont = resources.getDimension(R.dimen.apollo_edittext_label_font_size)
    private var inputFont = resources.getDimension(R.dimen.apollo_edittext_font_size)
    /**
     * Integer code that setInputType maps to Android input types; the same code is stored back
     * when setInputType is called later.
     */
    private var inputType = 1
    private var imeOptions = 1
    private var maxLength = -1
    /**
     * Behavior code checked in initInputField, handleFocusChange, setInputType and setMessage; 2
     * and 3 take the password paths.
     */
    private var type = 1
    private var isLongClickEnabled = true
    private var drawablePadding = resources.getDimension(R.dimen.apollo_zero)
    private var textPaddingBottom = resources.getDimension(R.dimen.apollo_20)
    private var textPaddingTop = resources.getDimension(R.dimen.apollo_15)
    private var inputWeakColor = -1
    private var inputStrongColor = -1
    private var inputAverageColor = -1
    private var onDrawableClickListener: OnDrawableClickListener? = null
    /**
     * True while no error-clearing TextWatcher is attached; it stops setMessage from stacking
     * watchers when messages come in quick succession.
     */
    private var isTextChangeListenerRemoved = true
    val text: Editable?
        get() = editText.text

    @SuppressLint("ClickableViewAccessibility", "RestrictedApi")
    private fun init(context: Context, attrs: AttributeSet?) {
        // Resource colors and icons are loaded first so that each attribute read below falls back
        // to them when it is absent.
        inputErrorColor = ContextCompat.getColor(context, R.color.apollo_edittext_error_color)
        inputSuccessColor = ContextCompat.getColor(context, R.color.apollo_edittext_success_color)
        inputFocusColor = ContextCompat.getColor(context, R.color.apollo_edittext_active_color)
        inputNormalColor = ContextCompat.getColor(context, R.color.apollo_edittext_normal_color)
        labelColor = ContextCompat.getColor(context, R.color.apollo_edittext_label_color)
        clearIcon = ContextCompat.getDrawable(context, R.mipmap.cross_icon)
        successIcon = ContextCompat.getDrawable(context, R.mipmap.sucess_small_icon)
        failureIcon = ContextCompat.getDrawable(context, R.mipmap.warning_small_icon)
        disabledColor = ContextCompat.getColor(context, R.color.apollo_disabled_input_color)
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CMTextInput, 0, 0)
        isDisplayClearIcon =
            typedArray.getBoolean(R.styleable.CMTextInput_isDisplayClearIcon, true)
        isTextInputEnabled =
            typedArray.getBoolean(R.styleable.CMTextInput_isEnabled, isTextInputEnabled)
        isMultiLine = typedArray.getBoolean(R.styleable.CMTextInput_isMultiLine, false)
        inputFocusColor =
            typedArray.getColor(R.styleable.CMTextInput_focusColor, inputFocusColor)
        inputNormalColor =
            typedArray.getColor(R.styleable.CMTextInput_normalColor, inputNormalColor)
        labelColor = typedArray.getColor(R.styleable.CMTextInput_labelColor, labelColor)
        inputErrorColor =
            typedArray.getColor(R.styleable.CMTextInput_inputErrorColor, inputErrorColor)
        inputSuccessColor =
            typedArray.getColor(R.styleable.CMTextInput_inputSuccessColor, inputSuccessColor)
        disabledColor =
            typedArray.getColor(R.styleable.CMTextInput_disabledColor, disabledColor)
        labelFont = typedArray.getDimension(R.styleable.CMTextInput_labelTextSize, labelFont)
        inputFont = typedArray.getDimension(R.styleable.CMTextInput_inputTextSize, inputFont)
        inputType = typedArray.getInt(R.styleable.CMTextInput_inputType, inputType)
        imeOptions = typedArray.getInt(R.styleable.CMTextInput_imeOptions, imeOptions)
        maxLength = typedArray.getInt(R.styleable.CMTextInput_maxLength, maxLength)
        title = typedArray.getString(R.styleable.CMTextInput_labelText)
        type = typedArray.getInt(R.styleable.CMTextInput_type, type)
        // Password fields start with long press off, but the attribute read on the next line is
        // still applied afterwards and can switch it back on.
        if (type == 2) {
            isLongClickEnabled = false
        }
        isLongClickEnabled =
            typedArray.getBoolean(R.styleable.CMTextInput_isLongClickEnabled, isLongClickEnabled)
        inputWeakColor =
            typedArray.getColor(R.styleable.CMTextInput_inputWeakColor, inputWeakColor)
        inputStrongColor =
            typedArray.getColor(R.styleable.CMTextInput_inputStrongColor, inputStrongColor)
        inputAverageColor =
            typedArray.getColor(R.styleable.CMTextInput_inputAverageColor, inputAverageColor)
        drawableLeft = typedArray.getDrawable(R.styleable.CMTextInput_drawableLeft)
        drawableRight = typedArray.getDrawable(R.styleable.CMTextInput_drawableRight)
        drawablePadding =
            typedArray.getDimension(R.styleable.CMTextInput_drawablePadding, drawablePadding)
        textPaddingTop =
            typedArray.getDimension(R.styleable.CMTextInput_textPaddingTop, textPaddingTop)
        textPaddingBottom =
            typedArray.getDimension(R.styleable.CMTextInput_textPaddingBottom, textPaddingBottom)
        customClearIcon = typedArray.getDrawable(R.styleable.CMTextInput_clearIcon)
        success = typedArray.getDrawable(R.styleable.CMTextInput_successIcon)
        failure = typedArray.getDrawable(R.styleable.CMTextInput_failureIcon)
        bgDrawable = typedArray.getDrawable(R.styleable.CMTextInput_backgroundDrawable)
        labelTextAppearance =
            typedArray.getResourceId(R.styleable.CMTextInput_labelTextAppearance, 0)
        if (typedArray.getString(R.styleable.CMTextInput_fontName) != null) {
            fontName = typedArray.getString(R.styleable.CMTextInput_fontName)
        }
        // The inflate call must come after the attributes are read and before initInputField,
        // which uses both the fields and the inflated views.
        view = inflate(context, R.layout.cm_edittext, this)
        editText = view.findViewById(R.id.text_input_edt_data)
        textInputLayout = view.findViewById(R.id.tilData)
        // Snapshots are taken after the attributes are applied, so enable restores the attribute
        // colors rather than the resource defaults.
        inputNormalTemp = inputNormalColor
        labelColorTemp = labelColor
        initInputField()
    }

    @SuppressLint("RestrictedApi")
    private fun initInputField() {
        // When long press is off, the callback below returns false from onCreateActionMode, so the
        // selection menu with copy and paste never opens.
        editText.setLongClickable(isLongClickEnabled)
        if (!isLongClickEnabled) {
            editText.setCustomSelectionActionModeCallback(object : ActionMode.Callback {
                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    menu.clear()
                    return false
                }

                override fun onDestroyActionMode(mode: ActionMode) {}
                override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                    return false
                }

                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return false
                }
            })
        }
        // inputNormalColor is overwritten before setInputTextLayoutColor because that method uses
        // it as the unfocused hint color; the custom drawables are tinted grey here and have their
        // tint cleared again in the enabled branch.
        if (!isTextInputEnabled) {
            editText.isEnabled = false
            inputNormalColor = disabledColor
            labelColor = disabledColor
            setInputTextLayoutColor(disabledColor, findViewById(R.id.tilData))
            editText.supportBackgroundTintList = ColorStateList.valueOf(disabledColor)
            if (null != drawableLeft) {
                val wrappedDrawable = DrawableCompat.wrap(drawableLeft!!)
                DrawableCompat.setTint(wrappedDrawable, disabledColor)
            }
            if (null != drawableRight) {
                val wrappedDrawable = DrawableCompat.wrap(drawableRight!!)
                DrawableCompat.setTint(wrappedDrawable, disabledColor)
            }
        } else {
            editText.isEnabled = true
            inputNormalColor = inputNormalTemp
            labelColor = labelColorTemp
            setInputTextLayoutColor(inputNormalColor, findViewById(R.id.tilData))
            editText.supportBackgroundTintList = ColorStateList.valueOf(inputNormalColor)
            if (null != drawableLeft) {
                val wrappedDrawable = DrawableCompat.wrap(drawableLeft!!)
                DrawableCompat.setTintList(wrappedDrawable, null)
            }
            if (null != drawableRight) {
                val wrappedDrawable = DrawableCompat.wrap(drawableRight!!)
                DrawableCompat.setTintList(wrappedDrawable, null)
            }
        }
        // These run before the type branch below, so a transformation set by
        // passwordAndSSNTransformation comes later and stays in effect.
        setInputType(inputType)
        setImeOptions(imeOptions)
        // A value of zero or less leaves the filters untouched; for example, the default of -1
        // installs no length limit.
        if (maxLength > 0) {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
        findViewById<TextInputLayout>(R.id.tilData)
            .setDefaultHintTextColor(ColorStateList.valueOf(inputNormalColor))
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputFont)
        findViewById<TextInputLayout>(R.id.tilData).setHintTextAppearance(labelTextAppearance)
        // Must happen before the touch listener runs, because that listener finds the clear icon
        // by identity (===) with clearIcon.
        if (customClearIcon != null) clearIcon = customClearIcon
        // Handles taps on compound drawables. A tap on the right drawable clears the text if it is
        // the clear icon, or reports the tap to the listener if it is drawableRight. The left
        // drawable is checked only when no right drawable is shown. A tap counts on ACTION_UP
        // inside a strip at the edge as wide as the drawable's bounds; for example, with
        // getRight() at 600 and a 48-pixel icon, x must be 552 or more.
        editText.setOnTouchListener(object : OnTouchListener {
            @SuppressLint("RestrictedApi")
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val DRAWABLE_LEFT = 0
                val DRAWABLE_RIGHT = 2
                if (editText.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                    if (event != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= editText.getRight() - editText.getCompoundDrawables()
                                .get(DRAWABLE_RIGHT)!!.bounds.width()
                        ) {
                            // After clearing the text, error display is turned off and the hint
                            // and underline get their focused colors, since the field still has
                            // focus after the tap.
                            if (editText.getCompoundDrawables()[DRAWABLE_RIGHT] === clearIcon) {
                                editText.setText("")
                                editText.transformationMethod =
                                    HideReturnsTransformationMethod.getInstance()
                                editText.setSelection(editText.text!!.length)
                                findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled =
                                    false
                                setInputTextLayoutColor(
                                    labelColor,
                                    findViewById(R.id.tilData)
                                )
                                editText.supportBackgroundTintList =
                                    ColorStateList.valueOf(inputFocusColor)
                            } else if (editText.getCompoundDrawables()[DRAWABLE_RIGHT] === drawableRight && onDrawableClickListener != null) {
                                onDrawableClickListener!!.onDrawableRightClick(editText)
                            }
                            // Returning true consumes the up event, so the EditText does not also
                            // move the cursor for a tap on the icon.
                            return true
                        }
                    } else {
                        throw NullPointerException()
                    }
                } else if (editText.getCompoundDrawables()[DRAWABLE_LEFT] != null) {
                    if (event != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() <= editText.getLeft() + editText.getCompoundDrawables()
                                .get(DRAWABLE_LEFT)!!.bounds.width()
                        ) {
                            if (editText.getCompoundDrawables()[DRAWABLE_LEFT] === drawableLeft && onDrawableClickListener != null) {
                                onDrawableClickListener!!.onDrawableLeftClick(editText)
                            }
                            return true
                        }
                    } else {
                        throw NullPointerException()
                    }
                }
                return false
            }
        })
        // Custom status icons replace the defaults, and setMessage shows them when showIcon is
        // true.
        if (success != null) successIcon = success
        if (failure != null) failureIcon = failure
        // This runs after setImeOptions, so for a multi-line field it replaces whatever IME action
        // was configured.
        if (isMultiLine) {
            editText.setSingleLine(false)
            editText.imeOptions = EditorInfo.IME_FLAG_NO_ENTER_ACTION
        }
        if (title != null) {
            textInputLayout.hint = title
        } else {
            textInputLayout.hint = ""
        }
        // For types 2 and 3 this listener is replaced by an equivalent one in
        // passwordAndSSNTransformation.
        editText.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasfocus: Boolean) {
                handleFocusChange(hasfocus)
            }
        }

        // A fresh TypeFormatter is built on every initInputField run, so enable and disable create
        // it again too.
        val typeFormatter = TypeFormatter(context, editText)
        when (type) {
            1 -> showDrawableCloseTextRight()
            2 -> passwordAndSSNTransformation()
            3 -> {
                passwordAndSSNTransformation()
                typeFormatter.ssnFormatter()
            }

            4 -> typeFormatter.zipFormatter()
            else -> {}
        }
        // hideDrawableRight does nothing when a custom left or right drawable exists; see its own
        // rule below.
        if (!isDisplayClearIcon) {
            hideDrawableRight()
        }
        // showDrawableLeft fills the right slot with drawableRight. So when a left drawable is
        // set, whatever the type branch placed on the right, such as the eye icon, is replaced by
        // drawableRight or by nothing.
        if (drawableRight != null) showDrawableRight(drawableRight)
        if (drawableLeft != null) showDrawableLeft(drawableLeft)
        if (bgDrawable != null) editText.background = bgDrawable
        // Padding is set after the background because setting a background drawable can reset the
        // view's padding from that drawable; only the top and bottom padding come from attributes.
        editText.setPadding(
            editText.paddingLeft, textPaddingTop.toInt(),
            editText.paddingRight, textPaddingBottom.toInt()
        )
        // createFromAsset throws when the asset cannot be found, so fontName must name a font
        // packaged in assets.
        var typeface = Typeface.createFromAsset(
            context.assets, fontName
        )
        findViewById<TextInputLayout>(R.id.tilData).setTypeface(typeface)
        editText.setTypeface(typeface)
    }

    /**
     * Sets up masked entry. It sets the password end icon for types 2 and 3, puts a crossed-eye
     * compound drawable on the right, and hides the text. It then replaces the focus and touch
     * listeners from initInputField, so clear-icon and left-drawable taps are no longer handled.
     */
    private fun passwordAndSSNTransformation() {
        if (type == 2 || type == 3) showDrawablePasswordSsnRight()
        showDrawableRight(
            ContextCompat.getDrawable(
                context, R.mipmap.eyeball_cross_icon
            )
        )
        editText.transformationMethod =
            PasswordTransformationMethod.getInstance()
        editText.onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasfocus: Boolean) {
                handleFocusChange(hasfocus)
            }
        }
        // The view tag holds the toggle state. A tag of "showPassword" in any letter case switches
        // to plain text with the open-eye icon; any other tag switches to masked text with the
        // crossed-eye icon and sets the tag back to "showPassword".
        editText.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                val DRAWABLE_RIGHT = 2
                if (editText.getCompoundDrawables()[DRAWABLE_RIGHT] != null) {
                    if (event != null) {
                        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= editText.getRight() - editText.getCompoundDrawables()
                                .get(
                                    DRAWABLE_RIGHT
                                )!!.bounds.width()
                        ) {
                            val tag = editText.tag.toString()
                            if (tag.equals("showPassword", ignoreCase = true)) {
                                editText.tag = "hidePassword"
                                showDrawableRight(
                                    ContextCompat.getDrawable(
                                        context, R.mipmap.eyeball_icon
                                    )
                                )
                                editText.transformationMethod =
                                    HideReturnsTransformationMethod.getInstance()
                                // The cursor is moved to the end because swapping the
                                // transformation method otherwise leaves it at a stale position.
                                editText.setSelection(editText.text!!.length)
                            } else {
                                editText.tag = "showPassword"
                                showDrawableRight(
                                    ContextCompat.getDrawable(
                                        context, R.mipmap.eyeball_cross_icon
                                    )
                                )
                                editText.transformationMethod =
                                    PasswordTransformationMethod.getInstance()
                                editText.setSelection(editText.text!!.length)
                            }
                            return true
                        }
                    } else {
                        throw NullPointerException()
                    }
                }
                return false
            }
        })
    }

    /**
     * Unlike initInputField, a null title here is passed straight to the hint rather than being
     * replaced with an empty string.
     */
    fun setLabel(title: String?) {
        this.title = title
        textInputLayout.hint = this.title
    }

    @SuppressLint("RestrictedApi")
    open fun handleFocusChange(hasFocus: Boolean) {
        if (type == 2 || type == 3) {
            if (!hasFocus) {
                // Trimming treats only-whitespace text as empty; for example, "   " takes the else
                // branch and gets the normal colors.
                if (editText.text.toString().trim { it <= ' ' }.length > 0) {
                    editText.visibility = VISIBLE
                } else {
                    setInputTextLayoutColor(inputNormalColor, findViewById(R.id.tilData))
                    editText.supportBackgroundTintList = ColorStateList.valueOf(inputNormalColor)
                }
            } else {
                setInputTextLayoutColor(labelColor, findViewById(R.id.tilData))
                editText.supportBackgroundTintList = ColorStateList.valueOf(inputFocusColor)
            }
        } else {
            if (!hasFocus) {
                if (editText.text.toString().trim { it <= ' ' }.length > 0) {
                    // With an error shown, the underline keeps the error or success tint from
                    // setMessage, and only the hint color is reset.
                    if (!findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled) {
                        setInputTextLayoutColor(inputNormalColor, findViewById(R.id.tilData))
                        editText.supportBackgroundTintList =
                            ColorStateList.valueOf(inputNormalColor)
                    } else {
                        setInputTextLayoutColor(inputNormalColor, findViewById(R.id.tilData))
                    }
                } else {
                    setInputTextLayoutColor(inputNormalColor, findViewById(R.id.tilData))
                    editText.supportBackgroundTintList = ColorStateList.valueOf(inputNormalColor)
                }
                hideDrawableRight()
            } else {
                if (isDisplayClearIcon) showDrawableRight(clearIcon)
                setInputTextLayoutColor(labelColor, findViewById(R.id.tilData))
                editText.supportBackgroundTintList = ColorStateList.valueOf(inputFocusColor)
            }
        }
        // This check is not trimmed, so "   " keeps an existing error while an empty field always
        // drops it.
        if (editText.text.toString().length == 0) {
            findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = false
        }
    }

    /**
     * Passes isAutoFocus as true, so callers of this overload also move focus to the field, unlike
     * the five-argument default.
     */
    open fun setMessage(
        messageType: MessageType,
        message: String,
        showIcon: Boolean,
        removeErrorAfterTextChange: Boolean = true
    ) {
        setMessage(messageType, message, showIcon, removeErrorAfterTextChange, true)
    }

    open fun setMessage(
        messageType: MessageType,
        message: String,
        showIcon: Boolean,
        removeErrorAfterTextChange: Boolean = true, isAutoFocus: Boolean = false
    ) {
        // When removeErrorAfterTextChange is true, the watcher clears the message on the first
        // text change after it is shown, then removes itself and resets the flag. The flag lets
        // only one such watcher exist at a time.
        if (removeErrorAfterTextChange && isTextChangeListenerRemoved) {
            isTextChangeListenerRemoved = false
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
                override fun afterTextChanged(editable: Editable?) {
                    editText.removeTextChangedListener(this)
                    isTextChangeListenerRemoved = true
                    findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = false
                }
            })
        }
        when (messageType) {
            MessageType.ERROR -> {
                findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.tilData).error = message
                findViewById<TextInputLayout>(R.id.tilData).setErrorTextColor(
                    ColorStateList.valueOf(inputErrorColor)
                )
                editText.backgroundTintList = ColorStateList.valueOf(inputErrorColor)
                // Password and SSN fields stop after coloring. They get no status icon, no label
                // recolor, no auto focus and no clear icon from the last line.
                if (type == 2 || type == 3) return
                if (showIcon) {
                    showDrawableRight(failureIcon)
                } else {
                    hideDrawableRight()
                }
                setInputTextLayoutColor(labelColor, findViewById(R.id.tilData))
                if (isAutoFocus) {
                    editText.isFocusableInTouchMode = true
                    editText.requestFocus()
                }
            }

            MessageType.SUCCESS -> {
                findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.tilData).error = message
                findViewById<TextInputLayout>(R.id.tilData).setErrorTextColor(
                    ColorStateList.valueOf(inputSuccessColor)
                )
                editText.backgroundTintList = ColorStateList.valueOf(inputSuccessColor)
                if (type == 2 || type == 3) return
                if (showIcon) {
                    showDrawableRight(successIcon)
                } else {
                    hideDrawableRight()
                }
                setInputTextLayoutColor(labelColor, findViewById(R.id.tilData))
                if (isAutoFocus) {
                    editText.isFocusableInTouchMode = true
                    editText.requestFocus()
                }
            }

            else -> {}
        }
        // When the field has focus, the clear icon replaces the status icon just shown. For
        // example, an ERROR with showIcon true on a focused field ends up showing the clear icon,
        // not the failure icon.
        if (editText.hasFocus() && isDisplayClearIcon) showDrawableRight(clearIcon)
    }

    /**
     * Maps the integer code to the editor's input type. Code 4 only masks the text, code 8 masks
     * and limits input to digits, and codes 5, 6 and 8 use setRawInputType with a
     * DigitsKeyListener to control the accepted characters. Unknown codes are stored but change
     * nothing.
     */
    fun setInputType(inputType: Int) {
        this@CMTextInput.inputType = inputType
        when (inputType) {
            // For types 2 and 3 the plain text code uses the visible-password variation; masking
            // is done separately by the transformation method.
            1 -> if (type == 2 || type == 3) editText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else editText.inputType =
                InputType.TYPE_CLASS_TEXT

            2 -> editText.inputType = InputType.TYPE_CLASS_NUMBER
            3 -> editText.inputType = InputType.TYPE_CLASS_PHONE
            4 -> editText.transformationMethod =
                PasswordTransformationMethod.getInstance()

            5 -> {
                editText.setRawInputType(
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                )
                // The key listener accepts only digits and a dot, whatever the keyboard offers.
                editText.keyListener = DigitsKeyListener.getInstance("0123456789.")
            }

            6 -> {
                editText.setRawInputType(
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                )
                editText.keyListener = DigitsKeyListener.getInstance("0123456789")
            }

            7 -> editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            8 -> {
                editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
                editText.transformationMethod =
                    PasswordTransformationMethod.getInstance()
                editText.keyListener = DigitsKeyListener.getInstance("0123456789")
            }

            else -> {}
        }
    }

    /**
     * Maps codes 1 to 9 to IME actions, with 8 and 9 both giving IME_NULL. Other codes are stored
     * but leave the editor's options unchanged. A multi-line field overrides this during
     * initInputField.
     */
    fun setImeOptions(imeOptions: Int) {
        this.imeOptions = imeOptions
        when (imeOptions) {
            1 -> editText.imeOptions = EditorInfo.IME_ACTION_NEXT
            2 -> editText.imeOptions = EditorInfo.IME_ACTION_DONE
            3 -> editText.imeOptions = EditorInfo.IME_ACTION_GO
            4 -> editText.imeOptions = EditorInfo.IME_ACTION_NONE
            5 -> editText.imeOptions = EditorInfo.IME_ACTION_PREVIOUS
            6 -> editText.imeOptions = EditorInfo.IME_ACTION_SEARCH
            7 -> editText.imeOptions = EditorInfo.IME_ACTION_SEND
            8 -> editText.imeOptions = EditorInfo.IME_NULL
            9 -> editText.imeOptions = EditorInfo.IME_NULL
            else -> {}
        }
    }

    /**
     * A value of zero or less is stored but leaves any length filter already installed in place.
     */
    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
        if (maxLength > 0) {
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
    }

    /**
     * Unlike the other setMessage, this adds no watcher, so the strength message stays until the
     * next call, removeError, or a focus change on an empty field. The inputWeakColor,
     * inputStrongColor and inputAverageColor fields stay -1 unless their attributes are set.
     */
    fun setMessage(type: PasswordMessageType, message: String) {
        when (type) {
            PasswordMessageType.WEAK -> {
                findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.tilData).error = message
                findViewById<TextInputLayout>(R.id.tilData)
                    .setErrorTextColor(ColorStateList.valueOf(inputWeakColor))
                setInputTextLayoutColor(inputWeakColor, findViewById(R.id.tilData))
                editText.backgroundTintList = ColorStateList.valueOf(inputWeakColor)
                return
            }

            PasswordMessageType.STRONG -> {
                findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.tilData).error = message
                findViewById<TextInputLayout>(R.id.tilData)
                    .setErrorTextColor(ColorStateList.valueOf(inputStrongColor))
                setInputTextLayoutColor(inputStrongColor, findViewById(R.id.tilData))
                editText.backgroundTintList = ColorStateList.valueOf(inputStrongColor)
                return
            }

            PasswordMessageType.AVERAGE -> {
                findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = true
                findViewById<TextInputLayout>(R.id.tilData).error = message
                findViewById<TextInputLayout>(R.id.tilData)
                    .setErrorTextColor(ColorStateList.valueOf(inputAverageColor))
                setInputTextLayoutColor(inputAverageColor, findViewById(R.id.tilData))
                editText.backgroundTintList = ColorStateList.valueOf(inputAverageColor)
                return
            }

            else -> {}
        }
    }

    /**
     * Builds a two-state list: focused maps to color, every other state to inputNormalColor.
     * Callers must update inputNormalColor first if the unfocused color should change. Any
     * reflection failure is caught and printed, so the hint simply keeps its previous colors.
     */
    fun setInputTextLayoutColor(color: Int, textInputLayout: TextInputLayout) {
        // Recolors the hint by writing TextInputLayout's private color fields and refreshing the label
        try {
            val field = textInputLayout.javaClass.getDeclaredField("focusedTextColor")
            field.setAccessible(true)
            val states = arrayOf(
                intArrayOf(android.R.attr.state_focused),
                intArrayOf()
            )
            val colors = intArrayOf(
                color, inputNormalColor
            )
            val colorStateList = ColorStateList(states, colors)
            field[textInputLayout] = colorStateList
            val fDefaultTextColor =
                TextInputLayout::class.java.getDeclaredField("defaultHintTextColor")
            fDefaultTextColor.setAccessible(true)
            fDefaultTextColor[textInputLayout] = colorStateList
            val method = textInputLayout.javaClass.getDeclaredMethod("updateLabelState", Boolean::class.javaPrimitiveType)
            method.setAccessible(true)
            method.invoke(textInputLayout, true)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The left slot is always refilled with drawableLeft. Extra drawable padding is applied only
     * when showing drawableRight and only when that padding is non-zero.
     */
    fun showDrawableRight(drawable: Drawable?) {
        editText.setCompoundDrawablesWithIntrinsicBounds(
            drawableLeft, null, drawable, null
        )
        if (drawable === drawableRight && drawablePadding.toInt() != 0) {
            editText.compoundDrawablePadding = drawablePadding.toInt()
        }
    }

    /**
     * Uses the inner layout's end icon in place of a compound drawable; only type 3 gets the SSN
     * content description.
     */
    fun showDrawablePasswordSsnRight() {
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE)
        textInputLayout.setEndIconDrawable(
            ContextCompat.getDrawable(context, R.drawable.password_toggle)
        )
        if (type == 3) {
            textInputLayout.setEndIconContentDescription("Show SSN")
        }
    }

    fun showDrawableCloseTextRight() {
        textInputLayout.setEndIconMode(TextInputLayout.END_ICON_CLEAR_TEXT)
    }

    /**
     * The right slot is filled from drawableRight, not from whatever is shown now, so a visible
     * clear or status icon is replaced.
     */
    fun showDrawableLeft(drawable: Drawable?) {
        editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, drawableRight, null)
        if (drawable === drawableLeft) {
            editText.compoundDrawablePadding = drawablePadding.toInt()
        }
    }

    /**
     * When either custom drawable is configured it returns without changes, so any shown clear,
     * status or eye icon stays visible.
     */
    fun hideDrawableRight() {
        if (drawableRight != null || drawableLeft != null) {
            return
        }
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    fun setText(text: CharSequence) {
        editText.setText(text)
    }

    fun setText(text: CharSequence, type: TextView.BufferType) {
        editText.setText(text, type)
    }

    fun setSelection(start: Int, stop: Int) {
        editText.setSelection(start, stop)
    }

    fun setSelection(index: Int) {
        editText.setSelection(index)
    }

    fun selectAll() {
        editText.selectAll()
    }

    fun extendSelection(index: Int) {
        editText.extendSelection(index)
    }

    fun setEllipsize(ellipsis: TextUtils.TruncateAt) {
        editText.ellipsize = ellipsis
    }

    fun setDrawableClickListener(onDrawableClickListener: OnDrawableClickListener) {
        this.onDrawableClickListener = onDrawableClickListener
    }

    /**
     * Re-runs the whole field setup, so listeners, filters, formatters, the typeface and the
     * restored colors from inputNormalTemp and labelColorTemp are all applied again.
     */
    open fun enable() {
        isTextInputEnabled = true
        isEnabled = true
        initInputField()
    }

    /**
     * Same full re-run as enable. Here the disabled color replaces the normal and label colors and
     * tints the custom drawables.
     */
    open fun disable() {
        isTextInputEnabled = false
        isEnabled = false
        initInputField()
    }

    /**
     * Only hides the message; the underline tint set by setMessage stays until the next focus
     * change or setup run.
     */
    open fun removeError() {
        findViewById<TextInputLayout>(R.id.tilData).isErrorEnabled = false
    }
}
