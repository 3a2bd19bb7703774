/*
 * Adds title parsing, horizontal-scroll tracking and visible-range math to the quote list base.
 * Titles come from the string array whose id createSortClickListener returns; an entry such as
 * "[a,b]text" yields the text shown plus two integers kept in rangeStarts and rangeEnds, which
 * getTitleWidth and getSortColumn return per column. onScrollStarted and onScrollSettled toggle a
 * flag that setupAdapters returns, and the push gate in the list subclass reads it.
 */
package com.cyvivio.app.base.list;

import android.view.View;

import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.widget.quote.BaseQuoteListFragment;
import com.cyvivio.app.widget.quote.QuoteSortHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题的行情基类，主要实现动态标题相关功能
 *
 */
public abstract class AbsTitledQuoteFragment<G> extends BaseQuoteListFragment<G>
        implements QuoteSortHeader.SortChangeListener, BaseQuoteListFragment.LoadListener{
    /**
     * @return 返回列表资源Id
     */
    protected abstract int createSortClickListener();

    /**
     * @return 是否正在左右滚动
     */
    public final boolean setupAdapters() {
        return scrolling;
    }

    /**
     * Returns the offset past the header, the first visible row and the end row. While leftCount
     * is below headerHeight, the part of the header still on screen is added to the 65 dp reserve.
     * E.g. header 200, leftCount 500 and row height 100 give offset 300, first row 3, and end
     * min(3 + rows + 1, row count).
     */
    public final int[] computePageRange(final int leftCount,
                                        final int headerHeight) {
        boolean isNew = leftCount >= headerHeight;
        int rowHeight = getItemHeight();
        int h = ViewUtils.dpToPx(getContext(), 65.0F);
        int height = isNew ? h : headerHeight - leftCount + h;
        int screenH = UiUtil.getScreenHeight() - height;
        int rows = screenH / rowHeight;
        int first = 0;
        if (leftCount >= headerHeight) {
            first = (leftCount - headerHeight) / rowHeight;
        }
        int end = first + rows + 1;
        int last = Math.min(end, getRightCount());

        return new int[]{leftCount - headerHeight, first, last};
    }

    /**
     * Returns the raw entries, brackets included, unlike initTitles.
     */
    public final String[] getVisibleRowCount() {
        return ViewUtils.getStringArray(getContext().getResources(),
                createSortClickListener());
    }

    /**
     * Rebuilds both range arrays on each call. An entry without '[', ']' and a ',' between them,
     * or one that throws while parsing, keeps its full text and gets -1 in both arrays. E.g.
     * "[12,3]Price" gives the title "Price", with 12 stored in rangeStarts and 3 in rangeEnds.
     */
    private List<String> initTitles() {
        int titleStyle = createSortClickListener();
        String[] titles = activity.getResources().getStringArray(titleStyle);
        ArrayList<String> list = new ArrayList<>(titles.length);
        int itemCount = titles.length;
        rangeStarts = new int[itemCount];
        rangeEnds = new int[itemCount];
        for (int i = 0; i < itemCount; i++) {
            String item = titles[i];
            int start = item.indexOf('[');
            int end = item.indexOf(']');
            int mid = item.indexOf(',');
            if (start == -1 || end == -1 || mid == -1 || mid <= start || mid >= end) {
                // 在前后不能匹配时，取默认标题
                list.add(item);
                rangeStarts[i] = -1;
                rangeEnds[i] = -1;
                continue;
            }
            try {
                String leftEndStr = item.substring(start + 1, mid);
                String rightEndStr = item.substring(mid + 1, end);
                String text = item.substring(end + 1);
                list.add(text);
                rangeStarts[i] = NumberUtils.parseInt(leftEndStr.trim());
                rangeEnds[i] = NumberUtils.parseInt(rightEndStr.trim());
            } catch (Exception e) {
                list.add(item);
                rangeStarts[i] = -1;
                rangeEnds[i] = -1;
            }
        }
        return list;
    }

    protected int[] rangeStarts;
    protected int[] rangeEnds;

    /**
     * Any position inside the array returns the parsed start value, even -1; other positions fall
     * back to the superclass.
     */
    @Override
    protected int getTitleWidth(String title, int position) {
        if (rangeStarts != null && rangeStarts.length > position && position >= 0)
            return rangeStarts[position];
        return super.getTitleWidth(title, position);
    }

    @Override
    protected int getSortColumn(String title, int position) {
        if (rangeEnds != null && rangeEnds.length > position && position >= 0)
            return rangeEnds[position];
        return super.getSortColumn(title, position);
    }

    @Override
    protected List<String> getDefaultTitles() {
        return initTitles();
    }

    /**
     * Set by onScrollStarted and cleared by onScrollSettled.
     */
    private boolean scrolling = false;

    @Override
    public void onScrollStarted(int date) {
        super.onScrollStarted(date);
        scrolling = true;
    }

    @Override
    public void onScrollSettled(int date) {
        super.onScrollSettled(date);
        scrolling = false;
    }

    @Override
    public int getItemHeight() {
        return UiUtil.pxToDp(60);
    }

    @Override
    protected void bindSortItem(QuoteSortHeader titleHeader, int i, int titlesLen) {
        titleHeader.setCycleSortStates(true);
    }

    @Override
    public void bindCell(View titleHeader, int i, G item, String title, boolean draggable) {
    }
}
