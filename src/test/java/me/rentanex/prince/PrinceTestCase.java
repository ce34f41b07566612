package me.rentanex.prince;

import android.app.Activity;
import android.content.Intent;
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

import me.rentanex.prince.gcm.RegistrationIntentService;
import me.rentanex.prince.screens.MainActivity;
import me.rentanex.prince.screens.SplashActivity;
import me.rentanex.prince.screens.auth.AuthActivity;

import server.PrinceServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh server from stubs/ on this machine for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PrinceTestCase {
    /**
     * Picked once when the class loads, so all tests in the class use one port. freePort releases
     * the socket before the server binds, so the port is only likely free.
     */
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
        // A fresh server per test, so records a test adds don't reach the next.
        server = PrinceServer.start(PORT);
        // This host has no ad-id service and no store.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    /**
     * As on Android, an exception that reaches the main thread's handler ends the app: here, the test.
     */
    @Before
    public void crashOnUncaughtExceptions() {
        // Set on the test thread, which runs the main looper under Robolectric.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError("the app crashed", e);
        });
    }

    /**
     * AppCompat wraps each activity's resources in TintResources, which inflate class-named
     * drawables (the framework's ProgressBar spinner) through the system class loader; on this
     * host that loader lacks android-all, so the wrapper is given the sandbox's loader.
     */
    @Before
    public void loadDrawablesInSandbox() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(
                new android.app.Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, android.os.Bundle state) {
                // Set before onCreate, which inflates the layout and its drawables.
                org.robolectric.util.ReflectionHelpers.setField(activity.getResources(),
                        "mClassLoader", android.content.res.Resources.class.getClassLoader());
            }

            // The remaining callbacks must be implemented and have nothing to do here.
            public void onActivityCreated(Activity activity, android.os.Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the account signInWithFacebook set, so the next test starts without one.
        System.clearProperty("prince.fb.account");
    }

    private static int freePort() {
        // Port 0 lets the system pick a free port.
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
                    // fail throws an Error, which passes the catch below unchanged.
                    fail("timed out waiting for " + what);
                }
                // Runs the posted main-thread tasks. The sleep lets background work such as server
                // calls progress.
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
     * sign-in stand-in with the given account ("socialId:token"). Answers the screen it opens.
     */
    protected Intent signInWithFacebook(String account) {
        // Must be set before the click, since the sign-in reads it then.
        System.setProperty("prince.fb.account", account);
        final AuthActivity authActivity = start(AuthActivity.class);
        authActivity.findViewById(R.id.btnFbLogin).performClick();
        final Intent[] next = new Intent[1];
        // The array lets the lambda hand the popped intent back.
        waitFor("the next screen", () -> (next[0] = shadowOf(authActivity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * A photo on the server for a user who signed in without one, as the photo editor uploads it.
     */
    protected void addPhoto(PrinceServer.UserRec user) {
        // The same key goes into the user's photo list, so the user's photo resolves to these
        // bytes.
        server.photos.put(user.id + "-photo", new byte[]{1});
        user.photos.add(user.id + "-photo");
    }

    /**
     * Runs the start screen until it has stored the server's settings and moved on.
     */
    protected static void startApp() {
        final SplashActivity splash = start(SplashActivity.class);
        waitFor("the screen after the start", () -> shadowOf(splash).getNextStartedActivity() != null);
    }

    /**
     * Opens the main screen a sign-in leads to and runs the push registration it starts, which
     * stores the push token the wishes deck waits for.
     */
    protected static ActivityController<MainActivity> openMainScreen() {
        final ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedService takes the registration intent that setup of MainActivity started.
        Robolectric.buildIntentService(RegistrationIntentService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        return main;
    }

    protected static PrinceApplication app() {
        return (PrinceApplication) RuntimeEnvironment.getApplication();
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        // setup runs create, start, postCreate, resume and visible.
        final ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        return controller.get();
    }
}
