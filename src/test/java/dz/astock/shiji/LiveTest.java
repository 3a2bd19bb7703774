/*
 * Drives the app's live-room screens under Robolectric against the server that StandIn.start()
 * runs, each test inside try-with-resources so the StandIn is closed when the test ends, pass or
 * fail. Five of the six tests first call logIn, which reuses LoginActivityTest.login and waits for
 * a session code, and four of them then call openRoom to get teacher room 1 as a
 * LivingRecordFragment. The chat list is read through rows, which takes the adapter of the
 * fragment root's first child, and hasMessage and hasUploadedImage scan that adapter. Asynchronous
 * answers are awaited with LoginActivityTest.waitFor, which runs the main looper while it polls.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvivio.app.main.market.activity.ComplaintsReportActivity;
import com.cyvivio.app.main.market.feature.AllLivingActivity;
import com.cyvivio.app.base.MoreImagesShownActivity;
import com.cyvivio.app.main.market.feature.LivingRecordActivity;
import com.cyvivio.app.main.market.feature.aistrategy.ChatImageHelper;
import com.cyvivio.app.main.market.feature.aistrategy.LivingAdapter;
import com.cyvivio.app.main.market.feature.entity.Living;
import com.cyvivio.app.main.market.feature.entity.LivingTitle;
import com.cyvivio.app.main.market.feature.living.LivingRecordFragment;

import app.resource.ViewIds;
import app.util.AccountManager;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Live rooms, chat and stock picking against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Test
    public void allLivingListsTheTeachersAsTabs() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logIn();
            // setup() takes the activity through create, start and resume, so the teacher list
            // request is already on its way when the tab layout is looked up.
            AllLivingActivity living = Robolectric.buildActivity(AllLivingActivity.class).setup().get();
            LinearLayout tabs = living.findViewById(ViewIds.livingOtherTabLayoutId);
            // The tabs arrive asynchronously; waiting for exactly two children means the two
            // getChildAt calls below both find a view and no extra tab slips through.
            LoginActivityTest.waitFor(() -> tabs.getChildCount() == 2);
            assertEquals("张老师", ((TextView) tabs.getChildAt(0)).getText().toString());
            assertEquals("李老师", ((TextView) tabs.getChildAt(1)).getText().toString());
        }
    }

    @Test
    public void sentChatMessageIsInTheRoomHistory() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logIn();
            LivingRecordFragment first = openRoom();
            LivingAdapter list = rows(first);
            // The room's existing history has to be loaded before the send, so the later search
            // for the new text runs over a filled list.
            LoginActivityTest.waitFor(() -> list.getItemCount() > 0);
            ((EditText) first.requireView().findViewById(R.id.lrb_edit_id)).setText("看好消费板块");
            first.requireView().findViewById(R.id.lrb_send_id).performClick();
            LoginActivityTest.waitFor(() -> hasMessage(list, "看好消费板块"));

            // A second LivingRecordActivity brings its own fragment and adapter, so the text can
            // only be there if the server's history for room 1 returned it, not the first screen's
            // local list.
            LivingAdapter again = rows(openRoom());
            LoginActivityTest.waitFor(() -> hasMessage(again, "看好消费板块"));
        }
    }

    @Test
    public void uploadedChatImageIsInTheRoomHistory() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logIn();
            LivingRecordFragment room = openRoom();
            // Tapping the image button and then the album entry makes the fragment's activity
            // start a pick activity for a result, which is checked below.
            room.requireView().findViewById(R.id.lrb_image_id).performClick();
            room.requireView().findViewById(R.id.lrb_other_photo_id).performClick();
            // the album answers with a picture
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
            // An 8 by 8 RGB PNG is written so that the returned Uri points at a real, decodable
            // file in the app's cache directory.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
            ShadowActivity album = shadowOf(room.requireActivity());
            Intent pick = album.getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // receiveResult hands the pick intent back with RESULT_OK and the file Uri as data, as
            // the album would after a choice.
            album.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

            // the upload and the send are asynchronous: the sent message joins this room first
            LivingAdapter sent = rows(room);
            LoginActivityTest.waitFor(() -> hasUploadedImage(sent));
            // As in the text test, a freshly opened room proves the uploaded image came back from
            // the server and not only from the sending screen.
            LivingAdapter again = rows(openRoom());
            LoginActivityTest.waitFor(() -> hasUploadedImage(again));
        }
    }

    /**
     * True as soon as any row's first image URL contains "/files/"; rows with a null or empty
     * image list are skipped, and images after the first are never looked at.
     */
    private static boolean hasUploadedImage(LivingAdapter list) {
        for (int i = 0; i < list.getItemCount(); i++) {
            List<String> imgs = list.getItem(i).getImgs();
            if (imgs != null && !imgs.isEmpty() && imgs.get(0).contains("/files/")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void complaintWithAReasonIsAccepted() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logIn();
            LivingRecordFragment room = openRoom();
            room.requireView().findViewById(R.id.lrb_other_complaint_id).performClick();
            // The complaint screen is built from the intent the room started, so whatever extras
            // the room put on it reach ComplaintsReportActivity.
            Intent next = shadowOf(room.requireActivity()).getNextStartedActivity();
            ComplaintsReportActivity complaint = Robolectric.buildActivity(ComplaintsReportActivity.class, next).setup().get();
            ((RadioButton) complaint.findViewById(R.id.rb7)).setChecked(true);
            ((EditText) complaint.findViewById(R.id.edt_content)).setText("发布虚假荐股信息");
            // A reason (rb7) and a text are both filled in before the send.
            complaint.findViewById(R.id.tv_send).performClick();
            // The toast and finishing are checked right after the click, with no wait in between.
            assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
            assertTrue(complaint.isFinishing());
        }
    }

    /**
     * Opens room 1 as a teacher tapped in a list would, with a LivingTitle under the "object"
     * extra, and returns its fragment found by the tag "living record".
     */
    private static LivingRecordFragment openRoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingRecordActivity.class);
        LivingTitle title = new LivingTitle();
        title.setId(1);
        title.setName("张老师");
        intent.putExtra("object", title);
        LivingRecordActivity room = Robolectric.buildActivity(LivingRecordActivity.class, intent).setup().get();
        // Idling the main looper lets the pending fragment transaction run, so findFragmentByTag
        // can see the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (LivingRecordFragment) room.getSupportFragmentManager().findFragmentByTag("living record");
    }

    @Test
    public void chatImageShowsAndOpensTheImageViewer() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logIn();
            LivingRecordFragment room = openRoom();
            // Same view path as rows: the RecyclerView is taken to be the first child of the
            // fragment's root view.
            RecyclerView list = (RecyclerView) ((ViewGroup) room.requireView()).getChildAt(0);
            LoginActivityTest.waitFor(() -> rows(room).getItemCount() > 0);
            int row = 0;
            // the stand-in's own picture (the run's earlier uploads may come first)
            while (!rows(room).getItem(row).getImgs().toString().contains("/docs/chart.png")) {
                row++;
            }
            list.scrollToPosition(row);
            // Scrolling and then idling lays the row out, so findViewHolderForAdapterPosition
            // returns a holder whose inner image grid has children.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView images = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.living_content_image_rv_id);
            ImageView picture = images.getChildAt(0).findViewById(R.id.living_chat_iv_id);
            // The picture loads asynchronously, so the click waits until the ImageView holds a
            // drawable.
            LoginActivityTest.waitFor(() -> picture.getDrawable() != null);
            images.getChildAt(0).performClick();
            Intent viewer = shadowOf(room.requireActivity()).getNextStartedActivity();
            assertEquals(MoreImagesShownActivity.class.getName(), viewer.getComponent().getClassName());
            // The viewer receives the image URLs as a string list under "object", and the first
            // entry is the tapped picture.
            assertTrue(viewer.getStringArrayListExtra("object").get(0).endsWith("/docs/chart.png"));
        }
    }

    /** A chat row's image grid that showed one image and is reused for three images takes the grid's own width. */
    @Test
    public void reusedImageGridForThreeImagesIsNotKeptAtTheSingleImageWidth() {
        // No StandIn is started: this test only uses ChatImageHelper on a bare RecyclerView with
        // the main looper's Handler.
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView grid = new RecyclerView(app);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ChatImageHelper helper = new ChatImageHelper(app, new Handler(Looper.getMainLooper()));
        // The same grid is filled first with one image and then with three, both with 120f, as
        // happens when a recycled chat row changes content.
        helper.showImageGrid(Arrays.asList("a.png"), grid, 120f);
        helper.showImageGrid(Arrays.asList("a.png", "b.png", "c.png"), grid, 120f);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, grid.getLayoutParams().width);
    }

    /**
     * Depends on the fragment's layout having the chat RecyclerView as its first child and a
     * LivingAdapter set on it; otherwise the casts throw.
     */
    private static LivingAdapter rows(LivingRecordFragment room) {
        return (LivingAdapter) ((RecyclerView) ((ViewGroup) room.requireView()).getChildAt(0)).getAdapter();
    }

    /**
     * Compares whole messages with text.equals, so a row with a null message simply does not
     * match.
     */
    private static boolean hasMessage(LivingAdapter list, String text) {
        for (int i = 0; i < list.getItemCount(); i++) {
            if (text.equals(list.getItem(i).getMessage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs in with fixed credentials and returns only once AccountManager has a session code, so
     * later requests are sent as that user.
     */
    static void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivityTest.login("91234567", "test123");
        LoginActivityTest.waitFor(() -> AccountManager.getSessionCode(app) != null);
    }
}
