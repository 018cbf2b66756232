/*
 * Checks sign-in and session handling against the live web service: logging in, refused logins,
 * remember-me, resuming a stored session, password reset by mailed code, logging out and
 * refreshing an expired session. The login state lives in the static LoginPreferences, which each
 * test reads to see what a screen stored. The server's mail list supplies the reset code, and
 * restarting the server with a new value shows what happens when it no longer knows a session.
 */
package com.priralia.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.priralia.blast.data.LoginPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class SessionTest extends LiveServerTest {

    /**
     * The tab titles joined by spaces, with the trailing space trimmed.
     */
    private static String tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabView_textViewTitle)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void logInOpensThePatronsTabs() {
        // Logging in with an e-mail address still stores the patron's ID, P1001.
        MainActivity main = logIn("jane@library.example", "reader1");
        assertEquals("Checkout Browse History", tabTitles(main));
        assertEquals("P1001", LoginPreferences.getPtrnId());
        assertTrue(LoginPreferences.isLoggedIn());
    }

    @Test
    public void loginRefusalsAreToldApart() {
        LoginActivity login = startLogin();
        // Each row holds the organisation ID, the login, the password and the toast expected. The
        // same form is reused, and each type call replaces the previous value.
        String[][] tries = {
                {"BLAST01", "P1001", "wrong", "Invalid credentials"},
                {"BLAST01", "S3001", "suspended1", "Account suspended. Contact admin."},
                {"NOPE", "P1001", "reader1", "Error occured. Check your Organization ID."}};
        for (String[] attempt : tries) {
            type(login, R.id.editTextOrgId, attempt[0]);
            type(login, R.id.editTextIdOrEmail, attempt[1]);
            type(login, R.id.editTextPassword, attempt[2]);
            click(login, R.id.buttonLogin);
            waitForToast(attempt[3]);
        }
        assertFalse(LoginPreferences.isLoggedIn());
        // No refusal starts another activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsTheNextForm() {
        LoginActivity login = startLogin();
        type(login, R.id.editTextOrgId, "BLAST01");
        type(login, R.id.editTextIdOrEmail, "P1001");
        type(login, R.id.editTextPassword, "reader1");
        ((CheckBox) login.findViewById(R.id.checkboxRememberMe)).setChecked(true);
        click(login, R.id.buttonLogin);
        waitForStart(login);
        // The org ID and login typed above survive resetPreference, and the next form focuses the
        // password field.
        LoginPreferences.resetPreference();

        LoginActivity next = startLogin();
        assertEquals("BLAST01", ((TextView) next.findViewById(R.id.editTextOrgId)).getText().toString());
        assertEquals("P1001", ((TextView) next.findViewById(R.id.editTextIdOrEmail)).getText().toString());
        assertTrue(next.findViewById(R.id.editTextPassword).hasFocus());
    }

    @Test
    public void storedSessionResumesUntilTheServerForgetsIt() {
        logIn("P1001", "reader1");
        // The stored patron is cleared, so the first name checked below must come back from the
        // server on resume.
        LoginPreferences.setPatron(null);

        LoginActivity resumed = startLogin();
        assertShown(resumed.findViewById(R.id.actLogin_loadingLayout), true);
        Intent main = waitForStart(resumed);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(resumed.isFinishing());
        assertEquals("Jane", LoginPreferences.getPtrnFirstname());

        // A restarted server no longer knows the stored session, so the login form is shown
        // instead of MainActivity.
        restartServer(60_000);
        LoginActivity form = startLogin();
        waitFor(() -> form.findViewById(R.id.actLogin_mainLayout).getVisibility() == View.VISIBLE);
        assertShown(form.findViewById(R.id.actLogin_loadingLayout), false);
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    private static String lastCode() {
        // Takes the first standalone six-digit number in the newest mail; the test fails when
        // there is none.
        Matcher code = Pattern.compile("\\b(\\d{6})\\b").matcher(server.mails.get(server.mails.size() - 1));
        assertTrue(code.find());
        return code.group(1);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        LoginActivity login = startLogin();
        click(login, R.id.textViewForgotPassword);
        Intent forgot = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, forgot).setup().get();

        // Submitting the first step empty is refused.
        click(activity, R.id.progressBtn_btn);
        waitForToast("Empty values not allowed");
        type(activity, R.id.fragmentForgotPassword1_editTextOrgId, "BLAST01");
        type(activity, R.id.fragmentForgotPassword1_editTextEmail, "tom@library.example");
        click(activity, R.id.progressBtn_btn);
        // The second step's digit field appears only after the first step is accepted.
        waitFor(() -> activity.findViewById(R.id.fragmentForgotPassword2_editTextDigit) != null);
        int mails = server.mails.size();

        click(activity, R.id.fragmentForgotPassword2_textViewResend);
        // Resend is awaited until it is enabled again, and a new mail must have arrived by then.
        waitFor(() -> activity.findViewById(R.id.fragmentForgotPassword2_textViewResend).isEnabled());
        assertTrue(server.mails.size() > mails);
        type(activity, R.id.fragmentForgotPassword2_editTextDigit, lastCode());
        type(activity, R.id.fragmentForgotPassword2_editTextPassword, "newpass");
        type(activity, R.id.fragmentForgotPassword2_editTextCPassword, "other");
        click(activity, R.id.progressBtn_btn);
        waitForToast("Passwords don't match");

        type(activity, R.id.fragmentForgotPassword2_editTextCPassword, "newpass");
        click(activity, R.id.progressBtn_btn);
        waitForToast("Password changed");
        assertTrue(activity.isFinishing());
        logIn("tom@library.example", "newpass");
        assertEquals("P1002", LoginPreferences.getPtrnId());

        // Leaving the form while a code is on its way is harmless.
        ActivityController<ForgotPasswordActivity> left = Robolectric.buildActivity(ForgotPasswordActivity.class).setup();
        type(left.get(), R.id.fragmentForgotPassword1_editTextOrgId, "BLAST01");
        type(left.get(), R.id.fragmentForgotPassword1_editTextEmail, "tom@library.example");
        int sent = server.mails.size();
        // Holding the server's lock delays the answer until the form is destroyed. The mail is
        // still sent, and running on for 300 ms lets any late callback reach the destroyed
        // activity.
        synchronized (ReflectionHelpers.getField(server, "lib")) {
            click(left.get(), R.id.progressBtn_btn);
            left.pause().stop().destroy();
        }
        waitFor(() -> server.mails.size() > sent);
        runFor(300);
    }

    @Test
    public void logOutFromTheMenuClearsTheSession() {
        MainActivity main = logIn("P1001", "reader1");
        // A logged-in session holds cookies, and logging out must clear them.
        assertFalse(LoginPreferences.getCookies().isEmpty());
        shadowOf(main).clickMenuItem(R.id.menu_item_logout);
        Intent login = waitForStart(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(LoginPreferences.isLoggedIn());
        assertTrue(LoginPreferences.getCookies().isEmpty());

        LoginActivity next = startLogin();
        assertShown(next.findViewById(R.id.actLogin_mainLayout), true);
    }

    @Test
    public void expiredSessionIsRefreshedThroughTheRememberCookie() throws Exception {
        // Sleeping 1,500 ms outlasts the 1,000 ms given to restartServer. The settings screen must
        // still enable and fill its switch, which the test name puts down to the remember cookie.
        restartServer(1_000);
        logIn("P1001", "reader1");
        Thread.sleep(1_500);

        AccountSettings settings = Robolectric.buildActivity(AccountSettings.class).setup().get();
        Switch privacy = settings.findViewById(R.id.activityAccSet_switchAnonymous);
        waitFor(privacy::isEnabled);
        assertTrue(privacy.isChecked());
        // Restarts the server with 60,000 ms for the tests that follow.
        restartServer(60_000);
    }
}
