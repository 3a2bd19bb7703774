/*
 * Presents a privacy consent dialog that cannot be cancelled; its confirm and cancel buttons
 * report to a PrivacyDialogListener and then dismiss it. initViews looks up the views, copies any
 * preset texts and wires the buttons. It then builds the function text from string resources, with
 * the service and privacy protocol names as clickable links. Link taps go to the listener as type
 * codes rather than being handled here. Callers attach the listener with setListener, which
 * returns the dialog for chaining.
 */
package com.cyvivio.app.widget.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import dz.astock.shiji.R

class PrivacyDialog (context: Context) : BaseDialog(context) {
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var functionView: TextView? = null
    private var confirmView: TextView? = null
    private var cancelView: TextView? = null
    /**
     * When non-empty, these four texts replace the layout's texts in applyWindowWidth; left null,
     * the layout's own texts stay.
     */
    private var titleText: CharSequence? = null
    private var contentText: CharSequence? = null
    private var confirmText: CharSequence? = null
    private var cancelText: CharSequence? = null
    private var listener: PrivacyDialogListener? = null

    init {
        // With cancelable false, the back key and outside touches do not dismiss the dialog, so in
        // the shown code it closes through the confirm and cancel handlers.
        setCancelable(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_privacy
    }

    override fun getWidthRatio(): Float {
        return 0.85f
    }

    override fun initViews() {
        titleView = findViewById(R.id.privacy_title_id)
        contentView = findViewById(R.id.privacy_content_id)
        functionView = findViewById(R.id.privacy_content_function_id)
        confirmView = findViewById(R.id.privacy_confirm)
        cancelView = findViewById(R.id.privacy_cancel)
        applyWindowWidth()
        bindClickListeners()
        val serviceText = getString(R.string.service_protocol)
        val serviceSpan=SpannableString(serviceText)
        val serviceClickableSpan:ClickableSpan=object: ClickableSpan() {
            override fun onClick(widget: View) {
                // The service protocol link reports type "0"; the privacy link below reports "1".
                listener?.onProtocolClick("0")
            }
            // Paints the link text in the btn_blue color and removes the default link underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = getColor(R.color.btn_blue)
                ds.isUnderlineText = false
            }
        }
        val privacyText = getString(R.string.privacy_protocol)
        val privacySpan=SpannableString(privacyText)
        val privacyClickableSpan:ClickableSpan=object: ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onProtocolClick("1")
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.color = getColor(R.color.btn_blue)
                ds.isUnderlineText = false
            }
        }

        // Each span covers its whole string, from 0 to its length, so the entire protocol name is
        // tappable.
        serviceSpan.setSpan(serviceClickableSpan, 0, serviceText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        privacySpan.setSpan(privacyClickableSpan, 0, privacyText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The resulting order is content2, service link, content3, privacy link, content4, added
        // after any text the view already holds.
        functionView?.append(getString(R.string.privacy_dialog_content2))
        functionView?.append(serviceSpan)
        functionView?.append(getString(R.string.privacy_dialog_content3))
        functionView?.append(privacySpan)
        functionView?.append(getString(R.string.privacy_dialog_content4))
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpans, so
        // onProtocolClick would never fire.
        functionView?.setMovementMethod(LinkMovementMethod.getInstance())
    }

    /**
     * Copies each stored text into its view only if it is non-empty, so a null or empty value
     * keeps the layout's text.
     */
    private fun applyWindowWidth() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView?.text = titleText
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView?.text = confirmText
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView?.text = cancelText
        }
        if (!TextUtils.isEmpty(contentText)) {
            contentView?.text = contentText
        }
    }

    private fun bindClickListeners() {
        // The listener is optional; its callback runs first, and the dialog is dismissed whether
        // or not a listener is set.
        confirmView?.setOnClickListener {
            listener?.let {
                it.onConfirm()
            }
            dismiss()
        }
        cancelView?.setOnClickListener {
            listener?.let {
                it.onCancel()
            }
            dismiss()
        }
    }

    fun setListener(listener: PrivacyDialogListener): PrivacyDialog {
        this.listener = listener
        return this
    }

    interface PrivacyDialogListener {
        fun onConfirm()
        fun onProtocolClick(type: String)
        fun onCancel()
    }
}
