/*
 * A read-only text input that opens a popup list of strings below its edit text when tapped, and
 * records which item was chosen. The list comes either from the android:entries attribute or from
 * setHashMap, whose keys become the list and whose values become selectedItemValue. A tap leads to
 * showPopUp, which builds a PopupWindow around a DropDownPopupAdapter. The adapter calls back
 * onItemSlected, which dismisses the popup, notifies dropDownItemSelectListener, and updates the
 * text, description, value and hint. When isLabelRequired is set, item 0 acts as a placeholder
 * label rather than a real choice.
 */
package com.rentatro.apollo.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.DropDownItemSelectListener
import com.rentatro.apollo.ui.adapter.DropDownPopupAdapter
import com.google.android.material.textfield.TextInputLayout

class CMDropDownView(context: Context, attrs: AttributeSet) : CMTextInput(context, attrs),
    View.OnTouchListener, DropDownItemSelectListener {
    /**
     * Passed to the adapter together with the current description, so the popup can mark the
     * selected row; defaults to true unless the attribute says otherwise.
     */
    var showSelectedItemInBackground: Boolean = true
    var popWindow: PopupWindow? = null
    /**
     * Strings shown in the popup. setHashMap replaces this list with a new one rather than
     * clearing it, so any outside reference to the old list stops matching what is shown.
     */
    var dataSet = ArrayList<String>()
    /**
     * Maps each shown description to its value. It stays empty unless setHashMap is called, and
     * then its keys, in insertion order, are the shown list.
     */
    private var hashMap: LinkedHashMap<String, Any> = LinkedHashMap()


    private var dropDownIcon: Drawable? = null
    private var dropDownIconDisabled: Drawable? = null
    private var isLabelRequired: Boolean = false
    var selectedItemDescription: String? = null
    var selectedItemValue: String? = null

    var dropDownItemSelectListener: DropDownItemSelectListener? = null


    init {
        dropDownIcon = ContextCompat.getDrawable(context, R.drawable.down_arrow_icon)
        // Loaded from the default resource and not from the styled attribute, so a custom
        // dropDownIcon is shown only when input is enabled.
        dropDownIconDisabled = ContextCompat.getDrawable(context, R.drawable.down_arrow_icon)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CMDropDownView, 0, 0)

        dropDownIcon =
            ContextCompat.getDrawable(
                context, typedArray.getResourceId(
                    R.styleable.CMDropDownView_dropDownIcon, R.drawable.down_arrow_icon
                )
            )
        // Null when the attribute is absent, which leaves dataSet empty.
        val entries = typedArray.getTextArray(R.styleable.CMDropDownView_android_entries)

        isLabelRequired = typedArray.getBoolean(R.styleable.CMDropDownView_isLabelRequired, isLabelRequired)
        showSelectedItemInBackground =
            typedArray.getBoolean(R.styleable.CMDropDownView_showSelectedItemInBackground, showSelectedItemInBackground)
        if (entries != null) {
            for (anEntry in entries) {
                dataSet.add(anEntry.toString())
            }
        }
        typedArray.recycle()

        if (isTextInputEnabled.not()) {
            showDrawableRight(dropDownIconDisabled)
        } else {
            showDrawableRight(dropDownIcon)
        }

        // The edit text never takes focus or shows a cursor, so its content changes only through
        // the popup or the setters.
        editText.setCursorVisible(false)
        editText.isFocusable = false
        editText.setOnTouchListener(this)
        handleHint(0)

    }

    /**
     * Only position 0 together with isLabelRequired uses the first entry as the hint and clears
     * the text, so the placeholder never shows as a value; with an empty list nothing changes.
     * Every other case shows title.
     */
    private fun handleHint(position: Int) {
        if (position == 0) {
            if (isLabelRequired) {
                if (dataSet.isNotEmpty()) {
                    textInputLayout.hint = dataSet[0]
                    textInputLayout.editText?.setText("")
                }
            } else {
                textInputLayout.hint = title
            }

        } else {
            textInputLayout.hint = title
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {

        // The event is forwarded first so the edit text keeps its normal touch handling; TYPE_NULL
        // and the unfocusable state keep the soft keyboard from opening.
        editText.onTouchEvent(event)
        editText.inputType = InputType.TYPE_NULL
        editText.isFocusable = false
        editText.setSelection(editText.text!!.length)
        // Only ACTION_UP opens the popup, so one tap shows it once; every action returns true,
        // consuming the whole gesture.
        when (event!!.action) {
            MotionEvent.ACTION_UP -> {
                this.hideKeyboard(this.context.unwrap())
                if (dataSet.isNotEmpty()) {
                    showPopUp()
                }
                return true
            }
        }
        return true
    }

    override fun handleFocusChange(hasFocus: Boolean) {
        // Gaining and losing focus both just hide the keyboard.
        this.hideKeyboard(this.context.unwrap())
    }

    // Walks the ContextWrapper chain until the hosting Activity is found
    private fun Context.unwrap(): Activity {
        var unwrapped = this
        while (unwrapped !is Activity && unwrapped is ContextWrapper) unwrapped =
            unwrapped.baseContext
        // If the chain ends at a context that is not an Activity, this cast throws
        // ClassCastException.
        return unwrapped as Activity
    }

    fun hideKeyboard(activity: Activity) {
        val imm: InputMethodManager = getContext().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        // If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * Each call builds a new PopupWindow and adapter sized to the edit text's width, and the
     * previous popWindow reference is overwritten.
     */
    fun showPopUp() {
        val popupView: View = LayoutInflater.from(context).inflate(R.layout.rv_recycler_view, null)
        // create the popup window
        val width: Int = editText.width
        val height = ViewGroup.LayoutParams.WRAP_CONTENT

        popWindow = PopupWindow(popupView, width, height)
        // lets taps outside the popup also dismiss it
        popWindow?.isFocusable = true

        popWindow?.setBackgroundDrawable(BitmapDrawable())
        popWindow?.isOutsideTouchable = true
        val recyclerView: RecyclerView = popupView.findViewById(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val dropDownPopupAdapter = DropDownPopupAdapter(context, dataSet, selectedItemDescription,showSelectedItemInBackground)
        // Taps are reported to this view's onItemSlected, not to the outer listener directly.
        dropDownPopupAdapter.dropDownItemSelectListener = this
        recyclerView.adapter = dropDownPopupAdapter
        popWindow?.showAsDropDown(editText)
    }

    /**
     * The outer listener is called before the text, description and value change, so inside its
     * callback getSelectedDescription still returns the previous item. Example: with
     * isLabelRequired and position 0, the text is set to dataSet[0], handleHint then clears it,
     * and both selected fields end as null.
     */
    override fun onItemSlected(position: Int, selectedItem: String) {
        popWindow?.dismiss()
        val inputLayout = findViewById<TextInputLayout>(R.id.tilData)
        inputLayout.isErrorEnabled = false
        dropDownItemSelectListener?.onItemSlected(position, selectedItem)
        // The map callback fires only once setHashMap has supplied entries, and it receives the
        // raw value, which is null for an unknown key.
        if (hashMap.size > 0) {
            dropDownItemSelectListener?.onHashMapItemSelected(selectedItem, hashMap[selectedItem])
        }
        editText.setText(selectedItem)
        selectedItemDescription = selectedItem
        // With no matching key this stores null.
        selectedItemValue = hashMap[selectedItem]?.toString()
        handleHint(position)
        if (position == 0 && isLabelRequired) {
            selectedItemDescription = null
            selectedItemValue = null
        }

    }

    override fun onHashMapItemSelected(key: String?, value: Any?) {

    }

    fun getSelectedDescription(): String? {
        return selectedItemDescription

    }

    fun getSelectedValue(): String? {
        return selectedItemValue
    }

    /**
     * Takes a value, not a description. Example: with the map {"Red"→1, "Blue"→"2"}, passing "2"
     * finds key "Blue" and shows "Blue". Passing "1" finds no key, because a String never equals
     * the Int 1, so "1" itself is shown and kept as the value.
     */
    fun setSelectedValue(selectedItem: String) {
        selectedItemValue = selectedItem
        var selectedItemTemp = selectedItem
        if (hashMap.isNotEmpty()) {
            selectedItemTemp = getKeyByValue(selectedItem) ?: selectedItem
        }
        setSelectedDescription(selectedItemTemp)
    }

    /**
     * The hint is not touched here. The value is overwritten only when the map holds this key;
     * otherwise it keeps its previous content.
     */
    fun setSelectedDescription(selectedItem: String) {
        selectedItemDescription = selectedItem
        editText.setText(selectedItemDescription)
        if (hashMap.isNotEmpty()) {
            hashMap[selectedItem]?.let { selectedItemValue = it.toString() }
        }
        if (hashMap.isNotEmpty()) {
            dropDownItemSelectListener?.onHashMapItemSelected(selectedItemDescription, selectedItemValue)

        }
    }

    /**
     * Only an empty selection resets the hint through handleHint(0); any other input leaves it
     * unchanged.
     */
    private fun setHintAndLabelOnItemSelection(selectedItem: String) {
        if (selectedItem.isEmpty()) {
            handleHint(0)
        }
    }

    /**
     * Scans the map in insertion order and returns the first matching key when values repeat. The
     * comparison uses equals, so a String matches only String values.
     */
    fun getKeyByValue(value: String?): String? {

        for ((key, itemValue) in hashMap) {
            if (value == itemValue) {
                return key
            }
        }
        return null
    }

    override fun setMessage(
        messageType: CMTextInput.MessageType,
        message: String,
        showIcon: Boolean,
        removeErrorAfterTextChange: Boolean
    ) {
        // SUCCESS also uses the error slot, only with the success color; any other message type
        // leaves the layout unchanged.
        when (messageType) {
            CMTextInput.MessageType.ERROR -> {
                val inputLayout = findViewById<TextInputLayout>(R.id.tilData)
                inputLayout.isErrorEnabled = true
                inputLayout.error = message
                inputLayout.setErrorTextColor(ColorStateList.valueOf(inputErrorColor))
            }
            CMTextInput.MessageType.SUCCESS -> {
                val inputLayout = findViewById<TextInputLayout>(R.id.tilData)
                inputLayout.isErrorEnabled = true
                inputLayout.error = message
                inputLayout.setErrorTextColor(ColorStateList.valueOf(inputSuccessColor))
            }
            else -> {
            }
        }
    }

    override fun enable() {
        super.enable()
        // Reattaching the touch listener restores the popup that disable turned off.
        DrawableCompat.setTintList(DrawableCompat.wrap(dropDownIcon!!), null)

        editText.setOnTouchListener(this)
    }


    override fun disable() {
        super.disable()
        // With the touch listener removed, taps no longer open the popup while the view is
        // disabled.
        DrawableCompat.setTint(DrawableCompat.wrap(dropDownIcon!!), disabledColor)

        editText.setOnTouchListener(null)
    }

    /**
     * The selection fields are not reset here, so an earlier description may no longer be in the
     * new list.
     */
    fun setHashMap(hashMap: LinkedHashMap<String, Any>) {
        this.hashMap = hashMap
        this.dataSet = ArrayList(hashMap.keys)
        handleHint(0)
    }
}
