/*
 * Lists option strings for the bottom dialog, each row showing its text and a select image. The
 * image is picked by whether the row's position equals selectPosition. A click hands the string
 * and position to mOnClickListener, which must be assigned before any row is clicked, or the
 * lateinit access throws UninitializedPropertyAccessException. Setting selectPosition alone does
 * not redraw rows.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R

class ButtomDialogAdapter(var mDate: List<String>?) : androidx.recyclerview.widget.RecyclerView.Adapter<ButtomDialogAdapter.Holder>() {

    /**
     * -1 matches no position, so no row shows the pressed image until a selection is set.
     */
    var selectPosition = -1
    lateinit var mOnClickListener: OnClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_bottom, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return if (mDate == null || mDate!!.isEmpty()) {
            0
        } else mDate!!.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = mDate!![position]
        holder.itemView.findViewById<TextView>(R.id.textName).text = bean
        // Both branches set the image, so a recycled row never keeps the previous row's selected
        // state.
        if (selectPosition == position) {
            holder.itemView.findViewById<ImageView>(R.id.imgSelect).setImageResource(R.mipmap.gjt_ico_fbtz_select_press)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.imgSelect).setImageResource(R.mipmap.gjt_ico_fbtz_select_unpress)
        }
        // The click listener is reattached on each bind, capturing this row's string and position.
        holder.itemView.setOnClickListener {
            mOnClickListener.onClick(bean, position)
        }

    }

    class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    }

    interface OnClickListener {
        fun onClick(selectStr: String, position: Int)
    }
}
