/*
 * Handles the camera and gallery results, turning each into a list of file paths. It compresses
 * them with Luban on an IO thread, then hands both the original paths and the compressed files to
 * upLoadImage on the main thread. tempFile and hasSdcard come from the parent class. Subclasses
 * override upLoadImage to do the actual upload.
 */
package com.solrotra.hjtsupervise.base

import android.content.Intent
import android.net.Uri
import com.android.framework.extension.toast
import com.android.framework.network.FileProgress
import com.android.framework.network.Progress
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.FileUtil
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import top.zibin.luban.Luban

abstract class BaseUploadImgActivity :  BaseSelectImgActivity(), FileProgress {


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constants.REQUEST_CODE_PHOTO_CAREMA) {
            // Any result other than cancel is accepted here, while the gallery branch below
            // requires RESULT_OK.
            if (resultCode != RESULT_CANCELED) {
                if (hasSdcard()) {
                    if (tempFile != null) {
                        val path = FileUtil.getRealFilePathFromUri(this, Uri.fromFile(tempFile))
                        val paths = arrayListOf<String>()
                        paths.add(path)
                        // 压缩图片
                        startThread(paths)
                    } else {
                        toast("相机异常请稍后再试！")
                    }
                } else {
                    toast("未找到存储卡，无法存储照片！")
                }
            }
        } else if (requestCode == Constants.REQUEST_CODE_PHOTO_GALLERY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The selector returns its picks as a string list under this key; a missing
                    // list means nothing is done.
                    val paths = data.getStringArrayListExtra("select_result")
                    if (paths != null) {
                        startThread(paths)
                    }
                }
            }
        }
    }

    private fun startThread(paths: ArrayList<String>) {
        // Emits once and never completes; an exception thrown by Luban inside create is sent to
        // onError.
        Observable.create(ObservableOnSubscribe<List<File>> {
            //压缩
            it.onNext(Luban.with(this).load(paths).get())
        })
            .subscribeOn(Schedulers.io())            // 指定 subscribe() 发生在 IO 线程
            .observeOn(AndroidSchedulers.mainThread())  // 指定 Subscriber 的回调发生在主线程
            .subscribe(object :Observer<List<File>>{
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: List<File>) {
                    // Three selected paths give a compressed list matched to those originals, and
                    // both lists are passed on together.
                    upLoadImage(paths, t)
                }

                override fun onError(e: Throwable) {
                    toast("图片处理失败，请重新选择")
                }

            })
    }

    open fun upLoadImage(pathList : ArrayList<String>, lubanFileList : List<File>) {
    }

    abstract fun showImgInView(pathList : ArrayList<String>)

    //region ★ 文件上传回调监听
    override fun onProgress(progress: Progress) {
    }
    //endregion
}
