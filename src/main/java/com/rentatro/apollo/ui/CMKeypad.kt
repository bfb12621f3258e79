/*
 * A vertical LinearLayout that draws a grid of keys from a list of KeysModel and turns taps into a
 * money-style value string that it shows, formatted as US currency, on a bound view. Constructors
 * that take attributes call init, which reads the styled attributes, fills in twelve default keys
 * and calls renderKeys. renderKeys builds one horizontal row per `columns` keys: getView creates
 * each key view, bindView fills it, and the key's index is stored as the view id. onClick uses
 * that id to find the key, checks it, appends or deletes characters in currentValue, and then
 * calls setValueToView. The single-argument constructor skips init, so that keypad shows no keys
 * until loadKeys or refresh is called.
 */
package com.rentatro.apollo.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.OnKeyPressListener
import com.rentatro.apollo.models.KeysModel
import com.rentatro.apollo.util.CMGradientDrawableBuilder
import com.rentatro.apollo.util.SquareTextView
import com.rentatro.apollo.util.StateListDrawableBuilder

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale

/**
 * Acts as its own click listener, so every rendered key sends its taps to onClick below.
 */
open class CMKeypad : LinearLayout, View.OnClickListener {

    // ========================================================================
    // CUSTOMIZABLE PROPERTIES
    // ========================================================================

    // ////KEY_SHAPE
    open var shape = 1

    // ////COLUMNS
    open var columns = 3

    // ////TEXT_COLOR
    open var textColor = Color.WHITE

    // ////FONT_SIZE
    open var fontSize = resources.getDimension(R.dimen.apollo_keypad_font_size)

    // ////KEY_PADDING
    open var keyPadding = resources.getDimension(R.dimen.apollo_12)

    // ////BORDER_WIDTH
    open var borderWidth = resources.getDimension(R.dimen.apollo_zero)

    // ////BORDER_RADIUS
    open var radius = resources.getDimension(R.dimen.apollo_zero)

    // ////BORDER_COLOR
    open var borderColor = 0

    // ////KEY_BACKGROUND_COLOR
    open var keyBackgroundColor = 0

    // ////KEY_BACKGROUND_COLOR_PRESSED
    open var keyBackgroundColorPressed = 0

    // ////GRADIENT_START_COLOR
    open var gradientStartColor = 0

    // ////GRADIENT_END_COLOR
    open var gradientEndColor = 0

    // ////GRADIENT_ANGLE
    open var gradientAngle = 0

    // ////IS_RIPPLE_ENABLED
    open var isRippleEnabled = true

    // View that displays the current value.
    private var boundView: View? = null

    // List of keys that will be displayed on view.
    private var keys = ArrayList<KeysModel>()

    // Listener to fire on key pressed.
    private var onKeyPressListener: OnKeyPressListener? = null

    // List of key views that receive click events.
    private var keyLayouts = ArrayList<View>()

    // ////CURRENT_VALUE
    var currentValue: String = ""

    // ////MAX_VALUE
    var maxValue: Float = 99000f


    // ========================================================================
    // CONSTRUCTOR
    // ========================================================================

    constructor(context: Context) : super(context)

    /**
     * Only the attribute-taking constructors read XML attributes and build the default keys.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }


    // ========================================================================
    // PRIVATE/PROTECTED METHODS
    // ========================================================================

    private fun init(context: Context, attrs: AttributeSet) {
        // Getting all attributes.
        orientation = VERTICAL
        // Sets the fallback used when the textColor attribute is absent.
        textColor = ContextCompat.getColor(context, android.R.color.white)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CMKeypad, 0, 0)

        // Each attribute falls back to the field's current value, so the defaults declared above
        // survive a missing attribute.
        columns = typedArray.getInt(R.styleable.CMKeypad_columns, columns)
        textColor = typedArray.getColor(R.styleable.CMKeypad_textColor, textColor)
        fontSize = typedArray.getDimension(R.styleable.CMKeypad_fontSize, fontSize)
        keyPadding = typedArray.getDimension(R.styleable.CMKeypad_keyPadding, keyPadding)
        shape = typedArray.getInt(R.styleable.CMKeypad_shape, shape)
        borderWidth = typedArray.getDimension(R.styleable.CMKeypad_borderWidth_, borderWidth)
        radius = typedArray.getDimension(R.styleable.CMKeypad_radius, radius)
        // Border and key colours fall back to the theme resources colorPrimary and
        // colorPrimaryDark.
        borderColor = typedArray.getColor(R.styleable.CMKeypad_borderColor, ContextCompat.getColor(context, R.color.colorPrimary))
        keyBackgroundColor = typedArray.getColor(R.styleable.CMKeypad_keyBackgroundColor, ContextCompat.getColor(context, R.color.colorPrimaryDark))
        // The pressed colour and both gradient colours fall back to keyBackgroundColor, so that
        // colour has to be read first.
        keyBackgroundColorPressed = typedArray.getColor(R.styleable.CMKeypad_keyBackgroundColorPressed, keyBackgroundColor)
        gradientStartColor = typedArray.getColor(R.styleable.CMKeypad_gradientStartColor, keyBackgroundColor)
        gradientEndColor = typedArray.getColor(R.styleable.CMKeypad_gradientEndColor, keyBackgroundColor)
        gradientAngle = typedArray.getColor(R.styleable.CMKeypad_gradientAngle, gradientAngle)
        isRippleEnabled = typedArray.getBoolean(R.styleable.CMKeypad_isRippleEnable, isRippleEnabled)
        maxValue = typedArray.getFloat(R.styleable.CMKeypad_maxValue, maxValue)

        // recycle the resources.
        typedArray.recycle()

        // Loading default keys into the list and rendering them.
        loadDefaultKeys()

        // Runs after loadDefaultKeys so the first render has keys to draw.
        renderKeys()
    }

    /**
     * Adds default keys to the key list.
     * */
    private fun loadDefaultKeys() {
        // The digit keys are value keys, so bindView shows their text and never uses the drawable
        // they carry.
        for (i in 1..9) {
            val key = KeysModel(
              i.toString(), KeysModel.Type.TYPE_KEY_VALUE, R.drawable.ic_arrow_left)
            keys.add(key)
        }
      // A value key's drawable is never looked up, so -1 is never resolved. With three columns the
      // defaults form four rows: 1-3, 4-6, 7-9, then ".", "0" and delete.
      keys.add(KeysModel(".", KeysModel.Type.TYPE_KEY_VALUE, -1))
      keys.add(KeysModel("0", KeysModel.Type.TYPE_KEY_VALUE, -1))
        // This key has no text and its type is not a value type, so bindView draws it as an icon
        // and onClick treats it as delete.
        keys.add(KeysModel(null, KeysModel.Type.TYPE_ACTION_DELETE, R.drawable.ic_arrow_left))
    }


    // ========================================================================
    // PUBLIC METHODS
    // ========================================================================

    /**
     * Loads the key list for the keypad.
     *
     * @param keys List of keys to display.
     * */
    fun loadKeys(keys: ArrayList<KeysModel>) {
      // Keeps the caller's list itself, so later changes to that list affect the next render and
      // how clicks are looked up.
      this.keys = keys
      renderKeys()
    }

    // Builds rows of key views from the key list.
    private fun renderKeys() {
      // keys is never null, so this block always runs.
      this.keys?.let {
        if (childCount > 0) {
          // Clears the old rows so a re-render does not stack a second grid under the first.
          removeAllViews()
        }
        keyLayouts.clear()
        // Integer division drops the leftover keys: 13 keys in 3 columns make 4 rows and the 13th
        // key is never shown. Fewer keys than columns make no rows.
        val rowCount = it.size / columns
        // Every key gets an equal share of its row, for example 1/3 each with three columns.
        val columnWeight = 1f / columns
        var columnPosition = 0
        for (i in 0 until rowCount) {
          val rowLayout = LinearLayout(context)
          rowLayout.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
          rowLayout.orientation = HORIZONTAL

          for (j in 0 until columns) {
            val view = getView(columnPosition, columnWeight)
            bindView(view, columnPosition, it)
            // The id is the key's index in keys, and onClick relies on it to find the pressed key.
            view.id = columnPosition
            rowLayout.addView(view)
            keyLayouts.add(view)
            columnPosition++
          }
          addView(rowLayout)
        }
        // Puts this keypad back as the listener, replacing any listener given through
        // setOnKeyClickListener before this render.
        setOnKeyClickListener(this@CMKeypad)
      }
    }

    /**
     * Adds listener for click events.
     *
     * @param listener to fire for click events.
     * */
    fun setOnKeyClickListener(listener: OnClickListener) {
        // Reaches only the views built by the last render, so views from earlier grids keep their
        // old listener.
        for (view in keyLayouts) {
          view.setOnClickListener(listener)
        }
    }


    /**
     * Create and returns new view for adding on keypad.
     *
     * @param columnPosition for getting column in rows.
     * @param weight         for column properties.
     * @return created view.
     */
    open fun getView(columnPosition: Int, weight: Float): View {
        // The wrapper fills its weighted share of the row and centres the key inside it.
        val columnLayout = LinearLayout(context)
        columnLayout.orientation = VERTICAL
        columnLayout.gravity = Gravity.CENTER
        columnLayout.layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT, weight)

        // Creating text view
        val textViewParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT)

        val mTextView = SquareTextView(context)
        // bindView finds the key's text view by this id, so subclasses that override getView must
        // keep a child with it.
        mTextView.id = android.R.id.text1
        mTextView.layoutParams = textViewParams
        // The padding is truncated to whole pixels.
        mTextView.setPadding(keyPadding.toInt(), keyPadding.toInt(), keyPadding.toInt(), keyPadding.toInt())
        // Key shape: a value of 1 gives a rectangle and any other value gives an oval. Both
        // drawables share the radius and stroke, and the pressed state lists first so it wins over
        // the empty default state.
        mTextView.gravity = Gravity.CENTER

        // Create drawable
        val gradientDrawable = CMGradientDrawableBuilder()
          .setColor(keyBackgroundColor)
          .setShape(if (shape == 1) GradientDrawable.RECTANGLE else GradientDrawable.OVAL)
          .setCornerRadius(radius)
          .setStroke(borderWidth.toInt(), borderColor)
          .build()

        // Create drawable with pressed color
        val gradientDrawablePressed = CMGradientDrawableBuilder()
          .setColor(keyBackgroundColorPressed)
          .setShape(if (shape == 1) GradientDrawable.RECTANGLE else GradientDrawable.OVAL)
          .setCornerRadius(radius)
          .setStroke(borderWidth.toInt(), borderColor)
          .build()

        // Create selector
        val stateListDrawable = StateListDrawableBuilder()
          .addState(intArrayOf(android.R.attr.state_pressed), gradientDrawablePressed)
          .addState(intArrayOf(), gradientDrawable)
          .build()

        // set background
        mTextView.background = stateListDrawable

        // Setting ripple effect
        if (isRippleEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          // The ripple is set through View.setForeground, which plain views only support from API
          // 23, so older devices show just the pressed colour.
          val outValue = TypedValue()
          context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
          // Uses the drawable that the theme's selectableItemBackground attribute resolves to.
          mTextView.foreground = ContextCompat.getDrawable(context, outValue.resourceId)
        }

        // Adding view to column
        columnLayout.addView(mTextView)

        // Returns the wrapper, not the text view, so the id and the click listener go on the
        // wrapper.
        return columnLayout
    }


    /**
     * Binds key data to the view.
     *
     * @param view           to bind the key to.
     * @param columnPosition for key position in column.
     * @param data           for binding with view.
     */
    open fun bindView(view: View, columnPosition: Int, data: ArrayList<KeysModel>) {
        // Expects the android.R.id.text1 child that getView creates.
        val mTextView = view.findViewById<TextView>(android.R.id.text1)
        // Only value keys show text. Any other type is drawn with its drawable.
        if (data[columnPosition].type == KeysModel.Type.TYPE_KEY_VALUE) {
          mTextView.setTextColor(textColor)
          mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
          mTextView.text = data[columnPosition].text
        } else {
          // The view is new, so its text is empty and this gives two spaces. The first space is
          // swapped for the icon, and the second leaves a gap after it.
          val spannableString = SpannableString("  " + mTextView.text)
          val drawable = ContextCompat.getDrawable(context, data[columnPosition].drawable)
            // Note the call to setBounds : must be done to ensure unscaled size
          drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
          // Create and set the span
          val imageSpan = drawable?.let { ImageSpan(it) }
          // The image replaces the first character. A null drawable gives a null span.
          spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
          mTextView.text = spannableString
        }
    }


    /**
     * Every tap is reported to the listener first, even taps that validation then rejects.
     */
    override fun onClick(view: View?) {

        if (onKeyPressListener != null) {
            // view!! throws if a click comes with no view.
            onKeyPressListener?.onKeyPressed(keys[view!!.id])
        }

        // Value keys append; all other key types take the delete branch.
        if (keys[view!!.id].type == KeysModel.Type.TYPE_KEY_VALUE) {
          if (validation(view.id)) {
            // Builds the value as it would be after this key. Example: "12.5" plus "0" gives
            // "12.50".
            val temp = currentValue + keys[view.id].text
            // US symbols, so the formatted value parses back with toDouble in every locale.
            val df = DecimalFormat("0.00", DecimalFormatSymbols(Locale.US))

            // A "." typed first gives ".", which does not parse, so the tap is silently ignored.
            val formattedValue = try {
              df.format(temp.toDouble())
            } catch (e: NumberFormatException) {
              return
            }

            // Check if the value is crossing maximum limit
            if (formattedValue.toDouble() > maxValue) {
              if (onKeyPressListener != null) {
                onKeyPressListener?.onMaxValueReached(maxValue)
              }
              return
            }
            // Stores the raw keystrokes, not the two-decimal formatted string.
            currentValue += keys[view.id].text
          }
        }
        else if (this.currentValue.isNotEmpty()) {
          // A value that contains a dot, is longer than three characters and ends in "00" loses
          // its last four characters at once.
          if (this.currentValue.length > 3 && currentValue.substring(currentValue.length - 2,
              currentValue.length) == "00" && currentValue.contains(".")) {
            currentValue = currentValue.substring(0, currentValue.length - 4)
            setValueToView(currentValue)
            return
          }

          // Otherwise, a value that contains a dot, is longer than two characters and ends in "0"
          // loses its last three characters.
          if (this.currentValue.length > 2 && currentValue.substring(currentValue.length - 1,
              currentValue.length) == "0" && currentValue.contains(".")) {
            currentValue = currentValue.substring(0, currentValue.length - 3)
            setValueToView(currentValue)
            return
          }

          // The usual delete removes one character.
          this.currentValue = this.currentValue.substring(0, this.currentValue.length - 1)

          // A trailing dot left behind is removed too, so "12.5" becomes "12" in one tap.
          if (this.currentValue.isNotEmpty() && this.currentValue.substring(this.currentValue.length - 1,
              this.currentValue.length) == ".") {
            this.currentValue = this.currentValue.substring(0, this.currentValue.length - 1)
          }
        }
        // Runs after both appends and deletes, so the display follows every accepted change.
        setValueToView(currentValue)
    }

    /**
     * Does nothing until a view is bound with bindView(view).
     */
    private fun setValueToView(value: String) {
      if (boundView == null) {
        return
      }

        // Example: "12.5" is shown as "$12.50".
        val currencyFormat = NumberFormat.getCurrencyInstance(Locale.US)

      if (value.isEmpty()) {
        // The first matching branch wins, so any TextView subclass takes the first branch.
        when (boundView) {
          is TextView -> {
            (boundView as TextView).text = currencyFormat.format(0L)
          }
          is CMTextInput -> {
            (boundView as CMTextInput).setText(currencyFormat.format(0L))
          }
          is EditText -> {
            (boundView as EditText).setText(currencyFormat.format(0L))
          }
        }
        // An empty value is shown as zero dollars.
        return
      }

      // A value ending in "." leaves the display as it was, so "12." still shows "$12.00" until a
      // decimal digit follows.
      if (value.last().toString() != ".") {
        when (boundView) {
          is TextView -> {
            (boundView as TextView).text = currencyFormat.format(value.toDouble())
          }
          is CMTextInput -> {
            (boundView as CMTextInput).setText(currencyFormat.format(value.toDouble()))
          }
          is EditText -> {
            (boundView as EditText).setText(currencyFormat.format(value.toDouble()))
          }
        }
      }
    }

    /**
     * Binds a view that displays the current value of this keypad.
     *
     * @param view to bind
     */
    fun bindView(view: View) {
        // Nothing is written to the view until the next key press.
        this.boundView = view
    }


    /**
     * Sets press listener for key click.
     *
     * @param onKeyPressListener listener to fire.
     */
    fun setKeyPressListener(onKeyPressListener: OnKeyPressListener) {
        this.onKeyPressListener = onKeyPressListener
    }

    /**
     * For re-render keys in keypad either after changing its properties or some other reason.
     */
    fun refresh() {
        // Rebuilds the grid with the current property values, so changes to fields such as columns
        // or colours need this call to show.
        renderKeys()
    }


  // Checks whether the pressed key may be appended to the current value
  private fun validation(position: Int): Boolean {
    // A second decimal point is rejected.
    if (currentValue.contains(".") && keys[position].text == ".") {
      return false
    }
    // Values shorter than three characters throw an index exception here. It is printed and
    // checking goes on.
    try {
      // A dot third from the end means two decimals already exist, as in "1.25", so every further
      // key is rejected.
      if ((currentValue[currentValue.length - 3]).toString() == ".") {
        return false
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // Stops a leading "00": a lone "0" cannot take another "0".
    if (currentValue.isNotEmpty() && (currentValue[0]).toString() == "0" && keys[position].text == "0" && currentValue.length == 1) {
      return false
    }

    return true
  }


}
