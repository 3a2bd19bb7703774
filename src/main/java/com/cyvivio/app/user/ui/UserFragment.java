/*
 * Renders the account screen. A guest sees placeholders and gray marks, while a logged-in user
 * sees nickname, mobile, avatar, package name, end date and up to three lit privilege marks chosen
 * by level. initViews registers with EventBus, which onDestroy undoes, loads the stored user info
 * and wires a WarningManager whose callbacks set the warning count badge. refreshUserView is rerun
 * on resume while visible, whenever the fragment is shown, and on bus events with codes 2, 3 and
 * 11. Row clicks open login, settings, warning query or web pages whose URLs come from
 * AccountManager.
 */
package com.cyvivio.app.user.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.bus.event.IntPair;
import app.util.AccountManager;
import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util.OptionalStockUtil;
import app.util.UiUtil;
import app.util2.ImageLoader;
import app.util2.PreferenceUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.warning.WarningListener;
import com.cyvivio.app.warning.WarningManager;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.activity.WarningQueryActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.activity.UserInfoActivity;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.userset.activity.SetActivity;
import com.cyvivio.app.main.web.activity.InvestNoteWebActivity;
import com.cyvivio.app.main.web.activity.LiveClassWebActivity;
import com.cyvivio.app.main.web.activity.WebActivity;

import dz.astock.shiji.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements WarningListener so the manager created in initViews can report warning results back
 * to this fragment.
 */
public class UserFragment extends BaseFragment implements WarningListener {

    private View setLayout;
    private TextView tvName, tvAccount, warnCountTxt, messageHintTxt, privilegeInfoTxt;
    private ImageView ivIcon;
    private View setIcon, warningLayout, feedbackLayout, investNoteLayout;
    private View messageLayout, customerServiceLayout, videoSchoolLayout, userLayout;
    private ImageView privilegeMark1, privilegeMark2, privilegeMark3;
    private TextView tvPrivilegeTitle;
    /**
     * Last user info applied to the screen. refreshUserView replaces it only when
     * isUserInfoChanged reports a difference, while getUserInfo and bus events assign it directly.
     */
    private UserInfoBean userInfoBean;
    /**
     * Created in initViews. onResume and bus events call loadWarnings on it only when
     * FeatureAccessUtil.isDebugServer is true.
     */
    private WarningManager warningManager;

    @Override
    protected int getLayoutRes() {
        return  R.layout.fragment_user;
    }

    @Override
    protected void initViews() {
        warningManager = new WarningManager(getActivity());
        // Paired with unregister in onDestroy. From here on, onMessageEvent receives posted
        // IntPair events on the main thread.
        EventBus.getDefault().register(this);
        // Non-guests get their stored info first, so the first refreshUserView compares against it
        // instead of against null.
        getUserInfo();
        refreshUserView();
        warningManager.setListener(this);
    }


    @Override
    protected void bindViews(View rootView) {
        // refreshUserView and bindListeners dereference these views without null checks. Only
        // messageHintTxt is checked before use, so every other lookup must find its view.
        userLayout = rootView.findViewById(R.id.user_layout_id);
        customerServiceLayout = rootView.findViewById(R.id.layout_customer_service);
        TextView tvTitleName = rootView.findViewById(R.id.tv_user_title);
        setIcon = rootView.findViewById(R.id.iv_set);
        setLayout = rootView.findViewById(R.id.iv_set_layout);
        warningLayout = rootView.findViewById(R.id.layout_warning);
        feedbackLayout = rootView.findViewById(R.id.layout_feedback);
        investNoteLayout = rootView.findViewById(R.id.layout_invest_note);
        TextView tvCustomerService = rootView.findViewById(R.id.tv_customer_service_info);
        tvName = rootView.findViewById(R.id.tv_name);
        tvAccount = rootView.findViewById(R.id.tv_account);
        ivIcon = rootView.findViewById(R.id.iv_icon);
        messageLayout = rootView.findViewById(R.id.layout_message);
        privilegeInfoTxt = rootView.findViewById(R.id.tv_privilege_info);
        tvPrivilegeTitle = rootView.findViewById(R.id.tv_privilege_title);
        warnCountTxt = rootView.findViewById(R.id.tv_warn_count);
        messageHintTxt = rootView.findViewById(R.id.tv_message_hint);
        videoSchoolLayout = rootView.findViewById(R.id.layout_video_school);
        privilegeMark1 = rootView.findViewById(R.id.tv_privilege_mark1);
        privilegeMark2 = rootView.findViewById(R.id.tv_privilege_mark2);
        privilegeMark3 = rootView.findViewById(R.id.tv_privilege_mark3);
        // The service number is set once here and never refreshed later.
        tvCustomerService.setText(AppConfig.getServicePhone());
        // Masked placeholder until refreshUserView writes the user's mobile number.
        tvAccount.setText("****");
        bindListeners();

        String mode = "new_msg";
        String key = OptionalStockUtil.getNewMsgKey();
        // A stored true flag under the "new_msg" group and this key shows the hint. Code 200 is
        // the only value showMessageHint acts on.
        boolean isNewMsg = PreferenceUtils.getBooleanOrFalse(getActivity(), mode, key);
        if (isNewMsg) {
            showMessageHint(200);
        }
    }

    /**
     * Attaches click handlers to the rows. Several handlers read the inherited activity field, and
     * only the customer service handler checks it for null before use.
     */
    private void bindListeners() {
        // When logged in, the profile row opens user info, otherwise the login screen. The message
        // row below applies the same check.
        userLayout.setOnClickListener(v -> {
            if (AccountManager.isLoggedIn(getContext())) {
                UserInfoActivity.start(getContext());
            } else {
                LoginActivity.startLoginActivity(getContext());
            }
        });

        customerServiceLayout.setOnClickListener(v -> {
            if (activity != null) {
                AppUtil.dialDefaultPhone(activity);
            }
        });

        setIcon.setOnClickListener(v -> SetActivity.start(getContext()));
        setLayout.setOnClickListener(v -> SetActivity.start(getContext()));

        warningLayout.setOnClickListener(v -> {
            WarningQueryActivity.start(getContext(), "user");
        });

        feedbackLayout.setOnClickListener(v -> {
            // The URL is the H5 server string with a fixed path appended. Unlike the message row,
            // no login check is made.
            String h5Server = AccountManager.getH5Server(activity);
            String path = "/feedback.html";
            String url = h5Server + path;
            int title = R.string.user_fragment_tv_feedback;
            WebActivity.startWebPageWithTitleRes(getContext(), url, title);
        });

        messageLayout.setOnClickListener(v -> {
            if (AccountManager.isLoggedIn(getContext())) {
                String h5Server = AccountManager.getH5Server(activity);
                String path = "/message-center.html";
                String url = h5Server + path;
                int title = R.string.news_home_center_title;
                WebActivity.startWebPageWithTitleRes(getContext(), url, title);
                // After opening the message center, initActivity hides the hint and broadcasts the
                // clear-red-point action.
                initActivity();
            } else {
                LoginActivity.startLoginActivity(getContext());
            }
        });

        investNoteLayout.setOnClickListener(v -> {
            int permission = FeatureAccessUtil.checkFunctionPermission(activity, "tzbj");
            // A permission result of 0 shows the contact-us dialog instead of the page. Any other
            // value opens the notes page.
            if (permission == 0) {
                FeatureAccessUtil.showContactUsDialog(activity, rootView);
            } else {
                String path = "/invest-notes.html";
                String url = AccountManager.getH5PathUrl(getContext(), path);
                InvestNoteWebActivity.InvestNoteLauncher.open(getContext(), url);
            }
        });

        videoSchoolLayout.setOnClickListener(v -> {
            String path = "/record-list.html";
            String url = AccountManager.getH5Url(getContext(), path);
            // A null or empty URL makes the click do nothing.
            if (!TextUtils.isEmpty(url)) {
                int title = R.string.user_fragment_tv_video_school;
                LiveClassWebActivity.startLiveClassWeb(getContext(), url, ViewUtils.getString(getContext(), title), false);
            }
        });
    }

    /**
     * The last non-null avatar returned by the loader. It is kept across refreshes of the same
     * picture URL and reused when a later load yields null.
     */
    private Drawable cache;

    /** Picture URL that {@link #cache} belongs to. */
    private String cachePic;

    /**
     * Guests get placeholders whatever info is stored. Otherwise the stored info is swapped in
     * only when a compared field differs, and a null from AccountManager keeps the previous bean.
     * If no bean has ever been set, the logged-in views keep whatever they showed before.
     */
    private void refreshUserView() {
        if (isGuest()) {
            tvName.setText(com.mobile.auth.R.string.app_name);
            tvAccount.setText("****");
            tvAccount.setTextColor(UiUtil.getThemeAttrColor(getContext(), R.attr.user_login_description));
            ivIcon.setImageDrawable(ViewUtils.getThemeDrawable(getContext(), R.attr.user_default_icon));
            privilegeInfoTxt.setText("");
            privilegeInfoTxt.setVisibility(View.GONE);
            tvPrivilegeTitle.setText("");
            privilegeMark1.setImageResource(R.mipmap.icon_privilege_mark_gray);
            privilegeMark2.setImageResource(R.mipmap.icon_privilege_mark_gray);
            privilegeMark3.setImageResource(R.mipmap.icon_privilege_mark_gray);
            // Hidden for guests, but a later onWarningsLoaded or onWarningFailed shows it again
            // whenever isDebugServer is true.
            warnCountTxt.setVisibility(View.GONE);
        } else {
            UserInfoBean newBean = AccountManager.getUserInfo(getContext());
            if (isUserInfoChanged(userInfoBean, newBean)) {
                userInfoBean = newBean;
            }

            if (userInfoBean != null) {
                tvName.setText(userInfoBean.getNickName());
                tvAccount.setText(userInfoBean.getMobile());

                if (!TextUtils.isEmpty(userInfoBean.getPic())) {
                     String pic = userInfoBean.getPic();
                     // A new picture URL drops the cached drawable, so an avatar loaded for a
                     // different URL is never used as this one's fallback.
                     if (!TextUtils.equals(pic, cachePic)) {
                         cache = null;
                         cachePic = pic;
                     }
                     // Returns true on each branch that sets ivIcon itself. It returns false only
                     // when a non-null drawable arrives for a logged-in user.
                     ImageLoader.loadImageWithCallback(getContext(), userInfoBean.getPic(), ivIcon, drawable -> {
                         // The cachePic check stops a late result for an earlier URL from
                         // overwriting the cache after a refresh has switched to a new URL.
                         if (drawable != null && TextUtils.equals(pic, cachePic)) {
                            cache = drawable;
                         }

                         // If the user is no longer logged in when the result arrives, the default
                         // icon replaces it.
                         if (!AccountManager.isLoggedIn(getContext())) {
                             ivIcon.setImageDrawable(ViewUtils.getThemeDrawable(getContext(), R.attr.user_default_icon));
                             return true;
                         }

                         // A null result falls back to the last good avatar for this URL. A
                         // BitmapDrawable is applied through its bitmap, any other drawable
                         // directly.
                         if (drawable == null && cache != null) {
                             if (cache instanceof BitmapDrawable) {
                                 ivIcon.setImageBitmap(((BitmapDrawable) cache).getBitmap());
                                 PrintUtils.debugLogger.logTagged("UserFragment1", "ivIcon 设置新的模板");
                             } else {
                                 ivIcon.setImageDrawable(cache);
                             }
                             return true;
                         }

                         // Neither a result nor a cache: the default icon.
                         if (drawable == null) {
                             ivIcon.setImageDrawable(ViewUtils.getThemeDrawable(getContext(), R.attr.user_default_icon));
                             return true;
                         }

                         return false;
                     });

                    // Applied right after the load is started: the cached avatar, or the default
                    // icon when cache is null. On the first refresh for a new URL, cache was just
                    // cleared, so this line shows the default icon.
                    if ((cache == null) || (!(cache instanceof BitmapDrawable))) {
                        ivIcon.setImageDrawable(cache == null ? ViewUtils.getThemeDrawable(getContext(), R.attr.user_default_icon) : cache);
                    } else {
                        ivIcon.setImageBitmap(((BitmapDrawable) cache).getBitmap());
                    }
                } else {
                    ivIcon.setImageDrawable(ViewUtils.getThemeDrawable(getContext(), R.attr.user_default_icon));
                }

                String endDate = userInfoBean.getEndDate();
                // A null or empty end date becomes an empty string, which also hides the info view
                // below. The package name is set as returned.
                if (TextUtils.isEmpty(endDate)) {
                    endDate = "";
                }
                tvPrivilegeTitle.setText(userInfoBean.getPackageName());
                privilegeInfoTxt.setText(endDate);
                privilegeInfoTxt.setVisibility(!TextUtils.isEmpty(endDate) ? View.VISIBLE : View.GONE);
                applyPrivilegeMarks(userInfoBean);
            }
        }
    }

    /**
     * The warning count is reloaded only when isDebugServer is true. The view refresh runs only
     * while isVisibleToUser, and onShown covers later visibility changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (FeatureAccessUtil.isDebugServer(activity)) {
            warningManager.loadWarnings();
        }
        if (isVisibleToUser) {
            refreshUserView();
        }
    }

    boolean isGuest() {
        return AccountManager.isGuest(getContext());
    }

    /**
     * Code 2 reloads the user info, refreshes, reloads warnings if isDebugServer is true, and
     * resolves the message hint. Guests clear it. Other users check the first key and show the
     * hint with 200, then check the second key with 1000, and clear it when neither flag is set.
     * Codes 3 and 11 only reload and refresh, and any other code is ignored. Each reload assigns
     * userInfoBean directly, so a null from AccountManager clears it and refreshUserView then
     * leaves the logged-in views unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntPair intPair) {
        if (intPair.getFirst() == 2) {
            userInfoBean = AccountManager.getUserInfo(getContext());
            refreshUserView();
            if (FeatureAccessUtil.isDebugServer(activity)) {
                warningManager.loadWarnings();
            }
            boolean isGuest = AccountManager.isGuest(activity);
            if (isGuest) {
                initActivity();
            } else {
                boolean isNewMsg = PreferenceUtils.getBooleanOrFalse(getActivity(), "new_msg", OptionalStockUtil.getNewMsgKey());
                if (isNewMsg) {
                    showMessageHint(200);
                } else {
                    boolean isNewMsg2 = PreferenceUtils.getBooleanOrFalse(getActivity(), "new_msg", OptionalStockUtil.getFiwNewMsgKey());
                    if (isNewMsg2) {
                        showMessageHint(1000);
                    } else {
                        initActivity();
                    }
                }
            }
        } else if (intPair.getFirst() == 3) {
            userInfoBean = AccountManager.getUserInfo(getContext());
            refreshUserView();
        } else if (intPair.getFirst() == 11) {
            userInfoBean = AccountManager.getUserInfo(getContext());
            refreshUserView();
        }
    }

    private void getUserInfo() {
        if (!isGuest()) {
            userInfoBean = AccountManager.getUserInfo(getContext());
        }
    }

    /**
     * Only keyId 200 with a bound hint view makes the hint visible. Any other value leaves it as
     * it is.
     */
    public void showMessageHint(int keyId) {
        if (keyId == 200 && messageHintTxt != null) {
            messageHintTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the hint if its view is bound. The clear broadcast is sent even when the view is not
     * bound.
     */
    public void initActivity() {
        if (messageHintTxt != null) {
            messageHintTxt.setVisibility(View.GONE);
        }
        AppUtil.sendBroadcastAction(getContext(), "action.clear_msg_push_red_point");
    }

    /**
     * Unregisters before super so that EventBus stops delivering to, and holding on to, the
     * fragment being destroyed.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The badge update is posted through getHandler, and the isDebugServer check is made again
     * when the post runs. Only entries whose isSection is false are counted, so section headers
     * add nothing. A count above 99 shows as "99+": 120 entries give "99+", 99 give "99".
     */
    @Override
    public void onWarningsLoaded(List<WarningBean> warningBeans) {
        getHandler().post(() -> {
            if (FeatureAccessUtil.isDebugServer(activity)) {
                int size = 0;
                for (WarningBean x : warningBeans) {
                    if (!x.isSection) {
                        size++;
                    }
                }
                warnCountTxt.setVisibility(View.VISIBLE);
                String text = size > 99 ? "99+" : String.valueOf(size);
                warnCountTxt.setText(text);
            } else {
                warnCountTxt.setVisibility(View.GONE);
            }
        });
    }

    /**
     * On failure the badge shows "0" rather than hiding, but only when isDebugServer is true.
     * Otherwise it is hidden.
     */
    @Override
    public void onWarningFailed(int code, String message) {
        getHandler().post(() -> {
            if (FeatureAccessUtil.isDebugServer(activity)) {
                warnCountTxt.setVisibility(View.VISIBLE);
                warnCountTxt.setText("0");
            } else {
                warnCountTxt.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Refreshes each time the fragment becomes shown. Hiding it changes nothing.
     */
    @Override
    protected void onShown(boolean shown) {
        if (shown) {
            refreshUserView();
        }
    }

    /**
     * Level 300 lights the first mark, 400 the first two and 500 all three. Any other level, such
     * as 0 or 600, leaves all three gray.
     */
    private void applyPrivilegeMarks(UserInfoBean userInfoBean) {
        int level = userInfoBean.getLevel();
        if (level != 300) {
            if (level != 400) {
                if (level != 500) {
                    privilegeMark1.setImageResource(R.mipmap.icon_privilege_mark_gray);
                    privilegeMark2.setImageResource(R.mipmap.icon_privilege_mark_gray);
                    privilegeMark3.setImageResource(R.mipmap.icon_privilege_mark_gray);
                } else {
                    privilegeMark1.setImageResource(R.mipmap.icon_privilege_mark);
                    privilegeMark2.setImageResource(R.mipmap.icon_privilege_mark);
                    privilegeMark3.setImageResource(R.mipmap.icon_privilege_mark);
                }
            } else {
                privilegeMark1.setImageResource(R.mipmap.icon_privilege_mark);
                privilegeMark2.setImageResource(R.mipmap.icon_privilege_mark);
                privilegeMark3.setImageResource(R.mipmap.icon_privilege_mark_gray);
            }
        } else {
            privilegeMark1.setImageResource(R.mipmap.icon_privilege_mark);
            privilegeMark2.setImageResource(R.mipmap.icon_privilege_mark_gray);
            privilegeMark3.setImageResource(R.mipmap.icon_privilege_mark_gray);
        }
    }

    /**
     * True only when newBean is non-null and either there is no old bean or any compared field
     * differs. A null newBean counts as unchanged, so refreshUserView keeps the old bean.
     */
    private boolean isUserInfoChanged(UserInfoBean oldBean, UserInfoBean newBean) {
        return newBean != null && (
               oldBean == null
                || newBean.getCustomerId() != oldBean.getCustomerId()
                || !TextUtils.equals(oldBean.getPic(), newBean.getPic())
                || !TextUtils.equals(oldBean.getNickName(), newBean.getNickName())
                || !TextUtils.equals(oldBean.getMobile(), newBean.getMobile())
                || newBean.getLevel() != oldBean.getLevel()
                || !TextUtils.equals(oldBean.getPackageName(), newBean.getPackageName())
                || !TextUtils.equals(oldBean.getEndDate(), newBean.getEndDate()));
    }
}
