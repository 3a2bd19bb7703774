/*
 * Shows a live class's name, time span, theme and introduction as four text views in a scrolling
 * column built in code. bindData stores the detail and calls show, and onCreateView calls show as
 * well, so a detail handed in before the view exists appears once it is made. onDestroyView drops
 * the views, which makes show write nothing until the next view, while the stored detail stays.
 */
package com.cyvivio.app.main.market.feature.living

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util2.ViewUtils
import com.cyvivio.app.main.market.feature.entity.LivingClassDetail

/**
 * The summary tab of a live class: its name, time, theme and introduction. The video page hands
 * the class in through bindData whenever its detail loads.
 */
class SummaryFragment : Fragment() {

    /**
     * The last class handed in; it survives view recreation so a new view shows it again.
     */
    private var detail: LivingClassDetail? = null
    private var nameView: TextView? = null
    private var timeView: TextView? = null
    private var themeView: TextView? = null
    private var introView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = ViewUtils.dpToPx(context, 12f)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        nameView = TextView(context).apply { textSize = 16f }
        timeView = TextView(context).apply { textSize = 13f }
        themeView = TextView(context).apply { textSize = 14f }
        introView = TextView(context).apply { textSize = 14f }
        for (view in listOf(nameView, timeView, themeView, introView)) {
            layout.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        val scroll = ScrollView(context)
        scroll.addView(layout)
        // Fills the new views with a detail bound earlier; does nothing while none has been bound.
        show()
        return scroll
    }

    override fun onDestroyView() {
        super.onDestroyView()
        nameView = null
        timeView = null
        themeView = null
        introView = null
    }

    /** Shows the class now if the view exists, else once it is made. */
    fun bindData(detail: LivingClassDetail?) {
        this.detail = detail
        show()
    }

    private fun show() {
        // A null detail returns early, so bindData(null) leaves the text already shown in place.
        val data = detail ?: return
        nameView?.text = data.name
        // An empty begin date blanks the line; otherwise begin and end are joined by " - ", even
        // when the end is empty.
        timeView?.text = if (data.beginDate.isEmpty()) "" else "${data.beginDate} - ${data.endDate}"
        themeView?.text = data.theme
        introView?.text = data.introduction
    }

    companion object {
        @JvmStatic
        fun getInstance(): SummaryFragment {
            return SummaryFragment()
        }
    }
}
