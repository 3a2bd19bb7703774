/*
 * Robolectric tests for the upgrade check and the theme, colour and language settings. The upgrade
 * test uses the shared StandIn server, whose offered version it switches with offerVersion and
 * resets to null in a finally block, because the server serves every later test. The setting tests
 * save a choice, then check the theme resource id or locale of the next SetActivity or
 * ThemeSetActivity they build. Colour and language saves finish the open SetActivity and start a
 * new one, whose intent restartOf picks out of the old screen's started intents.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyvivio.app.main.launcher.upgrade.UpdateDialog;
import com.cyvivio.app.main.launcher.upgrade.UpdateProgressDialog;
import com.cyvivio.app.main.userset.activity.LanguageSetActivity;
import com.cyvivio.app.main.userset.activity.SetActivity;
import com.cyvivio.app.main.userset.activity.ThemeSetActivity;
import com.cyvivio.app.main.userset.activity.UpDownSetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;

/** The upgrade offer and download, and the theme, colour and language choices. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeThemeTest {

    @Test
    public void newerVersionOffersTheUpgradeAndHandsTheDownloadToTheInstaller() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            // the stand-in offers the app's own version: no dialog
            SetActivity same = Robolectric.buildActivity(SetActivity.class).setup().get();
            // With the server offering the app's own version, the check ends in the already-newest
            // toast and shows no dialog.
            same.findViewById(R.id.layout_update).performClick();
            String newest = app.getString(R.string.update_already_newest);
            LoginActivityTest.waitFor(() -> newest.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(ShadowDialog.getLatestDialog());

            standIn.server.offerVersion("1.0.13");
            try {
                // The package manager shadow reports that installs may be requested before the
                // upgrade is offered.
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
                SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
                set.findViewById(R.id.layout_update).performClick();
                LoginActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
                UpdateDialog offer = (UpdateDialog) ShadowDialog.getLatestDialog();
                offer.findViewById(R.id.confirm).performClick();
                // The progress dialog is checked without waiting, so the confirm click must show
                // it synchronously.
                assertTrue("progress shown", ShadowDialog.getLatestDialog() instanceof UpdateProgressDialog);

                Intent[] install = new Intent[1];
                LoginActivityTest.waitFor(() -> {
                    // Started intents are taken in order and only the first ACTION_VIEW one is
                    // kept; others are dropped. When the queue empties first, waitFor polls again.
                    for (Intent next; install[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                        install[0] = Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
                    }
                    return install[0] != null;
                });
                Uri uri = install[0].getData();
                assertEquals("content", uri.getScheme());
                // A content URI under this authority hands the saved package to the installer
                // through the app's file provider, typed as an APK.
                assertEquals("dz.astock.shiji.fileProvider", uri.getAuthority());
                assertEquals("application/vnd.android.package-archive", install[0].getType());
                // The expected bytes are the package file the server serves from its data
                // directory for the offer.
                byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/apk/shiji-1.0.12.apk"));
                // the provider's "files" root is the app's files directory, where the package was saved
                assertEquals("files", uri.getPathSegments().get(0));
                // The URI's last segment names the saved file inside getFilesDir; a byte-for-byte
                // match proves the whole download was written.
                File saved = new File(app.getFilesDir(), uri.getLastPathSegment());
                assertTrue("the downloaded package", Arrays.equals(served, Files.readAllBytes(saved.toPath())));
            } finally {
                standIn.server.offerVersion(null);
            }
        }
    }

    @Test
    public void darkThemeChosenIsTheThemeOfTheNextScreen() {
        ThemeSetActivity theme = Robolectric.buildActivity(ThemeSetActivity.class).setup().get();
        // Choosing the black layout and pressing the right button saves the theme and finishes the
        // screen. A freshly built screen then starts with AppTheme_Black_Red, so the choice
        // persists.
        theme.findViewById(R.id.layout_black).performClick();
        theme.findViewById(R.id.btn_right).performClick();
        assertTrue(theme.isFinishing());
        ThemeSetActivity next = Robolectric.buildActivity(ThemeSetActivity.class).setup().get();
        assertEquals(R.style.AppTheme_Black_Red, next.getThemeResId());
    }

    /** Colour and language saves both restart the open settings screen, which then applies them. */
    @Test
    public void colourAndLanguageSavedRestartTheOpenSettingsWithThem() {
        Application app = RuntimeEnvironment.getApplication();
        // The settings screen is built first and left open, so the colour save has a screen to
        // restart.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        UpDownSetActivity colour = Robolectric.buildActivity(UpDownSetActivity.class).setup().get();
        colour.findViewById(R.id.layout_up_green).performClick();
        colour.findViewById(R.id.btn_right).performClick();
        // The restart is posted, so the looper is idled before checking that the old screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(set.isFinishing());
        SetActivity restarted = Robolectric.buildActivity(SetActivity.class, restartOf(set)).setup().get();
        assertEquals(R.style.AppTheme_White_Green, restarted.getThemeResId());

        LanguageSetActivity language = Robolectric.buildActivity(LanguageSetActivity.class).setup().get();
        language.findViewById(R.id.layout_traditional).performClick();
        language.findViewById(R.id.btn_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The language save restarts the already restarted screen, which applies Traditional
        // Chinese as its first locale and stays open.
        assertTrue(restarted.isFinishing());
        SetActivity again = Robolectric.buildActivity(SetActivity.class, restartOf(restarted)).setup().get();
        assertEquals(Locale.TRADITIONAL_CHINESE, again.getResources().getConfiguration().getLocales().get(0));
        assertFalse(again.isFinishing());
    }

    /**
     * Fails the test when the screen started no new SetActivity.
     */
    private static Intent restartOf(SetActivity set) {
        Intent next;
        do {
            next = shadowOf(set).getNextStartedActivity();
        } while (next != null && !SetActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue("settings restarted", next != null);
        return next;
    }
}
