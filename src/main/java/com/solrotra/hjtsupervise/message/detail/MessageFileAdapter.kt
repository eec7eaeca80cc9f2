/*
 * Feeds a list of message attachments into a RecyclerView. Each entry gets one inflated
 * item_message_file row, and MessageFileHolder does the binding. A tap on a row is passed to the
 * OnClickListener with the entry and its position.
 */
package com.solrotra.hjtsupervise.message.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessageFile

class MessageFileAdapter (var mDate:List<GjtMessageFile>?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This must be assigned before any row is tapped, because the click handler calls it without a
     * check.
     */
    lateinit var mOnClickListener:OnClickListener



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_file, parent, false)

        return MessageFileHolder(view)
    }

    override fun getItemCount(): Int {

        // A null or empty list reports zero rows, so onBindViewHolder is never reached with a null
        // list.
        var size=0
        if(mDate!=null&&!mDate!!.isEmpty()){
            size=mDate!!.size
        }

        return size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val bean=mDate!![position]

        (holder as MessageFileHolder).bind(bean)

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mOnClickListener.onClick(bean,position)
            }
        })
    }


    interface OnClickListener{
        fun onClick(bean:GjtMessageFile,position: Int)

    }

}
