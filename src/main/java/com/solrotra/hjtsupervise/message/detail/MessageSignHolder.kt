/*
 * Fills one sign-off row with a name, a confirm time and an opinion line that is hidden when
 * blank. It also sets a status text and icon, chosen from the read flag, the row's status and
 * whether the message is a receipt.
 */
package com.solrotra.hjtsupervise.message.detail

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessageDeal
import com.solrotra.hjtsupervise.util.StringUtil
import android.view.View

class MessageSignHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @SuppressLint("SetTextI18n")
    fun bind(bean: GjtMessageDeal, isReceipt: Int) {

        itemView.findViewById<TextView>(R.id.textName).text = bean.CWR_USER_NAME
        itemView.findViewById<TextView>(R.id.textTime).text = bean.CWR_CONFIRM_TIME
        // Each branch sets visibility explicitly because a recycled view keeps the visibility of
        // the row it showed before.
        if (StringUtil.isEmpty(bean.CWR_OPINION)) {
            itemView.findViewById<TextView>(R.id.textDesc).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.textDesc).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textDesc).text = bean.CWR_OPINION
        }

        // Any value other than 0 counts as read. An unread row shows 未启封 with the jxz icon, and a
        // read non-receipt row shows 已启封 with the wc icon. A read receipt row with CWR_STATUS 1
        // becomes 已确认 with wc, and any other status keeps 已启封 with jxz.
        if (bean.CWR_IS_READ == 0) {  //未启封
            itemView.findViewById<TextView>(R.id.textStatus).text = "未启封"
            Glide.with(itemView.context).load(R.mipmap.gjt_ico_xxgx_qscl_jxz).into(itemView.findViewById<ImageView>(R.id.imgStatus))
        } else {  //已启封
            itemView.findViewById<TextView>(R.id.textStatus).text = "已启封"
            if (isReceipt == 1) {  //是回执件
                if (bean.CWR_STATUS == 1) {  //已确认
                    itemView.findViewById<TextView>(R.id.textStatus).text = "已确认"
                    Glide.with(itemView.context).load(R.mipmap.gjt_ico_xxgx_qscl_wc).into(itemView.findViewById<ImageView>(R.id.imgStatus))
                } else {
                    Glide.with(itemView.context).load(R.mipmap.gjt_ico_xxgx_qscl_jxz).into(itemView.findViewById<ImageView>(R.id.imgStatus))
                }
            } else {
                Glide.with(itemView.context).load(R.mipmap.gjt_ico_xxgx_qscl_wc).into(itemView.findViewById<ImageView>(R.id.imgStatus))
            }
        }



    }
}
