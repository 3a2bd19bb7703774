/*
 * Shows a dialog that explains a permission request; its close and submit buttons both only
 * dismiss it. onCreate inflates the layout and wires both buttons. It puts the given content into
 * the body only when that content is non-empty, then sizes the window.
 */
package com.cyvivio.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import dz.astock.shiji.R

/**
 * 获取权限说明弹窗
 */
class GetPermissionDialog(context : Context, private var content: String) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_get_permission)
        findViewById<View>(R.id.dialog_close_id)!!.setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.dialog_submit_id)!!.setOnClickListener {
            dismiss()
        }
        if(content.length > 0) {
            val contentView = findViewById<View>(R.id.dialog_content_id)
            (contentView as TextView).text = content
        }
        fitWindowToScreen()
    }

    private fun fitWindowToScreen() {
        window?.let {
            val displayMetrics = it.context.resources.displayMetrics
            val attrs = it.attributes
            // Only the width changes, to the full display width in pixels. The attributes are
            // assigned back so the window applies them, and the decor background is cleared to
            // transparent.
            attrs.width = displayMetrics.widthPixels
            it.attributes = attrs
            it.decorView.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
