/*
 * Shows a list of strings as RecyclerView rows from the drop_down_item layout, marking the row
 * equal to selectedItem as selected when showSelectedItemInBackground is true. Tapping a row
 * clears selectedItem, sends the row's position and text to dropDownItemSelectListener if one is
 * set, and rebinds every row.
 */
package com.rentatro.apollo.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.rentatro.apollo.R
import com.rentatro.apollo.interfaces.DropDownItemSelectListener

import java.util.ArrayList

class DropDownPopupAdapter(
    private val mContext: Context,
    private val data: ArrayList<String>,
    var selectedItem: String?,
    val showSelectedItemInBackground : Boolean?

) :
    RecyclerView.Adapter<DropDownPopupAdapter.MyViewHolder>() {

     var dropDownItemSelectListener: DropDownItemSelectListener? = null

     override fun getItemCount() = data.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val v = LayoutInflater.from(mContext)
            .inflate(R.layout.drop_down_item, parent, false)

        return MyViewHolder(v)

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
          holder.mTextView.text = data[position]
        // When the flag is null or false, isSelected is never touched here.
        if( showSelectedItemInBackground == true ) {
            // A null selectedItem matches no row, so no row is marked selected.
            holder.mTextView.isSelected = data[position].equals(selectedItem)
        }

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var mTextView: TextView = itemView.findViewById(R.id.text)

        init {
             mTextView.setOnClickListener(this)
        }


        override fun onClick(view: View?) {
              if( view?.id == R.id.text ){
                  // The selection is cleared before the listener runs, so a listener that sets
                  // selectedItem again has its value shown by the rebind below.
                  selectedItem= null
                  if (dropDownItemSelectListener != null)
                     dropDownItemSelectListener?.onItemSlected(adapterPosition,mTextView.text.toString())


                  notifyDataSetChanged()
              }
        }

    }

}
