/*
 * Shows one page of a multi-page image guide. newInstance packs the image resource, page index and
 * page count into arguments, restoreState reads them back into fields, and bindViews draws the
 * image and, on the last page only, shows a row of two buttons. Button clicks are not handled here
 * but forwarded as action codes to the host context when it implements OnActionListener.
 */
package com.cyvivio.app.main.launcher.guide;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.bus.callback.OnActionListener;
import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;

import dz.astock.shiji.R;

public class GuideFragment extends BaseFragment {
    private int imageRes;
    private int pageIndex;
    private int pageCount;

    /**
     * The keys "arg", "arg1" and "arg2" must match the ones restoreState reads; pageIndex is
     * zero-based, so the last page has index pageCount - 1.
     */
    public static GuideFragment newInstance(int imageRes, int pageIndex, int pageCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg", imageRes);
        bundle.putInt("arg1", pageIndex);
        bundle.putInt("arg2", pageCount);
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View root) {
        ImageView imageView = root.findViewById(R.id.guide_item_id);
        View guideButtonLayout = root.findViewById(R.id.guide_button_layout_id);
        imageView.setImageResource(imageRes);
        Pair<Float, Float> deltaRatio = ViewUtils.getScreenRatioDelta(getContext());
        // The image is stretched to fill the view only when the first delta exceeds the second and
        // the second is at least 0.03; otherwise the layout's scale type stays.
        if (deltaRatio.first > deltaRatio.second && deltaRatio.second >= 0.03f) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Earlier pages use INVISIBLE rather than GONE, so the button row still takes its space in
        // the layout.
        if (pageIndex == pageCount - 1) {
            guideButtonLayout.setVisibility(View.VISIBLE);
            View btnSeeAgain = root.findViewById(R.id.guide_see_again_id);
            View btnPass = root.findViewById(R.id.guide_pass_id);
            btnSeeAgain.setOnClickListener(v -> initActivity());
            btnPass.setOnClickListener(v -> onStartLoginClicked());
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) guideButtonLayout.getLayoutParams();
            if (lp != null) {
                // The bottom margin places the buttons: on a 1920-pixel-tall screen it is 960 when
                // the first delta is smaller, otherwise 720 (0.375 of the height).
                if (deltaRatio.first < deltaRatio.second) {
                    lp.bottomMargin = UiUtil.getScreenHeight() / 2;
                } else {
                    lp.bottomMargin = (int) (UiUtil.getScreenHeight() * 0.375f);
                }
                guideButtonLayout.setLayoutParams(lp);
            }
        } else {
            guideButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            imageRes = savedInstanceState.getInt("arg");
            pageIndex = savedInstanceState.getInt("arg1");
            pageCount = savedInstanceState.getInt("arg2");
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_guide;
    }

    @Override
    protected void initViews() {
    }

    private void initActivity() {
        // Sends code 1 with "seeAgain"; if the host is not an OnActionListener the click does
        // nothing.
        if (getContext() instanceof OnActionListener) {
            ((OnActionListener) getContext()).onAction(1, "seeAgain");
        }
    }

    private void onStartLoginClicked() {
        if (getContext() instanceof OnActionListener) {
            ((OnActionListener) getContext()).onAction(0, "startLogin");
        }
    }
}
