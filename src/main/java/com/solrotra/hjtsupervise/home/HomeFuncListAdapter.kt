/*
 * Shows home-screen functions as one flat list of group headers and tappable entries. setData
 * flattens each HomeModule into one group FuncType, followed by one child FuncType per icon. All
 * of these rows sit in mDataAll, which every RecyclerView callback indexes by adapter position.
 * The counter setters and setPromptCount only store numbers, and updatePrompts copies them onto
 * the child badges. So updatePrompts must run after setData and after the counters change, and the
 * list must be rebound before the badges appear. Taps on enabled children go to mOnClickListener,
 * which has to be set before any tap.
 */
package com.solrotra.hjtsupervise.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.toast
import com.bumptech.glide.request.RequestOptions
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.FuncType
import com.solrotra.hjtsupervise.domain.HomeModule
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.GlideImageLoadUtil

class HomeFuncListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Last list passed to setData, kept only as the source for flattening.
     */
    private var mData: List<HomeModule>? = null
    /**
     * Flattened rows, where the index in this list is the adapter position; it stays null until
     * the first non-null setData.
     */
    private var mDataAll: MutableList<FuncType>? = null

    /**
     * Renames the property setter on the JVM so it does not clash with the explicit
     * setMOnClickListener function below, which has the same signature.
     */
    @set:JvmName("setMOnClickListenerValue")
    lateinit var mOnClickListener: OnClickListener
    fun setMOnClickListener(listener: OnClickListener) { mOnClickListener = listener }

    private var mPrjbankPromptsOfOpen = 0          //开户审批提示数量
    private var mPrjbankPromptsOfCancel = 0        //销户审批提示数量
    private var mWarningUrging = 0                 //告警催办数量
    private var mProjectPrompts = 0                //项目审批提示数量
    private var mPaymentRatio = 0

    /**
     * Counts keyed by resCode, used as a fallback badge for any child whose fixed counter gives
     * zero.
     */
    private var mPromptCount = HashMap<String?, Int>()

    /**
     * A null list returns early and leaves the previous rows in place; nothing here notifies the
     * RecyclerView, so views change only after the caller refreshes it.
     */
    fun setData(data: List<HomeModule>?) {
        mData = data
        if (mData == null) {
            return
        }
        if (mDataAll == null) {
            mDataAll = mutableListOf()
        }
        mDataAll?.clear()
        // Running flat index shared by groups and children; for example, a first module with two
        // icons gives group 0, children 1 and 2, and the next group 3.
        var position = 0
        mData?.forEach { module ->
            val group = FuncType().apply {
                this.name = module.moduleName
                this.position = position
                this.resCode = ""
                this.type = GROUP_ITEM_TYPE
            }
            mDataAll?.add(group)
            position++
            module.iconInfos?.forEach { item ->
                val func = FuncType().apply {
                    this.name = item.name
                    this.id = item.id
                    this.icon = item.icon
                    this.link = item.link
                    this.resCode = item.resCode
                    this.status = item.status
                    this.position = position
                    this.type = CHILD_ITEM_TYPE
                }
                mDataAll?.add(func)
                position++
            }
        }
    }

    fun setProjectPrompts(prompts: Int) {
        mProjectPrompts = prompts
    }

    fun setPrjbankPromptsOfOpen(prompts: Int) {
        mPrjbankPromptsOfOpen = prompts
    }

    fun setPrjbankPromptsOfCancel(prompts: Int) {
        mPrjbankPromptsOfCancel = prompts
    }

    fun setWarningUrging(prompts: Int) {
        mWarningUrging = prompts
    }

    fun setPromptCount(code: String, count: Int) {
        mPromptCount[code] = count
    }

    fun updatePrompts() {
        mDataAll?.forEach {
            if (it.type == CHILD_ITEM_TYPE) {
                var badge = 0
                when (it.resCode) {
                    "SUPERV_APP_APPLICATION_ACCOUNT_CANCELLATION_APPROVAL" -> badge = mPrjbankPromptsOfCancel
                    "SUPERV_APP_APPLICATION_ACCOUNT_OPEN_APPROVAL" -> badge = mPrjbankPromptsOfOpen
                    "SUPERV_APP_APPLICATION_WARNURGING" -> badge = mWarningUrging
                    "SUPERV_APP_APPLICATION_PROJECTAUDIT" -> badge = mProjectPrompts
                }
                // Fixed counters win and the map only fills in when they give 0; for example, a
                // warning-urging child with mWarningUrging 0 and a map entry of 5 shows 5.
                if (badge == 0 && mPromptCount.containsKey(it.resCode)) {
                    badge = mPromptCount[it.resCode]!!
                }
                it.badge = badge
            }
        }
    }

    /**
     * Returns true when any child row carries the given resCode; once it is true, later rows
     * cannot reset it, and group rows never count.
     */
    fun checkNeedPrompts(code: String): Boolean {
        var check = false
        mDataAll?.forEach {
            if (it.type == CHILD_ITEM_TYPE && (check || it.resCode == code)) {
                check = true
                return@forEach
            }
        }
        return check
    }

    override fun getItemViewType(position: Int): Int {
        // Any type other than the group value is drawn as a child row.
        return if (mDataAll!![position].type == GROUP_ITEM_TYPE) GROUP_ITEM_TYPE else CHILD_ITEM_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == GROUP_ITEM_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_func_group, parent, false)
            holder = GroupHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_func_child, parent, false)
            holder = ChildHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return if (mDataAll == null) 0 else mDataAll!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mDataAll!![position]
        if (bean.type == GROUP_ITEM_TYPE) {
            (holder as GroupHolder).bind(bean.name)
        } else {
            (holder as ChildHolder).bind(bean)
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    // Status 0 marks an entry that is not yet available: a tap only shows a toast
                    // and never reaches the listener.
                    if (bean.status == 0) {
                        v.context.toast("敬请期待~")
                    } else {
                        mOnClickListener.onClickItem(bean)
                    }
                }
            })
        }
    }

    class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(name: String?) {
            itemView.findViewById<TextView>(R.id.textGroupName).text = name
        }
    }

    class ChildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bean: FuncType) {
            itemView.findViewById<TextView>(R.id.textFuncName).text = bean.name
            // Badge text caps at three characters: 7 shows "7", 120 shows "99+", and 0 or less
            // hides the view.
            itemView.findViewById<TextView>(R.id.tvBadge).visibility =
                    if (bean.badge > 0) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tvBadge).text =
                    if (bean.badge > 99) "99+" else if (bean.badge > 0) bean.badge.toString() else ""
            val imgIcon = itemView.findViewById<ImageView>(R.id.imgIcon)
            //根据前端完成模块
            setIcon(bean, imgIcon)
        }

        private fun setIcon(bean: FuncType?, imgIcon: ImageView) {
            // Picks a bundled drawable by resCode; unknown or null codes fall back to the empty
            // image.
            val icon = when (bean?.resCode) {
                "SUPERV_APP_APPLICATION_WARN" -> R.mipmap.gjt_jgd_jgyy_yjtb //预警摊薄
                "SUPERV_APP_APPLICATION_ACCOUNT_OPEN_APPROVAL" -> R.mipmap.jgd_ico_khsp      //开户审批
                "SUPERV_APP_DANGER_MONITOR" -> R.mipmap.jgd_ico_home_sjcj    //实际超拨
                "SUPERV_APP_APPLICATION_ACCOUNT_CANCELLATION_APPROVAL" -> R.mipmap.jgd_ico_xhsp    //销户审批
                "SUPERV_APP_APPLICATION_WARNURGING" -> R.mipmap.jgd_ico_yjcb                //预警催办
                "SUPERV_APP_APPLICATION_PROJECTAUDIT" -> R.mipmap.gjt_jgd_jgyy_xmsp         //项目审批
                "SUPERV_APP_APPLICATION_PROJECTCHECK" -> R.mipmap.jgd_ico_home_random       //随机抽查
                "SUPERV_APP_SPECIA_ACCOUNT_APPROVAL_LIST" -> R.mipmap.jgd_ico_khsp   //开户审批
                "SUPERV_APP_APPLICATION_POLLING" -> R.mipmap.gjt_jgd_jgyy_ydxj              //远程巡检
                "SUPERV_APP_INSPECTION_SAFECHECK_MENU" -> R.mipmap.zhgd_ico_home_zhgc_ydxj //远程巡检
                "SUPERV_APP_APPLICATION_PROMISE" -> R.mipmap.gjt_jgd_jgyy_yjqz    //预拨签章
                "SUPERV_APP_PAYMENT_RATIO_LIST" -> R.mipmap.jgd_ico_jnblsp                //缴纳比例审批
                "SUPERV_APP_SAFE_MONITOR" -> R.mipmap.jgd_ico_zhjc               //综合监测
                else -> R.mipmap.gjt_qyd_empty
            }
            // The local drawable is shown while the remote icon loads, and it stays if that load
            // fails.
            val options = RequestOptions()
                .placeholder(icon)
                .error(icon)
            // A null icon is passed on as an empty string before going through fixApiLink.
            GlideImageLoadUtil.getInstance().loadImage(itemView.context, Constants.Cont.fixApiLink(bean?.icon ?: ""),
                imgIcon, options)
        }
    }

    interface OnClickListener {
        fun onClickItem(bean: FuncType)
    }

    companion object cont {
        /**
         * View-type values: groups are 0 and children are 1; CHILD_ITEM_TYPE can only be
         * reassigned inside the companion.
         */
        val GROUP_ITEM_TYPE = 0
        var CHILD_ITEM_TYPE = GROUP_ITEM_TYPE + 1
            private set
    }
}
