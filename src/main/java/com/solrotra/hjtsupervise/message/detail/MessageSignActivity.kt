/*
 * Lets the user enter and submit a handling opinion for one message, which is identified by the
 * eaf_id extra. onInitView first sets up the toolbar with a disabled confirm action. It then loads
 * any earlier opinion from the intent and finally attaches the text watcher and the click handler.
 * The watcher keeps the confirm action enabled only while the trimmed input is non-empty.
 * Submitting sends eaf_id and the opinion to updateMessageDeal; on success the screen sets a
 * result, closes and posts an EventBus event carrying the eaf_id.
 */
package com.solrotra.hjtsupervise.message.detail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.allen.library.SuperTextView
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.StringUtil

import org.greenrobot.eventbus.EventBus

class MessageSignActivity:MyBaseActivity() {

    var  eaf_id=""

    override fun onInitView(savedInstanceState: Bundle?) {
        // initTitle must run before getIntentData, because getIntentData overrides its label and
        // enabled state when an earlier opinion exists. The watcher is attached last, after the
        // prefilled setText.
        initTitle()
        getIntentData()

        initClick()
    }

    private fun getIntentData() {
        eaf_id=intent.getStringExtra("eaf_id").toString()
        var signDetail=""
        var signName=""
        var signTime=""

        // Name and time are read only when signDetail is present. Without that extra they stay
        // empty and their rows are hidden.
        if(intent.hasExtra("signDetail")){
             signDetail=intent.getStringExtra("signDetail").toString()
             signName=intent.getStringExtra("signName").toString()
             signTime=intent.getStringExtra("signTime").toString()
        }

        // An existing opinion switches the action to "再次确认" and enables it at once. The watcher is
        // not attached yet, so it cannot react to the prefilled text.
        if(StringUtil.isNotEmpty(signDetail)){
            findViewById<TextView>(R.id.textRight).text="再次确认"
            findViewById<TextView>(R.id.textRight).isEnabled=true
            findViewById<TextView>(R.id.textRight).setTextColor(resources.getColor(R.color.color_009BFF))
            findViewById<EditText>(R.id.editSign).setText(signDetail)
            findViewById<SuperTextView>(R.id.superTextSignName).setRightString(signName)
            findViewById<SuperTextView>(R.id.superTextSignTime).setRightString(signTime)
        }else{
            findViewById<TextView>(R.id.textRight).text="确认"
            findViewById<SuperTextView>(R.id.superTextSignName).visibility= View.GONE
            findViewById<SuperTextView>(R.id.superTextSignTime).visibility= View.GONE

        }


    }

    private fun initClick() {

        findViewById<EditText>(R.id.editSign).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Because the text is trimmed, input made only of whitespace keeps the action
                // disabled and shows the pale colour.
                var content=findViewById<EditText>(R.id.editSign).text.toString().trim()
                findViewById<TextView>(R.id.textRight).isEnabled=StringUtil.isNotEmpty(content)

                if(findViewById<TextView>(R.id.textRight).isEnabled){
                    findViewById<TextView>(R.id.textRight).setTextColor(resources.getColor(R.color.color_009BFF))
                }else{
                    findViewById<TextView>(R.id.textRight).setTextColor(resources.getColor(R.color.color_B8E3FF))
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })

        findViewById<TextView>(R.id.textRight).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                sign()
            }

        })


    }

    private fun sign() {

       var content=findViewById<EditText>(R.id.editSign).text.toString().trim()

        // Empty input shows a prompt toast and sends no request.
        if(StringUtil.isEmpty(content)){
            toast("请输入处理意见")
            return
        }

        showLoadingDialog()

        val paramMap = hashMapOf<String, String>()
        paramMap["eaf_id"] = eaf_id
        paramMap["cwr_opinion"] = content


            // The first lambda handles success and the second handles failure, and both dismiss
            // the loading dialog. On failure the screen stays open, so the user can submit again.
            NetWorkUtil.create().updateMessageDeal(paramMap).call({

                dismissLoadingDialog()
                // The result code lets the caller react to the submission. The event with
                // MESSAGE_SIGN_SUCCESS and eaf_id tells other listeners about this message.
                setResult(Constants.Cont.ACTIVITY_RESULT)
                finish()
                toast("签收成功")
                EventBus.getDefault().post(MessageEvent(EventCode.MESSAGE_SIGN_SUCCESS,"是否有未读消息",eaf_id))

            }, {
                toast(it.message)
                dismissLoadingDialog()
            })


    }

    private fun initTitle(){
        // The toolbar's own title is blanked so that only the centred textCenterTitle shows a
        // title.
        findViewById<Toolbar>(R.id.toolbar).title = ""

        findViewById<TextView>(R.id.textCenterTitle).text = "签收处理"
        findViewById<TextView>(R.id.textRight).text = "确认"
        findViewById<TextView>(R.id.textRight).setTextColor(resources.getColor(R.color.color_B8E3FF))
        findViewById<TextView>(R.id.textRight).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textRight).isEnabled = false

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        immersionBar.titleBar(findViewById<Toolbar>(R.id.toolbar))
                .statusBarDarkFont(true, 0.2f)
                .init()

    }

    override fun setLayoutId(): Int=R.layout.activity_message_sign


}
