/*
 * Test screen that fires 100 K-line requests for a fixed stock in one click and shows how many
 * responses have come back. A static counter is reset on each click and incremented by every
 * successful response. Each new value is sent as the what of an empty message to a main-looper
 * Handler, whose handleMessage prints it.
 */
package com.cyvivio.app.test;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.callback.SimpleListener;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 连续多次请求K线并显示回包序号
 */
public class TestVolleyPostActivity extends AppBaseActivity implements Handler.Callback {

    private TextView klineResult1Text;
    private TextView klineResult2Text;

    private Handler handler;

    /**
     * Static, so its value outlives the activity instance. The click handler resets it before each
     * batch.
     */
    private static int requestCount;

    @Override
    protected int registerFinishReceiver() {
        return R.layout.test_volley_post_activity;
    }

    @Override
    protected void initContent() {
    }

    /**
     * Synchronized so callbacks running at the same time each get their own number. Three
     * responses yield 1, 2 and 3 in arrival order, not request order.
     */
    private synchronized int nextRequestIndex() {
        return ++requestCount;
    }

    private void requestKline() {
        QuotationRepository api = new QuotationRepository();
        api.loadKlineData(
                new SimpleStock(2002, "00700"),
                150,
                1,
                1, "2021-01-05 10:00:00", new SimpleListener<KlineDataSet>() {
                    @Override
                    public void onList(List<KlineDataSet> data, int status, String errorMsg) {
                        // Only successful responses advance the counter. onError does nothing, so
                        // failed requests leave the count short of 100.
                        handler.sendEmptyMessage(nextRequestIndex());
                    }

                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onFailure(String msg) {
                        onError(-1, msg);
                    }
                });
    }

    @Override
    public boolean handleMessage(Message msg) {
        klineResult2Text.setText("K线结果回包：" + msg.what);
        // Returning false also lets the Handler's own handleMessage run.
        return false;
    }

    @Override
    protected void applyTitleBackground(View v) {
        // K线数据请求
        Button getKlineBtn = (Button) v.findViewById(R.id.test_kline_request_id);
        klineResult1Text = (TextView) v.findViewById(R.id.test_kline_result1_id);
        klineResult2Text = (TextView) v.findViewById(R.id.test_kline_result2_id);

        handler = new Handler(Looper.getMainLooper(), this);
        getKlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCount = 0;
                for (int i = 0; i < 100; i++) {
                    // The label is set inside the loop but redrawn only after onClick returns, so
                    // it ends up showing 100.
                    klineResult1Text.setText("请求K线次数：" + (i + 1));
                    requestKline();
                }

            }
        });
    }


}
