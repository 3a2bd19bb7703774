/*
 * Single-column list adapter whose rows all come from one left-content layout: createView inflates
 * it through a LeftContentFactory, and subclasses fill each row by calling the factory's
 * bindContent with a title, code and market name. The factory is created once per adapter and
 * exposed, so callers can also pad the title and code views.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.ViewUtils;
import dz.astock.shiji.R;

/**
 * 单列显示的适配器
 * @param <T>
 * @see MultiColumnAdapter
 */
public abstract class QuoteLeftColumnAdapter<T> extends SingleColumnAdapter<T> {
    private LeftContentFactory contentFactory;

    public QuoteLeftColumnAdapter(Context context, QuoteDataProvider<T> viewDataProvider) {
        super(context, viewDataProvider);

        contentFactory = new LeftContentFactory();
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return contentFactory.inflateContent(inflater);
    }

    public final LeftContentFactory getContentFactory(){
        return contentFactory;
    }

    /**
     * 左侧内容工厂
     */
    public static class LeftContentFactory{

        /**
         *
         * @param inflater 使用的布局膨胀器
         * @return 返回用于添加的基础ContentView
         */
        public View inflateContent(LayoutInflater inflater){
            // The view is inflated with a null parent, so the layout root's own layout parameters
            // are not applied.
            View itemView = inflater.inflate(R.layout.item_stock_quote_left_content,null);

            return itemView;
        }

        /**
         * 显示标题、代码和市场标识
         * @param view
         * @param title
         * @param code
         * @param marketName 显示市场标记值
         * @return
         */
        public boolean bindContent(View view,String title,String code,String marketName,float textSize){
            TextView tvTitle = (TextView) view.findViewById(R.id.title_id);
            TextView tvCode = (TextView) view.findViewById(R.id.code_id);
            ImageView imgMark = (ImageView) view.findViewById(R.id.mark_id);

            tvTitle.setText(title);
            tvCode.setText(code);
            ViewUtils.postAutoScaleText(tvCode);//自动缩放代码

            //显示市场标识
            int drawable = UiUtil.getMarketIconRes(marketName);
            if(drawable != 0){
                imgMark.setImageResource(drawable);
                imgMark.setVisibility(View.VISIBLE);
            }else{
                imgMark.setVisibility(View.GONE);
            }

            //重新设置重力方向
            if(TextUtils.isEmpty(code)){
                tvCode.setVisibility(View.GONE);
                tvTitle.setGravity(Gravity.START);
            }else{
                tvCode.setVisibility(View.VISIBLE);
                tvCode.setGravity(Gravity.START|Gravity.TOP);
            }

            //自动缩放字体
            ViewUtils.autoScaleText(tvTitle,textSize);

            return true;
        }

        public boolean bindContent(View view,String title,String code,String marketName){
            // Uses 16 as the title's text size for auto-scaling.
            return bindContent(view,title,code,marketName,16);
        }

        public void setContentPadding(View contentView,int padLeft,int padTop,int padRight,int padBottom){
            TextView tvTitle = (TextView) contentView.findViewById(R.id.title_id);
            TextView tvCode = (TextView) contentView.findViewById(R.id.code_id);

            tvTitle.setPadding(padLeft,padTop,padRight,padBottom);
            tvCode.setPadding(padLeft,padTop,padRight,padBottom);
        }

    }
}
