/*
 * Shows a full-width dialog of project tips with a title, a vertical list of text rows and an
 * optional footer tip. Each constructor inflates the layout at once, so the setters can be called
 * as soon as the dialog is constructed. setData replaces all rows on every call.
 */
package com.solrotra.hjtsupervise.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrotra.hjtsupervise.R

class ProjectTipsDialog : Dialog {
    private var mContext: Context? = null

    /**
     * Uses the app's R.style.Dialog theme when no theme is given.
     */
    constructor(context: Context) : super(context, R.style.Dialog) {
        mContext = context
        setContent()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        mContext = context
        setContent()
    }

    protected constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener
    ) : super(context, cancelable, cancelListener) {
        mContext = context
        setContent()
    }

    /**
     * Stretches the window to match the parent width after setting content, and wires the close
     * image to dismiss.
     */
    private fun setContent() {
        setContentView(R.layout.dialog_project_tips)
        val dialogLayoutParams = window!!.attributes
        dialogLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        window!!.attributes = dialogLayoutParams
        initView()
        findViewById<ImageView>(R.id.imgClose).setOnClickListener { dismiss() }
    }

    private fun initView() {

    }

    /**
     * Builds one list row: grey 14dp text with 30px bottom padding that spaces the rows apart.
     */
    private fun getTextView(): TextView {
        val pTile = TextView(mContext)
        pTile.setTextColor(mContext!!.resources.getColor(R.color.color_666666))
        pTile.setPadding(0, 0, 0, 30)
        pTile.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        return pTile
    }

    fun setTitle(str: String) {
        val textTitle: TextView = findViewById(R.id.textTitle)
        textTitle.text = str
    }

    /**
     * Clears the container first, so repeated calls replace the rows rather than append to them.
     * An empty list leaves the container blank.
     */
    fun setData(list: List<CharSequence>) {
        findViewById<LinearLayout>(R.id.content).removeAllViews()
        for (item in list) {
            val pTile = getTextView()
            pTile.text = item
            findViewById<LinearLayout>(R.id.content).addView(pTile)
        }
    }

    fun setTips(tips: String) {
        val tvTips: TextView = findViewById(R.id.tvTips)
        tvTips.text = tips
        // The tip row is hidden entirely when the text is empty.
        findViewById<TextView>(R.id.tvTips).visibility = if (tips.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
