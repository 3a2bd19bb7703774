/*
 * Shows the cached optional groups as a three-column grid of radio buttons with a single choice.
 * Groups are copied from the cache at construction. addGroupButtons then builds one button per
 * group, skips the hidden ID, sizes each button to a third of the measured width and applies the
 * initial choice. Check changes go through selectButton and ensureChecked over the shared
 * groupButtons list, and checkedOptionalGroup reads the choice back from the checked button's tag.
 */
package com.cyvivio.app.main.optional.widget

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.GridLayout
import android.widget.ListView
import android.widget.RadioButton
import app.util2.ViewUtils
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.optional.OptionalManager
import dz.astock.shiji.R

class AllGroupGridLayout(
    context: Context,
    /**
     * 需要选中的分组的ID.
     */
    private var checkedGroupId: Int,
    /**
     * 需要隐藏的分组ID.
     */
    private var hideGroupId: Int
) : GridLayout(context) {

    companion object {
        /**
         * 分组名称的TextSize.
         */
        const val GroupNameTextSize = 14F
    }

    /**
     * 自选界面的分组集合
     */
    private val groups = mutableListOf<NewOptionalGroup>()

    /**
     * 单选按钮集合.
     */
    private val groupButtons = mutableListOf<RadioButton>()

    init {
        columnCount = 3

        // 先初始化一些默认数据.
        groups.addAll(OptionalManager.groupCache.getGroups())
    }

    /**
     * 分组按钮的高度.
     */
    private val itemHeight: Int
        get() = ViewUtils.dpToPx(context, 30F)

    /**
     * Rows needed for all groups, rounded up: 7 groups give 7 / 3 = 2 with remainder 1, so 3 rows.
     * A hidden group is still counted.
     */
    private val newRowCount: Int
        get() {
            val count = groups.size
            val remainder = count % 3
            val l = count / 3

            return if (remainder != 0) l + 1 else l
        }

    /**
     * Null when no button is checked, which includes the time before addGroupButtons has run.
     */
    val checkedOptionalGroup: NewOptionalGroup?
        get() {
            val button = groupButtons.firstOrNull { it.isChecked }
            return if (button != null) button.tag as NewOptionalGroup else null
        }

    val maxHeight: Int
        get() = newRowCount * itemHeight

    fun addGroupButtons() {
        val height = this.itemHeight
        // Uses the measured width, so this must be called after layout has been measured; before
        // that every button gets width 0.
        val buttonWidth = measuredWidth / 3

        for (group in groups) {
            // An ID equal to ListView.INVALID_POSITION turns hiding off.
            if (hideGroupId != ListView.INVALID_POSITION && group.id == hideGroupId) {
                // 需要隐藏该按钮.
                continue
            }
            lateinit var groupButton: RadioButton
            val params = GridLayout.LayoutParams()
            groupButton = createGroupButton(group.name.orEmpty()).apply {
                params.width = buttonWidth
                params.height = height
                this@apply.tag = group
                // Reset before the listener is attached, so this assignment triggers no callback.
                isChecked = false
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.MIDDLE

                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        // 当前CheckBox被选中.
                        selectButton(this)
                    } else {
                        // 当前CheckBox被取消选中.
                        ensureChecked(this)
                    }
                }
                // Set after the listener, so the initial check runs selectButton. A checkedGroupId
                // of 0 means none was given, and the group with isDefault == 1 is picked instead.
                isChecked = if (checkedGroupId != 0) {
                    checkedGroupId == group.id
                } else {
                    // 选中默认分组
                    group.isDefault == 1
                }
            }
            addView(groupButton, params)
            groupButtons.add(groupButton)
        }
    }

    /**
     * Runs when a button is unchecked; if no button in the list is left checked, this one is
     * checked again.
     */
    private fun ensureChecked(button: RadioButton) {
        val anyChecked = groupButtons.any { it.isChecked }
        if (!anyChecked) {
            button.isChecked = true
        }
    }

    /**
     * Unchecking the others fires ensureChecked for each of them, which sees this button checked
     * once it is in groupButtons.
     */
    private fun selectButton(button: RadioButton) {
        groupButtons.forEach {
            if (it != button) { it.isChecked = false }
        }
        button.isChecked = true
    }

    private fun createGroupButton(name: String): RadioButton {
        val checkBox = RadioButton(context)
        checkBox.text = name
        checkBox.textSize = GroupNameTextSize
        checkBox.gravity = Gravity.CENTER_VERTICAL
        checkBox.setPadding(ViewUtils.dpToPx(context, 4F), 0, 0, 0)
        checkBox.setTextColor(ViewUtils.getColorStateList(context, R.color.selector_text_modify_group_stocks))
        checkBox.setButtonDrawable(R.drawable.selector_cb_white_solid_blue)
        return checkBox
    }
}
