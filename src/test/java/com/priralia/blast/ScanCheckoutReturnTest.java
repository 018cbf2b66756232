/*
 * Drives the library app end to end against the live web service from LiveServerTest, covering the
 * checkout and return tabs of MainActivity and both scanner screens. Each test logs in, scans
 * codes through Scanner2Activity or ScannerActivity, then checks the lists, tab badges, header
 * image, toasts and the server's mails. Scans are shared through the static AppData lists, and
 * settings through SettingsPreferences, so the scanner and MainActivity see the same state. scanIn
 * must be used to add a code before MainActivity is inspected, because it pauses and resumes the
 * shared mainController after the scanner closes.
 */
package com.priralia.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.data.AppData;
import com.priralia.blast.data.SettingsPreferences;
import com.priralia.blast.fragments.CheckoutFragment;
import com.priralia.blast.fragments.ReturnFragment;
import com.priralia.blast.models.req.CheckoutReq;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.brightec.kbarcode.BarcodeView;

public class ScanCheckoutReturnTest extends LiveServerTest {

    @Before
    public void mediaInfo() {
        // Gives every media source a 100 ms duration and no preparation delay, so the scanners'
        // beep player can prepare and report isPlaying under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Goes through the floating button rather than building the scanner directly, so the intent
     * MainActivity sends is checked too. The isReturn extra is read with the opposite value as its
     * default, so a missing extra fails the assertion.
     */
    private static Scanner2Activity openScanner(MainActivity main, boolean isReturn) {
        click(main, R.id.floatingButton);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Scanner2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(isReturn, intent.getBooleanExtra("isReturn", !isReturn));
        return Robolectric.buildActivity(Scanner2Activity.class, intent).setup().get();
    }

    /** Types a code into an open scanner and presses Add. */
    private static void add(Activity scanner, String code) {
        // ScannerActivity and Scanner2Activity use different view ids for the same field and
        // button, so the ids are picked by type. Toasts are reset first so that a later
        // waitForToast or toast count only sees what this add produced.
        boolean zxing = scanner instanceof ScannerActivity;
        ShadowToast.reset();
        type(scanner, zxing ? R.id.editText : R.id.actScanner2_editText, code);
        click(scanner, zxing ? R.id.buttonAddCheckoutItem : R.id.actScanner2_btnAdd);
    }

    /** The code is refused with this message and colour; the scanner stays open. */
    private static void refused(Activity scanner, String code, String message, int colour) {
        add(scanner, code);
        waitForToast(message);
        assertFalse(scanner.isFinishing());
        // The field's text colour tells a duplicate (warning colour) from an unavailable or
        // unknown code (invalid colour).
        TextView field = scanner.findViewById(scanner instanceof ScannerActivity ? R.id.editText : R.id.actScanner2_editText);
        assertEquals(ContextCompat.getColor(scanner, colour), field.getCurrentTextColor());
    }

    /** Scans a code in through the tab's button and comes back to MainActivity. */
    private static void scanIn(MainActivity main, boolean isReturn, String code) {
        Scanner2Activity scanner = openScanner(main, isReturn);
        add(scanner, code);
        waitFor(scanner::isFinishing);
        // Pauses and resumes the shared main controller after the scanner finishes, so the badge,
        // list and image checks that follow see the newly added code.
        mainController.pause().resume();
    }

    /**
     * Returns null for a hidden badge, which is how an empty list shows. With the patron's tabs,
     * index 2 is History; for an admin, index 1 is Return.
     */
    private static String badge(MainActivity main, int tab) {
        TextView badge = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).getCustomView().findViewById(R.id.tabView_textViewBadge);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static RecyclerView list(MainActivity main, Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerView);
                // Without an explicit measure and layout the RecyclerView creates no child views
                // under Robolectric, and getChildCount would be 0. Only rows that fit in 480 by
                // 1600 pixels are laid out.
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 1600);
                return list;
            }
        }
        // Reached only when no fragment of the given class is attached; the class is named in the
        // error.
        throw new AssertionError(tab);
    }

    /** The rows of a tab's list as shown, joined by " | ". */
    private static String rows(MainActivity main, Class<? extends Fragment> tab) {
        RecyclerView list = list(main, tab);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Each adapter has only some of these ids, and missing ones are skipped. A return row
            // has only adReturn_textView and reads "B0007", while a checkout row joins title and
            // barcode text, as in "The Silent Orchard Barcode: B0002".
            for (int id : new int[]{R.id.textViewTitle, R.id.textViewBookId, R.id.adReturn_textView}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) texts.add(text.getText().toString());
            }
            rows.add(String.join(" ", texts));
        }
        return String.join(" | ", rows);
    }

    private static void removeRow(MainActivity main, Class<? extends Fragment> tab, int row, int button) {
        // performClick returns true only when a click listener handled it, so a row button without
        // a listener fails here.
        assertTrue(list(main, tab).getChildAt(row).findViewById(button).performClick());
    }

    /** Answers Yes in the latest dialog. */
    private static void confirm() {
        // The app shows both framework and AppCompat AlertDialogs, whose getButton calls are on
        // unrelated types, so the cast is chosen by type. Idling the main looper then runs the
        // work the Yes button posted.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int imageRes(MainActivity main) {
        ImageView image = main.findViewById(R.id.imageCheckout);
        // Returns 0 when the image is hidden, as it is once three items are listed.
        return image.getVisibility() == View.VISIBLE ? shadowOf(image.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void checkoutTabScansTypedAndCameraCodesIntoTheList() {
        // Granting the camera permission up front lets the camera path deliver codes without the
        // runtime request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = logIn("P1001", "reader1");
        Scanner2Activity typed = openScanner(main, false);
        add(typed, "B0002");
        waitFor(typed::isFinishing);

        // The camera is stopped while the screen is away, and starts again on return.
        click(main, R.id.floatingButton);
        // The second scanner is set up and then paused at once, so the first detection arrives
        // while it is away.
        ActivityController<Scanner2Activity> camera = Robolectric.buildActivity(Scanner2Activity.class, shadowOf(main).getNextStartedActivity()).setup().pause();
        BarcodeView view = camera.get().findViewById(R.id.actScanner2_barcodeView);
        view.onBarcodeDetected("B0003");
        assertEquals("", ((TextView) camera.get().findViewById(R.id.actScanner2_editText)).getText().toString());
        camera.resume();
        view.onBarcodeDetected("B0003");
        // The beep player is read from the private field mp, since no view shows it.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(camera.get(), "mp")).isPlaying());
        waitFor(camera.get()::isFinishing);
        // Both codes are in the shared checkout list in scan order, with typed and camera codes
        // side by side.
        assertEquals("B0002 B0003", AppData.getCheckoutList().get(0).getItdeBarcode() + " " + AppData.getCheckoutList().get(1).getItdeBarcode());
    }

    @Test
    public void scannerTellsDuplicateUnavailableAndUnknownCodesApart() {
        // Checks that the scanner tells refusals apart by message and colour: a code already
        // listed, a code that is not available, and a code the server does not know.
        MainActivity main = logIn("P1001", "reader1");
        scanIn(main, false, "B0002");
        Scanner2Activity scanner = openScanner(main, false);
        refused(scanner, "B0002", "Item already present in checkout list", R.color.colorWarningScan);
        refused(scanner, "B0001", "Item not available for checkout", R.color.colorInvalidScan);

        // The camera reports nothing until the permission is granted, and then beeps only with sound on.
        BarcodeView camera = scanner.findViewById(R.id.actScanner2_barcodeView);
        // Permission has not been granted yet, so this detection is dropped and the field still
        // shows the last typed code.
        camera.onBarcodeDetected("B9999");
        assertEquals("B0001", ((TextView) scanner.findViewById(R.id.actScanner2_editText)).getText().toString());
        scanner.onRequestPermissionsResult(Scanner2Activity.PERMISSION_CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With sound effects off, the detection is still handled but the player stays silent.
        SettingsPreferences.setSoundEffect(false);
        camera.onBarcodeDetected("B9999");
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(scanner, "mp")).isPlaying());
        waitForToast("No such item exists");
        // Only the first B0002 got through. The duplicate, the unavailable code and the unknown
        // code were all refused.
        assertEquals(1, AppData.getCheckoutList().size());
    }

    @Test
    public void zxingScannerAddsThroughItsButtonInBothModes() {
        logIn("P1001", "reader1");
        // Started without an isReturn extra, ScannerActivity works in checkout mode.
        ScannerActivity checkout = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        add(checkout, "B0005");
        waitFor(checkout::isFinishing);
        ScannerActivity again = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        refused(again, "B0005", "Item already present in checkout list", R.color.colorWarningScan);
        add(again, "B9999");
        // An unknown code is waited for by its colour instead of a toast.
        waitFor(() -> ContextCompat.getColor(again, R.color.colorInvalidScan) == ((TextView) again.findViewById(R.id.editText)).getCurrentTextColor());
        assertEquals(1, AppData.getCheckoutList().size());

        Intent returnMode = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class).putExtra("isReturn", true);
        ScannerActivity returns = Robolectric.buildActivity(ScannerActivity.class, returnMode).setup().get();
        // A single space counts as blank and is refused with a prompt.
        add(returns, " ");
        waitForToast("Please enter a barcode");
        add(returns, "B0007");
        // In return mode the code is only checked against the local list, so the scanner has
        // finished by the time add returns, with no wait.
        assertTrue(returns.isFinishing());
        refused(Robolectric.buildActivity(ScannerActivity.class, returnMode).setup().get(), "B0007", "Item already in list", R.color.colorWarningScan);
        // Return codes are kept apart from the checkout list, which still holds only B0005.
        assertEquals(Arrays.asList("B0007"), AppData.getReturnCodes());
    }

    @Test
    public void zxingScannerRetriesALostConnectionUntilItCloses() {
        logIn("P1001", "reader1");
        // With the server down, every lookup fails with a connection error.
        server.stop();
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class).setup();
        add(scanner.get(), "B0002");
        waitForToast("Connection failed");
        // Within 300 ms only one failure toast appears. Advancing the clock by a second brings a
        // second try and a second toast.
        runFor(300);
        assertEquals(1, ShadowToast.shownToastCount());
        passTime(1000);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Once the scanner is destroyed, another second passes without a third toast, so the retry
        // stops with the activity.
        scanner.pause().stop().destroy();
        passTime(1000);
        runFor(300);
        assertEquals(2, ShadowToast.shownToastCount());
        // Brings the server back for the later tests.
        restartServer(Duration.ofHours(1).toMillis());
    }

    @Test
    public void checkoutListShowsCountsAndLosesRemovedCopies() {
        MainActivity main = logIn("P1001", "reader1");
        View complete = main.findViewById(R.id.fragmentCheckout_buttonCompleteCheckout);
        // An empty list shows the plain checkout image and hides Complete.
        assertEquals(R.drawable.blast_checkout_image, imageRes(main));
        assertShown(complete, false);
        scanIn(main, false, "B0002");
        assertEquals("1", badge(main, 0));
        // After one item the image switches to the "continue" drawable, and after three it is
        // hidden.
        assertEquals(R.drawable.blast_checkout_image_continue, imageRes(main));
        assertShown(complete, true);
        scanIn(main, false, "B0005");
        scanIn(main, false, "B0003");
        assertEquals("3", badge(main, 0));
        assertEquals(0, imageRes(main));
        assertEquals("The Silent Orchard Barcode: B0002 | Practical Birdwatching Barcode: B0005 | The Silent Orchard Barcode: B0003",
                rows(main, CheckoutFragment.class));

        // Row 1 is B0005. Removal only happens after the dialog is confirmed.
        removeRow(main, CheckoutFragment.class, 1, R.id.buttonRemoveItem);
        confirm();
        assertEquals("2", badge(main, 0));
        assertEquals("The Silent Orchard Barcode: B0002 | The Silent Orchard Barcode: B0003", rows(main, CheckoutFragment.class));

        // Delete-all empties the list and puts back the empty state: no badge, the first image and
        // a hidden Complete button.
        shadowOf(main).clickMenuItem(R.id.menu_item_deleteall);
        confirm();
        assertNull(badge(main, 0));
        assertEquals("", rows(main, CheckoutFragment.class));
        assertEquals(R.drawable.blast_checkout_image, imageRes(main));
        assertShown(complete, false);
    }

    @Test
    public void completedCheckoutLendsTheCopiesAndMailsAReceiptWhenAsked() {
        MainActivity main = logIn("P1001", "reader1");
        // The History badge loads asynchronously, so it is awaited before its count is read as the
        // starting number of loans.
        waitFor(() -> badge(main, 2) != null);
        int loans = Integer.parseInt(badge(main, 2));
        scanIn(main, false, "B0012");
        click(main, R.id.fragmentCheckout_buttonCompleteCheckout);
        confirm();
        assertEquals("Checkout Successful", outcome());
        assertTrue(AppData.getCheckoutList().isEmpty());
        assertNull(badge(main, 0));
        assertShown(main.findViewById(R.id.fragmentCheckout_buttonCompleteCheckout), false);
        // The current-loans badge and list grow by exactly one as the checked-out copy appears.
        waitFor(() -> String.valueOf(loans + 1).equals(badge(main, 2)));
        RecyclerView current = main.findViewById(R.id.fragmentHistory_CardViewCurrentRecyclerView);
        assertEquals(loans + 1, current.getAdapter().getItemCount());
        String receipt = server.mails.get(server.mails.size() - 1);
        // The newest mail is the receipt to the patron and names the lent copy.
        assertTrue(receipt.startsWith("To: jane@library.example\nSubject: Your checkout receipt") && receipt.contains("B0012"));
        // Once lent, the same copy is refused as unavailable.
        refused(openScanner(main, false), "B0012", "Item not available for checkout", R.color.colorInvalidScan);

        // With receipts turned off, a successful checkout sends no mail.
        SettingsPreferences.setReceipt(false);
        int mails = server.mails.size();
        scanIn(main, false, "B0013");
        click(main, R.id.fragmentCheckout_buttonCompleteCheckout);
        confirm();
        assertEquals("Checkout Successful", outcome());
        assertEquals(mails, server.mails.size());
    }

    @Test
    public void refusedCheckoutKeepsTheList() throws Exception {
        MainActivity main = logIn("P1001", "reader1");
        scanIn(main, false, "B0009");
        // The copy is lent before the list is sent.
        assertEquals(200, Api.client.completeCheckout(new CheckoutReq(new ArrayList<>(Arrays.asList(9L)), false)).execute().code());
        click(main, R.id.fragmentCheckout_buttonCompleteCheckout);
        confirm();
        // On a refused checkout the list, badge and row all stay as they were.
        assertEquals("Checkout failed", outcome());
        assertEquals("1", badge(main, 0));
        assertEquals("A Short History of Maps Barcode: B0009", rows(main, CheckoutFragment.class));
    }

    @Test
    public void answersThatComeAfterLeavingTheTabsStillCount() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // While the test holds the web service's data, its answers wait until the tabs are gone.
        Object answers = ReflectionHelpers.getField(server, "lib");
        MainActivity main = logIn("A2001", "admin1");
        scanIn(main, false, "B0010");
        synchronized (answers) {
            click(main, R.id.fragmentCheckout_buttonCompleteCheckout);
            confirm();
            // The activity is gone before the answer arrives, yet the success toast still shows
            // and the shared list is cleared.
            mainController.pause().stop().destroy();
        }
        waitForToast("Checkout Successful");
        assertTrue(AppData.getCheckoutList().isEmpty());

        main = logIn("A2001", "admin1");
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        scanIn(main, true, "B0010");
        synchronized (answers) {
            click(main, R.id.progressBtn_btn);
            // A return whose answer comes after the tabs are destroyed still clears the shared
            // return codes.
            mainController.pause().stop().destroy();
        }
        waitForToast("All items successfully returned");
        assertTrue(AppData.getReturnCodes().isEmpty());

        main = logIn("A2001", "admin1");
        scanIn(main, false, "B0010");
        synchronized (answers) {
            click(main, R.id.fragmentCheckout_buttonCompleteCheckout);
            confirm();
            mainController.pause().stop().destroy();
            // Stopping the server while holding the lock makes the pending checkout fail. The list
            // then keeps its one item.
            server.stop();
        }
        waitForToast("Connection Error");
        assertEquals(1, AppData.getCheckoutList().size());
        restartServer(Duration.ofHours(1).toMillis());
    }

    @Test
    public void adminReturnsTheScannedCopies() {
        MainActivity main = logIn("A2001", "admin1");
        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabView_textViewTitle)).getText()).append(' ');
        }
        // The admin gets a Return tab between Checkout and Browse.
        assertEquals("Checkout Return Browse History ", titles.toString());
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        assertEquals(R.drawable.blast_return_image, imageRes(main));
        scanIn(main, true, "B0007");
        // In return mode an unknown code is accepted into the list; only the server refuses it
        // later.
        scanIn(main, true, "B9999");
        scanIn(main, true, "B0011");
        assertEquals("3", badge(main, 1));
        assertEquals("B0007 | B9999 | B0011", rows(main, ReturnFragment.class));
        assertShown(main.findViewById(R.id.fragReturn_progressBtn), true);

        click(main, R.id.progressBtn_btn);
        // One bad code fails the whole return, and all three codes stay listed.
        assertEquals("Return failed", outcome());
        assertEquals(3, AppData.getReturnCodes().size());
        // Row 1 is B9999. Removing it leaves codes the server accepts.
        removeRow(main, ReturnFragment.class, 1, R.id.adReturn_imgBtnClear);
        assertEquals("B0007 | B0011", rows(main, ReturnFragment.class));
        assertEquals("2", badge(main, 1));

        click(main, R.id.progressBtn_btn);
        assertEquals("Return successful", outcome());
        assertEquals("", rows(main, ReturnFragment.class));
        assertShown(main.findViewById(R.id.fragReturn_progressBtn), false);
        assertNull(badge(main, 1));
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(0);
        // A returned copy can be checked out again at once.
        scanIn(main, false, "B0007");
        assertEquals("1", badge(main, 0));
    }

    @Test
    public void returnListRefusesBlankAndDuplicateCodesAndEmptiesOnDeleteAll() {
        MainActivity main = logIn("A2001", "admin1");
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(1);
        scanIn(main, true, "B0004");
        Scanner2Activity scanner = openScanner(main, true);
        // A blank code is refused before the duplicate check runs.
        add(scanner, " ");
        waitForToast("Please enter a barcode");
        refused(scanner, "B0004", "Item already in list", R.color.colorWarningScan);
        scanIn(main, true, "B0006");
        assertEquals("2", badge(main, 1));

        shadowOf(main).clickMenuItem(R.id.menu_item_deleteall);
        confirm();
        assertEquals("", rows(main, ReturnFragment.class));
        assertNull(badge(main, 1));
        assertEquals(R.drawable.blast_return_image, imageRes(main));
    }
}
