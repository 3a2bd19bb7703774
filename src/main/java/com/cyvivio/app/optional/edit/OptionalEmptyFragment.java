/*
 * Shows a fragment for an empty list that invites the user to add items: bindViews finds a
 * description text and a content layout and styles them, and tapping the layout sends guests to
 * login and signed-in users to search. The search receives a group id read from the parent
 * fragment. reloadEmptyView clears a stored state flag, saves it, then schedules the same view
 * setup through post.
 */
package com.cyvivio.app.optional.edit;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AccountManager;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.optional.GroupInfo;
import com.cyvivio.app.preference.PreferenceManager;
import com.cyvivio.app.preference.StatePreferences;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;

import dz.astock.shiji.R;

public class OptionalEmptyFragment extends BaseFragment {
    private TextView descView;
    private RelativeLayout emptyContentLayout;

    private void openSearchOrLogin() {
        // Guests are sent to login first, so search is only opened for signed-in accounts.
        if (AccountManager.isGuest(activity)) {
            LoginActivity.startLoginActivity(activity);
        } else {
            int groupId = getGroupId();
            SearchActivity.startFromOptional((Context) activity, groupId);
        }
    }

    /**
     * Falls back to 0 when the parent fragment is null or not a GroupInfo.
     */
    private int getGroupId() {
        int groupId = 0;
        // instanceof is false for a null parent, so no null check is needed and 0 is returned.
        if (getParentFragment() instanceof GroupInfo) {
            groupId = ((GroupInfo) getParentFragment()).getGroupId();
        }
        return groupId;
    }

    private void updateEmptyView() {
        // 15 dp is reused for the left, right and bottom padding, while the top gets 80 dp.
        int mdpi = ViewUtils.dpToPx(getContext(), 15.0F);
        descView.setText(R.string.optional_try_adding);
        descView.setVisibility(View.VISIBLE);
        emptyContentLayout.setPadding(mdpi, ViewUtils.dpToPx(getContext(), 80.0F), mdpi, mdpi);
        // setOnClickListener replaces any earlier listener, so repeated calls don't stack click
        // handlers.
        emptyContentLayout.setOnClickListener((v) -> openSearchOrLogin());
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void bindViews(View contentView) {
        descView = contentView.findViewById(R.id.optional_addition_desc_id);
        emptyContentLayout = contentView.findViewById(R.id.optional_empty_content_layout_id);

        // Runs only after both views are found, since the setup dereferences both fields.
        setupEmptyView();
    }

    private void setupEmptyView() {
        int mdpi = ViewUtils.dpToPx(getContext(), 15.0F);
        descView.setText(R.string.optional_try_adding);
        descView.setVisibility(View.VISIBLE);
        emptyContentLayout.setPadding(mdpi, ViewUtils.dpToPx(getContext(), 80.0F), mdpi, mdpi);
        emptyContentLayout.setOnClickListener((v) -> openSearchOrLogin());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_optional_empty;
    }

    public void initActivity() {
        post(() -> updateEmptyView());
    }

    public void reloadEmptyView() {
        StatePreferences pref = PreferenceManager.getInstance().getStatePreferences();
        // The cleared flag is saved at once, before the view refresh goes through post.
        pref.setFirstAddingFiveAfs(false);
        pref.save(getContext());

        post(() -> setupEmptyView());
    }

}
