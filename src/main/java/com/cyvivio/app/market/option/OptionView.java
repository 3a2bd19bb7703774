/*
 * Receives option screen results from OptionLoader: option groups, chains split into call and put
 * lists with the request's int, chain errors and failures, and the priced stock from
 * OptionQuoteCallback through onResult.
 */
package com.cyvivio.app.market.option;

import app.callback.LoadCallback;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.OptionGroup;
import com.cyvivio.app.main.market.util.ValueListener;

import java.util.List;

public interface OptionView extends LoadCallback<OptionListener>, ValueListener<BaseStock> {
    void onOptionGroups(List<OptionGroup> data);

    void onOptionChain(List<Option> call, List<Option> put, int num);

    void onChainError(int errorCode, String message);

    void onChainFailure(String message);
}
