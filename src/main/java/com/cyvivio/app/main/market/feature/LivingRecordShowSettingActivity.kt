/*
 * Lets the user pick a font size, a text color and a background color, each a group of rows where
 * only the chosen row's check image is visible. On view binding the values stored through
 * ThemeUtil are read back and mapped to an option index. The click listeners call the same select
 * methods, which move the check mark and write the chosen value back through ThemeUtil, so every
 * tap is saved at once.
 */
package com.cyvivio.app.main.market.feature

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.ThemeUtil
import com.cyvivio.app.base.AppBaseActivity
import dz.astock.shiji.R

open class LivingRecordShowSettingActivity : AppBaseActivity() {
        /**
         * These stay null until applyTitleBackground binds them, and every use dereferences them
         * with !!, so nothing that touches them may run earlier.
         */
        private var smallLayout: FrameLayout? = null
        private var mediumLayout: FrameLayout? = null
        private var bigLayout: FrameLayout? = null

        private var smallImage: ImageView? = null
        private var mediumImage: ImageView? = null
        private var bigImage: ImageView? = null

        private var speakFontBlackLayout: ConstraintLayout? = null
        private var speakFontBlackImage: ImageView? = null
        private var speakFontOrangeLayout: ConstraintLayout? = null
        private var speakFontOrangeImage: ImageView? = null

        private var bgAshLayout: ConstraintLayout? = null
        private var bgLightBlueLayout: ConstraintLayout? = null
        private var bgAshImage: ImageView? = null
        private var bgLightBlueImage: ImageView? = null


    override fun applyTitleBackground(ignoredView: View?) {
        setTitle("显示设置")
        smallLayout = findViewById(R.id.fl_small)
        mediumLayout = findViewById(R.id.fl_medium)
        bigLayout = findViewById(R.id.fl_big)
        smallImage = findViewById(R.id.img_small)
        mediumImage = findViewById(R.id.img_medium)
        bigImage = findViewById(R.id.img_big)
        speakFontBlackLayout = findViewById(R.id.cl_speak_font_black)
        speakFontBlackImage = findViewById(R.id.img_speak_font_black)
        speakFontOrangeLayout = findViewById(R.id.cl_speak_font_orange)
        speakFontOrangeImage = findViewById(R.id.img_speak_font_orange)
        bgAshLayout = findViewById(R.id.cl_bg_color_ash)
        bgLightBlueLayout = findViewById(R.id.cl_bg_color_light_blue)
        bgAshImage = findViewById(R.id.img_bg_color_ash)
        bgLightBlueImage = findViewById(R.id.img_bg_color_light_blue)

        //初始化选中效果
        val fontSize: Int = ThemeUtil.getLivingFontSize(activity)
        val fontColor: String = ThemeUtil.getLivingFontColor(activity)
        val fontBg: String = ThemeUtil.getLivingFontBg(activity)

        // Only the sizes 15, 17 and 19 map to an option; any other stored size leaves every size
        // check hidden and writes nothing back.
        when (fontSize) {
            15 -> selectSize(1)
            17 -> selectSize(2)
            19 -> selectSize(3)
        }

        // Any color other than #212121 is treated as option 2, and selectFontColor then stores
        // #FF5A00, so an unrecognized stored color is replaced as soon as the screen opens.
        if (fontColor == "#212121"){
            selectFontColor(1)
        } else {
            selectFontColor(2)
        }

        // Likewise any background other than #F6F6F6 becomes option 2 and is stored as #E2EEFF.
        if (fontBg == "#F6F6F6"){
            selectBgColor(1)
        } else {
            selectBgColor(2)
        }
    }

    /**
     * Requires applyTitleBackground to have bound the layouts first; each listener passes a fixed
     * index into the matching select method.
     */
    override fun initContent() {
        smallLayout!!.setOnClickListener { selectSize(1) }
        mediumLayout!!.setOnClickListener { selectSize(2) }
        bigLayout!!.setOnClickListener { selectSize(3) }

        speakFontBlackLayout!!.setOnClickListener { selectFontColor(1) }
        speakFontOrangeLayout!!.setOnClickListener { selectFontColor(2) }
        bgAshLayout!!.setOnClickListener { selectBgColor(1) }
        bgLightBlueLayout!!.setOnClickListener { selectBgColor(2) }
    }

    override fun onBackClick() {
        // Returns result code 1000 with no data intent before closing.
        setResult(1000, null);
        finish();
    }

    /**
     * Supplies the layout whose view ids applyTitleBackground looks up.
     */
    override fun registerFinishReceiver(): Int {
        return R.layout.activity_living_record_show_set
    }

    /**
     * Indexes other than 1 and 2 change neither the check marks nor the stored color.
     */
    fun selectBgColor(select: Int) {
        when (select) {
            1 -> {
                bgAshImage!!.visibility = View.VISIBLE
                bgLightBlueImage!!.visibility = View.INVISIBLE
                ThemeUtil.setLivingFontBg(activity, "#F6F6F6")
            }
            2 -> {
                bgAshImage!!.visibility = View.INVISIBLE
                bgLightBlueImage!!.visibility = View.VISIBLE
                ThemeUtil.setLivingFontBg(activity, "#E2EEFF")
            }
        }
    }

    /**
     * Example: select 2 shows only mediumImage and stores 17, which applyTitleBackground maps back
     * to 2 next time; the stored sizes here must match the ones compared there or the selection
     * will not be restored.
     */
    fun selectSize(select: Int) {
        when (select) {
            1 -> {
                smallImage!!.visibility = View.VISIBLE
                mediumImage!!.visibility = View.INVISIBLE
                bigImage!!.visibility = View.INVISIBLE
                ThemeUtil.setLivingFontSize(activity, 15)
            }
            2 -> {
                smallImage!!.visibility = View.INVISIBLE
                mediumImage!!.visibility = View.VISIBLE
                bigImage!!.visibility = View.INVISIBLE
                ThemeUtil.setLivingFontSize(activity, 17)
            }
            3 -> {
                smallImage!!.visibility = View.INVISIBLE
                mediumImage!!.visibility = View.INVISIBLE
                bigImage!!.visibility = View.VISIBLE
                ThemeUtil.setLivingFontSize(activity, 19)
            }
        }
    }

    /**
     * The stored strings #212121 and #FF5A00 are what applyTitleBackground compares against when
     * the screen reopens.
     */
    fun selectFontColor(select: Int) {
        when (select) {
            1 -> {
                speakFontBlackImage!!.visibility = View.VISIBLE
                speakFontOrangeImage!!.visibility = View.INVISIBLE
                ThemeUtil.setLivingFontColor(activity, "#212121")
            }
            2 -> {
                speakFontBlackImage!!.visibility = View.INVISIBLE
                speakFontOrangeImage!!.visibility = View.VISIBLE
                ThemeUtil.setLivingFontColor(activity, "#FF5A00")
            }
        }
    }
}
