/*
 * Shows each string of mDate in the textName view of an item_simple_text row. A null or empty list
 * yields zero rows, so the mDate!! in onBindViewHolder is reached only when data exists.
 * Reassigning mDate does not refresh the list; the caller must notify the adapter.
 */
package com.solrotra.hjtsupervise.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R

class SimpleTextAdapter(var mDate: List<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_text, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return if (mDate == null || mDate!!.isEmpty()) {
            0
        } else mDate!!.size
    }

    /**
     * The cast holds because onCreateViewHolder always returns Holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Holder).bind(mDate!![position])
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(s: String) {
            // The view is looked up again on every bind, not cached in the holder.
            val view: TextView = itemView.findViewById(R.id.textName)
            view.text = s
        }

    }

}
