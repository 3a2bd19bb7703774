/*
 * Test screen for the indicator library with four buttons. One loads 150 K-line bars and the
 * finance data for a fixed stock into shared fields. Another floods the default executor with
 * indicator computations over those bars. The last two load and destroy the library through
 * TechIndexLibHelper. Worker tasks report each finished computation as a Message to a main-looper
 * Handler, whose handleMessage appends one line per message to resultText. The compute button does
 * nothing until a K-line load has added bars.
 */
package com.cyvivio.app.test;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.callback.ListResultListener;
import app.callback.ResponseListener;
import app.callback.SimpleListener;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.indicator.IndicatorCalculator;
import com.cyvivio.app.indicator.TechIndexJsonBuilder;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.zenretor.api.ndk.TechIndexLibHelper;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试代码计算指标的功能
 */
public class TestTechLibActivity extends AppBaseActivity implements Handler.Callback {

    TextView resultText;
    private Handler handler;

    /**
     * Filled by the K-line load callback and read by every indicator task. Each successful load
     * appends, so repeated clicks accumulate bars.
     */
    private final List<CandleSeries.KlineBar> klineList = new ArrayList<>();

    /**
     * Set by the finance callback. It stays null until that callback runs and is passed unchanged
     * to every computation.
     */
    private Finance finance;

    @Override
    protected int registerFinishReceiver() {
        return R.layout.test_tech_lib_activity;
    }

    @Override
    protected void initContent() {
    }

    /**
     * Runs on the main looper, so updating resultText here is allowed. Each message's text goes on
     * a new line after the existing text, and returning true ends the handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String msgText = (String) msg.obj;
        String old = resultText.getText().toString();
        resultText.setText(old + "\n" + msgText);
        return true;
    }

    @Override
    protected void applyTitleBackground(View v) {
        // K线数据请求
        Button getKlineBtn = (Button) v.findViewById(R.id.test_get_kline_id);
        TextView getResultText = (TextView) v.findViewById(R.id.test_get_kline_result_id);

        // 启动数据处理线程
        resultText = (TextView) v.findViewById(R.id.test_start_thread_result_id);
        Button pthreadBtn = (Button) v.findViewById(R.id.test_start_thread_id);

        // Bound to the main looper, so messages sent from executor threads are handled on the UI
        // thread by this activity's handleMessage.
        handler = new Handler(Looper.getMainLooper(), this);
        getKlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResultText.setText("正在获取K线...");
                QuotationRepository predictApi = new QuotationRepository();
                predictApi.loadKlineData(new SimpleStock(2002, "00700"), 150, 1, 1,
                        "2021-01-05 10:00:00",
                        new SimpleListener<KlineDataSet>() {
                            @Override
                            public void onError(int code, String message) {
                                // Callbacks switch to the UI thread with runOnUiThread before they
                                // update getResultText.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getResultText.setText("获取K线失败：" + message);
                                    }
                                });
                            }

                            @Override
                            public void onList(List<KlineDataSet> data, int status, String errorMsg) {

                                // Takes only the first data set, so the response must hold at
                                // least one.
                                KlineDataSet res = data.get(0);
                                klineList.addAll(res.klines);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int count = klineList.size();
                                        getResultText.setText("已获取K线，数量：" + count);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(String msg) {
                                // Failures reuse the error path and show the message with code -1.
                                onError(-1, msg);
                            }
                        });

                // Runs alongside the K-line request and nothing waits for it, so computations may
                // start while finance is still null. Errors and failures are ignored.
                predictApi.loadFinance(new SimpleStock(2002, "00700"), new ListResultListener<Finance>() {
                    @Override
                    public void onList(List<Finance> data, int status, String errorMsg) {
                        finance = data.get(0);
                    }

                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        });

        pthreadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultText.setText("开始计算指标");

                PrintUtils.debugLogger.e("TestTechLibActivity", "开始计算指标");
                // With no bars loaded, the click only sets the status text and logs.
                if (klineList.size() > 0) {
                    String[] mainArr = new String[]{"MA", "BOLL", "SAR"};
                    String[] subArr = new String[]{"MACD", "KDJ", "DMI"};
                    // 100 rounds of three main and three sub indicators submit 600 tasks. Each
                    // task reads the same klineList and finance, so up to 600 completion lines are
                    // appended.
                    for (int x = 0; x < 100; x++) {
                        for (int i = 0; i < 3; i++) {
                            final String indexName = mainArr[i];
                            PrintUtils.debugLogger.e("TestTechLibActivity", indexName + "指标");
                            ThreadUtils.defaultExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Main indicators are computed directly, then the completion
                                    // line is posted.
                                    IndicatorCalculator.computeIndex(klineList,
                                            indexName, 1, finance);
                                    Message message = Message.obtain();
                                    message.obj = indexName + "指标计算完成";
                                    handler.sendMessage(message);
                                    PrintUtils.debugLogger.e("TestTechLibActivity", indexName + "指标计算完成");
                                }
                            });
                        }
                        for (int i = 0; i < 3; i++) {
                            final String indexName = subArr[i];
                            ThreadUtils.defaultExecutor().execute(new Runnable() {
                                @Override
                                public void run() {

                                    // Sub indicators go through TechIndexJsonBuilder. The line is
                                    // posted from its response callback whatever the errorCode.
                                    TechIndexJsonBuilder indexBuilder = new TechIndexJsonBuilder(klineList, indexName, 1);
                                    indexBuilder.compute(finance, new ResponseListener<ChartDataSet>() {
                                        @Override
                                        public void onResponse(ChartDataSet pager, int errorCode, String errorMsg) {
                                            Message message = Message.obtain();
                                            message.obj = indexName + "指标计算完成";
                                            handler.sendMessage(message);
                                            PrintUtils.debugLogger.e("TestTechLibActivity", indexName + "指标计算完成");
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        });

        v.findViewById(R.id.test_load_tech_lib_id)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The library is loaded and destroyed only by these two clicks.
                        TechIndexLibHelper.load(activity);
                    }
                });
        v.findViewById(R.id.test_destroy_tech_lib_id)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TechIndexLibHelper.destroyTechIndexLib();
                    }
                });
    }


}
