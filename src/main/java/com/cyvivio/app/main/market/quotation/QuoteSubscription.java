/*
 * Bundles a sorted set of symbol marks with one QuotationListener and a push type, and turns them
 * into subscribe or sync-push request strings through QuotationRequests. Every access to the marks
 * takes one lock on the QuoteSubscription class, which all instances share. clear empties the
 * marks and drops the listener, so callers have to treat a null listener as a detached
 * subscription.
 */
package com.cyvivio.app.main.market.quotation;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * 行情订阅
 */
@SuppressWarnings("WeakerAccess")
public class QuoteSubscription {

    /**
     * A sorted set, so marks that compare equal collapse into one entry, and requests list them in
     * sort order.
     */
    private TreeSet<SymbolMark> marks = new TreeSet<>();
    private QuotationListener listener;
    private int pushType;

    /**
     * @param marks 股票标识
     * @param markPushType 大于0时重写{@linkplain SymbolMark#pushType}
     * @param pushType 推送类型
     * @param listener 行情回调接口
     */
    public QuoteSubscription(List<? extends SymbolMark> marks, int markPushType, int pushType,
                             QuotationListener listener) {
        this.pushType = pushType;
        if (marks != null) {
            this.marks.addAll(marks);
        }
        this.listener = listener;

        // The override runs after the marks are added and writes into the caller's own SymbolMark
        // objects, so those objects keep the new pushType afterwards.
        if (marks != null && markPushType > 0) {
            for (SymbolMark mark :
                    marks) {
                mark.pushType = markPushType;
            }
        }
    }

    /**
     * @param marks 股票标识
     * @param pushType 推送类型
     * @param listener 行情回调接口
     */
    public QuoteSubscription(List<? extends SymbolMark> marks, int pushType, QuotationListener listener) {
        this(marks, pushType, pushType, listener);
    }

    /**
     * 不重写{@linkplain SymbolMark#pushType}，推送类型为0
     *
     * @param marks 股票标识
     * @param listener 行情回调接口
     */
    public QuoteSubscription(List<? extends SymbolMark> marks, QuotationListener listener) {
        // Passing -1 fails the markPushType > 0 test, so the marks keep their own pushType.
        this(marks, -1, 0, listener);
    }

    /**
     * Copies the marks into a fixed-size list under the class lock, so request building works from
     * a stable copy.
     */
    private List<SymbolMark> snapshotMarks() {
        synchronized (QuoteSubscription.class) {
            //当列表完成初始化后，再不增加元素。可简化逻辑。
            return Arrays.asList(marks.toArray(new SymbolMark[marks.size()]));
        }
    }

    /**
     * 生成请求参数
     * @return 请求参数
     */
    public String toRequestString(boolean isSync, boolean singleton) {
        // The class-wide lock also serializes request building against clear on any other
        // subscription; snapshotMarks takes the same lock again, which Java allows on the same
        // thread.
        synchronized (QuoteSubscription.class) {
            String request;
            if (isSync) {
                request = QuotationRequests.buildSymbolPushRequest(snapshotMarks(), getPushType(), singleton).toString();
            } else {
                request = QuotationRequests.buildSymbolSubscribeRequest(snapshotMarks(), getPushType()).toString();
            }

            return request;
        }

    }

    public QuotationListener getListener() {
        return listener;
    }

    public int getPushType() {
        return pushType;
    }

    public void clear()
    {
        synchronized (QuoteSubscription.class) {
            marks.clear();
            listener = null;
        }
    }
}
