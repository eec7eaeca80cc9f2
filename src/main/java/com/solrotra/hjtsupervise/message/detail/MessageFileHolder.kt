/*
 * Fills one attachment row. It shows the file name and picks an icon from the file extension. It
 * then shows either the read label or a status text, built from the size and the download state.
 */
package com.solrotra.hjtsupervise.message.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solrotra.hjtsupervise.R
import com.solrotra.hjtsupervise.domain.GjtMessageFile

class MessageFileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    fun  bind(bean:GjtMessageFile) {

        itemView.findViewById<TextView>(R.id.textName).text=bean.CWR_ENCLOSURE_NAME

        // Matching ignores case, so "PDF" and "pdf" get the same icon. Unknown types clear the
        // image, so a recycled row does not keep an earlier icon.
        when(bean.CWR_FILE_TYPE.lowercase()){
            "doc"->itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.mipmap.gjt_ico_xxgx_word)
            "xlsx","xls"->itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.mipmap.gjt_ico_xxgx_excel)
            "docx"->itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.mipmap.gjt_ico_xxgx_word)
            "pdf"->itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.mipmap.gjt_ico_xxgx_pdf)
            "png"->itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.mipmap.gjt_ico_xxgx_image)
            "jpg"->itemView.findViewById<ImageView>(R.id.imgFileType).setImageResource(R.mipmap.gjt_ico_xxgx_image)
            else->itemView.findViewById<ImageView>(R.id.imgFileType).setImageDrawable(null)
        }
        //是否下载
            if(bean.isDown){
                // A downloaded file hides the status text and shows the read label instead. The
                // status text is still filled in below, even though it is hidden.
                itemView.findViewById<TextView>(R.id.textStatus).visibility =View.GONE
                itemView.findViewById<TextView>(R.id.textRead).visibility =View.VISIBLE
            }else{
                itemView.findViewById<TextView>(R.id.textRead).visibility =View.GONE
                itemView.findViewById<TextView>(R.id.textStatus).visibility =View.VISIBLE
            }

            // The size is treated as kilobytes. For example, 1536 gives 1536/1024.0 = 1.5 and
            // shows "1.5MB". Exactly 1024 gives 1.0, which is not above 1, so it stays in the KB
            // branch.
            if(bean.CWR_FILE_SIZE/1024.0>1){
                itemView.findViewById<TextView>(R.id.textStatus).text=String.format("%.1f",bean.CWR_FILE_SIZE/1024.0)+"MB"
            }else{
                itemView.findViewById<TextView>(R.id.textStatus).text=bean.CWR_FILE_SIZE.toString()+"KB"
            }

           // -1: waiting, 1: downloading, 3: failed
           when(bean.downStatus){
                -1->itemView.findViewById<TextView>(R.id.textStatus).text= "等待下载"
                // These states overwrite the size text set above, and any other downStatus leaves
                // the size showing. For example, status 1 with progress 40 shows "40%".
                1->itemView.findViewById<TextView>(R.id.textStatus).text=bean.progress.toString()+"%"
                3->itemView.findViewById<TextView>(R.id.textStatus).text= "下载错误"

           }


    }
}
