/*
 * Supplies the key views for the inherited keypad: getView builds an empty cell for one column,
 * and bindView fills it from the matching KeysModel entry. getView wraps a SquareTextView, tagged
 * android.R.id.text1, in a weighted vertical LinearLayout and gives it a pressed/normal background
 * from the keypad's shape, radius, border and pressed-color settings. bindView finds that text
 * view by its id and shows either the key's text or its drawable as an inline image. bindView
 * therefore expects a view built by getView.
 */
package com.rentatro.apollo.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.rentatro.apollo.models.KeysModel
import com.rentatro.apollo.util.CMGradientDrawableBuilder
import com.rentatro.apollo.util.SquareTextView

import java.util.ArrayList

class EZPassKeypad : CMKeypad {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    )

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    public override fun getView(columnPosition: Int, weight: Float): View {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.gravity = Gravity.CENTER
        // The cell fills its slot and takes the given weight, so keys in a row share space in
        // proportion to their weights.
        linearLayout.layoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                weight
            )
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val textView = SquareTextView(context)
        // bindView looks the text view up by this id, so the two must stay in step.
        textView.id = android.R.id.text1
        textView.layoutParams = layoutParams
        textView.setPadding(
            keyPadding.toInt(),
            keyPadding.toInt(),
            keyPadding.toInt(),
            keyPadding.toInt()
        )
        textView.gravity = Gravity.CENTER
        // A shape of 1 gives a rectangle with corners rounded by radius; any other value gives an
        // oval.
        val gradientDrawable = CMGradientDrawableBuilder()
            .setColor(Color.CYAN)
            .setShape(if (shape == 1) GradientDrawable.RECTANGLE else GradientDrawable.OVAL)
            .setCornerRadius(radius)
            .setStroke(borderWidth.toInt(), borderColor)
            .build()
        val gradientDrawablePressed = CMGradientDrawableBuilder()
            .setColor(keyBackgroundColorPressed)
            .setShape(if (shape == 1) GradientDrawable.RECTANGLE else GradientDrawable.OVAL)
            .setCornerRadius(radius)
            .setStroke(borderWidth.toInt(), borderColor)
            .build()
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry; the empty state set matches everything and acts as the fallback.
        val stateListDrawable = StateListDrawable()
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), gradientDrawablePressed)
        stateListDrawable.addState(intArrayOf(), gradientDrawable)
        textView.background = stateListDrawable
        linearLayout.addView(textView)
        return linearLayout
    }

    public override fun bindView(
        view: View,
        columnPosition: Int,
        data: ArrayList<KeysModel>
    ) {
        val textView = view.findViewById<TextView>(android.R.id.text1)
        // Value keys get the keypad's text color and pixel font size; every other type is shown as
        // an icon.
        if (data[columnPosition].type === KeysModel.Type.TYPE_KEY_VALUE) {
            textView.setTextColor(textColor)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            textView.text = data[columnPosition].text
        } else {
            // The icon replaces the first of two leading spaces, because the span covers index 0
            // to 1, which leaves one space before any existing text.
            val spannableString = SpannableString("  " + textView.text)
            val imageSpan: ImageSpan?
            val drawable =
                ContextCompat.getDrawable(context, data[columnPosition].drawable)
            if (drawable != null) {
                // The drawable is sized to its intrinsic width and height so the image span has
                // bounds to draw into.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            }
            imageSpan = if (drawable != null) {
                ImageSpan(drawable)
            } else {
                null
            }
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            textView.text = spannableString
        }
    }
}
