/*
 * Delivers an option chain reply from loadOptionChain to OptionLoader's view. splitCallPut divides
 * the list into sorted calls and puts, and the int given at construction is passed back unchanged
 * as the third argument of onOptionChain.
 */
package com.cyvivio.app.market.option;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Option;

import java.util.List;
import java.util.Map;

class OptionChainCallback extends SimpleListener<Option> {
    final OptionLoader owner;
    final int requestId;
    OptionChainCallback(OptionLoader owner, int requestId) {
        this.owner = owner;
        this.requestId = requestId;
    }

    @Override
    public void onError(int errorCode, String message) {
        // Errors and failures run the SimpleListener base handling before notifying the view, but
        // onList does not call the base method.
        super.onError(errorCode, message);
        if (owner.view != null) {
            owner.view.onChainError(errorCode, message);
        }
    }

    @Override
    public void onList(List<Option> data, int source, String fromDescription) {
        if (owner.view != null) {

            Map<String, List<Option>> chain = owner.splitCallPut(data);
            owner.view.onOptionChain(chain.get("call"), chain.get("put"), requestId);
        }
    }

    @Override
    public void onFailure(String message) {
        super.onFailure(message);
        if (owner.view != null) {
            owner.view.onChainFailure(message);
        }
    }
}
