/*
 * Adapter that shows a list of arbitrary items with one layout resource for every row and leaves
 * the binding to subclasses. Each row goes from onCreateViewHolder, which inflates the layout, to
 * onBindViewHolder, which looks up the item, to the inner holder, which calls the open bindItems
 * hook with the position, the item and the row view.
 */
package com.rentatro.apollo.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class CMChildRecyclerViewAdapter(
    val context: Context?, private val dataSet: List<Any>, private val itemView: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val v = LayoutInflater.from(parent.context).inflate(itemView, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        val viewHolder = holder as ViewHolder
        val item = dataSet[position]
        viewHolder.bindItems(item)
    }

    // Override to bind the item's data to its view.
    open fun bindItems(position: Int, any: Any?, itemView: View) {

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val childItemView: View = itemView
        fun bindItems(item: Any?) {
            bindItems(adapterPosition, item, childItemView)
        }
    }
}
