/*
 * Shows a ranking list of abnormal fund movements, filtered by one integer type that can be chosen
 * in two ways. Three radio buttons set fixed types (1, -1, 2), and a type label opens a popup of
 * named types; a chosen name maps to its integer through a parallel values array. Both paths store
 * selectedType, restyle the other control, and then tell the embedded list fragment to set the
 * type and reload from page 0. onViewCreated must run before onViewReady, because it finds the
 * views that the listeners later dereference with !!.
 */
package com.cyvivio.app.main.market.feature.brokertracking

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import app.callback.ItemBinder
import app.util2.ViewUtils

import com.cyvivio.app.base.ViewController
import com.cyvivio.app.main.market.entity.Field
import com.cyvivio.app.main.market.feature.living.AbnormalFundListFragment
import com.cyvivio.app.main.market.widget.ConditionFilterView

import dz.astock.shiji.R

/**
 * 异动资金排名
 */
class AbnormalFundRankingPanel(context: Context, parentView: ViewGroup?) : ViewController(context, parentView) {
    private var hsiStocksRadio: RadioButton? = null
    private var optionalsRadio: RadioButton? = null

    private var hkOptionRadio: RadioButton? = null
    private var typeText: TextView? = null
    private var typeContentLayout: FrameLayout? = null
    private var listFragment: AbnormalFundListFragment? = null
    /**
     * Filter popup; onViewCreated renders it into typeContentLayout, and onRadioClicked refreshes
     * it.
     */
    private val typePopup: ConditionFilterView = ConditionFilterView()
    /**
     * Parallel to itemValues: the name at index i maps to the value at index i, so both resource
     * arrays need the same order and length, and every value must parse as an Int.
     */
    private val typeNames: ArrayList<String> = ArrayList()
    private val itemValues: ArrayList<String> = ArrayList()
    /**
     * Starts at 1, matching the first radio that onViewReady checks and the "type" argument given
     * to the list fragment.
     */
    private var selectedType: Int = 1
    /**
     * Null means no popup type is chosen; it is passed to the popup as the current selection.
     */
    private var selectedTypeText: String? = null

    init {
        typeNames.addAll(context.resources.getStringArray(R.array.abnormal_fun_types))
        itemValues.addAll(context.resources.getStringArray(R.array.abnormal_fun_type_values))
        selectedTypeText = null
        typePopup.setFirstItemPadding(ViewUtils.dpToPx(context, 30f))
        typePopup.setDisableFirstDefault(true)
    }

    override fun onViewReady() {
        // The initial checked state matches the default selectedType of 1.
        hsiStocksRadio!!.isChecked = true
        hsiStocksRadio!!.setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    onRadioClicked(1, hsiStocksRadio!!)
                }
            }
        )

        optionalsRadio!!.setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    onRadioClicked(-1, optionalsRadio!!)
                }
            }
        )

        hkOptionRadio!!.setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    onRadioClicked(2, hkOptionRadio!!)
                }
            }
        )

        typeText!!.setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // The type label only opens and closes the popup area; the type itself changes
                    // when the popup reports an item.
                    if (typeContentLayout!!.visibility == View.VISIBLE) {
                        typeContentLayout!!.visibility = View.GONE
                    } else {
                        typeContentLayout!!.visibility = View.VISIBLE
                    }
                }
            }
        )

        typePopup.setOnItemSelectedListener(
            object: ItemBinder<String> {
                override fun bindItem(view: View?, type: String?, position: Int) {
                    // A null or empty name leaves the type unchanged, but the popup is still
                    // hidden.
                    if (!TextUtils.isEmpty(type)) {
                        applySelectedType(type!!)
                    }

                    typeContentLayout!!.visibility = View.GONE
                }
            }
        )
    }

    /**
     * 当前界面显示时
     */
    override fun onVisible() {
        // Hides the popup each time the panel becomes visible, so it never reappears left open.
        if (typeContentLayout != null) {
            typeContentLayout!!.visibility = View.GONE
        }
    }

    private fun applySelectedType(type: String) {
        selectedTypeText = type
        // If the name is not in typeNames, the current selectedType is kept.
        selectedType = typeValueFor(type, selectedType)

        typeText!!.text = type
        // Styles the label as checked; onRadioClicked applies the opposite "normal" style.
        typeText!!.setTextColor(ViewUtils.getThemeColor(context, R.attr.feature_ab_cycle_rb_checked))
        typeText!!.setBackgroundResource(R.drawable.shape_rb_checked)

        // A popup type replaces the radio choice, so all three radios are cleared.
        hsiStocksRadio!!.isChecked = false
        optionalsRadio!!.isChecked = false
        hkOptionRadio!!.isChecked = false

        // Safe calls, because listFragment stays null when the context is not a FragmentActivity.
        listFragment?.setType(selectedType)
        listFragment?.loadPageFrom(0)
    }

    /**
     * 创建布局
     */
    override fun createView(inflater: LayoutInflater): View? {
        // parentView is passed as the root, so when it is non-null the layout is attached to it.
        return inflater.inflate(R.layout.item_abnormal_fund_ranking, parentView)
    }

    /**
     * 布局已创建
     */
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        hsiStocksRadio = rootView.findViewById(R.id.abnormal_fund_hsi_stocks_id)
        optionalsRadio = rootView.findViewById(R.id.abnormal_fund_optionals_id)

        hkOptionRadio = rootView.findViewById(R.id.abnormal_fund_hk_option_source_id)
        typeText = rootView.findViewById<TextView>(R.id.abnormal_fund_type_id)
        typeContentLayout = rootView.findViewById(R.id.abnormal_fund_type_content_id)

        // The popup is built into typeContentLayout once, using the names and the current
        // selection.
        typePopup.show(context, typeContentLayout, typeNames, selectedTypeText)

        // A click on the container itself only closes it and never opens it.
        typeContentLayout!!.setOnClickListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if (typeContentLayout!!.visibility == View.VISIBLE) {
                        typeContentLayout!!.visibility = View.GONE
                    }
                }
            }
        )

        if (context is FragmentActivity) {
            listFragment = AbnormalFundListFragment()
            val args = Bundle()
            args.putParcelable("object", Field(1, 1))
            // The fragment starts with the same type the panel holds at creation.
            args.putInt("type", selectedType)

            listFragment!!.arguments = args

            val supportFragmentManager = (context as FragmentActivity).supportFragmentManager
            val fragmentTransaction: FragmentTransaction =
                    supportFragmentManager.beginTransaction()

            fragmentTransaction.add(R.id.abnormal_fund_list_layout_id, listFragment!!)
            fragmentTransaction.commit()
        }
    }

    /**
     * The radio path clears any popup choice. It resets the label to its default text and style,
     * hides the popup, re-renders it with no selection, and reloads the list.
     */
    private fun onRadioClicked(type: Int, radioGroup: RadioButton) {
        selectedTypeText = null
        selectedType = type

        typeText!!.setText(R.string.feature_ab_abnormal_fund4)
        typeText!!.setTextColor(ViewUtils.getThemeColor(context, R.attr.feature_ab_cycle_rb_normal))
        typeText!!.setBackgroundResource(R.drawable.shape_rb_normal)
        typeContentLayout!!.visibility = View.GONE
        typePopup.update(typeNames, selectedTypeText)

        listFragment?.setType(selectedType)
        listFragment?.loadPageFrom(0)

        // The radios are not linked in a group, so the ones not clicked are unchecked by reference
        // comparison.
        if (hsiStocksRadio != radioGroup) {
            hsiStocksRadio!!.isChecked = false
        }
        if (optionalsRadio != radioGroup) {
            optionalsRadio!!.isChecked = false
        }
        if (hkOptionRadio != radioGroup) {
            hkOptionRadio!!.isChecked = false
        }
    }

    /**
     * Linear search for the name. For example, with names [A, B] and values ["3", "5"], the name
     * "B" is found at index 1 and returns 5, while an unknown name returns value unchanged. A
     * non-numeric entry in itemValues makes toInt throw.
     */
    private fun typeValueFor(typeName: String, value: Int): Int {
        var index = -1
        val size = typeNames.size
        for (i in 0 until size) {
            if (typeNames[i] == typeName) {
                index = i
                break
            }
        }

        return if (index < 0) {
            value
        } else {
            itemValues[index].toInt()
        }
    }

    companion object
}
