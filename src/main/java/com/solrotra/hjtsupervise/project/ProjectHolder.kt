/*
 * Fills one project row from a Project: the name, with search keywords highlighted when any are
 * given, then unit and person names and several status labels. Each label is enabled only when its
 * flag equals 1. After that, the build flavor and the project status decide which labels are
 * visible.
 */
package com.solrotra.hjtsupervise.project

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.framework.extension.gone
import com.android.framework.extension.visible
import com.solrotra.hjtsupervise.BuildConfig
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.Project
import com.solrotra.hjtsupervise.util.KeywordUtil
import com.solrotra.hjtsupervise.util.StringUtil

class ProjectHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(bean: Project, keyword: List<String>?) {
        // Highlighting runs only for a non-null, non-empty keyword list; null and empty both fall
        // through to the plain name. The color is read from resources and passed to KeywordUtil
        // together with the keywords as an array.
        if (keyword?.isEmpty() == false) { //有查询
            val textProjectName = itemView.findViewById<TextView>(R.id.textProjectName)
            val color = textProjectName.context.resources.getColor(R.color.color_5257A6)
            val projectNameStr = KeywordUtil.matcherSearchTitle(color, bean.projectName, keyword.toTypedArray())
            textProjectName.text = projectNameStr
        } else { //无查询
            itemView.findViewById<TextView>(R.id.textProjectName).text = bean.projectName
        }
        itemView.findViewById<TextView>(R.id.textSGName).text = bean.contractorUnitName
        itemView.findViewById<TextView>(R.id.textSupHrName).text = bean.superviseHrName
        itemView.findViewById<TextView>(R.id.textSupIndustryName).text = bean.superviseIndustryName

        val textReadName = itemView.findViewById<TextView>(R.id.textReadName)
        // Any flag value other than 1 leaves the label disabled; the text shown comes from the
        // bean's matching ...Text field.
        textReadName.isEnabled = bean.isRealName == 1
        textReadName.text = bean.isRealNameText

        val textBindBank = itemView.findViewById<TextView>(R.id.textBindBank)
        textBindBank.isEnabled = bean.isBindBank == 1
        textBindBank.text = bean.isBindBankText

        val textAtte = itemView.findViewById<TextView>(R.id.textAtte)
        textAtte.isEnabled = bean.isCurMonthAtte == 1
        textAtte.text = bean.isCurMonthAtteText
        val textPay = itemView.findViewById<TextView>(R.id.textPay)
        textPay.isEnabled = bean.isLastMonthPay == 1
        textPay.text = bean.isLastMonthPayText

        //绑卡
        val textBindCard = itemView.findViewById<TextView>(R.id.textBindCard)
        textBindCard.isEnabled = bean.bindCardMark == 1
        // The rate arrives as a string. Empty or "0.0" shows 0%, "100.0" shows 100% without the
        // decimal, and anything else is shown as given, e.g. "85.5" becomes 绑卡率:85.5%.
        if (StringUtil.isEmpty(bean.bindCardRate) || bean.bindCardRate=="0.0"){
            textBindCard.text = "绑卡率:0%"
        }else{
            if (bean.bindCardRate=="100.0"){
                textBindCard.text = "绑卡率:100%"
            }else{
                textBindCard.text = "绑卡率:${bean.bindCardRate}%"
            }
        }
        // The bind-card label is hidden in the yn and yxb flavors and shown in all others. Both
        // branches set visibility because holders are reused for other rows.
        if (BuildConfig.FLAVOR == "yn" || BuildConfig.FLAVOR == "yxb"){
            textBindCard.gone()
        }else{
            textBindCard.visible()
        }

        //安全监测
        val textSafeMonitor = itemView.findViewById<TextView>(R.id.textSafeMonitor)
        textSafeMonitor.isEnabled = bean.isSafeMonitor == 1
        textSafeMonitor.text = bean.isSafeMonitorText
        // Safety monitoring appears only in the gx flavor.
        if(BuildConfig.FLAVOR=="gx"){
            textSafeMonitor.visible()
        }else{
            textSafeMonitor.gone()
        }

        // Attendance and pay labels show only when projectStatus is 2. Within that case, a pay
        // flag of 99 hides the pay label instead of showing it disabled.
        if (bean.projectStatus == 2) {
            itemView.findViewById<TextView>(R.id.textAtte).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.textPay).visibility =
                if (bean.isLastMonthPay == 99){
                    View.GONE
                } else{
                    View.VISIBLE
                }

        } else {
            itemView.findViewById<TextView>(R.id.textAtte).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textPay).visibility = View.GONE
        }
        //xj 版本不显示考勤
        if (BuildConfig.FLAVOR == "xj"){
            // This runs after the status block, so the xj flavor hides attendance even when
            // projectStatus is 2.
            itemView.findViewById<TextView>(R.id.textAtte).visibility = View.GONE
        }
    }
}
