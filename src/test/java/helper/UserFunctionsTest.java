package helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.TinisServer;
import testsupport.TestSupport;

/** The server-backed rules no screen test reaches: the image upload and an unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class UserFunctionsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void uploadedImageIsServedBackAtItsUrl() throws Exception {
        // The image as AlarmReceiverFINAL hands it over: a PNG in Base64.DEFAULT (with line breaks).
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();

        JSONObject json = new UserFunctions().upload_image_linkedin(Base64.encodeToString(bytes, Base64.DEFAULT));

        assertEquals("true", json.getString("success"));
        String url = json.getString("image_url");
        assertTrue(url, url.startsWith(System.getProperty("tinis.server") + "images/"));
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            served.write(buffer, 0, n);
        }
        in.close();
        assertArrayEquals(bytes, served.toByteArray());
    }

    @Test
    public void unreachableServerGivesReplyWithoutSuccess() throws Exception {
        TinisServer gone = TinisServer.start(0);
        int port = gone.getPort();
        gone.stop();
        System.setProperty("tinis.server", "http://127.0.0.1:" + port + "/");
        try {
            UserFunctions functions = new UserFunctions();
            assertTrue(functions.login("a@mail.example", "secret").isNull("success"));
            assertTrue(functions.register("a@mail.example", "tinis", "secret").isNull("success"));
            assertTrue(functions.purchase_check("1").isNull("success"));
            assertTrue(functions.upload_image_linkedin("AAAA").isNull("success"));
            assertTrue(functions.record_purchase("1", "com.vip.1month", "o", "t").isNull("success"));
        } finally {
            TestSupport.startServer();
        }
    }
}
