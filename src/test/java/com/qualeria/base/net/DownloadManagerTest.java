/*
 * Runs DownloadManager against a TestServer that serves a fixed byte string as an APK. The
 * downloader's service is bound by hand because Robolectric does not create it. The download
 * helper collects every DownloadResult passed to the callback and steps the main looper until the
 * last result's type is 2 or higher, or 200 rounds have passed. The tests read type 0 as the first
 * result of a fetch, 2 as done, 3 as an error and 4 as a retry. They cover an MD5 match with reuse
 * of the finished file, an MD5 mismatch and an unreachable port.
 */
package com.qualeria.base.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * This body is served as the APK, and its MD5 is what a successful download is checked
     * against.
     */
    private final byte[] apk = "the new version of the app".getBytes();
    private TestServer server;
    private String url;

    /**
     * The field is static so the service is set up only once per JVM, however many tests or other
     * test classes call bindDownloadService.
     */
    private static FileDownloadService service;

    /**
     * The host's part: Android creates the downloader's service from the manifest, once for the process, and
     * binds it; Robolectric doesn't.
     */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first call creates the service; later calls bind the same binder again.
        if (service == null) {
            service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        }
        // Registers the service's binder for bindService on this component, so the downloader's
        // bind reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    @Before
    public void setUp() throws Exception {
        bindDownloadService();
        server = new TestServer();
        // TestServer writes each char as one ISO-8859-1 byte, and this ASCII text comes back byte
        // for byte.
        url = server.answer("/app.apk", 200, new String(apk));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String md5(byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        // %032x pads the hex to 32 digits, which a digest with leading zero bytes would otherwise
        // lose through BigInteger; signum 1 keeps the value positive.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Downloads and runs the main looper until the download completes or fails. */
    private List<DownloadManager.DownloadResult> download(String url, String md5) throws Exception {
        final List<DownloadManager.DownloadResult> results = new ArrayList<>();
        DownloadManager.getInstance().download(url, md5, results::add);
        // At most 200 rounds of 50 ms real sleep and 50 ms of looper time, about 10 s. An empty
        // result list always keeps the loop going.
        for (int i = 0; i < 200 && (results.isEmpty() || last(results).getType() < 2); i++) {
            Thread.sleep(50);
            // the downloader hands its callbacks on in batches, every 250 ms of the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return results;
    }

    private DownloadManager.DownloadResult last(List<DownloadManager.DownloadResult> results) {
        return results.get(results.size() - 1);
    }

    @Test
    public void downloadWithMatchingMd5CompletesWithTheFileOnDisk() throws Exception {
        List<DownloadManager.DownloadResult> results = download(url, md5(apk));

        assertEquals(0, results.get(0).getType());
        assertEquals(2, last(results).getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(last(results).getPath()).toPath()));

        // a second download of the same version finds the file and does not fetch it again
        int hits = server.hits("/app.apk");
        results = download(url, md5(apk));
        // A file that is already complete gives a single type-2 result and no type-0 start.
        assertEquals(1, results.size());
        assertEquals(2, results.get(0).getType());
        assertEquals(hits, server.hits("/app.apk"));
    }

    @Test
    public void wrongMd5EndsInError() throws Exception {
        List<DownloadManager.DownloadResult> results = download(url, md5("other".getBytes()));

        assertEquals(3, last(results).getType());
    }

    @Test
    public void unreachableUrlEndsInErrorAfterItsRetries() throws Exception {
        int port;
        // Binds port 0 to get a free port and closes it at once, so the URL points at a port where
        // nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        List<DownloadManager.DownloadResult> results = download("http://127.0.0.1:" + port + "/app.apk", md5(apk));

        int retries = 0;
        for (DownloadManager.DownloadResult result : results) {
            if (result.getType() == 4) {
                retries++;
            }
        }
        // Three type-4 results are expected before the final type 3.
        assertEquals(3, retries);
        assertEquals(3, last(results).getType());
    }
}
