/*
 * A vertical section with an inflated header above a collapsible content area whose children
 * callers add. Clicks on the header toggle expansion: an optional ExpandInterceptor can veto it,
 * the content height animates between 0 and the height saved at the last collapse, and the icon
 * rotates between 0 and 90 degrees. While a height animation runs, animRunning turns further
 * toggles into no-ops. Expanding an empty content area shows a loading row and notifies the expand
 * listener. Subclasses hook in through isExpandable and onInit.
 */
package com.cyvivio.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import app.callback.ItemBinder;
import app.util.AppUtil;
import app.util.UiUtil;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

import java.io.Serializable;

public class SectionLayout<T> extends LinearLayout {
    protected TextView titleView;
    protected TextView subTitleView;
    protected ImageView iconView;
    protected TextView markView;
    protected ImageView moreIconView;
    protected View moreLayout;
    protected TextView loadingView;
    protected LinearLayout contentLayout;
    protected View topDivider;
    protected View bottomDivider;
    protected View sectionContainer;
    protected View rootView;
    private View.OnClickListener expandClickListener; // 展开的时候，需要加载子数据，加载就需要显示loading
    private boolean expanded = false;
    /**
     * Height saved at the last collapse; stays 0 until a collapse finds a nonzero measured height,
     * and is the target of the next expand animation.
     */
    private int contentHeight = 0;
    // 标记ContentLayout是否正在做属性动画
    private boolean animRunning = false;
    private ExpandInterceptor expandInterceptor;

    public SectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);

        // With this as the root, the header is attached to this layout and inflate returns this
        // layout, so rootView is the section itself.
        View rlRoot = LayoutInflater.from(context).inflate(R.layout.item_section, this);
        titleView = rlRoot.findViewById(R.id.title_id);
        subTitleView = rlRoot.findViewById(R.id.sub_title_id);
        markView = rlRoot.findViewById(R.id.mark_id);
        iconView = rlRoot.findViewById(R.id.icon_id);
        moreIconView = rlRoot.findViewById(R.id.more_id);
        moreLayout = rlRoot.findViewById(R.id.more_layout_id);
        this.rootView = rlRoot;
        this.sectionContainer = rlRoot.findViewById(R.id.section_layout_id);

        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setVisibility(GONE);

        loadingView = createLoadingView(context);
        loadingView.setVisibility(GONE);

        bottomDivider = new View(context);
        LinearLayoutCompat.LayoutParams dividerLP = new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 1));
        bottomDivider.setLayoutParams(dividerLP);
        bottomDivider.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_ranking_divide));
        bottomDivider.setVisibility(GONE);

        topDivider = new View(context);
        // The top divider is 1 pixel tall, while the bottom one is 1dp.
        topDivider.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        topDivider.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_ranking_divide));

        // Children follow the header in this order: top divider, loading row, content area, bottom
        // divider; all but the top divider start GONE.
        addView(topDivider);
        addView(loadingView);
        addView(contentLayout);
        addView(bottomDivider);

        // The header toggle is wired only when isExpandable returns false, the default here; this
        // call runs during construction.
        if (!isExpandable()) {
            bindClickListeners();
        }

        int expandTouchSize = ViewUtils.dpToPx(context, 20);
        // Enlarges the icon's touch target by 20dp on each side.
        ViewUtils.expandTouchArea(iconView,
                expandTouchSize,
                expandTouchSize,
                expandTouchSize,
                expandTouchSize);

        // Called last so every view above already exists for subclasses.
        onInit();
    }

    /**
     * Both flag accessors lock on this section, shared by the click handlers and the animation end
     * callbacks.
     */
    private synchronized boolean isAnimRunning() {
        return animRunning;
    }

    /**
     * 绑定点击监听器
     */
    private void bindClickListeners() {
        // One listener serves the title, icon and section; it ignores clicks during an animation
        // and lets the interceptor, given the parent cast to ViewGroup, cancel the toggle by
        // returning true.
        OnClickListener clickListener = v -> {
            if (isAnimRunning()) {
                return;
            }
            if (expandInterceptor != null
                    && expandInterceptor.intercept((ViewGroup) getParent(), this)) {
                return;
            }

            toggleContent(v);
        };
        titleView.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
    }

    private synchronized void setAnimRunning(boolean animRunning) {
        this.animRunning = animRunning;
    }

    /**
     * Called with this section after each expansion, including when the content is empty and the
     * loading row is shown.
     */
    public void setOnExpandClickListener(View.OnClickListener listener) {
        expandClickListener = listener;
    }

    /**
     * Consulted only for header clicks; toggleExpand does not ask it.
     */
    public void setOnExpandClickListener(ExpandInterceptor listener) {
        expandInterceptor = listener;
    }

    /**
     * The subtitle and the more area share one listener; both carry the current SectionData as
     * their tag from setSection.
     */
    public void setOnMoreClickListener(OnClickListener listener) {
        moreLayout.setOnClickListener(listener);
        subTitleView.setOnClickListener(listener);
    }

    /**
     * A null section leaves texts and icons unchanged but still sets the three tags to null. An
     * empty title shows "--"; an empty subtitle becomes "", which is non-null and so makes the
     * subtitle visible. Icon ids of 0 keep the current images.
     */
    public void setSection(SectionData section) {
        if (section != null) {
            setTitle(TextUtils.isEmpty(section.title) ? "--" : section.title);
            setSubTitle(TextUtils.isEmpty(section.subTitle) ? "" : section.subTitle);

            if (section.iconRes != 0) {
                setImageResource(section.iconRes);
            }

            if (section.moreIconRes != 0) {
                moreIconView.setImageResource(section.moreIconRes);
            }
        }

        rootView.setTag(section);
        subTitleView.setTag(section);
        moreLayout.setTag(section);
    }

    public void setOnItemSelectedListener(ItemBinder<T> listener) {
    }

    /**
     * Visibility only turns on here: any non-null text, even empty, shows the view, while null
     * sets the text and leaves visibility as it was.
     */
    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
        if (subTitle != null) {
            subTitleView.setVisibility(VISIBLE);
        }
    }

    /**
     * Toggles in code, honouring the animation guard but skipping the ExpandInterceptor.
     */
    public void toggleExpand() {
        if (isAnimRunning()) {
            return;
        }
        toggleContent(iconView);
    }


    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * id is fixed at construction; the public display fields may stay null or 0, which setSection
     * treats as absent.
     */
    public static class SectionData implements Serializable {
        public SectionData(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        private final int id;
        public String title;
        public String subTitle;
        public int iconRes;
        public int moreIconRes;
    }

    /**
     * 创建一个loading view
     */
    private TextView createLoadingView(Context context) {
        TextView textView = new TextView(context);
        textView.setText(R.string.loading_data_in_child);
        textView.setTextSize(12);
        textView.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_ranking_loading));

        // Full width, 35dp tall, text centred.
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, 35)
        ));
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Subclasses returning true get no header click toggle from initView.
     */
    protected boolean isExpandable() {
        return false;
    }

    protected void onInit() {
    }

    /**
     * 切换展开 收起状态
     */
    private void toggleContent(View view) {
        // Collapse saves the current measured height for the next expand before animating down to
        // 0; with a height of 0 nothing animates and animRunning stays false.
        if (expanded) {
            expanded = false;
            contentHeight = contentLayout.getMeasuredHeight();
            if (contentHeight != 0) {
                setAnimRunning(true);
                AppUtil.animateHeight(contentLayout, contentHeight, 0, 300)
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                setAnimRunning(false);
                            }
                        });
            }
            hideLoadingView();
            hideBottomDivider();
            // The icon turns over 200 ms, while the height animates over 300 ms, and the turn runs
            // even when no height animation does.
            AppUtil.rotateView(iconView, 90, 0, 200);
        } else {
            expanded = true;
            // contentLayout需要提前显示出来, 这样才能正常计算其测量高度，从而驱动其显示动画
            contentLayout.setVisibility(VISIBLE);
            showBottomDivider();
            AppUtil.rotateView(iconView, 0, 90, 200);

            if (contentHeight != 0) {
                // contentHeight 不是0，说明之前收起时已经计算过高度
                if (contentLayout.getChildCount() > 0) {
                    setAnimRunning(true);
                    AppUtil.animateHeight(contentLayout, 0, contentHeight, 300)
                            .addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    setAnimRunning(false);
                                }
                            });
                }
            }

            // The loading row stays until hideLoadingView is called or the section collapses.
            if (contentLayout.getChildCount() == 0) {
                showLoadingView();
            }

            // Runs after the visibility changes, so the listener sees the content already visible.
            if (expandClickListener != null) {
                expandClickListener.onClick(this);
            }
        }

    }

    public void hideLoadingView() {
        loadingView.setVisibility(GONE);
    }

    public void showLoadingView() {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideBottomDivider() {
        bottomDivider.setVisibility(GONE);
    }

    public void showBottomDivider() {
        bottomDivider.setVisibility(VISIBLE);
    }

    /**
     * Counts only the content area's children, not the header or dividers.
     */
    public int getContentChildCount() {
        return contentLayout.getChildCount();
    }

    /**
     * Returning true cancels a header-click toggle before any state changes.
     */
    public interface ExpandInterceptor {
        boolean intercept(ViewGroup parent, View view);
    }
}
