/*
 * Builds the fixed left-hand cell of a quote row from an inflated layout that holds a market icon,
 * a title and a code line. inflateViews creates and stores the three views, and it must run before
 * setCellTexts; until then getCellView returns null. setCellTexts reads up to three TextStyle
 * entries in order: the title with its text size, then the code, then the market. It fills the
 * views, picks the icon and margins, and posts auto-scaling for both text lines.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.widget.quote2.QuoteCell;
import com.cyvivio.app.widget.quote2.TextStyle;

import dz.astock.shiji.R;

import java.util.List;

public class LeftContentCell implements QuoteCell {

    private View root;
    private TextView titleView;
    private TextView codeView;
    private ImageView markView;

    //must be called before set content
    public void inflateViews(Context context){
        // Inflating with a null parent means the layout root's own layout attributes are not
        // applied, so whoever adds this view must supply LayoutParams, as QuoteRow does.
        View view = LayoutInflater.from(context).inflate(R.layout.item_stock_quote_left_content, null);
        this.root = view;
        this.markView = view.findViewById(R.id.mark_id);
        this.titleView = view.findViewById(R.id.title_id);
        this.codeView = view.findViewById(R.id.code_id);
    }

    @Override
    public View getCellView() {
        return this.root;
    }

    //all view should be reset
    @Override
    public void setCellTexts(List<TextStyle> texts) {

        TextView titleView = this.titleView;
        TextView codeView = this.codeView;
        ImageView markView = this.markView;
        // Missing entries fall back in order. An empty list gives title "--" at size 16, code "--"
        // and a null market. A list of two gives the first entry's title and size, the second
        // entry's text as the code, and a null market.
        float textSize = texts.size() > 0 ? texts.get(0).textSize : 16;
        String title = texts.size() > 0 ? texts.get(0).text : "--";
        String code = texts.size() > 1 ? texts.get(1).text : "--";
        String market = texts.size() > 2 ? texts.get(2).text : null;
        //should set text size first
        titleView.setTextSize(textSize);
        titleView.setText(title);
        codeView.setText(code);
        //auto scale
        ViewUtils.postAutoScaleText(codeView);
        //Set market icon
        int marketIconId = UiUtil.getMarketIconRes(market);
        // A resource id of 0 means no icon for this market, so the mark view is removed from
        // layout instead of being left blank.
        if(marketIconId != 0) {
            markView.setImageResource(marketIconId);
            markView.setVisibility(View.VISIBLE);
        }else{
            markView.setVisibility(View.GONE);
        }
        //Set margin of code text
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)codeView.getLayoutParams();
        // The code line's left margin depends on the icon: 28 when the icon is shown and 5 when it
        // is not, both passed through UiUtil.pxToDp.
        layoutParams.leftMargin = UiUtil.pxToDp( marketIconId != 0 ? 28: 5 );
        codeView.setLayoutParams(layoutParams);
        // TextUtils.isEmpty also catches a null code, which comes from a second entry whose text
        // is null; the code line is then hidden and the title aligned to start. The else branch
        // leaves the title's gravity as it was.
        if (TextUtils.isEmpty(code)) {
            codeView.setVisibility(View.GONE);
            titleView.setGravity(Gravity.START);
        } else {
            codeView.setVisibility(View.VISIBLE);
            codeView.setGravity(Gravity.START | Gravity.TOP);
        }
        //auto scale title after its size and gravity are set
        ViewUtils.postAutoScaleText(titleView);
    }
}
