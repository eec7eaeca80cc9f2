/*
 * Base activity that lets a screen offer a bottom popup for choosing a photo source: a camera
 * capture saved to a new file, or a multi-select gallery picker. showAtLocation builds the popup
 * on first use and slides it in. Its buttons lead to openCamera or openGallery, and each of these
 * checks permissions first. If permissions are missing, a consent dialog asks for them under a
 * request code, and onPermissionSuccess maps that code back to showCamera or showGallery. Results
 * come back through startActivityForResult with Constants request codes, while tempFile and
 * isModifyHeadImg hold the state the subclass can read.
 */
package com.solrotra.hjtsupervise.base

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.FileProvider

import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.CopyFileUtile
import com.solrotra.hjtsupervise.widget.SuperPopupWindow
import com.solrotra.hjtsupervise.widget.dialog.NormalDialog

import java.io.File

import me.nereo.multi_image_selector.MultiImageSelector

abstract class BaseSelectImgActivity : MyBaseActivity() {

    private lateinit var mPop: SuperPopupWindow
    /**
     * Stays null until initPopWin runs, so showAtLocation uses it as the "already built" check;
     * mPop is lateinit and must not be touched before then.
     */
    private var mLayoutPop: LinearLayout? = null
    /**
     * Set to true when the camera or the gallery is opened; nothing in this class sets it back to
     * false.
     */
    var isModifyHeadImg = false
    /**
     * Passed to the gallery picker as the selection limit, 9 unless setMaxSelectCount changes it.
     */
    private var mMaxSelectCount = 9
    /**
     * In onPermissionSuccess, 103 opens the gallery and 104 (below) opens the camera.
     */
    private val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103
    private val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104
    /**
     * The file the camera writes into; null until showCamera runs, and each capture replaces it.
     */
    protected var tempFile: File? = null
    private val PHOTO_FILE_NAME = "temp_photo.jpg"
    protected fun hasSdcard(): Boolean {
        val state: String = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {
            return true
        }
        return false
    }

    /**
     * Zero or negative counts are ignored, so setMaxSelectCount(0) keeps the previous limit.
     */
    protected fun setMaxSelectCount(count: Int) {
        if (count > 0) {
            mMaxSelectCount = count
        }
    }

    private fun initPopWin() {
        mPop = SuperPopupWindow(this)
        val view = layoutInflater.inflate(R.layout.item_popupwindows, null)
        mLayoutPop = view.findViewById(R.id.ll_popup)
        //整个popwindow窗体的宽度
        mPop.width = ViewGroup.LayoutParams.MATCH_PARENT
        //整个popwindow窗体的高度
        mPop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // An empty background, together with focusable and outside-touchable, lets taps outside
        // the window close it.
        mPop.setBackgroundDrawable(BitmapDrawable())
        mPop.isFocusable = true
        mPop.isOutsideTouchable = true
        mPop.contentView = view
        val parentView: View = view.findViewById(R.id.parent)
        val takePhoto: Button = view.findViewById(R.id.item_popupwindows_camera)
        val pickPhoto: Button = view.findViewById(R.id.item_popupwindows_Photo)
        val cancel: Button = view.findViewById(R.id.item_popupwindows_cancel)
        // A tap on the root area acts like cancel and calls dimissPop; the camera and gallery
        // buttons close the popup without calling it.
        parentView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mPop.dismiss()
                mLayoutPop?.clearAnimation()
                dimissPop()
            }

        })
        takePhoto.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openCamera()
                mPop.dismiss()
                mLayoutPop?.clearAnimation()
            }
        })
        pickPhoto.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openGallery()
                mPop.dismiss()
                mLayoutPop?.clearAnimation()
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mPop.dismiss()
                mLayoutPop?.clearAnimation()
                dimissPop()
            }
        })
    }

    /**
     * Hook for subclasses, called only when the popup is closed without choosing a source.
     */
    abstract fun dimissPop()

    open fun showAtLocation(v: View) {
        if (mLayoutPop == null) {
            initPopWin()
        }
        // The slide-in animation restarts on every show, and each close path clears it.
        mLayoutPop?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in))
        mPop.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

    private fun openCamera() {
        val perms = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)

        // The callback gets 1 when the permissions are granted; otherwise an explanation dialog
        // appears, and only its positive button asks for the permissions under code 104.
        checkPermission(*perms) {
            if (it == 1) {
                showCamera()
            } else {
                NormalDialog.Builder(this)
                        .setPermissionDesc("相册及手机存储读写权限使用说明",
                                "用于选择上传照片，需要访问您的拍摄照片权限，请您确认授权，否则无法使用该功能",
                                "同意", "不同意", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    needPermission(WRITE_EXTERNAL_STORAGE_REQUEST_CODE, *perms)
                                }
                            }
                        }).create().show()
            }
        }

    }
    /**
     * 相机拍照回调
     */
    fun showCamera() {
        //调用相机
        if (hasSdcard()) {
            // Photos go in a "gridview" subfolder; mkdir creates only this last level, so the
            // parent path must already exist.
            val path = CopyFileUtile.getSDPath(this) + "/gridview/"
            val dir = File(path)
            if (!dir.exists()) {
                dir.mkdir()
            }
            // The millisecond prefix gives each capture its own name, such as
            // "<millis>_temp_photo.jpg", so earlier photos are not overwritten.
            tempFile = File(dir, System.currentTimeMillis().toString() + "_" + PHOTO_FILE_NAME)
            // Must match a FileProvider authority declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            val authority = application.packageName + ".fileprovider"
            // The camera app writes the full-size image to this content URI instead of returning a
            // thumbnail.
            val imageUri = FileProvider.getUriForFile(this, authority, tempFile!!)
            val openCameraIntent = Intent()
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            openCameraIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
            openCameraIntent.addCategory(Intent.CATEGORY_DEFAULT)
            startActivityForResult(openCameraIntent, Constants.REQUEST_CODE_PHOTO_CAREMA)
            isModifyHeadImg = true
        } else {
            toast("未找到存储卡，无法拍照！")
        }
    }


    private fun openGallery() {
        val perms = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        checkPermission(*perms) {
            if (it == 1) {
                showGallery()
            } else {
                NormalDialog.Builder(this)
                        .setPermissionDesc("相册权限使用说明",
                                "用于选择上传照片，需要访问您的拍摄照片权限，请您确认授权，否则无法使用该功能",
                                "同意", "不同意", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                dialog?.dismiss()
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    needPermission(READ_EXTERNAL_STORAGE_REQUEST_CODE, *perms)
                                }
                            }
                        }).create().show()
            }
        }
    }
    /**
     * 相册回调
     */
    open fun showGallery() {
        // Set before the picker starts, whereas showCamera sets it only after launching the camera
        // intent.
        isModifyHeadImg = true
        MultiImageSelector.create(this)
                .showCamera(false)
                .count(mMaxSelectCount)
                .multi()
                .origin(ArrayList()) // 默认选择
                .start(this, Constants.REQUEST_CODE_PHOTO_GALLERY)


    }

    /**
     * Request codes other than 103 and 104 are handled only by super.
     */
    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        if(requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            showGallery()
        } else if(requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            showCamera()
        }

    }

    /**
     * Failure only shows a toast; the popup is not reopened and dimissPop is not called.
     */
    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            toast("获取相册权限失败，请再设置中给予权限")
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            toast("获取相机权限失败，请再设置中给予权限")
        }
    }
}
