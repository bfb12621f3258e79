package com.rentatro.apollo.example

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.rentatro.apollo.R
import com.rentatro.apollo.ui.CMChildRecyclerViewAdapter
import com.rentatro.apollo.ui.CMKeypad
import com.rentatro.apollo.ui.CMParentRecyclerViewAdapter

/**
 * The library's example: one screen holding each control (res/layout/activity_example.xml). It
 * does the host app's part: binds the keypads to their TextViews and fills the expandable list.
 */
class ExampleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_example)
        findViewById<CMKeypad>(R.id.keypad).bindView(findViewById(R.id.keypad_value))
        findViewById<CMKeypad>(R.id.ezpass_keypad).bindView(findViewById(R.id.ezpass_value))
        findViewById<RecyclerView>(R.id.list).adapter = GroupAdapter(
            this, listOf("Fruit" to listOf("Apple", "Pear"), "Vegetables" to listOf("Leek")), null, null
        )
    }

    /** Each group is a header title and the lines of its child list. */
    class GroupAdapter(context: Context, groups: List<Pair<String, List<String>>>, expandIcon: Int?, collapseIcon: Int?) :
        CMParentRecyclerViewAdapter(context, groups, expandIcon, collapseIcon) {

        override fun bindItems(position: Int, any: Any?, tvHeader: TextView, rvChild: RecyclerView) {
            val group = any as Pair<*, *>
            tvHeader.text = group.first as String
            rvChild.adapter = object : CMChildRecyclerViewAdapter(context, group.second as List<Any>, android.R.layout.simple_list_item_1) {
                override fun bindItems(position: Int, any: Any?, itemView: View) {
                    (itemView as TextView).text = any as String
                }
            }
        }
    }
}
