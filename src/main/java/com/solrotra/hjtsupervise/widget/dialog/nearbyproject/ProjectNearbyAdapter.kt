/*
 * Shows nearby Project entries as RecyclerView rows with name, contractor unit and distance, one
 * row per item_project_nearby. A row tap hands that row's Project to mOnClickListener, which has
 * to be set before any row is clicked.
 */
package com.solrotra.hjtsupervise.widget.dialog.nearbyproject

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.Project

class ProjectNearbyAdapter(var mDate: MutableList<Project>?) :
    RecyclerView.Adapter<ProjectNearbyAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        var view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_project_nearby, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        // A null or an empty mDate both give zero rows, so onBindViewHolder is only called for
        // positions inside a non-empty list.
        return if (!mDate.isNullOrEmpty()) {
            mDate!!.size
        } else {
            0
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean: Project? = mDate?.get(position)
        holder.itemView.findViewById<TextView>(R.id.textProjectName).text = bean?.projectName
        holder.itemView.findViewById<TextView>(R.id.textSgName).text =
            bean?.contractorUnitName
        // Formats the distance to two decimals, so 12.345 becomes "12.35m"; a missing project or
        // distance shows "0m".
        val dis = bean?.distance?.let {
            String.format("%.2f", it)
        }?:"0"
        holder.itemView.findViewById<TextView>(R.id.textProjectRange).text =
            "${dis}m"
        holder.itemView.setOnClickListener {
            mOnClickListener.onClick(bean)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnClickListener {
        fun onClick(bean: Project?)
    }

    /**
     * Clicking a row before this lateinit is set throws UninitializedPropertyAccessException;
     * ProjectNearbyDialog sets it when it builds its list.
     */
    lateinit var mOnClickListener: OnClickListener
}
