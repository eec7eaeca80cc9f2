/*
 * Binds a list of filter groups into rows of a screening dialog, where a group with an empty type
 * becomes a title over a flex row of selectable chips and any other group becomes a single
 * tappable selector row. Chip taps change selection flags on the group's children and then rebind
 * the whole list, so the data objects hold the selection state and the views are only redrawn from
 * it. Selector taps go to mOnClickListener, which must be assigned before the first tap.
 * mSuperUnit and mIndustrySector hold the chosen values that the "supervId" and "industrySector"
 * rows display, and the host changes them.
 */
package com.solrotra.hjtsupervise.widget.dialog.screen

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.getTopMargin
import com.android.framework.extension.setTopMargin
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.IndustrySector
import com.solrotra.hjtsupervise.domain.ProjectParamsChild
import com.solrotra.hjtsupervise.domain.ProjectParamsGroup
import com.solrotra.hjtsupervise.domain.SuperUnit
import com.google.android.flexbox.FlexboxLayout

class ScreenDialogAdapter(var mDate: List<ProjectParamsGroup>?) :
    RecyclerView.Adapter<ScreenDialogAdapter.Holder>() {
    /**
     * Declared lateinit, so a selector-row tap before this is assigned throws instead of being
     * ignored.
     */
    lateinit var mOnClickListener: OnClickListener
    var selectPosition = -1
    var mSuperUnit: SuperUnit? = null
    var mIndustrySector: IndustrySector? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_screen, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // A null list and an empty list both give zero rows, so onBindViewHolder's non-null
        // assertion on mDate is only reached when it has items.
        return if (mDate.isNullOrEmpty()) {
            0
        } else {
            mDate!!.size
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val projectParamsGroup = mDate!![position]

        // Remember the layout's original bottom padding and top margin so recycled rows can be restored
        if (mPaddingBottom < 0 && holder.itemView.findViewById<LinearLayout>(R.id.layoutBg).paddingBottom > 0) {
            mPaddingBottom =
                holder.itemView.findViewById<LinearLayout>(R.id.layoutBg).paddingBottom
        }

        if (mMarginTop < 0 && holder.itemView.findViewById<RelativeLayout>(R.id.layout)
                .getTopMargin() > 0
        ) {
            mMarginTop = holder.itemView.findViewById<RelativeLayout>(R.id.layout).getTopMargin()
        }

        // Recycled holders keep whatever an earlier bind set, such as zero padding or zero margin,
        // so the captured values are put back on every bind before the type-specific changes.
        if (mPaddingBottom > 0) {
            holder.itemView.findViewById<LinearLayout>(R.id.layoutBg)
                .setPadding(0, 0, 0, mPaddingBottom)
        }
        if (mMarginTop > 0) {
            holder.itemView.findViewById<RelativeLayout>(R.id.layout)
                .setTopMargin(mMarginTop)
        }

        // Reset because "industrySector" rows hide the divider and the holder may be reused for
        // another group.
        holder.itemView.findViewById<View>(R.id.dividerBottem).visibility = View.VISIBLE
        if (projectParamsGroup.type.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.textConditionName).visibility = View.VISIBLE
            holder.itemView.findViewById<FlexboxLayout>(R.id.layoutFlex).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.layout).visibility = View.GONE

            holder.itemView.findViewById<TextView>(R.id.textConditionName).text =
                projectParamsGroup.title
            // Chips are rebuilt from scratch on each bind so that a recycled flex row never shows
            // another group's children.
            holder.itemView.findViewById<FlexboxLayout>(R.id.layoutFlex).removeAllViews()
            projectParamsGroup.child?.forEachIndexed { index, projectParamsChild ->
                val childView =
                    createTextView(holder.itemView.context, projectParamsChild, projectParamsGroup.value)
                // Every sibling is cleared before the toggle, so the tapped chip always ends up
                // selected and becomes the only selected one in its group. The full rebind then
                // redraws every chip's colour and selected state.
                childView.setOnClickListener {
                    projectParamsGroup.child?.forEach { it.isCacheSelect = false }
                    projectParamsChild.isCacheSelect = !projectParamsChild.isCacheSelect
                    notifyDataSetChanged()
                }
                holder.itemView.findViewById<FlexboxLayout>(R.id.layoutFlex).addView(childView)
            }
        } else {
            holder.itemView.findViewById<TextView>(R.id.textConditionName).visibility = View.GONE
            holder.itemView.findViewById<FlexboxLayout>(R.id.layoutFlex).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.layout).visibility = View.VISIBLE

            holder.itemView.findViewById<TextView>(R.id.textGroupName).text =
                projectParamsGroup.title

            // Only the "supervId" and "industrySector" types fill the value text; any other
            // non-empty type shows just its title and still forwards taps.
            if (projectParamsGroup.type == "supervId") {
                // For the "gxb" build flavor this row's top margin is zeroed; the margin captured
                // earlier restores it on the next bind of that holder.
                if (arrayOf("gxb").contains(BuildConfig.FLAVOR)){
                    holder.itemView.findViewById<RelativeLayout>(R.id.layout).setTopMargin(0)
                }
                if (mSuperUnit != null) {
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName).text =
                        mSuperUnit!!.title
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName)
                        .setTextColor(holder.itemView.context.resources.getColor(R.color.color_333333))
                } else {
                    // Shows the placeholder prompt in the lighter grey until a unit is chosen, and
                    // the chosen title in dark text after that.
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName).text = "请选择主管单位"
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName)
                        .setTextColor(holder.itemView.context.resources.getColor(R.color.color_B9B9B9))
                }
            } else if (projectParamsGroup.type == "industrySector") {
                holder.itemView.findViewById<LinearLayout>(R.id.layoutBg).setPadding(0, 0, 0, 0)
                holder.itemView.findViewById<View>(R.id.dividerBottem).visibility = View.GONE

                if (mIndustrySector != null) {
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName).text =
                        mIndustrySector!!.title
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName)
                        .setTextColor(holder.itemView.context.resources.getColor(R.color.color_333333))
                } else {
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName).text = "请选择行业领域"
                    holder.itemView.findViewById<TextView>(R.id.textSupUnitName)
                        .setTextColor(holder.itemView.context.resources.getColor(R.color.color_B9B9B9))
                }
            }

            holder.itemView.findViewById<RelativeLayout>(R.id.layout).setOnClickListener {
                // The position is captured when the row is bound, so the listener receives the
                // adapter position from that bind together with an empty selection string.
                mOnClickListener.onClick("", position)
            }
        }
    }

    /**
     * Hold the layout's original bottom padding and top margin once a bind has seen them, and stay
     * -1 until then.
     */
    private var mPaddingBottom = -1
    private var mMarginTop = -1

    /**
     * Inflated without a parent, so the chip has no layout params of its own until the
     * FlexboxLayout assigns defaults when the chip is added, unless groupValue sets them here.
     */
    fun createTextView(context: Context, bean: ProjectParamsChild, groupValue: String = ""): View {
        val parent = LayoutInflater.from(context).inflate(
            R.layout.layout_screen_textview, null, false
        )

        parent.findViewById<TextView>(R.id.textConditionValue).text = bean.name
        // The child's isCacheSelect flag drives both the selected state and the text colour, so
        // the chip's look always matches the data after a rebind.
        parent.findViewById<TextView>(R.id.textConditionValue).setSelected(bean.isCacheSelect)
        if (bean.isCacheSelect) {
            parent.findViewById<TextView>(R.id.textConditionValue)
                .setTextColor(context.resources.getColor(R.color.color_5257A6))
        } else {
            parent.findViewById<TextView>(R.id.textConditionValue)
                .setTextColor(context.resources.getColor(R.color.color_333333))
        }

        if (groupValue == "mIsAtte") {
            // The chip gets a fixed width of 230 pixels, and its height wraps its content.
            parent.setLayoutParams(FlexboxLayout.LayoutParams(230, FlexboxLayout.LayoutParams.WRAP_CONTENT))
        }

        return parent
    }

    interface OnClickListener {
        fun onClick(selectStr: String, position: Int)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
