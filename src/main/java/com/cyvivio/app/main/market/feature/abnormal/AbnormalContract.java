package com.cyvivio.app.main.market.feature.abnormal;

import app.callback.ListResultListener;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.feature.entity.AbHandicapData;
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData;
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;

import java.util.List;

/**
 * Abnormal contract
 */
public interface AbnormalContract {

    /**
     * listener for abnormal fund data
     */
    interface AbnormalFundListener extends ListResultListener<AbnormalFundData> {

        /**
         * Signals that fund data changed, without passing the data itself.
         */
        void onFundUpdate();
    }

    /**
     * listener for abnormal data
     */
    interface AbnormalCallback {

        void onFailure(int type, String message);

        void onError(int type, String message);

        void onStock(BaseStock stock);

        /**
         * currentRequest and requestMax tell the receiver how far a multi-request kline load has
         * progressed.
         */
        void onKline(KlineDataSet kline, int currentRequest, int requestMax);

        /**
         * requestIndex identifies which request produced this data.
         */
        void onVolumePrice(List<AbVolumePriceData> data, int requestIndex);

        void onHandicap(AbHandicapData handicapData);

        /**
         * Like onHandicap, but also passes a code with the handicap data.
         */
        void onHandicapType(AbHandicapData handicapData, int code);

        /**
         * called when querying kline data failed
         *
         * @param kline          kline
         * @param currentRequest index of request
         * @param requestMax     max of the request
         */
        void onKlineFailure(KlineDataSet kline, int currentRequest, int requestMax);
    }

    /**
     * get presenter
     *
     * @return a presenter
     */
    AbHandicapManager getPresenter();
}
