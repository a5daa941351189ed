/*
 * Checks that each UserFunctions request gives back a JSON reply with no success value when
 * nothing listens at the configured server address.
 */
package helper;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.TinisServer;
import testsupport.TestSupport;

/** The server-backed rule no screen test reaches: an unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class UserFunctionsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void unreachableServerGivesReplyWithoutSuccess() throws Exception {
        // Port 0 lets the system choose a free port; stopping the server at once leaves that port
        // closed, so every request is refused.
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
            // Restarting in finally gives later tests a running server even when an assertion here
            // fails.
            TestSupport.startServer();
        }
    }
}
