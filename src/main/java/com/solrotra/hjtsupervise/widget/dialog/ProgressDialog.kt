/*
 * Shows download progress as a horizontal bar with a percent label; each setter updates the bar
 * and then recomputes the label from the bar's current max and progress.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.solrotra.hjtsupervise.R

/**
 * 下载安装包的进度框：横向进度条 + 百分比
 */
class ProgressDialog(context: Context) : Dialog(context, R.style.Dialog) {

    private val mProgressBar: ProgressBar
    private val mPercentView: TextView

    init {
        setContentView(R.layout.widget_dialog_progress)
        mProgressBar = findViewById(R.id.widget_progress_bar)
        mPercentView = findViewById(R.id.widget_progress_percent)
    }

    fun setNumberProgressBarMax(max: Int) {
        mProgressBar.max = max
        showPercent()
    }

    fun setNumberProgressBarProgress(progress: Int) {
        mProgressBar.progress = progress
        showPercent()
    }

    private fun showPercent() {
        val max = mProgressBar.max
        // Long arithmetic keeps progress*100 from overflowing Int for large counts. For example,
        // progress 50 of max 200 gives 5000/200 = 25, and max 0 yields "0%".
        val percent = if (max > 0) mProgressBar.progress.toLong() * 100 / max else 0L
        mPercentView.text = "$percent%"
    }
}
