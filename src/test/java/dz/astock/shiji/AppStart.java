package dz.astock.shiji;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cyvivio.app.MainService;
import com.cyvivio.app.main.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app from LauncherActivity under Robolectric against the stand-in server, doing
 * the host's part only. It builds the launcher, follows each activity that the app starts, taps the
 * views named in -Dstart.taps (ids, in order; default: agree to the privacy policy and log in as the stand-in's user 91234567), and prints each
 * screen's title and visible texts. With -Dstart.png=true (where native graphics loads) it also writes
 * target/screens/N-Name.png. Not a test: `mvn test -Dtest=AppStart` runs it (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** Agree to the privacy policy, then log in as the stand-in's user 91234567. */
    private static final String DEFAULT_TAPS = "privacy_confirm,et_phone=91234567,et_password=test123,btn_contract_protocol_cb_id,btn_login";

    @Test
    public void run() throws Exception {
        try (StandIn server = StandIn.start()) {
            List<String> taps = new ArrayList<>(List.of(System.getProperty("start.taps", DEFAULT_TAPS).split(",")));
            Application app = RuntimeEnvironment.getApplication();
            // the user allows storage when the launcher asks, as on a device
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // the host binds MainActivity to the app's own MainService
            MainService service = Robolectric.buildService(MainService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            int screen = 0;
            while (screen < 20) {
                Activity activity = controller.get();
                settle();
                show(++screen, activity);
                int left = taps.size();
                tapNext(activity, taps);
                settle();
                Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    controller = Robolectric.buildActivity(type, delivered(next)).setup();
                } else if (taps.size() == left) {
                    // nothing more to tap and nothing started: the last state is shown once more
                    show(++screen, activity);
                    break;
                }
            }
        }
    }

    /** The intent as another activity receives it: its extras copied through a parcel, as the system does. */
    static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Lets the main looper and the stand-in's answers run for a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the views named in the list, in order, while they are on screen; "id=text" types text instead. */
    private static void tapNext(Activity activity, List<String> taps) {
        while (!taps.isEmpty()) {
            String[] step = taps.get(0).split("=", 2);
            int id = activity.getResources().getIdentifier(step[0], "id", activity.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            if (view == null) {
                view = activity.findViewById(id);
            }
            if (view == null) {
                return;
            }
            System.out.println("-- " + (step.length > 1 ? "type " : "tap ") + taps.remove(0));
            if (step.length > 1) {
                ((TextView) view).setText(step[1]);
            } else {
                view.performClick();
                if (!(view instanceof CompoundButton)) {
                    return;
                }
            }
        }
    }

    private static void show(int n, Activity activity) throws Exception {
        System.out.println("== screen " + n + ": " + activity.getClass().getSimpleName() + " title=" + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root, "   ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   [dialog " + dialog.getClass().getSimpleName() + "]");
            printTexts(dialog.getWindow().getDecorView(), "     ");
        }
        if (Boolean.getBoolean("start.png")) {
            File out = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 320), Math.max(root.getHeight(), 480), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
