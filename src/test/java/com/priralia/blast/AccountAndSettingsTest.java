/*
 * Drives the account, contact, settings and language screens through Robolectric against the live
 * server from LiveServerTest. Each test logs a seed patron in, reaches its screen from
 * MainActivity's menu as a user would, and acts on real views and dialogs. It then checks both the
 * UI and what the server did, such as its stored values or the mails it sent. The helpers here
 * wrap the repeated steps: opening a screen from the menu, opening dialogs and pressing their
 * buttons, typing into fields, scanning a code and choosing a language. The main looper is idled
 * after each action so posted work runs before the assertions.
 */
package com.priralia.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.priralia.blast.data.SettingsPreferences;
import com.priralia.blast.models.res.Items;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import uk.co.brightec.kbarcode.BarcodeView;

public class AccountAndSettingsTest extends LiveServerTest {
    /**
     * Captured when the test object is built, so a test that changes the process default locale
     * cannot leak it into later tests.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @Before
    public void allowMedia() {
        // Gives every media source a 60 000 ms duration and no preparation delay, so the scanner's
        // MediaPlayer can load and play its sound under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /** Opens a screen from MainActivity's menu, as the user does. */
    private static <T extends Activity> T openFromMenu(MainActivity main, int item, Class<T> screen) {
        // The menu click must start an activity rather than show one directly. The recorded intent
        // is checked to target the expected class, then used to build that screen so its extras
        // arrive as they would in the app.
        shadowOf(main).clickMenuItem(item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Object holder, int id) {
        // Accepts either an activity or an AlertDialog, since fields are checked on both. Any
        // other holder throws ClassCastException.
        TextView view = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((AlertDialog) holder).findViewById(id);
        return view.getText().toString();
    }

    private static AlertDialog openDialog(Activity activity, int id) {
        click(activity, id);
        // Idling lets the click's posted work create and show the dialog before the latest dialog
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // performClick returns false when the button has no listener, so this also asserts the
        // button is wired up.
        assertTrue(dialog.getButton(button).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void accountShowsThePatronAndChangesTheEmail() {
        // Patron P1001 with password reader1 is a seed account; the values checked below come from
        // the server's seed data.
        AccountSettings account = openFromMenu(logIn("P1001", "reader1"), R.id.menu_item_acc_settings, AccountSettings.class);
        assertEquals("BLAST01", text(account, R.id.activityAccSet_textViewOrgId));
        assertEquals("P1001", text(account, R.id.activityAccSet_textViewPtrnId));
        assertEquals("Jane Reader", text(account, R.id.activityAccSet_textViewName));

        AlertDialog dialog = openDialog(account, R.id.activityAccSet_textViewEmail);
        assertEquals("jane@library.example", text(dialog, R.id.alertEmail_textViewCurrentEmail));
        TextView confirm = dialog.findViewById(R.id.alertEmail_buttonConfirm);
        // An address whose domain has no dot fails the client-side check, so confirm stays
        // disabled and nothing is sent.
        type(dialog, R.id.alertEmail_editText, "jane@library");
        assertFalse(confirm.isEnabled());
        // This address already belongs to another account, so the server refuses it and the dialog
        // keeps showing the old address.
        type(dialog, R.id.alertEmail_editText, "sam@library.example");
        assertTrue(confirm.performClick());
        waitForToast("Email unavailable");
        assertEquals("jane@library.example", text(dialog, R.id.alertEmail_textViewCurrentEmail));

        type(dialog, R.id.alertEmail_editText, "jane.reader@library.example");
        assertTrue(confirm.performClick());
        waitForToast("Email changed");
        // The current email shown in the dialog updates only after the server accepts the change.
        assertEquals("jane.reader@library.example", text(dialog, R.id.alertEmail_textViewCurrentEmail));
        // Logging in with the new address proves the server stored it, not just the dialog.
        logIn("jane.reader@library.example", "reader1");
    }

    @Test
    public void passwordDialogTellsTheServersAnswersApart() {
        AccountSettings account = openFromMenu(logIn("P1001", "reader1"), R.id.menu_item_acc_settings, AccountSettings.class);
        AlertDialog dialog = openDialog(account, R.id.activityAccSet_textViewPassword);
        TextView confirm = dialog.findViewById(R.id.alertPassword_buttonConfirm);
        type(dialog, R.id.alertPassword_editTextCurrent, "reader1");
        type(dialog, R.id.alertPassword_editTextNew, "secret2");
        type(dialog, R.id.alertPassword_editTextConfirmNew, "secret3");
        // Differing new passwords are caught before any request: the status text says so and
        // confirm stays disabled.
        assertEquals("Passwords do not match", text(dialog, R.id.alertPassword_textViewMatchStatus));
        assertFalse(confirm.isEnabled());
        // Each row holds the current password, the new password typed twice, and the toast the
        // server's answer should produce.
        String[][] tries = {
                {"nope", "secret2", "Password incorrect"},
                {"reader1", "reader1", "Old and new password cannot be same"},
                {"reader1", "secret2", "Password reset successful"},
                // Changing it back shows the server took "secret2", and restores the seed.
                {"secret2", "reader1", "Password reset successful"}};
        for (String[] attempt : tries) {
            // Clearing recorded toasts makes each attempt wait for its own message and not for one
            // left over from the previous try.
            ShadowToast.reset();
            // A successful attempt dismisses the dialog, so it is shown again here to reuse the
            // same views for the next row.
            dialog.show();
            type(dialog, R.id.alertPassword_editTextCurrent, attempt[0]);
            type(dialog, R.id.alertPassword_editTextNew, attempt[1]);
            type(dialog, R.id.alertPassword_editTextConfirmNew, attempt[1]);
            assertEquals("Passwords match", text(dialog, R.id.alertPassword_textViewMatchStatus));
            assertTrue(confirm.performClick());
            waitForToast(attempt[2]);
            // Failures leave the dialog open for another try; only a success closes it.
            assertEquals(!attempt[2].endsWith("successful"), dialog.isShowing());
        }
        // After the final successful change, the current-password field has been emptied.
        assertEquals("", text(dialog, R.id.alertPassword_editTextCurrent));
    }

    @Test
    public void privacySwitchShowsAndTogglesTheServersSetting() {
        MainActivity main = logIn("P1001", "reader1");
        AccountSettings account = openFromMenu(main, R.id.menu_item_acc_settings, AccountSettings.class);
        Switch visible = account.findViewById(R.id.activityAccSet_switchAnonymous);
        // The switch stays disabled until the server's current setting has arrived, so waiting on
        // isEnabled waits for that load.
        waitFor(visible::isEnabled);
        // Checked means the patron is shown to others, which is the seed's starting state.
        assertTrue(visible.isChecked());
        click(account, R.id.activityAccSet_linearLayoutAnonymous);
        // The switch is disabled at once while the change request is in flight.
        assertFalse(visible.isEnabled());
        // A second tap while the first is pending sends nothing.
        click(account, R.id.activityAccSet_linearLayoutAnonymous);
        // One request's answer leaves the switch off, so the second tap neither sent a request nor
        // flipped it back.
        waitFor(visible::isEnabled);
        assertFalse(visible.isChecked());

        // A freshly opened screen reads the setting from the server, so an unchecked switch here
        // means the server stored the change.
        Switch reopened = openFromMenu(main, R.id.menu_item_acc_settings, AccountSettings.class).findViewById(R.id.activityAccSet_switchAnonymous);
        waitFor(reopened::isEnabled);
        assertFalse(reopened.isChecked());

        // Tom, opening the item Jane has on loan, is no longer told who borrowed it.
        logIn("P1002", "reader2");
        // A minimal item 2 with no free copy, so its one copy is the one patron P1001 has on loan.
        Items.Item rivers = new Gson().fromJson("{\"itemId\":2,\"availableCopies\":\"0\",\"totalCopies\":\"1\"}", Items.Item.class);
        ItemDetails details = Robolectric.buildActivity(ItemDetails.class, new Intent().putExtra("item", rivers)).setup().get();
        RecyclerView copies = details.findViewById(R.id.fragmentItemDetails_recyclerView);
        waitFor(() -> copies.getChildCount() == 1);
        // Neither the borrower's name nor the mail icon appears for the other patron once P1001 is
        // hidden.
        assertShown(copies.getChildAt(0).findViewById(R.id.adapterItemDetails_textViewPatronName), false);
        assertShown(copies.getChildAt(0).findViewById(R.id.adapterItemDetails_imageViewSendMail), false);
        assertFalse(visible.isChecked());
    }

    @Test
    public void contactLibrarianSendsTheTrimmedMessageAndCloses() {
        ContactLibrarian contact = openFromMenu(logIn("P1001", "reader1"), R.id.menu_item_contact_librarian, ContactLibrarian.class);
        TextView send = contact.findViewById(R.id.actContactLib_btnSend);
        // Send starts disabled with an empty box, and whitespace alone still counts as empty.
        assertFalse(send.isEnabled());
        type(contact, R.id.actContactLib_editText, "   ");
        assertFalse(send.isEnabled());
        type(contact, R.id.actContactLib_editText, "  Please renew my card  ");
        // The current mail count is the index of the next mail, so only the mail this send
        // produces is read.
        int mails = server.mails.size();
        click(contact, R.id.actContactLib_btnSend);
        assertEquals("Message sent", outcome());
        String mail = server.mails.get(mails);
        // The mail carries the patron's ID and ends with a blank line and then the message, with
        // its surrounding spaces trimmed.
        assertTrue(mail.contains("(P1001, ") && mail.endsWith("\n\nPlease renew my card"));
        // The screen finishes itself after a successful send.
        assertTrue(contact.isFinishing());
    }

    @Test
    public void contactLibrarianAppendsDictationAndClearsAfterAsking() {
        ContactLibrarian contact = openFromMenu(logIn("P1001", "reader1"), R.id.menu_item_contact_librarian, ContactLibrarian.class);
        type(contact, R.id.actContactLib_editText, "Hi. ");
        click(contact, R.id.actContactLib_btnMic);
        // The mic button starts the platform's speech recognizer with an intent rather than
        // recording itself.
        Intent request = shadowOf(contact).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // A recognizer reply with a single result, delivered as that activity's result.
        Intent reply = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello there")));
        shadowOf(contact).receiveResult(request, Activity.RESULT_OK, reply);
        // The dictated text is capitalised, given a full stop and a trailing space, and appended
        // after what was already typed.
        assertEquals("Hi. Hello there. ", text(contact, R.id.actContactLib_editText));

        AlertDialog ask = openDialog(contact, R.id.actContactLib_btnClear);
        // Declining the confirmation leaves the text as it was.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Hi. Hello there. ", text(contact, R.id.actContactLib_editText));
        ask = openDialog(contact, R.id.actContactLib_btnClear);
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("", text(contact, R.id.actContactLib_editText));
        // Clearing the text also disables send again, as with an empty box at the start.
        assertFalse(contact.findViewById(R.id.actContactLib_btnSend).isEnabled());
    }

    private static boolean beeped(Activity scanner) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the scanner's player field is renamed,
        // which fails the test instead of passing silently.
        Field player = Scanner2Activity.class.getDeclaredField("mp");
        player.setAccessible(true);
        // The sound lasts 60 seconds under allowMedia, so a beep started by the scan is still
        // playing when this is checked.
        return ((MediaPlayer) player.get(scanner)).isPlaying();
    }

    /** Scans a code with the camera of the scanner that the checkout tab's button opens. */
    private static Scanner2Activity scan(MainActivity main, String code) {
        click(main, R.id.floatingButton);
        // The checkout button starts the scanner by intent; building it from that intent gives it
        // the same extras it would get in the app.
        Scanner2Activity scanner = Robolectric.buildActivity(Scanner2Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((BarcodeView) scanner.findViewById(R.id.actScanner2_barcodeView)).onBarcodeDetected(code);
        // The scanner finishes once it has handled a code, so waiting for that means the scan has
        // been processed.
        waitFor(scanner::isFinishing);
        return scanner;
    }

    @Test
    public void soundAndReceiptSwitchesPersistAndSteerScannerAndCheckout() throws Exception {
        // Granted up front so the scanner opens its camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = logIn("P1001", "reader1");
        // With the default settings a scan plays a sound.
        assertTrue(beeped(scan(main, "B0002")));

        SettingsActivity settings = openFromMenu(main, R.id.menu_item_settings, SettingsActivity.class);
        assertTrue(((Switch) settings.findViewById(R.id.switchSoundEffect)).isChecked());
        // Tapping the rows turns sound and notifications off; the end of this test shows the
        // notification switch also decides the mailed receipt.
        click(settings, R.id.layoutSoundEffect);
        click(settings, R.id.layoutNotification);
        // A restart of the app starts SettingsPreferences afresh from what it stored.
        Field prefs = SettingsPreferences.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // Nulls the static preferences field by reflection before re-initialising it from the
        // application, so the switches below reflect only what was written to storage.
        prefs.set(null, null);
        SettingsPreferences.initializePreferences(RuntimeEnvironment.getApplication());
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Switch) restarted.findViewById(R.id.switchSoundEffect)).isChecked());
        assertFalse(((Switch) restarted.findViewById(R.id.switchNotification)).isChecked());

        // The still-running MainActivity opens a new scanner, which follows the stored setting and
        // stays silent.
        assertFalse(beeped(scan(main, "B0003")));
        // Confirming the dialog checks out the copy just scanned.
        press(openDialog(main, R.id.fragmentCheckout_buttonCompleteCheckout), DialogInterface.BUTTON_POSITIVE);
        waitForToast("Checkout Successful");
        // With the notification switch off, the server has sent no checkout receipt mail at all.
        assertTrue(server.mails.stream().noneMatch(mail -> mail.contains("Subject: Your checkout receipt")));
    }

    private static String tabTitles(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Titles are read from the custom tab views, using the title id that
            // TabAdapter.getTabView fills, because that is the text the user sees.
            titles += " " + ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabView_textViewTitle)).getText();
        }
        return titles.trim();
    }

    /** Picks a language in Settings and hands the result back to MainActivity, which restarts. */
    private static MainActivity chooseLanguage(MainActivity main, int position) {
        SettingsActivity settings = openFromMenu(main, R.id.menu_item_settings, SettingsActivity.class);
        ((Spinner) settings.findViewById(R.id.spinnerLanguage)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Settings reports the change as a result instead of restarting the app itself.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The two activities were built separately, so the result is passed to MainActivity by
        // hand.
        shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        // MainActivity finishes and starts a fresh copy of itself, so every view is inflated again
        // under the new language.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    @Test
    public void languageChoiceRestartsMainActivityInThatLanguage() {
        MainActivity main = logIn("P1001", "reader1");
        assertEquals("Checkout Browse History", tabTitles(main));
        // Spinner position 1 gives the French titles checked below; position 0 restores English at
        // the end.
        MainActivity french = chooseLanguage(main, 1);
        assertEquals("Emprunt Catalogue Historique", tabTitles(french));
        // The settings title changes language too, not only the tab titles.
        assertEquals("Paramètres", openFromMenu(french, R.id.menu_item_settings, SettingsActivity.class).getSupportActionBar().getTitle());
        assertEquals("Checkout Browse History", tabTitles(chooseLanguage(french, 0)));
    }
}
