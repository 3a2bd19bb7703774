package dz.astock.shiji;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import com.cyvivio.app.base.CyvivioApplication;
import com.cyvivio.app.main.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 2: the launcher starts under the app's own Application and asks for privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherShowsPrivacyDialogAndRefusingClosesIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CyvivioApplication);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // the launcher asks for consent 0.8 s after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog shown", dialog);
        assertTrue(dialog.isShowing());
        TextView refuse = dialog.findViewById(R.id.privacy_cancel);
        assertNotNull(dialog.findViewById(R.id.privacy_confirm));

        refuse.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(launcher.isFinishing());
    }
}
