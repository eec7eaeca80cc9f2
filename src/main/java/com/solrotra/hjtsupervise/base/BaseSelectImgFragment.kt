/*
 * Lets a fragment pick images either by taking a photo or by choosing from the gallery, through a
 * bottom popup built on first use. showAtLocation opens the popup, or goes straight to the camera
 * in video mode. Each choice first checks its permissions. If they are not granted, an explanation
 * dialog asks for them, and onPermissionSuccess or onPermissionFail picks the flow back up by
 * request code. The camera writes into tempFile and the gallery selector is capped at
 * mMaxSelectCount. The results come back through startActivityForResult under the Constants camera
 * and gallery request codes, which subclasses handle.
 */
package com.solrotra.hjtsupervise.base

import android.Manifest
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

abstract class BaseSelectImgFragment : MyBaseFragment() {

    /**
     * Upper limit passed to the gallery selector; stays 9 unless setMaxSelectCount is given a
     * positive value.
     */
    private var mMaxSelectCount = 9

    private var isModifyHeadImg: Boolean = false

    /**
     * Renaming the generated getter stops it from clashing on the JVM with the explicit
     * getTempFile function below, which would otherwise have the same signature.
     */
    @get:JvmName("tempFileValue")
    protected var tempFile: File? = null
    /**
     * Holds the photo file created by showCamera, so the camera result can be read back after the
     * other activity returns.
     */
    fun getTempFile() = tempFile

    private var isVideo: Boolean = false

    private val READ_EXTERNAL_STORAGE_REQUEST_CODE = 103

    // 返回是否有sd卡
    protected fun hasSdcard(): Boolean {
        val state = Environment.getExternalStorageState()
        // Only a read-write mount counts; a read-only or missing card returns false.
        return state == Environment.MEDIA_MOUNTED
    }

    private val WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104

    private val PHOTO_FILE_NAME = "temp_photo.jpg"

    protected fun setMaxSelectCount(count: Int) {
        // Zero or negative counts are ignored, so setMaxSelectCount(0) leaves the previous limit,
        // for example the default 9.
        if (count > 0) {
            this.mMaxSelectCount = count
        }
    }

    protected fun setIsVideo(isVideo: Boolean = false) {
        this.isVideo = isVideo
    }

    /**
     * Lateinit and created only in initPopWin, so showAtLocation must build the popup before it
     * shows it.
     */
    private lateinit var mPop: SuperPopupWindow

    /**
     * Its being non-null marks the popup as already built, and it is also the view that runs the
     * slide-in animation.
     */
    private var mLayoutPop: LinearLayout? = null
    private fun initPopWin() {
        // 加载popupWindow的布局文件
        mPop = SuperPopupWindow(this.context)

        val contentView = activity!!.layoutInflater.inflate(R.layout.item_popupwindows, null)
        mLayoutPop = contentView.findViewById(R.id.ll_popup)

        // 设置弹窗的宽高【宽度，高度】
        mPop.width = ViewGroup.LayoutParams.MATCH_PARENT
        mPop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置透明背景
        mPop.setBackgroundDrawable(BitmapDrawable())
        // 设置点击空白弹窗消失
        mPop.isFocusable = true
        mPop.isOutsideTouchable = true
        mPop.contentView = contentView

        val parentView = contentView.findViewById<View>(R.id.parent)
        val takePhoto = contentView.findViewById<Button>(R.id.item_popupwindows_camera)
        val pickPhoto = contentView.findViewById<Button>(R.id.item_popupwindows_Photo)
        val cancel = contentView.findViewById<Button>(R.id.item_popupwindows_cancel)

        // 设置布局内容的点击事件
        parentView.setOnClickListener {
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
            dimissPop()
        }
        takePhoto.setOnClickListener {
            openCamera()
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
        }
        pickPhoto.setOnClickListener {
            openGallery()
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
        }
        cancel.setOnClickListener {
            mPop.dismiss()
            mLayoutPop?.clearAnimation()
            dimissPop()
        }

    }

    open fun showAtLocation(v: View) {
        // Video mode skips the popup entirely and starts capture at once.
        if (isVideo) {
            openCamera()
            return
        }
        if (mLayoutPop == null) {
            initPopWin()
        }
        mLayoutPop?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in))
        mPop.showAtLocation(v, Gravity.BOTTOM, 0, 0)
    }

    abstract fun dimissPop()


    private fun openCamera() {
        checkPermission(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE) {
            // A result of 1 goes straight to the camera; any other value shows the explanation
            // dialog first.
            if (it == 1) {
                showCamera()
            } else {
                NormalDialog
                    .Builder(context)
                    .setPermissionDesc("相册及手机存储读写权限使用说明",
                        "用于选择上传照片，需要访问您的拍摄照片权限，请您确认授权，否则无法使用该功能",
                        "同意",
                        "不同意",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // This request code is what onPermissionSuccess maps back to
                                // showCamera once the user grants access.
                                needPermission(WRITE_EXTERNAL_STORAGE_REQUEST_CODE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            }
                        }).create().show()

            }
        }
    }

    internal fun showCamera() {
        if (hasSdcard()) {
            val savePath = CopyFileUtile.getSDPath(this.context) + "/gridview/"
            val dir = File(savePath)
            if (!dir.exists()) {
                // mkdir creates only the last folder, so the SD path returned must already exist.
                dir.mkdir()
            }
            // A timestamp prefix gives each shot its own file, e.g. 1234_temp_photo.jpg, so
            // earlier captures are not overwritten.
            tempFile = File(dir, System.currentTimeMillis().toString() + "_" + PHOTO_FILE_NAME)
            // 从文件中创建uri
            val imgUri = FileProvider.getUriForFile(context!!, activity!!.application.packageName + ".fileprovider", this.tempFile!!)

            val intent = Intent()
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri)
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            if (isVideo) {
                intent.action = MediaStore.ACTION_VIDEO_CAPTURE
            }
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            // The result comes back to onActivityResult under this code, and the photo is read
            // from tempFile, not from the returned intent.
            startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO_CAREMA)
            isModifyHeadImg = true
        } else {
            toast("未找到存储卡，无法拍照！")
        }
    }


    /**
     * 开启图库
     */
    private fun openGallery() {
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE) {
            if (it == 1) {
                showGallery()
            } else {
                NormalDialog
                    .Builder(context)
                    .setPermissionDesc("相册及手机存储读写权限使用说明",
                        "用于选择上传照片，需要访问您的拍摄照片权限，请您确认授权，否则无法使用该功能",
                        "同意",
                        "不同意",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Gallery permission grants come back under the read code, which
                                // onPermissionSuccess routes to showGallery.
                                needPermission(READ_EXTERNAL_STORAGE_REQUEST_CODE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            }
                        }).create().show()

            }
        }
    }

    open fun showGallery() {
        isModifyHeadImg = true
        // The selector's own camera tile is hidden and an empty origin list means nothing is
        // preselected. Its chosen paths return under REQUEST_CODE_PHOTO_GALLERY.
        MultiImageSelector.create(context)
            .showCamera(false)
            .count(this.mMaxSelectCount)
            .multi()
            .origin(ArrayList())
            .start(this, Constants.REQUEST_CODE_PHOTO_GALLERY)
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        // The request codes set in openCamera and openGallery decide which picker resumes after
        // permission is granted.
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            showGallery()
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            showCamera()
        }
    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            toast("获取相册权限失败，请再设置中给予权限")
        } else if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            toast("获取相机权限失败，请再设置中给予权限")
        }
    }
}
