/*
 * Covers the film dialog under Robolectric with a paused main looper, where idle advances the
 * clock by whole seconds to drive animations and timers. The first test sorts first by name, so
 * its App.start comes before the others', and it checks the dialog scheduled two minutes later;
 * the others build AppAweakDialog directly from the same FILM record. Assertions read started
 * activities and the preference the dialog writes.
 */
package com.brivelia.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.brivelia.App;
import com.brivelia.so.parser.SoMananger;
import com.brivelia.so.parser.tool;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The film dialog: shown two minutes after start, OK downloads the video app or opens its page, BACK and time close it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test starts the app, which shows the dialog 2 min later
public class FilmDialogTest {
    /**
     * One film with picture, title, uuid and update tip; the uuid is what the detail page
     * receives.
     */
    private static final String FILM = "{\"data\":[{\"pic\":\"http://img.example/p.jpg\",\"title\":\"新片\",\"uuid\":\"u1\",\"updateTip\":\"更新至10集\"}]}";
    private ShadowApplication host;

    @Before
    public void setUp() throws Exception {
        host = shadowOf(RuntimeEnvironment.getApplication());
    }

    private static void idle(int seconds) {
        // idleFor advances the paused looper's clock and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static AppAweakDialog shown() throws Exception {
        AppAweakDialog dialog = new AppAweakDialog(SoMananger.CTX, AppAweakDialog.getStyleId(SoMananger.CTX, "exit_dialog"), new FilmDetailBean(FILM));
        dialog.show();
        // Two seconds pass before the dialog is handed back, as in the first test before OK is
        // pressed.
        idle(2);
        return dialog;
    }

    private static void press(AppAweakDialog dialog, int key) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void afterStartShownAndOkInstallsTheVideoApp() throws Exception {
        // All three responses are served before App.start, so they exist when start-up work runs.
        App.serve("api.ott.example/api3.0/bullet.action", FILM);
        File apk = App.serve("down.service.example/app/vst.apk", "video app");
        App.serve("api.updates.example/api3.0/update/YOUR_APP_ID/channel/2.json",
                "{\"data\":{\"md5\":\"" + tool.get().md5(apk) + "\",\"url\":\"http://down.service.example/app/vst.apk\"}}");
        App.start();
        App.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        // The next main-looper task is due exactly 120000 ms, two minutes, after now.
        assertEquals(120000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
        idle(119);
        // One second before the due time no dialog has been shown yet.
        assertEquals(null, ShadowDialog.getLatestDialog());
        idle(1);
        // After the last second the task runs; the dialog may appear only after background work,
        // so the test polls.
        App.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AppAweakDialog dialog = (AppAweakDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle(2);
        press(dialog, KeyEvent.KEYCODE_DPAD_CENTER);
        App.waitFor(() -> host.peekNextStartedActivity() != null);
        Intent install = host.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Same temp file name as the channel ad install.
        assertTrue(install.getData().getPath().endsWith("/temp/vst_temp.apk"));
        assertFalse(dialog.isShowing());
        // OK records today's server-corrected yyyyMMdd date under dialog_date in the setting
        // preferences.
        assertEquals(tool.get().getDate(2), tool.getString("setting", "dialog_date"));
    }

    @Test
    public void okOpensThePageWhenTheVideoAppIsInstalled() throws Exception {
        App.start();
        PackageInfo info = new PackageInfo();
        info.packageName = "net.myvst.v2";
        info.versionCode = 101;
        // Registering the package makes OK open the detail page instead of downloading.
        shadowOf(SoMananger.CTX.getPackageManager()).installPackage(info);
        AppAweakDialog dialog = shown();
        press(dialog, KeyEvent.KEYCODE_ENTER);
        Intent page = host.getNextStartedActivity();
        assertEquals("myvst.intent.action.MediaDetail", page.getAction());
        assertEquals("u1", page.getStringExtra("uuid"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backSlidesOutAndTimeClosesIt() throws Exception {
        App.start();
        // Dismissing a dialog built with a null bean must not throw.
        new AppAweakDialog(SoMananger.CTX, AppAweakDialog.getStyleId(SoMananger.CTX, "exit_dialog"), null).dismiss();
        AppAweakDialog dialog = shown();
        press(dialog, KeyEvent.KEYCODE_BACK);
        // BACK starts a slide-out, so the dialog stays showing until two more seconds pass.
        assertTrue(dialog.isShowing());
        idle(2);
        assertFalse(dialog.isShowing());
        dialog = shown();
        // 59 seconds after show it is still up; 3 seconds later it has closed on its own.
        idle(57);
        assertTrue(dialog.isShowing());
        idle(3);
        assertFalse(dialog.isShowing());
        // Neither BACK nor the timeout starts any activity.
        assertEquals(null, host.peekNextStartedActivity());
    }
}
