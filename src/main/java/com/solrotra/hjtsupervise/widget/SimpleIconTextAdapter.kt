/*
 * Builds grid-style rows from item_simple_icon_text, each given an equal share of the width that
 * AppWidthHeightUtil reports, so that spanCount items fit side by side. The item count comes from
 * mDate, with a fixed count used when there is no data.
 */
package com.solrotra.hjtsupervise.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.AppWidthHeightUtil

class SimpleIconTextAdapter(var mDate: List<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only when a holder is created, so a change affects only views inflated afterwards. A
     * value of zero makes the integer division throw ArithmeticException.
     */
    var spanCount = 4

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_simple_icon_text, parent, false)

        // Integer division drops the remainder. For example, a width of 1082 with spanCount 4
        // gives 270 per item, leaving 2 pixels unused.
        val itemWidth = AppWidthHeightUtil.getInstance().getWidth(view.context) / spanCount
        // Replaces the layout params created by inflation: the width is fixed to the share and the
        // height wraps the content.
        view.layoutParams = LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    // Without data, eight placeholder items are shown.
    override fun getItemCount(): Int {
        return if (mDate == null || mDate!!.isEmpty()) {
            8
        } else mDate!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(s: String) {

        }

    }

}
