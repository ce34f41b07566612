package me.rentanex.prince;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import me.rentanex.prince.screens.auth.AuthActivity;

import server.PrinceServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh server from stubs/ on this machine for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinceTestCase {
    private static final int PORT = freePort();

    @BeforeClass
    public static void pointAtServer() {
        // Read by PrinceApplication when Robolectric creates it, before each test.
        System.setProperty(PrinceApplication.PROPERTY_SERVER_ENDPOINT, "http://127.0.0.1:" + PORT);
    }

    protected PrinceServer server;

    @Before
    public void startServer() {
        ShadowLog.stream = System.out;
        server = PrinceServer.start(PORT);
        // This host has no ad-id service and no store.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds (at most 15 s).
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        final long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in as the program does: the Facebook button of the sign-in screen, answered by the
     * sign-in stand-in with the given account ("socialId:token").
     */
    protected void signInWithFacebook(String account) {
        System.setProperty("prince.fb.account", account);
        final AuthActivity authActivity = start(AuthActivity.class);
        authActivity.findViewById(R.id.btnFbLogin).performClick();
        waitFor("the main screen", () -> shadowOf(authActivity).getNextStartedActivity() != null);
    }

    protected static PrinceApplication app() {
        return (PrinceApplication) RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        final ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        return controller.get();
    }
}
