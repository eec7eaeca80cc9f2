/*
 * Binds a nullable list of GjtMessageDeal entries to item_message_sign rows and passes each entry,
 * along with the shared receipt flag, to MessageSignHolder.bind. The flag is read only at bind
 * time, so rows already on screen keep their old state after setIsReceipt until they are bound
 * again.
 */
package com.solrotra.hjtsupervise.message.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessageDeal

class MessageSignAdapter(var mDate: List<GjtMessageDeal>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var mOnClickListener: OnClickListener
    var mIsReceipt: Int = 0  //是否是回执

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_message_sign, parent, false)
        return MessageSignHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so the non-null assertion in onBindViewHolder is only
        // reached while the list has items.
        return if (mDate != null && mDate!!.isNotEmpty()) mDate!!.size else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mDate!![position]
        (holder as MessageSignHolder).bind(bean, mIsReceipt)

        val click = View.OnClickListener {
        }
        holder.itemView.setOnClickListener(click)
    }

    fun setIsReceipt(isReceipt: Int) {
        mIsReceipt = isReceipt
    }


    interface OnClickListener {
        fun onClick(url: String)
    }

}
