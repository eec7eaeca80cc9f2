/*
 * Shows the logged-in user's avatar, name, mobile number and company, and lets the user change
 * each one. Starting values are read from the login data kept by LoginUtil. Name, company and
 * avatar edits are sent to the server through call with a one-entry map, and each success updates
 * the view and sets isUpdate. The base class drives avatar picking and calls back into
 * showImgInView and upLoadImage. Mobile changes happen in other screens and come back as an
 * EventBus event, and onDestroy broadcasts a refresh when anything was changed.
 */
package com.solrotra.hjtsupervise.my.setting

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.framework.extension.toActivity
import com.android.framework.extension.toast
import com.bumptech.glide.Glide
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.BaseUploadImgActivity
import com.solrotra.hjtsupervise.domain.Entity
import com.solrotra.hjtsupervise.domain.GjtDict
import com.solrotra.hjtsupervise.domain.MessageEvent
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.my.setting.bindmobile.BindMobileActivity
import com.solrotra.hjtsupervise.my.setting.bindmobile.CheckSafeActivity
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.network.subscriber.ExceptionHandle
import com.solrotra.hjtsupervise.util.EventCode
import com.solrotra.hjtsupervise.util.ImageHandle
import com.solrotra.hjtsupervise.util.LoginUtil
import com.solrotra.hjtsupervise.util.PictureUtil
import com.solrotra.hjtsupervise.util.StringUtil
import com.solrotra.hjtsupervise.widget.ImageViewPush
import com.solrotra.hjtsupervise.widget.dialog.EditNameDialog
import com.solrotra.hjtsupervise.widget.dialog.selectcompany.SelectCompanyDialog

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_my_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyInfoActivity : BaseUploadImgActivity() {

    /**
     * Both dialogs are created on first use and then reused, so their listeners are attached only
     * once.
     */
    private var mEditNameDialog: EditNameDialog? = null
    private var mSelectCompanyDialog: SelectCompanyDialog? = null
    /**
     * Set to true after any successful edit and never reset. onDestroy reads it to decide whether
     * to post the refresh event.
     */
    private var isUpdate = false

    override fun onInitView(savedInstanceState: Bundle?) {
        initTitle()
        initUI()
        addListener()
        // The picker is limited to one image, so showImgInView and upLoadImage read only index 0.
        setMaxSelectCount(1)
        // Needed so that event() receives the mobile-change notification.
        registerEventBus()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_my_info
    }


    /**
     * 显示相册选择的头像
     */
    override fun showImgInView(pathList: ArrayList<String>) {
        // An empty list or a blank first path leaves the current avatar unchanged.
        if (pathList.size > 0 && StringUtil.isNotEmpty(pathList[0])) {
            val bitmap = PictureUtil.getSmallBitmap(pathList[0])
            imgViewPushHeadIcon.setImageBitmap(bitmap)
        }
    }

    override fun dimissPop() {
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "我的信息"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar)
            .statusBarDarkFont(true, 0.2f)
            .init()

    }

    private fun addListener() {
        //修改头像
        layoutUserIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showAtLocation(layoutUserIcon)
            }
        })

        //修改姓名
        layoutName.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showEditNameDialog()
            }
        })

        //修改绑定的手机号码
        layoutMobile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // 已绑定手机号时先验证原号码，未绑定直接去绑定
                if (StringUtil.isNotEmpty(LoginUtil.getLoginData()?.mobile)) {
                    toActivity(CheckSafeActivity::class.java)
                } else {
                    toActivity(BindMobileActivity::class.java)
                }
            }
        })

        //修改所属企业
        layoutCompany.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialogSelectCompany()
            }
        })
    }

    /** 修改姓名 */
    private fun showEditNameDialog() {
        if (mEditNameDialog == null) {
            mEditNameDialog = EditNameDialog(this)
            mEditNameDialog!!.setOnClickListener(object : EditNameDialog.OnClickListener {
                override fun onConfrimClick(editName: String?) {
                    // An empty name shows a toast and keeps the dialog open. A valid name
                    // dismisses the dialog once the request is started, before the server answers.
                    if (StringUtil.isEmpty(editName)) {
                        toast("请输入姓名")
                    } else {
                        updateName(editName!!)
                        mEditNameDialog!!.dismiss()
                    }
                }
            })
        }

        mEditNameDialog?.let {
            // Refilled from the displayed name each time the dialog opens, so a cancelled edit is
            // not kept.
            val name = textName.text.toString()
            it.setEditName(name.trim())
        }

        mEditNameDialog?.show()
    }

    /** 选择所属企业 */
    private fun showDialogSelectCompany() {
        if (mSelectCompanyDialog == null) {
            mSelectCompanyDialog = SelectCompanyDialog(this)
            mSelectCompanyDialog!!.setOnClickListener(object : SelectCompanyDialog.OnClickListener {
                override fun onClick(bean: GjtDict, position: Int) {
                    // The selected entry's value is what gets sent and stored as companyName.
                    updateUserCompany(bean.value)
                    mSelectCompanyDialog?.dismiss()
                }
            })
        }

        mSelectCompanyDialog?.show()
    }


    /** 修改名称的网络请求 */
    private fun updateName(name: String) {
        showLoadingDialog()
        val map = HashMap<String, Any>()
        map.put("userName", name)
        call(NetWorkUtil.create().updateUserName(map), {
            dismissLoadingDialog()
            textName.setText(name)
            isUpdate = true
            toast("修改姓名成功")
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }


    /** 修改企业名称的之前哦网络请求。 */
    private fun updateUserCompany(companyName: String) {
        showLoadingDialog()
        val map = HashMap<String, Any>()
        map.put("companyName", companyName)
        call(NetWorkUtil.create().updateUserCompany(map), {
            dismissLoadingDialog()
            // The new company is written back into the saved login data because setCompany reads
            // from there. If there is no login data, nothing is saved and the field shows an empty
            // string.
            LoginUtil.getLoginData()?.let { it.companyName = companyName; LoginUtil.saveLoginData(data = it) }
            setCompany()
            isUpdate = true
            toast("修改所属企业成功")
        }, {
            dismissLoadingDialog()
            toast(it.message)
        })
    }

    /**
     * 上传用户的头像
     * @param pathList 这个path 是选择的的原图。
     * @param lubanFileList 经过压缩的图片。
     */
    override fun upLoadImage(pathList: ArrayList<String>, lubanFileList: List<File>) {
        // An empty compressed list does nothing, and no loading dialog is shown.
        if (lubanFileList.size > 0) {
            showLoadingDialog()
            val map = HashMap<String, Any>()
            // The compressed file is decoded, passed through ImageHandle.encode with 200, and then
            // converted to Base64 for the base64Photo field.
            val bitmap = BitmapFactory.decodeFile(lubanFileList[0].toString())
            val encode = ImageHandle.encode(bitmap, 200)
            val base64ImgStr = ImageHandle.bitmapToBase64(encode)
            map.put("base64Photo", base64ImgStr)
            call(NetWorkUtil.create().updateUserPhoto(map), {
                dismissLoadingDialog()
                showImgInView(pathList)
                // This runs after showImgInView, so the encoded bitmap that was uploaded is the
                // one left on screen.
                imgViewPushHeadIcon.setImageBitmap(encode)
                isUpdate = true
                toast("修改用户头像成功")
            }, {
                dismissLoadingDialog()
                toast(it.message)
            })
        }
    }

    private fun setMobile() {
        // Shows an empty string when there is no login data or no mobile number.
        textMobile.text = LoginUtil.getLoginData()?.mobile ?: ""
    }

    private fun setCompany() {
        textCompany.text = LoginUtil.getLoginData()?.companyName ?: ""
    }

    /** 显示登录用户的头像、姓名、手机号和所属企业 */
    private fun initUI() {
        val data = LoginUtil.getLoginData()
        textName.text = data?.accountName ?: ""
        if (StringUtil.isNotEmpty(data?.photo)) {
            // Glide loads the avatar only when a photo is stored. Otherwise the layout's own image
            // stays.
            Glide.with(this).load(data!!.photo).into(imgViewPushHeadIcon)
        }
        setMobile()
        setCompany()
    }


    /**
     * Delivered on the main thread so that setMobile can update the view. Only BIND_MOBILE_CHANGE
     * is handled, and other codes are ignored.
     */
    @Subscribe(priority = 10, sticky = false, threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.BIND_MOBILE_CHANGE -> {  //绑定的手机号码修改了。
                setMobile()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posted only when at least one edit succeeded on this screen, so other screens can reload
        // the user data.
        if (isUpdate) {
            EventBus.getDefault().post(MessageEvent(EventCode.UPDATE_MY_FRAGMENT_UI, "刷新我的界面的数据", ""))
        }
    }
}
