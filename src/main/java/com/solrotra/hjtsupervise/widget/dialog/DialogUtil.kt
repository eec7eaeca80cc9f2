/*
 * Builds and shows modal TDialog popups from static helpers: two-button and one-button confirm
 * dialogs, plus a third-party sign-in privacy notice with a once-a-day check. Each helper inflates
 * a layout through TDialog.builder, then fills and wires its views in the init listener via
 * ViewHelper. The listener passes a result code to the caller's callback. Every dialog is centred
 * and not cancelable, so only its own buttons or close icon end it. Accepting the privacy notice
 * writes a timestamp to SharedPreXML, and needShowPrivacyAgreementDialog reads that same key back
 * to decide whether to show the notice again.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.Checker
import com.solrotra.hjtsupervise.util.DateUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.SharedPreXML
import com.solrotra.hjtsupervise.util.SpannableUtil
import com.solrotra.hjtsupervise.util.ViewHelper
import com.solrotra.hjtsupervise.widget.dialog.tdialog.TDialog
import java.util.Date

class DialogUtil {
    companion object {
        /**
         * Fills in the default title and the cancel/confirm labels, then delegates to the full
         * two-button overload.
         */
        fun showConfirmDialog(activity: FragmentActivity, message: String, callback: (Int) -> Unit) {
            showConfirmDialog(activity, "提示信息", message, "取消","确定", callback)
        }

        /**
         * The callback gets 0 when the negative button is tapped and 1 for the positive one. The
         * dialog is dismissed before the callback runs, so the callback can safely open another
         * dialog.
         */
        fun showConfirmDialog(activity: FragmentActivity, title: String, message: String, negativeBtnText:String, positiveBtnText:String, callback: (Int) -> Unit) {
            TDialog.builder(activity, R.layout.dialog_confirm)
                .onDialogInitListener { viewHolder: ViewHelper, dialog: TDialog ->
                    viewHolder.setOnClickListener({ clickedView ->
                        dialog.dismiss()
                        // Only the two button ids are registered, so any view other than
                        // negativeButton reaching this branch is the positive button.
                        when(clickedView.id){
                            R.id.negativeButton -> {callback.invoke(0)}
                            else -> {callback.invoke(1)}
                        }
                    }, R.id.negativeButton, R.id.positiveButton)
                    viewHolder.setText(R.id.tvMessage, message)
                        .setText(R.id.tvTitle, title)
                        .setText(R.id.negativeButton, negativeBtnText)
                        .setText(R.id.positiveButton, positiveBtnText)
                    // The title is made bold in code rather than through the layout.
                    val textView = viewHolder.getView<TextView>(R.id.tvTitle)
                    textView.typeface = Typeface.DEFAULT_BOLD
                }
                .onDialogDestoryListener { _, _ ->

                }
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .show()
        }

        /**
         * 第三方应用协议
         */
        fun showConfirmPrivacyAgreement(resCode:String, activity: FragmentActivity, callback: (Int) -> Unit) {
            // Callback codes are the clicked view ids themselves (btnOK, ivClose or tvMessage), so
            // callers compare against R.id values. Only btnOK records acceptance.
            TDialog.builder(activity, R.layout.dialog_confirm_privacy_agreement)
                .onDialogInitListener { viewHolder: ViewHelper, dialog: TDialog ->
                    viewHolder.setOnClickListener(
                        { clickedView ->
                            dialog.dismiss()
                            when (clickedView.id) {
                                R.id.btnOK -> {
                                    // With no logged-in user the supervisor id is empty, so the
                                    // key falls back to just resCode.
                                    var supervId = LoginUtil.USER_INFO?.supervId ?: ""
                                    // The key is resCode followed by supervId, which is the same
                                    // key needShowPrivacyAgreementDialog reads. For example,
                                    // resCode "A1" and supervId "42" store the current millis
                                    // under "A142".
                                    SharedPreXML(activity.baseContext).setLong(resCode+supervId, System.currentTimeMillis())
                                    callback.invoke(R.id.btnOK)
                                }
                                R.id.ivClose -> {
                                    callback.invoke(R.id.ivClose)
                                }
                                R.id.tvMessage -> {
                                    callback.invoke(R.id.tvMessage)
                                }
                                else -> {
                                    callback.invoke(-1)
                                }
                            }
                        }, R.id.btnOK, R.id.ivClose, R.id.tvMessage
                    )

                    val textView = viewHolder.getView<TextView>(R.id.tvTitle)
                    textView.typeface = Typeface.DEFAULT_BOLD
                    val normalTextColor = Color.parseColor("#999999")
                    val highlightTextColor = Color.parseColor("#0076ff")
                    // The message is one spannable: the body in grey and the agreement title in
                    // blue, both at size 12. Tapping tvMessage reports its id so the caller can
                    // open the agreement.
                    val value =
                        "登录后第三方应用将获得您的以下信息：您的公开信息（姓名、手机号等）\n\n登录即默认您阅读并同意"
                    val value2 = "《桂建通用户隐私协议》"
                    viewHolder.setText(
                        R.id.tvMessage,
                        SpannableUtil.builder(value, 12, normalTextColor)
                            .append(value2, 12, highlightTextColor).create()
                    )
                }
                .onDialogDestoryListener { _, _ ->

                }
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .show()
        }

        /**
         * Returns true when the notice should be shown: when no supervisor id exists, when nothing
         * positive is stored under resCode+supervId, or when the stored acceptance fell on a
         * different day.
         */
        fun needShowPrivacyAgreementDialog(resCode:String, activity: FragmentActivity) : Boolean{
            var supervId = LoginUtil.USER_INFO?.supervId ?: ""
            // Without a user id no per-user record can exist, so the notice is always shown.
            if(Checker.isEmpty(supervId)) {
                return true
            } else {
                var time = SharedPreXML(activity).getLong(resCode+supervId)
                if(time > 0) {
                    var lasTime = Date(time)
                    var currentTime = Date()
                    // Acceptance at 09:00 means a check at 18:00 the same day returns false, while
                    // a check the next morning returns true.
                    return !DateUtil.isSameDay(lasTime, currentTime)
                } else {
                    return true
                }
            }
        }

        /**
         * Single-button dialog whose parameters all have defaults, so callers pass only what they
         * need by name. The callback may be null, in which case clicks just dismiss the dialog.
         */
        fun showConfirmDialog(activity: FragmentActivity, title: String = "",
                              message: CharSequence = "", btnText:String = "", messageCanClick: Boolean = false, showClose: Boolean = true, callback: ((Int) -> Unit)?) {
            TDialog.builder(activity, R.layout.dialog_confirm_single_button)
                .onDialogInitListener { viewHolder: ViewHelper, dialog: TDialog ->
                    viewHolder.setOnClickListener(
                        { clickedView ->
                            when (clickedView.id) {
                                R.id.btnOK -> {
                                    dialog.dismiss()
                                    callback?.invoke(R.id.btnOK)
                                }
                                R.id.ivClose -> {
                                    dialog.dismiss()
                                    callback?.invoke(R.id.ivClose)
                                }
                                R.id.tvMessage -> {
                                    // A tap on the message is ignored, and leaves the dialog open,
                                    // unless messageCanClick is set. This lets the message act as
                                    // a link only on request.
                                    if(messageCanClick) {
                                        dialog.dismiss()
                                        callback?.invoke(R.id.tvMessage)
                                    }
                                }
                                else -> {
                                    callback?.invoke(-1)
                                }
                            }
                        }, R.id.btnOK, R.id.ivClose, R.id.tvMessage
                    )

                    val textView = viewHolder.getView<TextView>(R.id.tvTitle)
                    textView.typeface = Typeface.DEFAULT_BOLD

                    viewHolder.setText(R.id.tvTitle, title)
                    viewHolder.setText(R.id.tvMessage, message)
                    viewHolder.setText(R.id.btnOK, btnText)

                    // GONE rather than INVISIBLE, so the hidden close icon takes no space in the
                    // layout.
                    viewHolder.setVisibility(R.id.ivClose, if(showClose) View.VISIBLE else View.GONE)
                }
                .onDialogDestoryListener { _, _ ->

                }
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .show()
        }
    }
}
