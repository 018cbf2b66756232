/*
 * Drives the history tab of a logged-in MainActivity against the local library service. Each test
 * gets a freshly restarted server, logs in through the form, selects the history tab and waits for
 * the current-loans list to appear. The row helpers lay a RecyclerView out, find rows by title,
 * and read each row's due-date text and renew button. Loans are changed behind the app's back
 * through the service's checkin call, and pull-to-refresh is simulated with touch events so the
 * tab reloads. The last two tests skip the screens and check the date helpers and the list
 * adapter's renew window directly.
 */
package com.priralia.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.priralia.blast.adapters.HistoryListAdapter;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.helper.OtherHelpers;
import com.priralia.blast.models.res.History;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HistoryTest extends LiveServerTest {
    /**
     * Milliseconds in a minute; offsets such as 330 * MINUTE, which is 5.5 hours, are built from
     * it.
     */
    private static final long MINUTE = 60_000L;
    /**
     * The pattern rows show dates in. It both parses a shown due date and formats expected ones,
     * so it must match the app's own display format to the minute.
     */
    private static final SimpleDateFormat SHOWN = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
    private static final int[] PAST_CARDS = {R.id.fragmentHistory_CardViewThirty,
            R.id.fragmentHistory_CardViewThirtyToSixty, R.id.fragmentHistory_CardViewOlderThanSixty};
    private static final int[] PAST_LISTS = {R.id.fragmentHistory_CardViewThirtyRecyclerView,
            R.id.fragmentHistory_CardViewThirtyToSixtyRecyclerView, R.id.fragmentHistory_CardViewOlderThanSixtyRecyclerView};

    @Before
    public void freshServer() {
        // Restarting gives every test the server's starting loans, because these tests renew,
        // return and check out copies. JUnit runs the superclass's clearAppState before this
        // method.
        restartServer(Duration.ofHours(1).toMillis());
        // Every media source gets a short duration and no preparation delay, so any sound the app
        // plays can be prepared under Robolectric's media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static RecyclerView currentList(MainActivity main) {
        return main.findViewById(R.id.fragmentHistory_CardViewCurrentRecyclerView);
    }

    private static MainActivity openHistory(String id, String password) {
        MainActivity main = logIn(id, password);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(LoginPreferences.historyPos).select();
        waitFor(() -> currentList(main).getVisibility() == View.VISIBLE);
        return main;
    }

    private static String badge(MainActivity main) {
        // The badge lives in the tab's custom view, not in the fragment, so it can be read
        // whichever page is showing.
        View tab = ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(LoginPreferences.historyPos).getCustomView();
        return ((TextView) tab.findViewById(R.id.tabView_textViewBadge)).getText().toString();
    }

    /** Lays the list out and gives its rows' titles, in order. */
    private static List<String> titles(RecyclerView list) {
        // A height spec of 0 means UNSPECIFIED with no limit, so the list measures to its full
        // height and every row becomes a child view; with a bounded height, rows past the bottom
        // would be missing from getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.adapterHistoryListItem_textViewItemTitle));
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        // An absent title gives index -1, and getChildAt(-1) returns null, so callers fail on
        // their next use of the row.
        return list.getChildAt(titles(list).indexOf(title));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String date(View row) {
        return text(row, R.id.adapterHistoryListItem_textViewTrnsDate);
    }

    private static View renew(View row) {
        return row.findViewById(R.id.adapterHistoryListItem_buttonRenew);
    }

    /** The admin returns the copy at the desk, through the service's own checkin. */
    private static void returnAtTheDesk(String barcode) throws Exception {
        // Logs in as the admin patron through the login form, then posts the barcode to checkin
        // under that session.
        OkHttpClient http = new OkHttpClient();
        Request login = new Request.Builder().url("http://localhost:8080/patron/login-auth.php").post(new FormBody.Builder()
                .add("orgId", "BLAST01").add("ptrnIdOrEmail", "A2001").add("ptrnPassword", "admin1").build()).build();
        // Only the name=value part before the first ';' of Set-Cookie is kept and sent back as the
        // session cookie.
        String cookie = http.newCall(login).execute().header("Set-Cookie").split(";")[0];
        Request checkin = new Request.Builder().url("http://localhost:8080/transaction/v2/checkin.php").header("Cookie", cookie)
                .post(RequestBody.create(MediaType.get("application/json"), "{\"itdeBarcodes\":[\"" + barcode + "\"]}")).build();
        // A failed checkin stops the test here rather than showing up later as a list that never
        // changes.
        assertEquals(200, http.newCall(checkin).execute().code());
    }

    /** Pulls the list down; the spinner's end-of-animation call to the listener needs drawing, so it is made here. */
    private static SwipeRefreshLayout pullToRefresh(MainActivity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.fragmentHistory_swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // Each pair is an action and a y position: press at 10, drag through 100 to 900, release
        // at 900. The 890-pixel pull is enough for the layout to start refreshing on release, as
        // the assertion below checks.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}};
        for (int[] move : moves) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 100, move[1], 0));
        }
        assertTrue(swipe.isRefreshing());
        // The listener is private to SwipeRefreshLayout, so reflection reads it and the refresh
        // callback is called by hand.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        return swipe;
    }

    @Test
    public void historyTabShowsTheLoansAndRenewsTheOneDueWithinADay() throws Exception {
        MainActivity main = openHistory("P1001", "reader1");
        for (int card : PAST_CARDS) {
            assertShown(main.findViewById(card), true);
        }
        // The badge counts the three current loans listed below.
        assertEquals("3", badge(main));
        RecyclerView current = currentList(main);
        assertEquals(List.of("A Short History of Maps", "Rivers of Copper", "Night Trains"), titles(current));

        // The overdue loan is shown in red with the past-tense label and cannot be renewed.
        View overdue = row(current, "A Short History of Maps");
        assertTrue(date(overdue).startsWith("Was due back "));
        assertEquals(ContextCompat.getColor(main, R.color.colorRedDark),
                ((TextView) overdue.findViewById(R.id.adapterHistoryListItem_textViewTrnsDate)).getCurrentTextColor());
        assertShown(renew(overdue), false);
        // A loan that is due but not within the renew window shows no button.
        assertTrue(date(row(current, "Night Trains")).startsWith("Due back "));
        assertShown(renew(row(current, "Night Trains")), false);

        // The text is captured before renewing so the wait below can tell when the row has been
        // redrawn.
        String due = date(row(current, "Rivers of Copper"));
        assertTrue(due.matches("Due back \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertTrue(renew(row(current, "Rivers of Copper")).performClick());
        waitForToast("Successfully renewed");
        // Renewing reloads the list asynchronously, so the test waits for the row's text to change
        // before reading it.
        waitFor(() -> !due.equals(date(row(current, "Rivers of Copper"))));
        // The expected date is the old one plus 14 days at the same minute: a row showing "Due
        // back D HH:mm" must afterwards show D + 14 days at that same HH:mm.
        long renewed = SHOWN.parse(due.substring("Due back ".length())).getTime() + Duration.ofDays(14).toMillis();
        assertEquals("Due back " + SHOWN.format(renewed), date(row(current, "Rivers of Copper")));
        // Fourteen days ahead is outside the renew window, so the button disappears.
        assertShown(renew(row(current, "Rivers of Copper")), false);
    }

    @Test
    public void pastCardsLoadWhenOpenedAndTheCurrentListFollowsTheServer() throws Exception {
        MainActivity main = openHistory("P1001", "reader1");
        String[] returned = {"Garden Monthly", "The Silent Orchard", "Ocean Deep"};
        // Each past card loads its list when it is first opened and hides it on the second click;
        // each list holds one returned title with a minute-precision return date.
        for (int i = 0; i < 3; i++) {
            RecyclerView list = main.findViewById(PAST_LISTS[i]);
            click(main, PAST_CARDS[i]);
            waitFor(() -> list.getVisibility() == View.VISIBLE);
            assertEquals(List.of(returned[i]), titles(list));
            assertTrue(date(list.getChildAt(0)).matches("Returned on: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
            click(main, PAST_CARDS[i]);
            assertShown(list, false);
        }

        RecyclerView current = currentList(main);
        // The button is taken from the row while it is still listed, before the copy is returned
        // behind the app's back.
        View renew = renew(row(current, "Rivers of Copper"));
        // The copy is returned through the service; the open tab is not told and keeps showing it
        // as current.
        returnAtTheDesk("B0004");
        RecyclerView thirty = main.findViewById(PAST_LISTS[0]);
        // Reopening the card fetches again, so the just-returned copy now appears ahead of the
        // older return.
        click(main, PAST_CARDS[0]);
        waitFor(() -> thirty.getVisibility() == View.VISIBLE);
        assertEquals(List.of("Rivers of Copper", "Garden Monthly"), titles(thirty));

        // Tapping renew on a copy that has already been returned still toasts and re-enables the
        // button, but leaves the current list at three rows until a refresh.
        assertTrue(renew.performClick());
        waitFor(renew::isEnabled);
        assertEquals("Renew tapped", ShadowToast.getTextOfLatestToast());
        assertEquals(3, titles(current).size());

        SwipeRefreshLayout swipe = pullToRefresh(main);
        // Only a refresh drops the returned loan: the badge falls to 2 and the spinner stops.
        waitFor(() -> "2".equals(badge(main)) && !swipe.isRefreshing());
        assertEquals(List.of("A Short History of Maps", "Night Trains"), titles(current));
    }

    @Test
    public void aReloadThatFailsAfterLeavingTheTabsIsLetGo() {
        MainActivity main = openHistory("P1001", "reader1");
        SwipeRefreshLayout swipe;
        // While this thread holds the monitor of the server's lib object, any server code that
        // synchronizes on it must wait. The reload's answer therefore cannot arrive before the
        // activity is destroyed and the server is stopped.
        synchronized (ReflectionHelpers.getField(server, "lib")) {
            swipe = pullToRefresh(main);
            // The activity is taken through pause, stop and destroy while its reload is still
            // outstanding.
            mainController.pause().stop().destroy();
            server.stop();
        }
        // The failed reload must still end the spinner rather than leave it running or crash on
        // the destroyed screen.
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void aCheckoutRaisesTheHistoryBadge() {
        // This patron starts with no past loans, as the hidden past cards below show.
        MainActivity main = logIn("P1002", "reader2");
        click(main, R.id.floatingButton);
        // Robolectric records the scanner's intent but does not start it, so the test builds the
        // scanner from that intent.
        Scanner2Activity scanner = Robolectric.buildActivity(Scanner2Activity.class, waitForStart(main)).setup().get();
        type(scanner, R.id.actScanner2_editText, "B0002");
        click(scanner, R.id.actScanner2_btnAdd);
        // The add button hands the code back and finishes the scanner.
        waitFor(scanner::isFinishing);

        ViewPager pager = main.findViewById(R.id.container);
        pager.setCurrentItem(LoginPreferences.historyPos);
        // Before the checkout is completed, the badge already reads 3.
        waitFor(() -> "3".equals(badge(main)));
        for (int card : PAST_CARDS) {
            assertShown(main.findViewById(card), false);
        }
        pager.setCurrentItem(LoginPreferences.checkoutPos);
        click(main, R.id.fragmentCheckout_buttonCompleteCheckout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the checkout is done, the badge and the current list both reach four.
        waitFor(() -> "4".equals(badge(main)));
        assertEquals(4, titles(currentList(main)).size());
    }

    @Test
    public void serverDatesAreShownAndMeasuredInHoursPast() {
        // The server form is reordered to day/month/year with the seconds dropped; text already in
        // the shown form comes back unchanged.
        assertEquals("05/03/2024 14:07", OtherHelpers.getDate("2024-03-05 14:07:09"));
        assertEquals("05/03/2024 14:07", OtherHelpers.getDate("05/03/2024 14:07"));
        long now = System.currentTimeMillis();
        // 330 minutes is 5.5 hours: a time that far in the past gives 5 and one that far ahead
        // gives -5, so the fraction is dropped toward zero and past times count as positive.
        assertEquals(5, OtherHelpers.getDateDiffFromToday(SHOWN.format(now - 330 * MINUTE)));
        assertEquals(-5, OtherHelpers.getDateDiffFromToday(SHOWN.format(now + 330 * MINUTE)));
    }

    @Test
    public void renewShowsOnlyWithinADayEitherSideOfTheDueDate() {
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // Due times of 25.5 and 24.5 hours ago, then 24.5 and 25.5 hours ahead, so each side of
        // the due date has one value inside a day and one outside.
        long[] dueInMinutes = {-1530, -1470, 1470, 1530};
        List<String> items = new ArrayList<>();
        for (long minutes : dueInMinutes) {
            // Each item carries only a title and a due date in the server's yyyy-MM-dd HH:mm:ss
            // form, parsed through Gson as the app would parse an answer.
            items.add("{\"itemLbpTitle\":\"T\",\"trdeDueBack\":\"" + serverFormat.format(now + minutes * MINUTE) + "\"}");
        }
        History history = new Gson().fromJson("{\"requestedList\":[" + String.join(",", items) + "]}", History.class);
        Context context = RuntimeEnvironment.getApplication();
        HistoryListAdapter adapter = new HistoryListAdapter(context, null, history.getRequestedList(), true);
        int red = ContextCompat.getColor(context, R.color.colorRedDark);
        for (int i = 0; i < dueInMinutes.length; i++) {
            // Each position gets a fresh holder, so nothing a previous bind set can carry over.
            HistoryListAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            TextView date = holder.itemView.findViewById(R.id.adapterHistoryListItem_textViewTrnsDate);
            // Only the loan 25.5 hours overdue is labelled "Was due back" and drawn red; renew
            // shows only for the two within a day of the due date.
            assertEquals(i == 0, date.getText().toString().startsWith("Was due back "));
            assertEquals(i == 0, date.getCurrentTextColor() == red);
            assertShown(renew(holder.itemView), i == 1 || i == 2);
        }
    }
}
