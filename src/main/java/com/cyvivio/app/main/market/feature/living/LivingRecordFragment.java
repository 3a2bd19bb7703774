package com.cyvivio.app.main.market.feature.living;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.KeyedResultListener;
import app.callback.ListResultListener;
import app.util.CameraImageHelper;
import app.util2.NumberUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.activity.ComplaintsReportActivity;
import com.cyvivio.app.main.market.feature.abnormal.LivingApi;
import com.cyvivio.app.main.market.feature.aistrategy.ChatImageHelper;
import com.cyvivio.app.main.market.feature.aistrategy.LivingAdapter;
import com.cyvivio.app.main.market.feature.entity.Living;
import com.cyvivio.app.main.market.feature.entity.LivingPageParam;
import com.cyvivio.app.main.market.feature.entity.LivingTitle;
import com.cyvivio.app.main.market.feature.widget.EmojiLayout;

import dz.astock.shiji.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

/**
 * The message record of an interactive live room: one page of messages at a time, tabs that
 * filter by sender (the host's titles), page turning and a line to send a message. A host
 * activity ({@link LivingHost}) may serve the requests itself; otherwise the room's own chat
 * requests of LivingApi are used.
 */
public class LivingRecordFragment extends Fragment {

    /**
     * The activity around the record. Each *FromHost method returns true when the host has sent
     * the request itself.
     */
    public interface LivingHost {

        /** The scroller and the row that take the filter tabs. */
        Pair<HorizontalScrollView, LinearLayout> getView();

        /** The filter tabs; a tab's id is the show type it asks for. */
        List<LivingTitle> getTitles();

        int getLoadState();

        boolean requestRecordsFromHost(LivingApi presenter, int pageNum, int pageSize, long startTime, long endTime,
                                       boolean sync, KeyedResultListener<Living, LivingPageParam> callback);

        /** Sends the typed text. */
        boolean queryHistoryFromHost(LivingApi presenter, String message, ListResultListener<Living> callback);

        /** Sends an uploaded image. */
        boolean postCommentFromHost(LivingApi presenter, String imageUrl, ListResultListener<Living> callback);
    }

    private static final int PAGE_SIZE = 20;
    /** Request code of the display settings screen started by LivingRecordActivity. */
    private static final int REQUEST_SHOW_SETTING = 1000;

    private final LivingApi presenter = new LivingApi();
    private CameraImageHelper imageHelper;
    private final List<TextView> tabViews = new ArrayList<>();

    private LivingTitle livingTitle;
    private int showType = 1;
    private int pageNum = 1;
    private int totalPage = 1;
    private boolean hasNextPage;
    private boolean hasPreviousPage = true;
    private int viewMode;
    private long startTime;
    private long endTime;

    private TextView pageNumberView;
    private LivingAdapter adapter;

    public static LivingRecordFragment newInstance(LivingTitle livingTitle) {
        LivingRecordFragment fragment = new LivingRecordFragment();
        Bundle args = new Bundle();
        args.putParcelable("object", livingTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public static LivingRecordFragment getInstance(LivingTitle livingTitle) {
        return newInstance(livingTitle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            livingTitle = args.getParcelable("object");
        }
        if (livingTitle == null) {
            livingTitle = new LivingTitle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageHelper = new CameraImageHelper(requireActivity());
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        // the chat rows with their pictures; a tap on a picture opens the image viewer
        RecyclerView listView = new RecyclerView(inflater.getContext());
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new LivingAdapter(requireContext(), new ChatImageHelper(requireContext(), new Handler(Looper.getMainLooper())));
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        View bar = inflater.inflate(R.layout.layout_living_record_bottom, root, false);
        root.addView(bar);
        bindInputBar(bar);
        return root;
    }

    /**
     * The input bar: text with emoticons from the emoji panel, an image from the camera or the
     * album that is uploaded and sent, and the complaint screen.
     */
    private void bindInputBar(View bar) {
        EditText input = bar.findViewById(R.id.lrb_edit_id);
        View other = bar.findViewById(R.id.lrb_other_layout_id);
        EmojiLayout emojiPanel = bar.findViewById(R.id.lrb_other_emoji_layout_id);
        View imagePanel = bar.findViewById(R.id.lrb_other_image_layout_id);
        bar.findViewById(R.id.lrb_emoji_id).setOnClickListener(v -> togglePanel(other, emojiPanel, imagePanel));
        bar.findViewById(R.id.lrb_image_id).setOnClickListener(v -> togglePanel(other, imagePanel, emojiPanel));
        emojiPanel.setCallback((emoji, code, message) -> {
            int end = input.getSelectionStart();
            if (code == 0) {
                input.getText().insert(end, emoji.getFirst());
            } else if (code == -1 && end > 0) {
                // the delete key takes a whole "[name]" emoticon, else one character
                String before = input.getText().subSequence(0, end).toString();
                input.getText().delete(before.endsWith("]") && before.contains("[") ? before.lastIndexOf('[') : end - 1, end);
            }
        });
        bar.findViewById(R.id.lrb_send_id).setOnClickListener(v -> {
            String message = input.getText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                input.setText("");
                sendMessage(message, null);
            }
        });
        bar.findViewById(R.id.lrb_other_camera_id).setOnClickListener(v -> imageHelper.takePhoto((bitmap, file, compressed) -> upload(bitmap, file), false));
        bar.findViewById(R.id.lrb_other_photo_id).setOnClickListener(v -> imageHelper.pickImage(new CameraImageHelper.PickResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onImage(Bitmap bitmap, File file, boolean compressed) {
                upload(bitmap, file);
            }
        }, false));
        bar.findViewById(R.id.lrb_other_complaint_id).setOnClickListener(v -> startActivity(new Intent(getContext(), ComplaintsReportActivity.class)));
    }

    /** Shows the panel below the bar (hiding the other one), or closes it when it is already shown. */
    private static void togglePanel(View other, View shown, View hidden) {
        boolean open = other.getVisibility() != View.VISIBLE || shown.getVisibility() != View.VISIBLE;
        other.setVisibility(open ? View.VISIBLE : View.GONE);
        shown.setVisibility(View.VISIBLE);
        hidden.setVisibility(View.GONE);
    }

    /** Uploads the picked or taken image (none when it could not be read) and sends it. */
    private void upload(Bitmap bitmap, File file) {
        if (bitmap == null || getContext() == null) {
            return;
        }
        presenter.uploadFile(requireContext(), file, (images, code, message) -> {
            if (!images.isEmpty()) {
                sendMessage(null, images.get(0).getPath());
            }
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindTabs();
        loadPage(pageNum);
    }

    /** Fills the host's tab row with its titles; the first tab is selected. */
    private void bindTabs() {
        LivingHost host = livingHost();
        if (host == null || host.getTitles() == null || host.getView() == null) {
            return;
        }
        LinearLayout tabLayout = host.getView().getSecond();
        tabLayout.removeAllViews();
        tabViews.clear();
        List<LivingTitle> titles = host.getTitles();
        if (!titles.isEmpty()) {
            showType = titles.get(0).getId();
        }
        int padding = ViewUtils.dpToPx(tabLayout.getContext(), 10f);
        for (LivingTitle title : titles) {
            TextView tab = new TextView(tabLayout.getContext());
            tab.setText(title.getName());
            tab.setPadding(padding, 0, padding, 0);
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(v -> {
                showType = title.getId();
                selectTab(tab);
                loadPage(1);
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tabViews.add(tab);
        }
        if (!tabViews.isEmpty()) {
            selectTab(tabViews.get(0));
        }
    }

    private void selectTab(TextView selected) {
        for (TextView tab : tabViews) {
            tab.setSelected(tab == selected);
            tab.setAlpha(tab == selected ? 1f : 0.5f);
        }
    }

    private LivingHost livingHost() {
        Activity activity = getActivity();
        return activity instanceof LivingHost ? (LivingHost) activity : null;
    }

    /** Asks for one page of the record, through the host when it serves it. */
    private void loadPage(int page) {
        if (getContext() == null) {
            return;
        }
        KeyedResultListener<Living, LivingPageParam> callback = new KeyedResultListener<Living, LivingPageParam>() {
            @Override
            public void onSuccess(List<Living> list, LivingPageParam param, int code, String message) {
                runOnUi(() -> showPage(list, param, page));
            }

            @Override
            public void onError(int code, String message) {
                runOnUi(() -> showPage(null, null, page));
            }

            @Override
            public void onFailure(String message) {
                runOnUi(() -> showPage(null, null, page));
            }
        };
        LivingHost host = livingHost();
        if (host == null || !host.requestRecordsFromHost(presenter, page, PAGE_SIZE, startTime, endTime, false, callback)) {
            presenter.getMessagePageList(requireContext(), page, PAGE_SIZE, livingTitle.getId(), showType, startTime, endTime, callback);
        }
    }

    private void showPage(List<Living> list, LivingPageParam param, int page) {
        if (adapter != null) {
            adapter.replaceItems(list == null ? Collections.emptyList() : list);
        }
        pageNum = page;
        if (param != null && param.getTotalPage() != null) {
            totalPage = Math.max(1, param.getTotalPage());
        }
        updatePageNumber();
    }

    private void updatePageNumber() {
        if (pageNumberView != null) {
            pageNumberView.setText(pageNum + "/" + totalPage);
        }
    }

    /** Sends the typed text, or an uploaded image's address, through the host when it serves it. */
    private void sendMessage(String message, String imageUrl) {
        ListResultListener<Living> callback = new ListResultListener<Living>() {
            @Override
            public void onList(List<Living> list, int code, String msg) {
                runOnUi(() -> {
                    if (list != null && adapter != null) {
                        adapter.appendItems(list);
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onFailure(String msg) {
            }
        };
        LivingHost host = livingHost();
        boolean sent = host != null && (imageUrl == null ? host.queryHistoryFromHost(presenter, message, callback)
                : host.postCommentFromHost(presenter, imageUrl, callback));
        if (!sent) {
            presenter.sendTeacherMessage(requireContext(), livingTitle.getId(), message, imageUrl, callback);
        }
    }

    private void runOnUi(Runnable task) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    /** The view that shows "page/total"; it is kept up to date from then on. */
    public void setPageNumberView(TextView view) {
        pageNumberView = view;
        updatePageNumber();
    }

    /** Turns manual page turning on (true) or off. */
    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /** Whether turning back to earlier pages is allowed. */
    public void setHasPreviousPage(boolean hasPreviousPage) {
        this.hasPreviousPage = hasPreviousPage;
    }

    /** 1 when embedded in the video page, 0 in the live-room screen. */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    /** Moves the record to another room and time window and reloads its first page. */
    public void setLiveParams(LivingTitle title, String beginDate, String endDate) {
        if (title != null) {
            livingTitle = title;
        }
        startTime = parseTime(beginDate);
        endTime = parseTime(endDate);
        if (getView() != null) {
            loadPage(1);
        }
    }

    private static long parseTime(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0L;
        }
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA);
            return format.parse(date).getTime();
        } catch (Exception e) {
            return NumberUtils.parseLong(date);
        }
    }

    public void refreshWhenVisible() {
        if (getView() != null) {
            loadPage(pageNum);
        }
    }

    public void goPreviousPage() {
        if (hasPreviousPage && pageNum > 1) {
            loadPage(pageNum - 1);
        }
    }

    public void goNextPage() {
        if (hasNextPage && pageNum < totalPage) {
            loadPage(pageNum + 1);
        }
    }

    /** Lets the user pick a page from 1 to the last. */
    public void showPageSelector(Activity activity) {
        if (activity == null || totalPage < 1) {
            return;
        }
        String[] pages = new String[totalPage];
        for (int i = 0; i < totalPage; i++) {
            pages[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(activity)
                .setItems(pages, (dialog, which) -> loadPage(which + 1))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        imageHelper.onActivityResult(requestCode, resultCode, data);
        // The display settings changed what the room shows: reload the page.
        if (requestCode == REQUEST_SHOW_SETTING && resultCode == Activity.RESULT_OK) {
            refreshWhenVisible();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
