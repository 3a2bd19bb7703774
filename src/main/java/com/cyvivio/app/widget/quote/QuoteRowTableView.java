/*
 * BivariateTableView that draws rows of T and hands sizing, row background, cell text and color to
 * a QuoteRowDataProvider. setDataProvider stores the provider and recomputes item width and height
 * from it, so a new provider takes effect only through that method. The layout-inflation
 * constructors pass null, which falls back to the base sizes, the theme background color and no
 * cell drawing.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cyvivio.app.widget.BivariateTableView;

import app.util2.ViewUtils;
import dz.astock.shiji.R;

/**
 * 行方向的数据表，一行T一行
 * @param <T>
 */
public class QuoteRowTableView<T> extends BivariateTableView<T> {
    protected QuoteRowDataProvider<T> dataProvider;

    public QuoteRowTableView(Context context, QuoteRowDataProvider<T> dataProvider) {
        super(context);

        setDataProvider(dataProvider);
    }

    @Override
    protected void initLayout(Context context) {

    }

    /**
     * 单元格的高度
     */
    @Override
    protected int computeItemHeight() {
        return dataProvider != null ? dataProvider.getRowHeight() : super.computeItemHeight();
    }

    /**
     * 单元格的宽度
     */
    @Override
    protected int computeItemWidth() {
        return dataProvider != null ? dataProvider.getRowWidth() : super.computeItemWidth();
    }

    public void setDataProvider(QuoteRowDataProvider<T> dataProvider) {
        this.dataProvider = dataProvider;

        // Sizes are read once here, not on every layout, so a provider whose row size changes
        // needs setDataProvider to be called again.
        setItemHeight(computeItemHeight());
        setItemWidth(computeItemWidth());
    }

    public QuoteRowTableView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDataProvider(null);
    }

    @Override
    protected void drawRow(Canvas canvas, int row, int left, int top, Paint paint, T t) {
        if(dataProvider != null){
            dataProvider.drawCellBackground(this,canvas,row,left,top,paint,t);
        }else{
            canvas.drawColor(ViewUtils.getThemeColor(context,R.attr.quote_list_item_bg));
        }
    }

    public QuoteRowTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setDataProvider(null);
    }

    @Override
    protected void drawCell(Canvas canvas, int left, int top, int row, int column, Paint paint, T t) {
        if(dataProvider != null){
            dataProvider.drawCell(canvas,row,left,top,column,paint,t);

            // Cell text comes from the provider's style; a null style or empty text shows "--",
            // and with a null style the paint keeps whatever color it last had.
            String text = "--";
            QuoteCellStyle style = dataProvider.getCellStyle(t,column);
            if(style != null){
                text = !TextUtils.isEmpty(style.text) ? style.text : text;
                paint.setColor(style.color);
            }

            // Text containing CRLF is drawn as several lines: the first sits half a font height
            // above the single-line baseline plus 10, and each later line is one font height
            // lower; e.g. baseline 50 and font height 20 give 50, then 70.
            String[] texts = text.split("\r\n");
            if(texts.length > 1){
                float fontHeight = ViewUtils.getTextHeight(paint);
                float offsetY = 0;
                int idx = 0;
                for (String txt : texts) {
                    //计算文本的绘制位置
                    PointF pos = getTextPosition(txt, left, top);

                    if(idx == 0){
                        //第一行需要集中在中线的上边
                        offsetY = pos.y - fontHeight / 2f + 10;
                    }else{
                        offsetY += fontHeight;
                    }

                    // Text size is fitted line by line, so lines of different lengths may be drawn
                    // at different sizes.
                    fitTextSize(txt,paint);
                    canvas.drawText(txt,pos.x,offsetY,paint);

                    idx++;
                }

            }else{
                fitTextSize(text,paint);
                //计算文本的绘制位置
                PointF pos = getTextPosition(text, left, top);
                canvas.drawText(text,pos.x,pos.y,paint);
            }
        }
    }

    public interface QuoteRowDataProvider<T> {
        int getRowHeight();

        int getRowWidth();

        QuoteCellStyle getCellStyle(T t, int col);

        void drawCellBackground(QuoteRowTableView<T> table,Canvas canvas, int left, int top, int right, Paint paint, T t);

        void drawCell(Canvas canvas, int row, int left, int top, int column, Paint paint, T t);
    }

    public static class QuoteCellStyle{
        public String text;
        public int color;
    }
}
