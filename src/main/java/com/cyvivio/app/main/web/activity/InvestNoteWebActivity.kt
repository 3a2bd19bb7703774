/*
 * Same web page as its parent, opened with the same status-height URL, except that
 * hasTopUserBackground returns false instead of true.
 */
package com.cyvivio.app.main.web.activity

import android.content.Context

/**
 * 投资笔记
 */
class InvestNoteWebActivity : BarrichClassWebActivity() {

    companion object InvestNoteLauncher {

        fun open(context: Context, url: String) {
            WebActivity.startWebPageWithOptions(context, "", BarrichClassWebActivity.BarrichClassLauncher.appendStatusHeight(context, url), "", false, true, InvestNoteWebActivity::class.java)
        }

    }


    override fun hasTopUserBackground(): Boolean {
        return false
    }

}
