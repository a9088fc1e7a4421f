/*
 * Checks the update popup of BaseActivity on a HistoryActivity. The first test downloads a served
 * APK through UpdateManager's private download step until the popup shows. It then expects the
 * update button to start an install intent for the downloaded file. The second test expects Later
 * to hide the popup and keep it hidden on another showUpdate.
 */
package com.sydabex.tvshop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualeria.base.bean.AppVersion;
import com.qualeria.base.net.DownloadManagerTest;
import com.qualeria.base.net.TestServer;
import com.sydabex.tvshop.R;
import com.sydabex.tvshop.core.UpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private HistoryActivity activity;

    @Before
    public void setUp() {
        // The flag is set before the activity is built, so this activity takes part in showing
        // updates.
        BaseActivity.updateEnabled = true;
        activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
    }

    private PopupWindow popup() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so posted show calls have run, then returns the newest popup, or null if
        // none was made.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void downloadedUpdateShowsThePopupAndUpdateSendsTheInstallIntent() throws Exception {
        final byte[] apk = "the new version of the app".getBytes();
        TestServer server = new TestServer();
        AppVersion version = new AppVersion();
        version.setVersion("2.0.1");
        version.setDetail("Faster start");
        version.setUrl(server.answer("/shop.apk", 200, new String(apk)));
        // The MD5 is written as 32 hex digits of the served body, so the download passes its
        // check.
        version.setMd5(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk))));

        // the check's own URL is hidden: hand the version found to the download step
        DownloadManagerTest.bindDownloadService();
        // The private method is called by reflection to skip the version check.
        Method downloadUpdate = UpdateManager.class.getDeclaredMethod("downloadUpdate", AppVersion.class);
        downloadUpdate.setAccessible(true);
        downloadUpdate.invoke(UpdateManager.getInstance(), version);
        // Up to 200 rounds of about 50 ms each. popup() idles the looper as well.
        for (int i = 0; i < 200 && (popup() == null || !popup().isShowing()); i++) {
            Thread.sleep(50);
            // the downloader hands its callbacks on in batches, every 250 ms of the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        server.stop();

        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        // endsWith allows a label before the version number.
        assertTrue(text(popup, R.id.tvVersion).endsWith("2.0.1"));
        assertEquals("Faster start", text(popup, R.id.tvDetail));

        popup.getContentView().findViewById(R.id.btnUpdate).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The path comes from the version object, which the download step filled in, and the file
        // must exist there.
        assertEquals(Uri.fromFile(new File(version.getPath())), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(version.getPath()).isFile());
        // After Update is pressed, the popup must be closed.
        assertFalse(popup.isShowing());
    }

    @Test
    public void laterHidesThePopupAndKeepsItHidden() {
        AppVersion version = new AppVersion();
        version.setVersion("2.0.1");
        // The path is set by hand because nothing is downloaded here; no file is needed.
        version.setPath("/sdcard/shop.apk");
        activity.showUpdate(version);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());

        popup.getContentView().findViewById(R.id.btnLater).performClick();
        // Once Later is chosen, another showUpdate must not show the popup, and no activity is
        // started.
        activity.showUpdate(version);

        assertFalse(popup().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
