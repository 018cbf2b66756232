/*
 * Base for the app's end-to-end tests. A LibraryServer is started on port 8080 once per test
 * class, subclasses may restart it, and before every test the static state the app keeps is reset.
 * Robolectric's main looper runs only when told to, so waitFor spins it while the server answers
 * on its own threads in real time. The other helpers build on it to wait for toasts, started
 * activities and loading dialogs. logIn fills the login form and keeps the started MainActivity's
 * controller in mainController for tests that must pause or destroy it.
 */
package com.priralia.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.priralia.blast.data.AppData;
import com.priralia.blast.data.BadgeData;
import com.priralia.blast.data.ItemCategoriesData;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.data.SettingsPreferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.LibraryServer;

/**
 * Runs the app against a fresh web service stand-in per test class, on the port of the app's
 * base_url setting, and clears what the app keeps in static fields between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveServerTest {
    /**
     * Shared by every test in a class; restartServer replaces it, so tests read it at each use.
     */
    protected static LibraryServer server;
    /** Drives the MainActivity that logIn started through its life cycle. */
    protected static ActivityController<MainActivity> mainController;

    @BeforeClass
    public static void startServer() {
        // The second argument is the session lifetime in milliseconds, here one hour.
        server = new LibraryServer(8080, Duration.ofHours(1).toMillis());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static void restartServer(long sessionTtlMillis) {
        // The old server is stopped first because the new one takes the same port.
        server.stop();
        server = new LibraryServer(8080, sessionTtlMillis);
        server.start();
    }

    @Before
    public void clearAppState() throws Exception {
        // The app keeps checkout lists, return codes, badge counts and categories in static fields
        // that outlive each test, so they are emptied here.
        AppData.getCheckoutList().clear();
        AppData.getReturnCodes().clear();
        BadgeData.resetTabBadgeValues();
        ItemCategoriesData.setItemCategories(null);
        LoginPreferences.initializePreferences(RuntimeEnvironment.getApplication());
        LoginPreferences.setPatron(null);
        // Robolectric builds a new application for every test, so the static prefs field is
        // emptied through reflection and then initialized again against this test's application.
        Field prefs = SettingsPreferences.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        SettingsPreferences.initializePreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, while the web service answers. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of real time, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Running queued main-thread work delivers callbacks for any answers that have arrived
            // since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause gives the server and network threads real time to answer before the
                // next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for that long in real time, while answers come in. */
    protected static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // This reuses waitFor's ten-second deadline, so any millis longer than that ends in "timed
        // out".
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** Lets the loading dialogs' 2 s result time pass. */
    protected static void passTime(long millis) {
        // This advances the looper's clock without real waiting, so delayed main-thread work runs
        // at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The label the loading dialog ends on, once its 2 s have passed. */
    protected static String outcome() {
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog shows its done frame only when the result arrives; the label is read before
        // the 2100 ms pass lets the dialog go.
        waitFor(() -> loading.findViewById(R.id.loadingOverlay_frameLayoutDone).getVisibility() == View.VISIBLE);
        String label = ((TextView) loading.findViewById(R.id.loadingOverlay_textViewDone)).getText().toString();
        passTime(2100);
        return label;
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForStart(Activity from) {
        // Peeking waits without consuming; the get below then removes the intent, so a later call
        // sees only the next one started.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in through the login form and starts the MainActivity it opens. */
    protected static MainActivity logIn(String idOrEmail, String password) {
        LoginActivity login = startLogin();
        // Every login uses the same organization id, which the form requires along with the
        // patron's id or email and password.
        type(login, R.id.editTextOrgId, "BLAST01");
        type(login, R.id.editTextIdOrEmail, idOrEmail);
        type(login, R.id.editTextPassword, password);
        click(login, R.id.buttonLogin);
        Intent main = waitForStart(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The MainActivity is built from the intent the login screen started, so its extras reach
        // it; setup takes it to resumed and visible.
        mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
        return mainController.get();
    }

    protected static void assertShown(View view, boolean shown) {
        assertEquals(shown, view.getVisibility() == View.VISIBLE);
    }
}
