/*
 * Runs an in-app number and letter keyboard, both `KeyboardView`s found inside a parent view, that
 * types into one bound `EditText`, and swaps with the system soft keyboard. Nothing is typed until
 * `bindInput` sets the field; until then `onKey` returns at once. `isNumberMode` decides which
 * layout comes back on the next bind or after leaving the system keyboard.
 * `isSystemKeyboardActive` decides whether closing also hides the soft input. Swaps run in 300 ms
 * delayed posts on the toggle button, so the focus and soft-input change comes first and the other
 * keyboard shows after it.
 */
package com.cyvivio.app.widget

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.View
import android.widget.EditText
import android.widget.TextView

import app.bus.callback.OnActionListener
import app.util2.ViewUtils

import dz.astock.shiji.R

import java.util.Locale

/**
 * Both views report to this same listener, so `onKey` handles codes from whichever layout is
 * visible.
 */
class CustomKeyboard(
    val context: Context,
    parentView: View,
) : KeyboardView.OnKeyboardActionListener {

    // 键盘控件
    var numberView: KeyboardView
        private set
    var letterView: KeyboardView
        private set

    private lateinit var keyboardContainer: View
    lateinit var systemKeyboardButton: TextView
        private set
    private lateinit var closeButton: View

    // 输入框引用
    var inputField: EditText? = null
        /**
         * It is set only by `bindInput`, and stays bound while the keyboard is hidden.
         */
        private set

    // 键盘实例
    private val numberKeyboard = Keyboard(context, R.xml.dz_keyboard_numbers)
    private val letterKeyboard = Keyboard(context, R.xml.dz_keyboard_letter)
    /**
     * It starts true, so the first shift press lowercases the letters and the next one restores
     * uppercase.
     */
    private var uppercase = true

    // 当前键盘模式
    var isNumberMode = true
        /**
         * It starts true, so the first `bindInput` shows the number pad.
         */
        private set
    private var keyCallback: OnActionListener? = null
    var isSystemKeyboardActive = false
        private set

    init {
        numberView = parentView.requireViewById(R.id.keyboard_number)
        letterView = parentView.requireViewById(R.id.keyboard_letter)
        keyboardContainer = parentView.requireViewById(R.id.ll_keyboard)
        systemKeyboardButton = parentView.requireViewById(R.id.tv_sys_keyboard)
        closeButton = parentView.requireViewById(R.id.tv_close_keyboard)

        // 初始设置
        numberView.keyboard = numberKeyboard
        numberView.isEnabled = true
        numberView.isPreviewEnabled = false
        numberView.setOnKeyboardActionListener(this)
        letterView.keyboard = letterKeyboard
        letterView.isEnabled = true
        letterView.isPreviewEnabled = false
        letterView.setOnKeyboardActionListener(this)

        // 设置关闭和切换按钮事件
        closeButton.setOnClickListener {
            hideKeyboards()
            // 隐藏系统键盘
            if (isSystemKeyboardActive) {
                // The cast needs `context` to be an `Activity`; any other `Context` throws
                // `ClassCastException` here and in the toggle handler.
                ViewUtils.hideSoftInput(context as Activity)
            }
        }

        // 切换按钮点击事件
        systemKeyboardButton.setOnClickListener {
            if (isSystemKeyboardActive) {
                // 切换到自定义键盘
                inputField?.setFocusableInTouchMode(false)
                inputField?.clearFocus()
                // 隐藏系统键盘
                ViewUtils.hideSoftInput(context as Activity)
                setSystemKeyboardActive(false)
                systemKeyboardButton.text = context.getString(R.string.system_keyboard)
                // 显示自定义键盘
                systemKeyboardButton.postDelayed({
                    if (isNumberMode) {
                        switchToNumbers(this@CustomKeyboard)
                    } else {
                        switchToLetters(this@CustomKeyboard)
                    }
                    inputField?.setFocusableInTouchMode(true)
                    inputField?.requestFocus()
                }, 300)
            } else {
                // 切换到系统键盘
                setSystemKeyboardActive(true)
                inputField?.setFocusableInTouchMode(true)
                systemKeyboardButton.text = context.getString(R.string.custom_keyboard)

                // 隐藏自定义键盘
                systemKeyboardButton.postDelayed({
                    // 显示系统键盘
                    inputField?.requestFocus()
                    // Focus and the soft input come first; then both custom layouts are set to
                    // `GONE`, while `keyboardContainer` keeps its visibility.
                    ViewUtils.showSoftInput(inputField)

                    // 隐藏自定义键盘
                    numberView.visibility = View.GONE
                    letterView.visibility = View.GONE
                }, 300)
            }
        }
    }

    // 切换到字母键盘
    private fun showLetterKeyboard() {
        isNumberMode = false
        numberView.visibility = View.GONE
        letterView.visibility = View.VISIBLE
    }

    // 切换字母键大小写
    private fun toggleCase() {
        // Only keys whose label passes `isAlphabetic` change. The primary code moves by 32, the
        // ASCII distance between cases: 'A' (65) becomes 'a' (97), and back.
        val keys = letterKeyboard.keys
        if (uppercase) {
            // 切换为小写
            uppercase = false
            for (key in keys) {
                if (key.label != null && isAlphabetic(key.label.toString())) {
                    key.label = key.label.toString().lowercase(Locale.getDefault())
                    key.codes[0] = key.codes[0] + 32
                }
            }
        } else {
            // 切换为大写
            uppercase = true
            for (key in keys) {
                if (key.label != null && isAlphabetic(key.label.toString())) {
                    key.label = key.label.toString().uppercase(Locale.getDefault())
                    key.codes[0] = key.codes[0] - 32
                }
            }
        }
    }

    // 隐藏所有键盘
    fun hideKeyboards() {
        // The container and both layouts are hidden; the bound field and `isNumberMode` stay as
        // they are.
        keyboardContainer.visibility = View.GONE
        numberView.visibility = View.GONE
        letterView.visibility = View.GONE
    }

    // 显示键盘
    fun showKeyboard() {
        // This shows the container with neither layout visible, so `bindInput` or a mode switch is
        // still needed to show keys.
        keyboardContainer.visibility = View.VISIBLE
        numberView.visibility = View.GONE
        letterView.visibility = View.GONE
    }

    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        // 当前绑定的输入框
        val input = inputField ?: return
        val editable = input.text
        // Inserts and deletes all act at the selection start.
        val start = input.selectionStart
        when (primaryCode) {
            // One character before the cursor is removed; nothing happens with an empty field or
            // the cursor at 0.
            Keyboard.KEYCODE_DELETE, -15, -139 -> {
                // 处理删除操作
                if (editable.isNotEmpty() && start > 0) {
                    editable.delete(start - 1, start)
                }
            }
            // Assigning the keyboard again makes the view redraw with the relabelled keys.
            Keyboard.KEYCODE_SHIFT, -131 -> {
                // 切换大小写
                toggleCase()
                // 重新设置键盘布局
                letterView.keyboard = letterKeyboard
            }
            Keyboard.KEYCODE_DONE, -45, -143 -> {
                // 处理完成/确认操作
                hideKeyboards()
                // The listener gets the raw key code together with the tag "done".
                keyCallback?.onAction(primaryCode, "done")
            }
            Keyboard.KEYCODE_CANCEL -> hideKeyboards()
            // Only the layout swaps; the container stays visible.
            Keyboard.KEYCODE_MODE_CHANGE, -41, -141 -> // 切换数字/字母键盘
                if (isNumberMode) {
                    showLetterKeyboard()
                } else {
                    showNumberKeyboard()
                }
            -142 -> editable.insert(start, " ")
            -35 -> // 新增空格
                editable.insert(start, " ")
            -25 -> {
                // This empties the whole field, whatever the cursor position.
                editable.clear()
            }
            -21 -> editable.insert(start, "00")
            -11 -> editable.insert(start, "000")
            -31 -> editable.insert(start, "08")
            -42 -> editable.insert(start, "600")
            -43 -> editable.insert(start, "300")
            else -> {
                // Any other code is taken as a character code; for example, 49 inserts "1".
                val code = primaryCode.toChar()
                editable.insert(start, code.toString())
            }
        }
    }

    /**
     * This only records the flag; it does not show or hide any view.
     */
    fun setSystemKeyboardActive(systemKeyboardActive: Boolean) {
        isSystemKeyboardActive = systemKeyboardActive

    }

    /**
     * This is true when the lowercased label occurs in the alphabet string, as "q" does.
     */
    private fun isAlphabetic(str: String): Boolean {
        return "abcdefghijklmnopqrstuvwxyz".contains(str.lowercase(Locale.getDefault()))
    }

    /**
     * The container is shown, together with the layout from the last mode.
     */
    fun bindInput(et: EditText) {
        // 绑定输入框并显示键盘
        inputField = et
        keyboardContainer.visibility = View.VISIBLE
        if (isNumberMode) {
            showNumberKeyboard()
        } else {
            showLetterKeyboard()
        }
    }

    private fun showNumberKeyboard() {
        isNumberMode = true
        letterView.visibility = View.GONE
        numberView.visibility = View.VISIBLE
    }

    /**
     * The press, release, text and swipe callbacks are left empty; only `onKey` acts on input.
     */
    override fun onPress(primaryCode: Int) {

    }

    override fun onRelease(primaryCode: Int) {

    }

    override fun onText(text: CharSequence?) {

    }

    override fun swipeLeft() {

    }

    override fun swipeRight() {

    }

    override fun swipeDown() {

    }

    override fun swipeUp() {

    }

    fun setCallback(callback: OnActionListener) {
        this.keyCallback = callback
    }

    /**
     * The delayed toggle block calls these helpers to reach the private show methods.
     */
    companion object {
        fun switchToLetters(keyboard: CustomKeyboard) {
            keyboard.showLetterKeyboard()
        }

        fun switchToNumbers(keyboard: CustomKeyboard) {
            keyboard.showNumberKeyboard()
        }
    }
}
