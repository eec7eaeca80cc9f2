/*
 * Renders one message row from a GjtMessage: the unit name, title and formatted date as text, and
 * three icons whose visibility follows the message's flags. Every branch sets visibility both
 * ways, because recycled holders would otherwise keep the previous row's icons.
 */
package com.solrotra.hjtsupervise.message

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessage

class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * 约定，调用bind函数，便将传入的数据渲染到itemView上
     */
    fun bind(bean: GjtMessage) {
        itemView.findViewById<TextView>(R.id.textTitle).text = bean.cwR_UNIT_NAME
        itemView.findViewById<TextView>(R.id.textDesc).text = bean.cwR_TITLE
        itemView.findViewById<TextView>(R.id.textTime).text = bean.dateformat
        // Only cwR_IS_READ equal to 0 shows imgNoRead; any other value hides it.
        if (bean.cwR_IS_READ == 0) {
            itemView.findViewById<ImageView>(R.id.imgNoRead).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.imgNoRead).visibility = View.GONE
        }
        // imgFJ shows only when attachmenT_COUNT is above zero, so a count of 0 or a negative
        // count hides it.
        if (bean.attachmenT_COUNT > 0) {
            itemView.findViewById<ImageView>(R.id.imgFJ).visibility = View.VISIBLE
        } else {
            itemView.findViewById<ImageView>(R.id.imgFJ).visibility = View.GONE
        }

        // The status icon appears only when cwR_IS_RECEIPT is nonzero. cwR_STATUS 0 then picks
        // gjt_ico_xxgx_dclxyhz and any other value gjt_ico_xxgx_yqr, so receipt 1 with status 2
        // shows gjt_ico_xxgx_yqr.
        if (bean.cwR_IS_RECEIPT == 0) {
            itemView.findViewById<ImageView>(R.id.imgStatus).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.imgStatus).visibility = View.VISIBLE
            if (bean.cwR_STATUS == 0) {
                itemView.findViewById<ImageView>(R.id.imgStatus).setImageResource(R.mipmap.gjt_ico_xxgx_dclxyhz)
            } else {
                itemView.findViewById<ImageView>(R.id.imgStatus).setImageResource(R.mipmap.gjt_ico_xxgx_yqr)
            }
        }
    }
}
