/*
 * Shows a swipeable onboarding guide of five full-screen image pages and then hands the user to
 * login. The image set is chosen from the screen ratio, one GuideFragment is made per image, and a
 * ViewPager with a page indicator shows them. The guide ends when the user keeps dragging on the
 * last page until three scroll callbacks arrive and the scroll settles, or when onAction(0) is
 * received; either way applyLanguage opens login, clears the first-run flag and finishes. The back
 * key is swallowed so the guide cannot be dismissed that way.
 */
package com.cyvivio.app.main.launcher;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.AccountManager;
import app.bus.callback.OnActionListener;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.launcher.pager.FragmentListPagerAdapter;
import com.cyvivio.app.main.launcher.guide.GuideFragment;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.CirclePagerGuideView;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements OnActionListener {

    private final List<Fragment> fragments = new ArrayList<>();
    private int overscrollCount = 0;
    private ViewPager viewPager;
    private com.cyvivio.app.widget.CirclePagerGuideView pageIndicator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    /**
     * Picks the bg4620 set when the first ratio delta is smaller than the second and the bg5625
     * set otherwise; both sets have five images. The try block only logs screen metrics, so a
     * failure there does not change which set is returned.
     */
    private int[] registerFinishReceiver(){
        Pair maxV = ViewUtils.getScreenRatioDelta(this);
        float diffValue1 = (Float) maxV.first;
        float diffValue2 = (Float) maxV.second;

        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float whRate = displayMetrics.widthPixels * 1.0f / displayMetrics.heightPixels;
            PrintUtils.debugLogger.d(this.getClass().getSimpleName(), "手机像素>>width=" +displayMetrics.widthPixels
                    + ", height=" + displayMetrics.heightPixels + ", whRate=" + whRate
                    + ", diffValue1=" + diffValue1 + ", diffValue2=" + diffValue2);
        } catch (Exception e) {

            e.printStackTrace();
        }
        int[] drawables;
        if(diffValue1 < diffValue2){
            drawables = new int[]{R.drawable.bg4620_guide1, R.drawable.bg4620_guide2,
                    R.drawable.bg4620_guide3, R.drawable.bg4620_guide4,
                    R.drawable.bg4620_guide5};
        }else {
            drawables = new int[]{R.drawable.bg5625_guide1, R.drawable.bg5625_guide2,
                    R.drawable.bg5625_guide3, R.drawable.bg5625_guide4,
                    R.drawable.bg5625_guide5};
        }
        return drawables;
    }

    @Override
    protected void initViews() {
        // initViews uses viewPager and pageIndicator, which are assigned in initListeners, so
        // initListeners must have run first.
        int[] drawables = registerFinishReceiver();
        int count = drawables.length;
        for(int i = 0; i < count; i++){
            int img = drawables[i];
            fragments.add(GuideFragment.newInstance(img, i, count));
        }

        pageIndicator.setPageCountAndCurrent(count, 0);

        viewPager.setCurrentItem(0);
        // A limit equal to the page count keeps all five fragments alive while swiping instead of
        // recreating them.
        viewPager.setOffscreenPageLimit(count);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Requiring the idle state means the guide is left only after the drag ends, and
                // resetting the counter stops a second launch from the same gesture.
                if (state == ViewPager.SCROLL_STATE_IDLE && overscrollCount >= 3){
                        applyLanguage();
                        overscrollCount = 0;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Dragging on the last page counts towards leaving the guide
                if(position == (count -1)){
                    // onPageScrolled fires repeatedly during one drag, so a few frames while
                    // position stays at the last index reach 3; any frame on an earlier page
                    // resets the count.
                    overscrollCount++;
                }else {
                    overscrollCount = 0;
                }
            }
        });

    }
    private void applyLanguage(){

        // runOnUiThread lets onAction trigger this from another thread; the first-run flag is
        // cleared before the activity finishes, so the guide is marked as seen once login starts.
        runOnUiThread(() -> {
            LoginActivity.startLoginActivityFrom(activity, "from launcher");
            AccountManager.setFirstRun(activity, false);
            finish();
        });
    }

    @Override
    protected void initListeners() {
        viewPager = findViewById(R.id.vp);
        pageIndicator = findViewById(R.id.guide_pager_guide_id);
        pageIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAction(int what, String message) {
        // 0 leaves the guide and 1 calls viewPager.setCurrentItem(0, true). Other codes are ignored.
        if(what == 0){
            applyLanguage();
        }else if(what == 1){
            viewPager.setCurrentItem(0, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user in the guide until it leads to login.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }
}
