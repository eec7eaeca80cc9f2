/*
 * Drives the countdown with a main-thread Handler that reposts one Runnable every second. run sets
 * up the state that the tick and stopThread both read. A click starts the countdown before
 * notifying the listener, so the button is already disabled when the listener runs.
 */
package com.solrotra.hjtsupervise.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * 获取短信验证码按钮：点击后开始 60 秒倒计时（按钮不可点，显示剩余秒数），再通知监听者发送验证码；
 * 发送失败时调用 stopThread() 恢复按钮。
 */
class TimeButton : AppCompatButton {

    interface OnTimeClickListener {
        fun onClick()
    }

    private var mListener: OnTimeClickListener? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private var mSeconds = 0
    private var mRunning = false
    /** 倒计时前的按钮文字，结束后恢复 */
    private var mOriginalText: CharSequence? = null

    private val mTick = object : Runnable {
        override fun run() {
            // Starting from 60, the first tick shows 59 seconds. The tick that brings mSeconds to
            // 0 restores the button, about 60 seconds after run.
            mSeconds--
            if (mSeconds <= 0) {
                stopThread()
            } else {
                text = "${mSeconds}秒"
                mHandler.postDelayed(this, 1000)
            }
        }
    }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        setOnClickListener {
            run()
            mListener?.onClick()
        }
    }

    fun setOnItemClickListener(listener: OnTimeClickListener) {
        mListener = listener
    }

    /** 开始倒计时 */
    fun run() {
        // A second run during a countdown is ignored, so mOriginalText keeps the text from before
        // the countdown.
        if (mRunning) return
        mRunning = true
        mOriginalText = text
        mSeconds = COUNT_SECONDS
        isEnabled = false
        text = "${mSeconds}秒"
        mHandler.postDelayed(mTick, 1000)
    }

    /** 停止倒计时，恢复按钮文字和点击 */
    fun stopThread() {
        mHandler.removeCallbacks(mTick)
        if (mRunning) {
            mRunning = false
            text = mOriginalText
        }
        // Enabled is restored even when no countdown was running.
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        // Removing the tick stops further posts once the view is detached. The running flag, text
        // and disabled state stay as they are until stopThread is called.
        mHandler.removeCallbacks(mTick)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COUNT_SECONDS = 60
    }
}
