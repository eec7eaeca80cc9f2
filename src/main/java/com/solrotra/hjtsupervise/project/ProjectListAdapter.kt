/*
 * Supplies project rows to a RecyclerView, optionally preceded by one header row that shows how
 * many projects were found. Callers set the list, keywords, count and click listener through the
 * setters. The adapter then maps each position to either the header or a ProjectHolder, shifting
 * list indexes by one when the header is on.
 */
package com.solrotra.hjtsupervise.project

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.Project

class ProjectListAdapter(
    @set:JvmName("setMDateValue")
    var mDate: MutableList<Project>?,
    var mContext: Context?
) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TYPE_DEFAULT = 0
        var TYPE_HEAD = 1
            private set
    }

    /**
     * Must be assigned before any project row is bound, because onBindViewHolder reads it for
     * every project row.
     */
    @set:JvmName("setMOnClickListenerValue")
    lateinit var mOnClickListener: OnClickListener
    @set:JvmName("setHasHeadViewValue")
    var hasHeadView = false
    @set:JvmName("setMKeywordValue")
    var mKeyword: MutableList<String>? = null // 关键字
    @set:JvmName("setMProjectCountValue")
    var mProjectCount: Int = 0 // 工程数量
    @set:JvmName("setMTypeValue")
    var mType = ProjectFragment.TYPE_DEFAULT

    fun setMDate(data: List<Project>?) { mDate = data?.toMutableList() }
    fun setMOnClickListener(listener: OnClickListener) { mOnClickListener = listener }
    fun setHasHeadView(has: Boolean) { hasHeadView = has }
    fun setMKeyword(keyword: MutableList<String>?) { mKeyword = keyword }
    fun setMProjectCount(count: Int) { mProjectCount = count }
    fun setMType(type: Int) { mType = type }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_DEFAULT) {
            ProjectHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_project, parent, false)
            )
        } else {
            HeadHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_project_head, parent, false)
            )
        }
    }

    /**
     * A null or empty list yields zero items, so the header disappears too. Otherwise the header
     * adds one, e.g. 5 projects give 6 rows.
     */
    override fun getItemCount(): Int = if (mDate?.isNotEmpty() == true) {
        if (hasHeadView) mDate!!.size + 1 else mDate!!.size
    } else 0

    override fun getItemViewType(position: Int): Int {
        return if (hasHeadView && position == 0) {
            TYPE_HEAD
        } else {
            TYPE_DEFAULT
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (hasHeadView && position == 0) {
            // Falls back to 工程 when no Context was given. The HTML colors the count, so an
            // mProjectCount of 12 reads 一共筛选出 12 个工程.
            val projectText = mContext?.getString(R.string.project_text) ?: "工程"
            (viewHolder as HeadHolder).itemView.findViewById<TextView>(R.id.textProjectCount).text =
                Html.fromHtml(
                    "<font color=\"#999999\">一共筛选出</font>" +
                            "<font color=\"#333895\">&nbsp;$mProjectCount&nbsp;</font>" +
                            "<font color=\"#999999\">个${projectText}</font>"
                )
            return
        }
        // With a header, position 3 maps to mDate[2]. The list is non-null and non-empty here,
        // because getItemCount only returns rows in that case.
        val project = if (hasHeadView) mDate!![position - 1] else mDate!![position]
        (viewHolder as ProjectHolder).bind(project, mKeyword)
        // The listener is reset on every bind, so a recycled view reports the project it now
        // shows.
        viewHolder.itemView.setOnClickListener { mOnClickListener.onItemClick(project) }
    }

    class HeadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnClickListener {
        fun onItemClick(bean: Project)
    }
}
