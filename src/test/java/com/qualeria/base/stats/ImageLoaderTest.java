/*
 * Serves a small PNG from a TestServer and checks that ImageLoader decodes it, returns the same
 * Bitmap on a second load without a second request, gives null for a 404, and shows the image in
 * an ImageView at the requested size.
 */
package com.qualeria.base.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.qualeria.base.BaseApplication;
import com.qualeria.base.net.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void loadsDecodesAndKeepsImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 2 PNG encoded in memory gives the server valid image bytes.
        Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        TestServer server = new TestServer();
        // A String built with ISO-8859-1 is what TestServer turns back into the exact PNG bytes.
        String url = server.answer("/a.png", 200, new String(png.toByteArray(), StandardCharsets.ISO_8859_1));
        try {
            Bitmap bitmap = ImageLoader.getInstance().loadBitmap(url);
            assertNotNull(bitmap);
            assertSame(bitmap, ImageLoader.getInstance().loadBitmap(url));
            // A single hit shows the second bitmap came from the loader's own store.
            assertEquals(1, server.hits("/a.png"));
            assertNull(ImageLoader.getInstance().loadBitmap(server.answer("/gone.png", 404, "")));

            ImageView view = new ImageView(BaseApplication.getAppContext());
            // The display is asynchronous, so the test waits for a drawable. A width of 8 shows
            // the bitmap was scaled to the requested size and not kept at the source width of 4.
            ImageLoader.getInstance().displayResized(view, url, 8, 6);
            TestServer.waitFor(() -> view.getDrawable() != null);
            assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        } finally {
            // The server is stopped even when an assert fails.
            server.stop();
        }
    }
}
