/*
 * Adapter that draws a list of GjtMessage rows through MessageHolder and forwards each row tap to
 * an OnClickListener. A null list counts as empty, and setMDate only replaces the list reference.
 */
package com.solrotra.hjtsupervise.message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessage

class MessageListAdapter(@set:JvmName("setMDateValue") var mDate: List<GjtMessage>?) : RecyclerView.Adapter<MessageHolder>() {

    /**
     * JvmName keeps the generated property setter from clashing with the explicit
     * setMOnClickListener method of the same signature.
     */
    @set:JvmName("setMOnClickListenerValue")
    lateinit var mOnClickListener: OnClickListener
    fun setMOnClickListener(listener: OnClickListener) { mOnClickListener = listener }
    fun setMDate(data: List<GjtMessage>?) { mDate = data }

    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHolder {
        //绑定自己的布局文件
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false)
        return MessageHolder(view)
    }

    /**
     * 返回数据源的大小
     */
    override fun getItemCount(): Int = if (mDate == null || mDate!!.isEmpty()) {
        0
    } else {
        mDate!!.size
    }

    /**
     * 调用ViewHolder中的bind函数，绑定数据
     */
    override fun onBindViewHolder(holder: MessageHolder, position: Int) {
        // Safe to dereference here because RecyclerView only binds positions below getItemCount,
        // which is 0 when mDate is null.
        val bean = mDate!![position]
        holder.bind(bean)
        // The listener captures this bind's bean and is replaced whenever the holder is rebound.
        holder.itemView.setOnClickListener {
            mOnClickListener.onClick(bean)
        }
    }

    interface OnClickListener {
        fun onClick(bean: GjtMessage)
    }
}
