/*
 * Shows a PDF whose URL, title and start page come from the launch bundle, preferring a copy
 * cached on disk. initContent checks storage permission: if granted, loadPdf shows the cached file
 * named after the URL's file name, or downloads it, saves it and shows the file. If permission is
 * missing, the permission result chooses between loadPdf and loadPdfOnline, which shows the
 * downloaded stream without saving it. Every display and error path posts to the UI thread and
 * ends in configurePdfView or displayError, which switch between the progress bar, the error text
 * and the PDF view. The traditional flag picks one of two script variants for each built-in
 * message.
 */
package com.cyvivio.app.main.web.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.callback.ResponseListener
import app.util2.BitmapLoader
import app.util2.FileUtils
import app.util2.PrintUtils
import app.util2.ViewUtils
import app.util.PermissionUtil
import app.util.ThemeUtil
import app.bus.callback.OnActionListener
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.stats.StatsReporter
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import dz.astock.shiji.R
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Locale

/**
 * 用于展示PDF内容
 */
class PdfActivity : AppBaseActivity() {

    private var url: String? = null
    private var title: String? = null
    /**
     * Page index handed to the viewer as its default page; stays 0 when the bundle has no such
     * key.
     */
    private var currentBtnIndex = 0
    private var traditional = true //是否繁体

    /**
     * Each access calls findViewById again, so these getters only work after the layout has been
     * set.
     */
    private val pdf_view_id: PDFView get() = findViewById(R.id.pdf_view_id)
    private val pdf_error_id: TextView get() = findViewById(R.id.pdf_error_id)
    private val progress_bar_id: ProgressBar get() = findViewById(R.id.progress_bar_id)

    /**
     * 根据pdf文件名，获取本地缓存文件路径
     */
    private fun getCacheFile(fileName: String?): File {
        // The path is built by string concatenation, so a null fileName yields a file literally
        // named "null" under the pdf cache directory.
        return File(FileUtils.getDiskCacheDir(activity, "/pdf").toString() + "/" + fileName)
    }

    /**
     * 从本地磁盘缓存或者远程下载，加载pdf文件
     */
    private fun loadPdf() {
        // True only for a non-null empty string; a null url compares null == -1, which is false,
        // so it falls through to the cache lookup.
        if (url?.lastIndex == -1) {
            //没有pdf地址
        } else {
            //根据pdf文件名，获取本地缓存文件路径
            val cache = getCacheFile(FileUtils.getFileName(url))
            // Any existing file with the derived name counts as a hit, so two URLs ending in the
            // same file name share one cache entry.
            if (cache.exists()) {
                displayFile(cache)
                PrintUtils.debugLogger.d("PdfActivity", "（缓存）pdf地址>>" + cache.absolutePath)
            } else {
                //在线下载pdf
                PrintUtils.debugLogger.d("PdfActivity", "（下载）pdf地址>>" + cache.absolutePath)
                // The callback may arrive off the main thread; displayFile, displayStream and
                // displayError each post their work to the UI thread.
                FileUtils.downloadFile(url, object : ResponseListener<InputStream> {
                    override fun onResponse(data: InputStream?, rspCode: Int, rspMsg: String?) {
                        if (data != null) {
                            //远程下载pdf成功
                            try {
                                //保存pdf文件至本地
                                FileUtils.copyToFile(cache, data)
                                //展示pdf内容
                                displayFile(cache)
                                // Reached only when the copy succeeded; if copying throws, the
                                // catch passes the same stream to displayStream, whose load
                                // listener closes it instead.
                                BitmapLoader.closeQuietly(data)
                            } catch (e: Exception) {
                                //有IO操作，尽可能catch
                                StatsReporter.reportCrash(activity, "(无缓存时)写缓存or展示PDF失败，原因>>$rspMsg，$e")
                                //写文件失败-尝试直接使用远程流展示pdf
                                displayStream(data)
                            }
                        } else {
                            //远程下载pdf失败
                            StatsReporter.reportCrash(activity, "(无缓存时)下载PDF失败，原因>>$rspMsg")
                            // An empty response message becomes the generic localized
                            // download-failed text; otherwise displayError shows it after the
                            // load-failed prefix.
                            if (TextUtils.isEmpty(rspMsg)) {
                                displayError(Exception(if (traditional) "下載失敗" else "下载失败"))
                            } else {
                                displayError(RuntimeException(rspMsg))
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * 无缓存-在线展示pdf（不保存本地，下载pdf内容并展示）
     */
    private fun loadPdfOnline() {
        PrintUtils.debugLogger.d("PdfActivity", "（下载并展示）pdf地址>>$url")
        // Nothing is written to disk, so this path works without storage permission; it serves
        // both the denied-permission case and the retry tap.
        FileUtils.downloadFile(url, object : ResponseListener<InputStream> {
            override fun onResponse(data: InputStream?, rspCode: Int, rspMsg: String?) {
                if (data != null) {
                    try {
                        displayStream(data)
                    } catch (e: Exception) {
                        displayError(e)
                    }
                } else {
                    StatsReporter.reportCrash(activity, "（在线查看）下载PDF失败，原因>>$rspMsg")
                    if (TextUtils.isEmpty(rspMsg)) {
                        displayError(Exception(if (traditional) "下載失敗" else "下载失败"))
                    } else {
                        displayError(RuntimeException(rspMsg))
                    }
                }
            }
        })
    }

    override fun initContent() {
        // Must run before any message is built, since every localized text below reads this flag.
        traditional = ThemeUtil.isCustomLocaleEnabled(activity)
        if (!TextUtils.isEmpty(url)) {
            //有pdf地址
            if (PermissionUtil.hasStoragePermission(activity)) {
                //有磁盘读写权限
                loadPdf()
            } else {
                //无磁盘读写权限--重新获取
                PermissionUtil.requestStoragePermission(activity, 12345)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked; a denial still shows the PDF by streaming it
        // instead of caching it.
        if (requestCode == 12345) {
            //检查是否授权磁盘读写权限
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPdf()
            } else {
                loadPdfOnline()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Sets the starting state: with no URL, the error text shows the bad-URL string followed by
     * the raw value, for example " URL=null", and the progress bar is hidden.
     */
    override fun applyTitleBackground(view: View?) {
        if (TextUtils.isEmpty(url)) {
            //无pdf地址
            progress_bar_id.visibility = View.GONE
            pdf_error_id.visibility = View.VISIBLE
            pdf_error_id.text = (ViewUtils.getString(activity, R.string.err_bad_url) + " URL=$url")
        } else {
            //有pdf地址
            progress_bar_id.visibility = View.VISIBLE
            pdf_error_id.visibility = View.GONE
        }
        pdf_error_id.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A retry always streams online, even when storage permission is granted and a
                // cache could be written.
                if (!TextUtils.isEmpty(url)) {
                    PrintUtils.debugLogger.d("PdfActivity", "重新下载pdf文件")
                    pdf_error_id.visibility = View.GONE
                    progress_bar_id.visibility = View.VISIBLE
                    loadPdfOnline()
                }
            }
        })
        setTitle(title)
        //添加自定义等待动画
        ViewUtils.setIndeterminateDrawable(this, progress_bar_id, R.drawable.loading_anim)
    }

    /**
     * Keys match those written by start; a null bundle leaves url and title null and the page at
     * 0.
     */
    override fun readArguments(bundle: Bundle?) {
        if (bundle != null) {
            url = bundle.getString("url")
            title = bundle.getString("title")
            currentBtnIndex = bundle.getInt("currentBtnIndex")
        }
    }

    /**
     * 文件方式展示PDF
     */
    private fun displayFile(file: File) {
        // Needed because the download callback may invoke this from a background thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                val configurator = pdf_view_id.fromFile(file)
                configurePdfView(configurator, null)
            }
        })
    }

    /**
     * 流方式展示PDF
     */
    private fun displayStream(data: InputStream) {
        runOnUiThread(object : Runnable {
            override fun run() {
                val configurator = pdf_view_id.fromStream(data)
                // The stream is closed in the load-complete callback, after the viewer has read
                // it; the file path passes null because it has no stream to close.
                configurePdfView(configurator, object : OnActionListener {
                    override fun onAction(action: Int, target: String) {
                        //回调时关闭远程流
                        BitmapLoader.closeQuietly(data)
                    }
                })
            }
        })
    }

    /**
     * 配置PDFView
     */
    private fun configurePdfView(configurator: PDFView.Configurator, listener: OnActionListener?) {
        configurator.enableSwipe(true)
                .scrollHandle(DefaultScrollHandle(this))
                .onLoad(object : com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener {
                    // The viewer may report completion off the main thread, so the view changes
                    // are posted; the 0 and "" arguments are ignored by the stream listener.
                    override fun loadComplete(pageCount: Int) {
                        runOnUiThread(object : Runnable {
                            override fun run() {
                                //隐藏状态文案、等待动画
                                pdf_error_id.visibility = View.GONE
                                progress_bar_id.visibility = View.GONE
                                listener?.onAction(0, "")
                            }
                        })
                    }
                })
                .onError(object : OnErrorListener {
                    // A render failure shows a retryable error message and is reported along with
                    // the throwable's text.
                    override fun onError(t: Throwable?) {
                        displayError(t)
                        StatsReporter.reportCrash(activity, "展示PDF内容失败，原因>>$t")
                    }
                })
                .spacing(10)
                .defaultPage(currentBtnIndex)
                .load()
    }

    /**
     * 展示PDF错误
     */
    private fun displayError(t: Throwable?) {
        //主线程处理
        runOnUiThread(object : Runnable {
            override fun run() {
                val reTry = if (traditional) "\n\n點擊重試" else "\n\n点击重试"
                // FileNotFoundException is a subclass of IOException, so it must be tested first
                // or it would get the generic read-failure text.
                if (t is FileNotFoundException) {
                    pdf_error_id.text = (if (traditional) "無法讀取文件，文件不存在" else "无法读取文件，文件不存在") + reTry
                } else if (t is IOException) {
                    pdf_error_id.text = (if (traditional) "讀取文件失敗" else "读取文件失败") + reTry
                } else if (t is SecurityException) {
                    pdf_error_id.text = (if (traditional) "無讀寫文件權限" else "无读写文件权限") + reTry
                } else {
                    // A null throwable reaches this branch and throws NullPointerException on the
                    // UI thread.
                    pdf_error_id.text = (
                            (if (traditional) "加載失敗，原因：" else "加载失败，原因：")
                                    + (t ?: throw NullPointerException()).message) + reTry
                }
                pdf_error_id.visibility = View.VISIBLE
                progress_bar_id.visibility = View.GONE
            }
        })
    }

    /**
     * Supplies the activity_pdf layout, which must contain the three view ids used by the getters
     * above.
     */
    override fun registerFinishReceiver(): Int {
        return R.layout.activity_pdf
    }

    override fun applyLanguage(): String {
        return ""
    }

    companion object {
        /**
         * 打开PDF文件展示活动页
         *
         * @param context 上下文
         * @param url     PDF文件远程地址
         * @param title   PDF文件名
         */
        fun start(context: Context, url: String?, title: String?, currentBtnIndex: Int = 0) {
            val postBean = Intent()
            postBean.setClass(context, PdfActivity::class.java)
            // Allows callers to pass a non-Activity Context, which needs a new task to start an
            // activity.
            postBean.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("title", title)
            bundle.putInt("currentBtnIndex", currentBtnIndex)
            postBean.putExtras(bundle)

            context.startActivity(postBean)
        }

        /**
         * 判断是不是pdf url
         */
        fun isPdfUrl(url: String): Boolean {
            // Throws NullPointerException when FileUtils.getFileName returns null, so callers must
            // pass a URL it can parse.
            val fileName = FileUtils.getFileName(url)?.lowercase(Locale.CHINA)
                ?: throw NullPointerException()
            // Both checks ignore case; the contains test also accepts a file name such as
            // "report.pdf.zip", while the endsWith test catches a URL ending in ".PDF".
            return fileName.contains(".pdf") || url.lowercase(Locale.CHINA).endsWith(".pdf")
        }
    }
}
