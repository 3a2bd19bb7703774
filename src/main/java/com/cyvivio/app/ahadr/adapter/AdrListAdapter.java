/*
 * Binds each AHADRStock row of the ADR list into eight cells, laid out as four columns of two
 * rows: name and code, local price and change percent, ADR price and ADR change percent, and
 * relative difference with its percent. The view holder looks up the cells once. onBindItem fills
 * them from the row's mFirstStock and its ADR getters, using three helpers that set a fixed
 * height, a price with a trend colour, or a signed percent. Every number in a row uses the decimal
 * places of mFirstStock's market.
 */
package com.cyvivio.app.ahadr.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtil;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.util.QuotationUtils;

import dz.astock.shiji.R;

import java.util.List;

public class AdrListAdapter extends BaseListAdapter<AHADRStock, AdrListAdapter.AdrViewHolder> {
    public AdrListAdapter(Context context, List<AHADRStock> data) {
        super(context, data);
    }

    /**
     * Always false, whatever the number of items.
     */
    @Override
    public boolean isPageFull() {
        return false;
    }

    @Override
    protected int getItemType(int position) {
        return super.getItemType(position);
    }

    @Override
    protected AdrViewHolder onCreateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_market_hk_adr_item, null);
        return new AdrViewHolder(view);
    }

    @Override
    protected void onBindItem(AdrViewHolder holder, int position) {

        AHADRStock ahadrStock = getItem(position);
        // Every cell depends on mFirstStock; when it is null the row shows only dashes.
        Symbol hkSymbol = ahadrStock.mFirstStock;
        if (hkSymbol != null) {
            int dec = MarketUtils.getDecimalPlaces(hkSymbol.market);

            String name = QuotationUtils.getDisplayName(context, hkSymbol);
            holder.nameText.setText(name);
            holder.nameText.setTextSize(16.0F);
            holder.nameText.setGravity(Gravity.BOTTOM | Gravity.START);
            // The name sits at the bottom of its cell and the code at the top, so with the 35 and
            // 25 heights set below they read as one two-line block.
            holder.nameText.setPadding(UiUtil.pxToDp(13), 0, 0, UiUtil.pxToDp(4));

            holder.codeText.setText(TextUtils.isEmpty(hkSymbol.code) ? "--" : hkSymbol.code);
            holder.codeText.setTextSize(11.0F);
            holder.codeText.setGravity(Gravity.TOP | Gravity.START);
            holder.codeText.setPadding(UiUtil.pxToDp(13), 0, 0, 0);

            bindHeight(holder.nameText, UiUtil.pxToDp(35));
            bindHeight(holder.codeText, UiUtil.pxToDp(25));

            ViewUtils.postAutoScaleText(holder.nameText);

            double priceDouble = hkSymbol.price;
            // A NaN or zero price falls back to lastClose; e.g. price 0 with lastClose 12.34 shows
            // 12.34, while the colour still follows getChange.
            if (Double.isNaN(priceDouble) || priceDouble == 0) {
                priceDouble = hkSymbol.lastClose;
            }

            bindPriceWithChange(holder.priceText, priceDouble, dec, hkSymbol.getChange(context));

            double pctDouble = hkSymbol.getChangePct(context);
            bindPercent(holder.pctText, pctDouble, dec);

            // The ADR price cell is coloured by the ADR change, and the ADR percent cell by the
            // percent value itself.
            double adrPriceDouble = ahadrStock.getADRChange();

            double adrPctDouble = ahadrStock.getADRChangePct();

            bindPriceWithChange(holder.adrPriceText, ahadrStock.getADRPrice(), dec, adrPriceDouble);

            bindPercent(holder.adrPctText, adrPctDouble, dec);

            double diffDouble = ahadrStock.getRelativePriceDiff();
            double diffPct = ahadrStock.getRelativePriceDiffPct();

            // Uses formatSignedOrDash, unlike the signed-amount format of the percent cells; the
            // colour is what getTrendColorByIndex returns for diffDouble.
            holder.diffText.setText(RatioUtils.formatSignedOrDash(diffDouble, dec));
            holder.diffText.setTextColor(UiUtil.getTrendColorByIndex(context, diffDouble, R.attr.market_hk_adr_list_item_title));

            bindPercent(holder.diffPctText, diffPct, dec);
        } else {
            // Only the text is reset here; sizes, colours, paddings and heights keep whatever an
            // earlier bind set on this holder.
            holder.nameText.setText("--");
            holder.codeText.setText("--");
            holder.priceText.setText("--");
            holder.pctText.setText("--");
            holder.adrPriceText.setText("--");
            holder.adrPctText.setText("--");
            holder.diffText.setText("--");
            holder.diffPctText.setText("--");
        }
    }

    /**
     * Replaces only the height when layout params exist, and otherwise creates params with
     * MATCH_PARENT width; setLayoutParams runs in both cases so that the new height takes effect.
     */
    private void bindHeight(TextView textView, int height) {
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
        } else {
            layoutParams.height = height;
        }
        textView.setLayoutParams(layoutParams);
    }

    /**
     * The text shows the price, but the colour comes from the fourth argument, the change, not
     * from the price.
     */
    private void bindPriceWithChange(final TextView priceText, double priceDouble, int dec, double adrPriceDouble) {
        priceText.setText(RatioUtils.formatDefault(priceDouble, dec));

        priceText.setTextColor(UiUtil.getTrendColorByIndex(context, adrPriceDouble, R.attr.market_hk_adr_list_item_title));
    }

    /**
     * Both text and colour come from the same value, which is formatted as a signed amount with
     * dec decimals.
     */
    private void bindPercent(final TextView pctText, double pctDouble, int dec) {
        String adrPct = RatioUtils.formatSignedAmount(pctDouble, dec);
        pctText.setText(adrPct);
        pctText.setTextColor(UiUtil.getTrendColorByIndex(context, pctDouble, R.attr.market_hk_adr_list_item_title));
    }

    /**
     * Holds the eight cells; ids ending in _0 form the top row and ids ending in _1 the bottom
     * row, and the middle digit is the column from 1 to 4.
     */
    static class AdrViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView priceText;
        TextView adrPriceText;
        TextView diffText;
        TextView codeText;
        TextView pctText;
        TextView adrPctText;
        TextView diffPctText;


        AdrViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.adr_item_1_0);
            priceText = itemView.findViewById(R.id.adr_item_2_0);
            adrPriceText = itemView.findViewById(R.id.adr_item_3_0);
            diffText = itemView.findViewById(R.id.adr_item_4_0);

            codeText = itemView.findViewById(R.id.adr_item_1_1);
            pctText = itemView.findViewById(R.id.adr_item_2_1);
            adrPctText = itemView.findViewById(R.id.adr_item_3_1);
            diffPctText = itemView.findViewById(R.id.adr_item_4_1);
        }
    }

}
