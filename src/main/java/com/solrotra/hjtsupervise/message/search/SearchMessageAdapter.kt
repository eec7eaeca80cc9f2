/*
 * Shows search results as a RecyclerView list of GjtMessage rows, each with a title in which the
 * current keyword is highlighted, a unit name and a date. The caller supplies mDate and keyWorld.
 * onBindViewHolder passes the keyword to Holder.bind for each row and attaches a click listener
 * that opens MessageDetialActivity for that message. mHeaderCount stays 0, so row positions map
 * straight to mDate indexes.
 */
package com.solrotra.hjtsupervise.message.search

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessage
import com.solrotra.hjtsupervise.message.detail.MessageDetialActivity
import com.solrotra.hjtsupervise.util.StringUtil

class SearchMessageAdapter(var mDate: List<GjtMessage>?) : androidx.recyclerview.widget.RecyclerView.Adapter<SearchMessageAdapter.Holder>() {

    /**
     * Added to the item count. It is 0 and nothing here changes it, so no header rows are ever
     * produced.
     */
    private var mHeaderCount = 0//头部View个数
    private val VIEW_TYPE_HEADER = 1 //头部View
    private val VIEW_TYPE_NOMAL = 2 //一般的View
    private var mKeyWorld = ""

    var keyWorld: String
        get() = mKeyWorld
        set(value) = setKeyWorld(value)

    /**
     * Without this JVM name, the function would clash with the setter generated for the keyWorld
     * property, which has the same setKeyWorld(String) signature.
     */
    @JvmName("setKeyWorldValue")
    fun setKeyWorld(str: String) {
        mKeyWorld = str
    }

    override fun getItemViewType(position: Int): Int {
        //根据返回的viewtype,来绑定不同的layout
        return VIEW_TYPE_NOMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_message, parent, false)
        return Holder(view)

    }

    override fun getItemCount(): Int {
        // Null and empty lists both give mHeaderCount, which is 0, so onBindViewHolder is never
        // asked for a row and mDate!! there is only reached when there is data.
        return if (mDate == null || mDate!!.isEmpty()) {
            mHeaderCount
        } else {
            mDate!!.size + mHeaderCount
        }
    }

    override fun onBindViewHolder(viewHolder: Holder, position: Int) {
        val message = mDate!![position]
        viewHolder.bind(message, mKeyWorld)

        viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The message id and read flag are passed as the "eaf_id" and "is_read" extras.
                // message is captured per bind, so a recycled holder's listener is replaced on its
                // next bind.
                val i = Intent(viewHolder.itemView.context, MessageDetialActivity::class.java)
                i.putExtra("eaf_id", message.getCWR_MESSAGE_ID())
                i.putExtra("is_read", message.CWR_IS_READ)
                viewHolder.itemView.context.startActivity(i)
            }
        })
    }

    class Holder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

        fun bind(bean: GjtMessage, keyWorld: String) {
            // A non-empty title is set with keyWorld marked in #0079EC; an empty one clears the row.
            if(StringUtil.isNotEmpty(bean.getCWR_TITLE())) {
                val contentString = StringUtil.highlight(itemView.findViewById<TextView>(R.id.textTitle).context, bean.getCWR_TITLE(), keyWorld, "#0079EC", 0, 0)
                itemView.findViewById<TextView>(R.id.textTitle).setText(
                    contentString
                )
            } else {
                itemView.findViewById<TextView>(R.id.textTitle).text = ""
            }
            itemView.findViewById<TextView>(R.id.textSource).text =bean.getCWR_UNIT_NAME()
            itemView.findViewById<TextView>(R.id.textTime).text =bean.getDATEFORMAT()
        }

    }
}
