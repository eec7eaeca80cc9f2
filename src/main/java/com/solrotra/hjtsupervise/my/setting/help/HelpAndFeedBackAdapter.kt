/*
 * Lists the qqs strings as rows, each showing the value in textQQ. Tapping textAdd opens a chat
 * through an ACTION_VIEW intent whose mqqwpa URI is built from that value. getItemCount treats a
 * null list as empty, so onBindViewHolder only runs for positions inside a non-null list.
 */
package com.solrotra.hjtsupervise.my.setting.help

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R

class HelpAndFeedBackAdapter(var mDate: List<String>?) :
    RecyclerView.Adapter<HelpAndFeedBackAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_help_and_feed_back,
                parent, false
            )
        )

    }

    override fun getItemCount(): Int {
        // A null list maps to 0, so bind never indexes into null.
        return mDate?.size ?: 0
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        var qq = mDate!![position]
        // Setting the listener on every bind replaces the previous one on a recycled row, so a tap
        // always uses the value at the current position.
        holder.itemView.findViewById<TextView>(R.id.textAdd).setOnClickListener {
            try {
                val url = "mqqwpa://im/chat?chat_type=wpa&uin=${qq}"
                // If no installed app handles the URI, startActivity throws, and the catch shows a
                // toast asking the user to install the app.
                holder.itemView.context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(url)
                    )
                )

            } catch (e: Exception) {
                holder.itemView.context.toast("请先安装QQ！")
            }
        }
        holder.itemView.findViewById<TextView>(R.id.textQQ).text = qq
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind() {

        }
    }
}
