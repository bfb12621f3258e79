/*
 * Robolectric tests for CMStepView, run against the step view in the activity that Example.start()
 * returns. They cover the step labels, which steps are selected, taps and the click listener,
 * replacing the step list, a view built in code, the fontFamily attribute, ViewPager binding and
 * the numbered-circle background. The helpers assume a fixed child layout for each step cell, and
 * selected() reads selection only from label colour.
 */
package com.rentatro.apollo.ui

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.rentatro.apollo.Example
import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.OnStepClickListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CMStepViewTest {
    /**
     * JUnit 4 builds a new instance for each test method, so start() runs again for every test,
     * and a step changed in one test does not carry into the next.
     */
    private val activity = Example.start()
    private val steps = activity.findViewById<CMStepView>(R.id.steps)

    /**
     * Each cell is a LinearLayout whose child 1 is the label and whose child 0 is a LinearLayout
     * holding the circle at index 1; if that layout changes, these casts throw ClassCastException.
     */
    private fun cell(i: Int) = steps.getChildAt(i) as LinearLayout
    private fun label(i: Int) = cell(i).getChildAt(1) as TextView
    private fun circle(i: Int) = (cell(i).getChildAt(0) as LinearLayout).getChildAt(1)

    /** For each step: true when it shows the selected colour. */
    private fun selected(): List<Boolean> {
        val colour = ContextCompat.getColor(activity, R.color.colorPrimary)
        // A step counts as selected only when its label text colour exactly equals colorPrimary.
        return (0 until steps.childCount).map { label(it).currentTextColor == colour }
    }

    @Test
    fun entriesAreTheStepsAndStepsUpToTheCurrentOneAreSelected() {
        assertEquals(listOf("Cart", "Address", "Payment", "Done"), (0..3).map { label(it).text.toString() })
        // Selection is inclusive up to the current step: step 2 selects indices 0, 1 and 2.
        steps.setCurrentStep(2)
        assertEquals(listOf(true, true, true, false), selected())
        // With four steps, index 4 is out of range. The current step stays at 2, so the value is
        // ignored rather than clamped to 3.
        steps.setCurrentStep(4)
        assertEquals(2, steps.getCurrentStep())
    }

    @Test
    fun tappingAStepTellsTheListenerAndSelectsIt() {
        val heard = ArrayList<Int?>()
        steps.setOnStepClickListener(object : OnStepClickListener {
            override fun onStepClick(position: Int?) { heard.add(position) }
        })
        cell(1).performClick()
        assertEquals(listOf<Int?>(1), heard)
        assertEquals(listOf(true, true, false, false), selected())
        // With clicking turned off, a tap still reaches the listener (3 is recorded) but leaves
        // the current step at 1.
        steps.isStepClickable = false
        cell(3).performClick()
        assertEquals(listOf<Int?>(1, 3), heard)
        assertEquals(1, steps.getCurrentStep())
    }

    @Test
    fun setStepsReplacesThemAndRefusesAnEmptyList() {
        val list = arrayListOf("One", "Two")
        steps.setSteps(list)
        assertEquals(listOf("One", "Two"), (0..1).map { label(it).text.toString() })
        // The same list object is mutated and passed again, and three labels appear, so each
        // setSteps call rebuilds the cells from the list it is given.
        list.add("Three")
        steps.setSteps(list)
        assertEquals(listOf("One", "Two", "Three"), (0..2).map { label(it).text.toString() })
        assertThrows(RuntimeException::class.java) { steps.setSteps(ArrayList()) }
    }

    @Test
    fun aStepViewBuiltInCodeWaitsForItsSteps() {
        // Built without attributes, the view has no cells, and setCurrentStep(-1) neither throws
        // nor adds any.
        val built = CMStepView(activity)
        built.setCurrentStep(-1)
        assertEquals(0, built.childCount)
        built.setSteps(arrayListOf("One"))
        assertEquals(1, built.childCount)
    }

    @Test
    fun aSystemFontFamilyIsTaken() {
        // A system font family given as an attribute must resolve to a non-null typeFace.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.fontFamily, "sans-serif-medium").build()
        val built = CMStepView(activity, attrs)
        assertNotNull(built.typeFace)
    }

    @Test
    fun selectingAPageSelectsThatStep() {
        val pager = ViewPager(activity)
        // This is a minimal four-page adapter: each page is a bare View added to the container and
        // matched by identity.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 4
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: android.view.ViewGroup, position: Int) =
                View(activity).also { container.addView(it) }
        }
        steps.bindViewPager(pager)
        // Setting the pager's current item must move the bound step view to the same index.
        pager.currentItem = 3
        assertEquals(3, steps.getCurrentStep())
    }

    @Test
    fun backgroundTypeTwoDrawsNumberedCircles() {
        steps.backgroundType = 2
        steps.setCurrentStep(1)
        assertEquals(listOf(" ", "2", "3", "4"), (0..3).map { (circle(it) as TextView).text.toString() })
        // GradientDrawable.color is nullable, and !! throws if a circle has no fill colour set.
        val fills = (1..2).map { (circle(it).background as GradientDrawable).color!!.defaultColor }
        // With current step 1, that circle is filled with colorPrimary and the next one with 0, a
        // fully transparent colour.
        assertEquals(listOf(ContextCompat.getColor(activity, R.color.colorPrimary), 0), fills)
        assertEquals(1, cell(0).childCount)
    }
}
