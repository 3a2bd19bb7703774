/*
 * Loads tick data for a stock and counts trailing ticks that share a timestamp. The constructor
 * hands itself to the listener at once through onLoaded, so the listener holds the loader before
 * any request. Each load runs through ThreadUtils.executeRequest, creates a new
 * QuotationRepository and passes the same listener, which receives the TickSet results directly.
 */
package com.cyvivio.app.chart.bigchart;

import app.callback.BasePresenter;
import app.callback.ListResultListener;
import app.callback.LoadCallback;
import app.util2.DateTimeUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickSet;

import java.util.List;

public class TickLoader implements BasePresenter {
    private final TickLoadListener listener;

    public TickLoader(TickLoadListener listener) {
        this.listener = listener;
        listener.onLoaded(this);
    }

    public interface TickLoadListener extends LoadCallback<TickLoader>, ListResultListener<TickSet> {

    }

    public void loadTicks(final SimpleStock simpleStock, final int date, final int time) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadTicksAt(simpleStock, date, time, listener);
        });
    }

    public void loadTicks(final SimpleStock simpleStock, final String defaultTime, final int date, final int time) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadTicksWithDefault(simpleStock, defaultTime, date, time, listener);
        });
    }

    /**
     * Walks from the last tick backward and counts ticks whose time, parsed with the pattern
     * "yyyy-M-d H:m:s", equals the target, stopping at the first difference. E.g. last ticks
     * 9:30:05, 9:30:07, 9:30:07 with target 9:30:07 return 2. An empty list returns 0, and a parse
     * failure prints the stack trace and returns 0 even if ticks already matched.
     */
    public int countMatchingTicks(List<Tick> ticks, String mockTimeWithSeconds) {
        try {
            long mockTimeMillis = DateTimeUtils.timeDiffInUnit(mockTimeWithSeconds, "yyyy-M-d H:m:s", 1000L);
            int count = 0;
            //从后向前遍历，如果相等一直加count；如果不相等直接跳出；
            for (int i = ticks.size() - 1; i >= 0; i--) {
                long tmpSt = DateTimeUtils.timeDiffInUnit(ticks.get(i).time, "yyyy-M-d H:m:s", 1000L);
                PrintUtils.debugLogger.d("TickSet", "secondTime=" + mockTimeMillis + ", tmpSt="+ tmpSt);
                if (tmpSt != mockTimeMillis) break;
                count++;
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
