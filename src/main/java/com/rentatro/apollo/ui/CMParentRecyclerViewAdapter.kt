/*
 * Shows rows of a header over a nested list, with at most one row open at a time. Each bind first
 * calls the open bindItems hook so a subclass can fill the header and child list. It then shows or
 * hides the child area from two shared positions, which a header click updates before rebinding
 * every row.
 */
package com.rentatro.apollo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.rentatro.apollo.R

open class CMParentRecyclerViewAdapter(
        val context: Context?,
        internal val dataSet: List<Any>,
        private val ivToggleExpand: Int?,
        private val ivToggleCollapse: Int?
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var currentExpandedItem = -1
    /**
     * Position currently shown open; -1 means none. A click on the open header sets it to -1, so
     * a second click closes the row.
     */
    var lastExpandedItem = -1
    /**
     * Read with !! on every bind, so it must stay non-null.
     */
    var ivExpand: Int? = R.drawable.ic_parent_show_icon
    var ivCollapse: Int? = R.drawable.ic_parent_hide_icon

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_child, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        viewHolder.bindItems(dataSet[position])
    }

    /**
     * Subclass hook with the row's position, its dataSet item and its header and child views; the
     * default does nothing.
     */
    open fun bindItems(position: Int, any: Any?, tvHeader: TextView, rvChild: RecyclerView) {}
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val llChild = itemView.findViewById<LinearLayout>(R.id.llChild)
        private val ivToggleImage = itemView.findViewById<ImageView>(R.id.ivToggleImage)
        private val rvChild = itemView.findViewById<RecyclerView>(R.id.rvChild)
        private val tvHeader = itemView.findViewById<TextView>(R.id.tvHeader)

        fun bindItems(model: Any?) {
            // The subclass hook runs before the open or closed state is applied. A click flips that
            // state, so binding the row again keeps it.
            bindItems(adapterPosition, model, tvHeader, rvChild)
            // Example: a click on row 2 sets both fields to 2 and opens it. A second click sets
            // only lastExpandedItem to -1, which closes it. A later click on row 5 sets both to 5,
            // so row 2 falls to the else branch.
            if (currentExpandedItem == adapterPosition) {
                if (lastExpandedItem != currentExpandedItem) {
                    llChild.visibility = View.GONE
                    ivToggleImage.setImageDrawable(ContextCompat.getDrawable(itemView.context, ivExpand!!))
                } else {
                    llChild.visibility = View.VISIBLE
                    ivToggleImage.setImageDrawable(ContextCompat.getDrawable(itemView.context, ivCollapse!!))
                }
            } else {
                llChild.visibility = View.GONE
                ivToggleImage.setImageDrawable(ContextCompat.getDrawable(itemView.context, ivExpand!!))
            }
            itemView.findViewById<LinearLayout>(R.id.llHeader).setOnClickListener { _ ->
                lastExpandedItem = if (lastExpandedItem == adapterPosition) -1 else adapterPosition
                currentExpandedItem = adapterPosition
                // Every row is rebound so the row that was open before is redrawn closed.
                notifyItemRangeChanged(0, dataSet.size)
            }
        }
    }

    /**
     * Runs after the property initializers above, so a non-null constructor icon replaces the
     * default rather than being overwritten by it.
     */
    init {
        if (ivToggleExpand != null) {
            ivExpand = ivToggleExpand
        }
        if (ivToggleCollapse != null) {
            ivCollapse = ivToggleCollapse
        }
    }
}
