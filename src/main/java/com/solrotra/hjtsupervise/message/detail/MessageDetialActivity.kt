/*
 * Shows one message's details: it reads the message id from the launching intent, fetches the
 * detail, renders its HTML body in a WebView built at runtime, and fills the title, sender and
 * time fields. Attachments and sign-off records go into two RecyclerViews. Tapping an attachment
 * opens the local copy if one exists; otherwise it downloads the file and shows progress. The sign
 * button opens MessageSignActivity, and a matching result code triggers a full reload. onInitView
 * fixes the setup order, because loading needs the id, the adapters and the WebView to exist
 * first.
 */
package com.solrotra.hjtsupervise.message.detail

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.framework.extension.toActivityForResult
import com.android.framework.extension.toast
import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.base.MyBaseActivity
import com.solrotra.hjtsupervise.domain.GjtMessageDeatil
import com.solrotra.hjtsupervise.domain.GjtMessageFile
import com.solrotra.hjtsupervise.extension.call
import com.solrotra.hjtsupervise.network.NetWorkUtil
import com.solrotra.hjtsupervise.util.Constants
import com.solrotra.hjtsupervise.util.CopyFileUtile
import com.solrotra.hjtsupervise.util.FileUrlRsaUtil
import com.solrotra.hjtsupervise.util.FileUtil
import com.solrotra.hjtsupervise.util.LoginUtil
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import kotlinx.android.synthetic.main.activity_message_detail.*

import java.io.File
import java.util.HashMap

class MessageDetialActivity : MyBaseActivity() {


    /**
     * Holds the last detail passed to setView, including null; the sign button reads its
     * messageDeal list to prefill the sign screen.
     */
    var mData: GjtMessageDeatil? = null

    /**
     * Set from the "eaf_id" extra; it is the key for both requests and part of every attachment
     * file name.
     */
    var mMessageId=""
    /**
     * Defaults to 1 when the extra is absent, so the read-status update is sent only when the
     * caller passes 0.
     */
    var mIsread=0

    /**
     * Assigned in createWebView; setView and onDestroy both depend on that call having run.
     */
    private lateinit var mWebView: WebView

    var mMessageFileAdapter: MessageFileAdapter? = null
    var mMessageSignAdapter: MessageSignAdapter? =null

    override fun setLayoutId(): Int {
        return R.layout.activity_message_detail
    }

    /**
     * The id must be read before loadData. The adapters and WebView must exist before the response
     * reaches setView, so this order matters.
     */
    override fun onInitView(savedInstanceState: Bundle?) {

        initTitle()
        getIntentData()
        initRecycleViewFile()
        initRecycleViewSign()
        initClick()
        createWebView()
        loadData()
        if (mIsread==0){
            updateMessageStatus()
        }

        FileDownloader.setup(this)

    }



    /**
     * Marks the message as read without waiting: success is ignored and failure only shows a
     * toast.
     */
    private fun updateMessageStatus() {

        var map= HashMap<String,String>()
        map.put("eaf_id",mMessageId)

        call(NetWorkUtil.create().updateMessageStatus(map),
                {

                },
                {
                    toast(it.message)
                })


    }

    /**
     * The loading dialog is closed by setView on success or by the error branch here.
     */
    private fun loadData() {

        showLoadingDialog()
        var map= HashMap<String,String>()
        map.put("eaf_id",mMessageId)
        call(NetWorkUtil.create().getMessageDetails(map),
                {
                    setView(it.data)
                },
                {
                    toast(it.message)
                    dismissLoadingDialog()
                })

    }

    /**
     * A null detail just closes the dialog. Otherwise the fields are filled using `!!` on
     * messageDetails.
     */
    private fun setView(data: GjtMessageDeatil?) {
        mData =data
        if (data==null){
            dismissLoadingDialog()
            return
        }

        var html = "" +
                "<html>" + "<body>" +
                "${data.messageDetails!!.getCWR_CONTENT()}" +
                "</body>" +
                "</html>"
        // The content is loaded as an HTML string, not a URL, and needs no URL encoding.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

        textTitle.text=data.messageDetails!!.getCWR_TITLE()
        textFrom.text=data.messageDetails!!.getCWR_SEND_UNIT()
        textTime.text=data.messageDetails!!.getCWR_SEND_TIME()

        // A receipt flag of 1 shows the sign button and its two containers; any other value hides
        // all three.
        if (data.messageDetails!!.getCWR_IS_RECEIPT()==1){
            btnSign.visibility=View.VISIBLE
            layoutViewBtn.visibility=View.VISIBLE
            layoutBtn.visibility=View.VISIBLE
        }else{
            btnSign.visibility=View.GONE
            layoutViewBtn.visibility=View.GONE
            layoutBtn.visibility=View.GONE
        }

        mMessageSignAdapter?.setIsReceipt(data.messageDetails!!.getCWR_IS_RECEIPT())
        mMessageSignAdapter?.mDate=data.messageDeal
        // Marks each attachment as downloaded when a file already exists at its computed path, so
        // earlier downloads open directly.
        data.enclosures?.forEach { bean ->
            bean.setDown(FileUtil.fileIsExists(getFilePath(bean)))
        }
        mMessageFileAdapter?.mDate=data.enclosures
        mMessageSignAdapter?.notifyDataSetChanged()
        mMessageFileAdapter?.notifyDataSetChanged()


        dismissLoadingDialog()

    }

    private fun getIntentData() {
        // The second argument is the fallback, making an unspecified message count as already
        // read.
        mIsread=intent.getIntExtra("is_read",1)
        if (intent.hasExtra("eaf_id")){
            mMessageId= intent.getStringExtra("eaf_id").toString()
        }else{
            toast("参数错误，请重试")
            finish()
        }

    }


    private fun initClick() {
        // The sign screen always receives the message id. If any sign record's user name equals
        // the stored login name, its opinion, name and confirm time are added too, and with
        // several matches the last one wins.
        btnSign.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val intent=Intent()
                intent.putExtra("eaf_id",mMessageId)
                if (mData!=null&&mData!!.messageDeal!=null){
                    for (signData in mData!!.messageDeal!!){
                        if (LoginUtil.getHistoryUserName()==signData.getCWR_USER_NAME()){
                            intent.putExtra("signDetail",signData.getCWR_OPINION())
                            intent.putExtra("signName",signData.getCWR_USER_NAME())
                            intent.putExtra("signTime",signData.getCWR_CONFIRM_TIME())
                        }
                    }
                }

                // The reply is handled in onActivityResult, which reloads the detail.
                toActivityForResult(this@MessageDetialActivity,Constants.Cont.ACTIVITY_REUQEST,MessageSignActivity::class.java,intent)

            }

        })
    }


    private fun initRecycleViewFile() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerViewFile.layoutManager = linearLayoutManager
        recyclerViewFile.isNestedScrollingEnabled=false
        recyclerViewFile.isFocusable = false

        mMessageFileAdapter = MessageFileAdapter(null)

        mMessageFileAdapter!!.mOnClickListener = object : MessageFileAdapter.OnClickListener {
            override fun onClick(bean: GjtMessageFile, position: Int) {

                // The downloaded flag decides between opening the local file and starting a
                // download for this row position.
                if (bean.isDown()){

                    readFile(bean)

                }else{
                    downFile(bean,position)
                }
            }

        }
        recyclerViewFile.adapter = mMessageFileAdapter
    }



    private fun initRecycleViewSign() {
        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerViewSign.layoutManager = linearLayoutManager
        recyclerViewSign.isNestedScrollingEnabled=false
        recyclerViewSign.isFocusable = false

        mMessageSignAdapter = MessageSignAdapter(null)

        recyclerViewSign.adapter = mMessageSignAdapter
    }

    private fun initTitle() {

        toolbar.title = ""
        textCenterTitle.text = "消息详情"
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true,0.2f).init()

    }





    /**
     * The URL is BASE_HOST plus the attachment path, passed through fixAttachmentRsaUrl. The
     * target is getFilePath, the same path setView checks, so a finished download is recognised on
     * the next load.
     */
    private fun downFile(bean: GjtMessageFile, position: Int) {

        val path=Constants.BASE_HOST + bean.getCWR_FILE_PATH()

        val signedUrl=  FileUrlRsaUtil.RsaUtil.fixAttachmentRsaUrl(path)

        // Listener callbacks map to row statuses: -1 pending, 1 progress, 2 completed, 3 error.
        // warn passes 2 as totalBytes and leaves the status at its default of 0.
        val listener: FileDownloadListener = object : FileDownloadListener() {
            override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                updataFileDownView(position,0,0,-1)
            }
            override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                updataFileDownView(position,soFarBytes,totalBytes,1)

            }
            override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {}
            override fun completed(task: BaseDownloadTask) {
                updataFileDownView(position,0,0,2)
            }
            override fun error(task: BaseDownloadTask, e: Throwable) {
                        updataFileDownView(position,0,0,3)
                       toast("下载出错请再试一次")
            }
            override fun warn(task: BaseDownloadTask) {
                updataFileDownView(position,0,2)
            }
        }

        //下载
        val downloadTask = FileDownloader.getImpl().create(signedUrl)
                .setPath(getFilePath(bean))
                .setForceReDownload(false)
                .setListener(listener)

        downloadTask.start()
    }


    /**
     * Only status 2 marks a row as downloaded. Statuses other than -1, 2 and 3 fall to the else
     * branch and set a percentage, computed in Long so byte counts times 100 cannot overflow Int;
     * for example 512 of 2048 bytes gives 51200 / 2048 = 25.
     */
    private fun updataFileDownView(position:Int, soFarBytes: Int, totalBytes: Int,downStatus: Int = 0 ) {

        mMessageFileAdapter?.mDate!![position].setDownStatus(downStatus)

        when(downStatus){
            -1->mMessageFileAdapter?.mDate!![position].setDown(false)
            2->{
                mMessageFileAdapter?.mDate!![position].setDown(true)
            }
            3->{
                mMessageFileAdapter?.mDate!![position].setDown(false)
            }
            else->{
                mMessageFileAdapter?.mDate!![position].setDown(false)
                mMessageFileAdapter?.mDate!![position].setProgress((soFarBytes * 100L / totalBytes).toInt())
            }
        }

        mMessageFileAdapter?.notifyDataSetChanged()



    }


    /**
     * For a name "a/b", id "42" and type "pdf", this gives "a_b_42.pdf". Slashes and backslashes
     * become underscores so the name cannot add directory levels.
     */
    private fun getFileName(bean: GjtMessageFile): String{
        return  "${bean.getCWR_ENCLOSURE_NAME()}_${mMessageId}.${bean.getCWR_FILE_TYPE()}"
                .replace('/', '_')
                .replace('\\', '_')
    }

    /**
     * This is the single path builder used by setView's existence check, downFile and readFile,
     * which keeps all three pointing at the same file.
     */
    private fun getFilePath(bean: GjtMessageFile): String{

        return  "${CopyFileUtile.getSDPath(this)}${File.separator}${Constants.Cont.FILE_DOWN_PATH}${getFileName(bean)}"

    }


    private fun readFile(bean: GjtMessageFile) {
        val intent = Intent(Intent.ACTION_VIEW)

        val file = File(getFilePath(bean))
        val uri: Uri
        uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, getApplication().getPackageName() + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lets the receiving viewer read the content URI without holding storage permission
        // itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.setAction(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, FileUtil.getMIMEType(bean.getCWR_FILE_TYPE()))

        startActivity(intent)
    }

    /**
     * Only the result code is checked, so any child returning ACTIVITY_RESULT causes a reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Constants.Cont.ACTIVITY_RESULT ->{
                loadData()
            }
        }

    }



    /**
     * Inserted at index 0 so the WebView sits before the other children of layoutContent.
     */
    private fun createWebView() {
        mWebView = WebView(this)
        mWebView.setLayoutParams(FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ))
        layoutContent.addView(mWebView, 0)
    }

    override fun onDestroy() {

        // The WebView is detached from its parent before destroy(), and the cleanup calls run
        // before super.onDestroy.
        layoutContent.removeAllViews()
        mWebView.clearHistory()
        mWebView.clearCache(true)
        mWebView.freeMemory()
        mWebView.pauseTimers()
        mWebView.destroy()
        super.onDestroy()

    }



}
