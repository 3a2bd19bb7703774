/*
 * Fills the single row view with a symbol's display name and code, with left padding. The code
 * shown is the trade code when the market uses trade codes and one is present; otherwise it is the
 * plain code.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.text.TextUtils;

import app.util.UiUtil;

import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;

/**
 * 用于填充列表项的子内容视图（名称+代码）。
 */
public class SymbolNameAdapter extends QuoteLeftColumnAdapter<Symbol> {

    public SymbolNameAdapter(Context context, QuoteDataProvider<Symbol> provider) {
        super(context, provider);
    }

    @Override
    protected boolean bindContent(SingleRowHolder holder, Symbol data) {
        // data must not be null, because its fields are read directly below.
        String name = QuotationUtils.getDisplayName(context, data);
        getContentFactory().setContentPadding(holder.view, UiUtil.pxToDp(10), 0, 0, 0);
        String code;
        // 获取商品代码
        code = data.code;
        if (MarketUtils.useTradeCode(data.market) && !TextUtils.isEmpty(data.tradeCode)) {
            // 如果有交易码，则显示交易码
            code = data.tradeCode;
        }
        // The factory's result decides whether the provider's default binding runs afterwards.
        return getContentFactory().bindContent(holder.view, name, code, null);
    }

    /**
     * 将名称和代码绑定到布局中。
     */
    public boolean bindNameAndCode(SingleRowHolder holder, String name, String code) {
        // Uses the same padding as bindContent, but always reports the row as bound, whatever the
        // factory returns.
        getContentFactory().setContentPadding(holder.view, UiUtil.pxToDp(10), 0, 0, 0);
        getContentFactory().bindContent(holder.view, name, code, null);
        return true;
    }
}
