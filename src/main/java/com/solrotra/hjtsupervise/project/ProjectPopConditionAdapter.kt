/*
 * Shows the children of one condition group as single-choice rows. Tapping a row makes it the
 * group's only selected child, redraws every row and passes the whole group to mOnClickListener.
 * That listener is lateinit, so it must be set before any row is tapped.
 */
package com.solrotra.hjtsupervise.project

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.allen.library.SuperTextView
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.ProjectParamsChild
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup

class ProjectPopConditionAdapter(data:ProjectParamsGroup?):RecyclerView.Adapter<ProjectPopConditionAdapter.Holder>() {

    var mDate:ProjectParamsGroup? = data
    /**
     * Renames the generated setter on the JVM so it does not clash with the explicit
     * setMOnClickListener function below.
     */
    @set:JvmName("setMOnClickListenerValue")
    lateinit var mOnClickListener:OnClickListener
    fun setMOnClickListener(listener: OnClickListener) { mOnClickListener = listener }
    class Holder(view:View):RecyclerView.ViewHolder(view){

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_pop_project_condition,parent,false)
        return Holder(view)
    }

    /**
     * Returns 0 when the group or its child list is null, so onBindViewHolder's non-null
     * assertions hold whenever it is called.
     */
    override fun getItemCount(): Int {
        var count = 0
        mDate?.child?.apply {
            if(this.isNotEmpty()){
                count = this.size
            }
        }
        return count
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = mDate!!.child!![position]
        holder.itemView.findViewById<SuperTextView>(R.id.superText).setLeftString(bean.name)
        holder.itemView.findViewById<SuperTextView>(R.id.superText).isSelected = bean.isSelect
        holder.itemView.findViewById<SuperTextView>(R.id.superText).setOnClickListener {
            setSelect(bean)
            holder.itemView.findViewById<SuperTextView>(R.id.superText).isSelected = bean.isSelect
            // Redraws every row because setSelect may have cleared another row's selection.
            notifyDataSetChanged()
            mOnClickListener.onItemClick(mDate!!)
        }
    }

    private fun setSelect(bean:ProjectParamsChild){
        // Tapping an already selected row keeps it selected, since there is no deselect, but the
        // listener is still notified.
        if(bean.isSelect) return
        mDate?.apply {
            child?.apply {
                this.forEach {
                    it.isSelect = false
                }
            }
        }
        bean.isSelect = true
    }

    interface OnClickListener{
        fun onItemClick(bean:ProjectParamsGroup)
    }
}
