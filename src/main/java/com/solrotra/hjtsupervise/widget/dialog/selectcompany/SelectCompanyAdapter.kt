/*
 * Binds a list of GjtDict entries to rows that show each entry's value and a pressed or unpressed
 * icon, chosen by whether the row's position equals selectPosition. Row clicks go to
 * mOnClickListener, which the owner must assign before any row is tapped. The adapter never
 * changes selectPosition itself; the owner sets it and calls notifyDataSetChanged.
 */
package com.solrotra.hjtsupervise.widget.dialog.selectcompany

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtDict

/**
 * mDate may be null, and it is a var so the owner can swap in a new list; rows refresh only after
 * notifyDataSetChanged.
 */
class SelectCompanyAdapter(var mDate: List<GjtDict>?) : RecyclerView.Adapter<SelectCompanyAdapter.Holder>() {
    /**
     * -1 means nothing is selected. Positions start at 0, so no row matches and every row shows
     * the unpressed icon.
     */
    var selectPosition = -1
    /**
     * 点击事件监听
     */
    lateinit var mOnClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_select_company, parent, false))
    }

    override fun getItemCount(): Int {
        // A null list and an empty list both give 0 rows, so onBindViewHolder never reaches
        // mDate!! with a null list.
        return if (mDate == null || mDate!!.isEmpty()) 0 else mDate!!.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = mDate!![position]

        holder.itemView.findViewById<TextView>(R.id.textName).text = bean.value
        if (selectPosition == position) {
            holder.itemView.findViewById<ImageView>(R.id.imgSelect).setImageResource(R.mipmap.gjt_ico_fbtz_select_press)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imgSelect).setImageResource(R.mipmap.gjt_ico_fbtz_select_unpress)
        }

        // The click lambda is set again on each bind and captures that bind's bean and position,
        // so row 3 reports position 3 with its own entry.
        holder.itemView.setOnClickListener {
            mOnClickListener.onClick(bean, position)
        }
    }

    interface OnClickListener {
        /**
         * 点击条目
         *
         *@param position 位置
         */
        fun onClick(selectDict: GjtDict, position: Int)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
