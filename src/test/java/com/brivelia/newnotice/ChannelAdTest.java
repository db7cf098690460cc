/*
 * Drives the channel ad dialog through Robolectric: each test starts the app through App, serves
 * the ad APK and an update record naming its md5 and URL, shows the dialog and sends a key. The
 * assertions check the install intent recorded on the shadow application, the downloaded copy's
 * bytes and that the dialog closes.
 */
package com.brivelia.newnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;

import com.brivelia.App;
import com.brivelia.notice.AppAweakDialog;
import com.brivelia.so.parser.SoMananger;
import com.brivelia.so.parser.tool;

import java.io.File;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The channel ad: OK downloads the app through the local web server and installs it when its md5 matches; BACK dismisses. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAdTest {
    private ShadowApplication host;
    private File apk;

    @Before
    public void setUp() throws Exception {
        App.start();
        host = shadowOf(RuntimeEnvironment.getApplication());
        // The md5 of this exact body is what the first test publishes, so the install check passes
        // only for it.
        apk = App.serve("down.service.example/app/tuidan.apk", "ad app");
    }

    private static void update(String md5) throws Exception {
        // Only md5 changes between tests; the url always points at the APK served in setUp.
        App.serve("api.update.example/api3.0/update/YOUR_APP_ID/app/2.json",
                "{\"data\":{\"md5\":\"" + md5 + "\",\"url\":\"http://down.service.example/app/tuidan.apk\"}}");
    }

    private static Dialog press(int key) {
        SoMananger.showChannelAd(10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting the dialog is showing before the key press makes a failed show fail here
        // rather than later.
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        return dialog;
    }

    @Test
    public void okDownloadsAndInstallsTheApp() throws Exception {
        update(tool.get().md5(apk));
        Dialog dialog = press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The download runs off the main thread, so the test polls until an activity start is
        // recorded.
        App.waitFor(() -> host.peekNextStartedActivity() != null);
        Intent install = host.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK lands under temp as vst_temp.apk whatever its served name, and its bytes must
        // match the served file.
        assertTrue(install.getData().getPath().endsWith("/temp/vst_temp.apk"));
        assertEquals(tool.get().md5(apk), tool.get().md5(new File(install.getData().getPath())));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongMd5InstallsNothingAndBackDismisses() throws Exception {
        update("0123456789abcdef0123456789abcdef");
        Dialog dialog = press(KeyEvent.KEYCODE_ENTER);
        // With a wrong md5 the dialog still closes, but no install activity is started.
        App.waitFor(() -> !dialog.isShowing());
        assertNull(host.peekNextStartedActivity());
        // BACK closes a freshly shown dialog at once, with no waiting.
        assertFalse(press(KeyEvent.KEYCODE_BACK).isShowing());
    }

    @Test
    public void movieAdOkOpensTheInstalledApp() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "net.myvst.v2";
        info.versionCode = 101;
        // Registering the package with the shadow package manager makes the dialog treat the app
        // as installed.
        shadowOf(SoMananger.CTX.getPackageManager()).installPackage(info);
        // In extras, ## separates the extra's name from its value, as the uuid=u1 assertion below
        // shows.
        DialogDetailBean movie = new DialogDetailBean(new JSONObject("{\"ctype\":2,\"pkname\":\"net.myvst.v2\","
                + "\"action\":\"myvst.intent.action.MediaDetail\",\"extras\":\"uuid##u1\"}"));
        Dialog dialog = new AppAweakDialog2(SoMananger.CTX, AppAweakDialog.getStyleId(SoMananger.CTX, "exit_dialog"), movie);
        dialog.show();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent page = host.getNextStartedActivity();
        assertEquals("myvst.intent.action.MediaDetail", page.getAction());
        assertEquals("u1", page.getStringExtra("uuid"));
        assertFalse(dialog.isShowing());
    }
}
