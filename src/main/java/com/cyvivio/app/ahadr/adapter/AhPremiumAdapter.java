/*
 * Renders the value columns of the AH list, where each cell is a title/subtitle pair with the
 * first stock on top and the second below. createView records the title's layout height in a view
 * tag. bindCell resets the cell to two rows at that height, then lets bindSymbolCell fill each
 * line by column index. For the premium column it collapses the cell into one centred, taller line
 * showing the pair's premium. Column indexes 34 to 37 select code, price, change percent and
 * change.
 */
package com.cyvivio.app.ahadr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.RatioUtils;

import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;

import dz.astock.shiji.R;

public class AhPremiumAdapter extends MultiColumnAdapter<AHADRStock> {
    public AhPremiumAdapter(Context context, QuoteDataProvider<AHADRStock> provider) {
        super(context, provider);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_double_cell, null);
        TextView text1 = view.findViewById(R.id.title_id);
        ViewGroup.LayoutParams params = text1.getLayoutParams();
        if (params != null) {
            // The height is boxed into the tag under R.id.title_id so that bindCell can read it
            // back and undo the premium column's 60 height; when params are null no tag is stored
            // and no restore happens.
            text1.setTag(R.id.title_id, params.height);
        }
        return view;
    }

    @Override
    protected boolean bindCell(final View parentView, int pos, AHADRStock obj, String columnAttr) {

        TextView text1 = parentView.findViewById(R.id.title_id);
        TextView text2 = parentView.findViewById(R.id.sub_title_id);

        Symbol firstStock = obj.mFirstStock;
        Symbol secondStock = obj.mSecondStock;

        int index = columnIndexOf(columnAttr);

        text1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        text2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Visibility and height are reset on every bind because a premium cell hides the subtitle
        // and enlarges the title.
        text2.setVisibility(View.VISIBLE);
        Object savedHeight = text1.getTag(R.id.title_id);
        ViewGroup.LayoutParams currentParams = text1.getLayoutParams();
        if (savedHeight != null && currentParams != null && currentParams.height != (Integer) savedHeight) {
            currentParams.height = (Integer) savedHeight;
            text1.setLayoutParams(currentParams);
        }

        // A null stock leaves that line's text as it was from any earlier bind.
        if (firstStock != null) {
            bindSymbolCell(firstStock, text1, index);
        }
        if (secondStock != null) {
            bindSymbolCell(secondStock, text2, index);
        }
        // premium column: one centered cell instead of two rows
        if (index == 33) {
            // Two decimals apply when the second stock is null; otherwise its market decides.
            int dec = 2;

            if (secondStock != null) {
                dec = MarketUtils.getDecimalPlaces(secondStock.market);
            }
            text2.setVisibility(View.GONE);

            // Overwrites what bindSymbolCell set, which for index 33 was only the neutral colour.
            double premiumDouble = obj.getPremium();
            String premium = RatioUtils.formatSignedAmount(premiumDouble, dec);
            text1.setText(premium);
            int color = UiUtil.getTrendColorByIndex(context, premiumDouble,
                    R.attr.market_hk_ah_list_item_title);
            text1.setTextColor(color);
            text1.setGravity(Gravity.CENTER);
            // Same create-or-update pattern as bindHeight in the ADR list, with UiUtil.pxToDp(60)
            // as the height.
            ViewGroup.LayoutParams layoutParams = text1.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        UiUtil.pxToDp(60));
            } else {
                layoutParams.height = UiUtil.pxToDp(60);
            }
            text1.setLayoutParams(layoutParams);
        }

        // Always reports the cell as bound, even when both stocks are null.
        return true;
    }

    private void bindSymbolCell(Symbol symbol, TextView textView, int index) {

        int dec = MarketUtils.getDecimalPlaces(symbol.market);

        // Colour taken from the stock's change, shared by the price, percent and change cells.
        int color = UiUtil.getTrendColorByIndex(context, symbol.getChange(context),
                R.attr.market_hk_ah_list_item_title);

        // The value for 0.0 is applied first, so the code cell and any unmatched index don't keep
        // a colour from an earlier bind.
        textView.setTextColor(UiUtil.getTrendColorByIndex(context, 0.0, R.attr.market_hk_ah_list_item_title));

        switch (index) {
            case 34: // code
                textView.setText(TextUtils.isEmpty(symbol.code) ? "--" : symbol.code);
                break;
            case 35: // price, falling back to last close
                // A zero or NaN price falls back to lastClose.
                String price = RatioUtils.formatDefault(RatioUtils.isZeroOrNaN(symbol.price)?symbol.lastClose:symbol.price, dec);
                textView.setText(price);
                textView.setTextColor(color);
                break;
            case 36: // change percent
                textView.setTextColor(color);
                String okUpDown = RatioUtils.formatSignedAmount(symbol.getChangePct(context), dec);
                textView.setText(okUpDown);
                break;
            case 37: // change
                String change = RatioUtils.formatDefault(symbol.getChange(context), dec);
                textView.setText(change);
                textView.setTextColor(color);
                break;
            default:
                break;
        }
    }

}
