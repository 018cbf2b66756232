/*
 * Exercises the Browse tab and the item details screen against the live server. It covers listing,
 * paging, pull to refresh, search modes, category and favourite filters, copy details and transfer
 * requests. Before each test, Api.client is replaced by a dynamic proxy that records every
 * get-items body as JSON. The proxy can also hold back the answer to one later page, so a test can
 * fail it or deliver it late and see how the fragment treats lost or stale pages. Class setup adds
 * enough items that the full list spans two pages.
 */
package com.priralia.blast;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.WebService.ApiInterface;
import com.priralia.blast.adapters.BrowseListAdapter;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.fragments.BrowseFragment;
import com.priralia.blast.models.res.Items;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrowseTest extends LiveServerTest {
    /**
     * The unwrapped client, restored after each test so later tests and other classes are not
     * routed through this proxy.
     */
    private ApiInterface realClient;
    /** The get-items requests the app sent, as they were when sent. */
    private final List<JsonObject> sent = new ArrayList<>();
    /** While set, the next request for a later page is sent, but its answer is kept from the app. */
    private boolean holdNextPage;
    /**
     * The app's own callback for the held page; tests call it directly to fail or complete that
     * request.
     */
    private Callback<Items> held;
    /**
     * Set from the inner callback and polled by waitFor, so every check reads its current value.
     */
    private volatile Response<Items> heldAnswer;

    /** 150 DVDs beyond the seed's 8 items: the whole list takes two pages, author "Cent" exactly one. */
    @BeforeClass
    public static void addPagingItems() {
        // With the 8 seed items this makes 158, so a first page of 100 leaves 58 for page two.
        // Items 1 to 100 get one author and the rest another.
        for (int i = 1; i <= 150; i++) {
            server.addItem("Paged Atlas " + i, i <= 100 ? "Cent Pager" : "Extra Pager", 3, 1);
        }
    }

    @Before
    public void recordItemRequests() {
        realClient = Api.client;
        // Because Api.client is a public static field, replacing it sends every call the app makes
        // through this handler.
        Api.client = (ApiInterface) Proxy.newProxyInstance(ApiInterface.class.getClassLoader(),
                new Class<?>[]{ApiInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getItems")) {
                        // The body is turned into JSON at once because GetItems has setters, and a
                        // reused object would otherwise show later values.
                        sent.add(new Gson().toJsonTree(args[0]).getAsJsonObject());
                        // Only a page after the first is held, and only once: the flag clears
                        // itself so any retry goes through normally.
                        if (holdNextPage && sent.get(sent.size() - 1).get("page").getAsInt() > 1) {
                            holdNextPage = false;
                            // The real call is still made, so the server does receive the request,
                            // but the app gets a wrapped call back.
                            return hold((Call<Items>) method.invoke(realClient, args));
                        }
                    }
                    return method.invoke(realClient, args);
                });
    }

    @SuppressWarnings("unchecked")
    private Call<Items> hold(Call<Items> call) {
        return (Call<Items>) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[]{Call.class}, (proxy, method, args) -> {
            // Everything except enqueue, such as cancel or isCanceled, goes to the real call
            // unchanged.
            if (!method.getName().equals("enqueue")) {
                return method.invoke(call, args);
            }
            // The app's callback is kept instead of passed on, so the app hears nothing until the
            // test calls it.
            held = (Callback<Items>) args[0];
            call.enqueue(new Callback<Items>() {
                @Override
                public void onResponse(Call<Items> c, Response<Items> response) {
                    heldAnswer = response;
                }

                @Override
                public void onFailure(Call<Items> c, Throwable t) {
                }
            });
            // enqueue is void, so the handler returns null.
            return null;
        });
    }

    @After
    public void restoreClient() {
        Api.client = realClient;
    }

    /** Logs Jane in, selects the Browse tab and waits for its first page. */
    private static View browse() {
        MainActivity main = logIn("P1001", "reader1");
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(LoginPreferences.browsePos);
        View browse = fragment(main, BrowseFragment.class);
        // 100 is the first page's size, so reaching exactly 100 titles means page one has arrived.
        waitFor(() -> titles(browse).size() == 100);
        return browse;
    }

    private static View fragment(FragmentActivity activity, Class<?> type) {
        // Returns the view of the first attached fragment of that type, and fails the test when
        // there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(View browse) {
        return browse.findViewById(R.id.recyclerView);
    }

    private static List<String> titles(View browse) {
        BrowseListAdapter adapter = (BrowseListAdapter) list(browse).getAdapter();
        // Titles come from the adapter's data, not the views, so rows not yet laid out are counted
        // too.
        return IntStream.range(0, adapter.getItemCount()).mapToObj(i -> adapter.getItem(i).getItemLbpTitle()).collect(Collectors.toList());
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition is null for a row that is not laid out, which throws
        // here; callers scroll to the row first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void scrollTo(View browse, int position) {
        list(browse).scrollToPosition(position);
        // Idling runs the layout and scroll listeners, which may start the request for the next
        // page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(View browse, String text) {
        ((TextView) browse.findViewById(R.id.fragmentBrowse_editTextSearch)).setText(text);
    }

    private static void assertRow(View browse, int position, String title, String category, String vol, String counts, int colour) {
        View row = row(list(browse), position);
        assertEquals(title, text(row, R.id.browseListItem_textViewTitle));
        assertEquals(category, text(row, R.id.browseListItem_textViewCategory));
        // An empty volume must be hidden, and a non-empty one shown with that text.
        assertShown(row.findViewById(R.id.browseListItem_textViewVol), !vol.isEmpty());
        assertEquals(vol, text(row, R.id.browseListItem_textViewVol));
        TextView availability = row.findViewById(R.id.browseListItem_textViewAvailability);
        assertEquals(counts, availability.getText().toString());
        // The colour is compared after resolving the resource, so the test checks availability
        // colouring and not only the counts.
        assertEquals(ContextCompat.getColor(browse.getContext(), colour), availability.getCurrentTextColor());
    }

    @Test
    public void browseTabListsTheServersItemsAndCategories() {
        View browse = browse();
        assertEquals(asList("The Silent Orchard", "Rivers of Copper", "Practical Birdwatching", "Night Trains",
                "A Short History of Maps", "Garden Monthly", "The Clockmaker's Apprentice", "Ocean Deep", "Paged Atlas 1"),
                titles(browse).subList(0, 9));
        assertRow(browse, 0, "The Silent Orchard", "Books", "", "2/3", R.color.colorAvailable);
        // With no free copy, 0/1 is shown in the not-available colour.
        assertRow(browse, 1, "Rivers of Copper", "Books", "", "0/1", R.color.colorNotAvailable);
        // A volume shows as V followed by its number.
        assertRow(browse, 2, "Practical Birdwatching", "Magazines", "V2", "1/1", R.color.colorAvailable);
        // One button for each of the three seed categories.
        assertEquals(3, ((RecyclerView) browse.findViewById(R.id.recyclerViewCategoryButtons)).getChildCount());
        assertEquals("Books DVDs", category(browse, 0).getText() + " " + category(browse, 2).getText());
        assertShown(browse.findViewById(R.id.fragmentBrowse_toggleButtonFav), true);
        assertShown(browse.findViewById(R.id.nothingView), false);
    }

    @Test
    public void scrollingLoadsPagesUntilTheLastAndPullToRefreshStartsOver() throws Exception {
        View browse = browse();
        // Reaching the last row of page one asks for page two, which brings the list to all 158
        // items.
        scrollTo(browse, 99);
        waitFor(() -> titles(browse).size() == 158);
        // Page two held only 58 items, fewer than a full page, so reaching its end asks for
        // nothing more.
        scrollTo(browse, 157);
        assertEquals(2, sent.size());
        assertEquals(2, sent.get(1).get("page").getAsInt());

        scrollTo(browse, 0);
        // Pull to refresh drops the loaded pages and asks for page 1 again.
        refresh(browse);
        waitFor(() -> !((SwipeRefreshLayout) browse.findViewById(R.id.swipeContainer)).isRefreshing());
        assertEquals(100, titles(browse).size());
        assertEquals(1, sent.get(2).get("page").getAsInt());

        scrollTo(browse, 99);
        waitFor(() -> titles(browse).size() == 158);
        // A search starts again from page 1; exactly one full page of matches is the last.
        click(browse, R.id.fragmentBrowse_imageViewSearch);
        // The search image tap switched to author mode, so "cent" matches the 100 items by the
        // Cent author.
        search(browse, "cent");
        waitFor(() -> titles(browse).size() == 100 && titles(browse).get(0).equals("Paged Atlas 1"));
        int requests = sent.size();
        scrollTo(browse, 99);
        // The unchanged request count shows that scrolling to row 99 sent no request for page two.
        assertEquals(requests, sent.size());
    }

    @Test
    public void aFailedOrOvertakenLaterPageIsAskedForAgain() throws Exception {
        View browse = browse();
        holdNextPage = true;
        // The request for page two is sent and then held.
        scrollTo(browse, 99);
        // The app is told that request failed, as it would be when offline.
        held.onFailure(null, new IOException("offline"));
        scrollTo(browse, 0);
        scrollTo(browse, 99);
        // Scrolling back to the end asks for page two again, so the failure did not mark it as
        // loaded.
        assertEquals(2, sent.get(sent.size() - 1).get("page").getAsInt());
        waitFor(() -> titles(browse).size() == 158);

        // A later page answered after a pull to refresh started over is dropped.
        scrollTo(browse, 0);
        refresh(browse);
        waitFor(() -> titles(browse).size() == 100);
        holdNextPage = true;
        // Page two is held again, and the list is refreshed before its answer arrives.
        scrollTo(browse, 99);
        scrollTo(browse, 0);
        refresh(browse);
        // Waits for both the refresh to finish and the held page's real answer to exist.
        waitFor(() -> !((SwipeRefreshLayout) browse.findViewById(R.id.swipeContainer)).isRefreshing() && heldAnswer != null);
        // The old page two reaches the app only after page 1 was reloaded.
        held.onResponse(null, heldAnswer);
        // It is dropped: the list holds only the fresh first page, with nothing appended.
        assertEquals(100, titles(browse).size());
        assertEquals("The Silent Orchard", titles(browse).get(0));
        scrollTo(browse, 99);
        // Page two still loads normally afterwards.
        waitFor(() -> titles(browse).size() == 158);
    }

    @Test
    public void refusedAnswersFreeTheFavouriteButtonAndStopTheSpinner() throws Exception {
        View browse = browse();
        ItemDetails details = open(browse, 0);
        ImageView fav = details.findViewById(R.id.activityItemDetails_fabFav);
        // The seed patron has this item as a favourite.
        waitFor(() -> icon(fav) == R.drawable.icon_fav_filled);
        // Emptying the stored cookies removes the session, so the server refuses the next
        // requests.
        LoginPreferences.setCookies(new HashSet<>());
        click(details, R.id.activityItemDetails_fabFav);
        waitForToast("Error in response");
        // After the error the button is usable again instead of left disabled.
        assertTrue(fav.isEnabled());
        refresh(browse);
        waitFor(() -> !((SwipeRefreshLayout) browse.findViewById(R.id.swipeContainer)).isRefreshing());
    }

    @Test
    public void searchIsThrottledAndFollowsTheSearchMode() {
        View browse = browse();
        TextView box = browse.findViewById(R.id.fragmentBrowse_editTextSearch);
        click(browse, R.id.fragmentBrowse_imageViewSearch);
        // One tap switches to author search, which the hint shows; the second tap switches back.
        assertEquals("Search by author", box.getHint().toString());
        click(browse, R.id.fragmentBrowse_imageViewSearch);
        // Switching modes with an empty box sends no request; the only one so far is the first
        // page's.
        assertEquals(1, sent.size());

        search(browse, "o");
        // Title search for "o" matches six seed titles and none of the paged ones.
        waitFor(() -> titles(browse).equals(asList("The Silent Orchard", "Rivers of Copper", "A Short History of Maps",
                "Garden Monthly", "The Clockmaker's Apprentice", "Ocean Deep")));
        assertShown(browse.findViewById(R.id.fragmentBrowse_imageViewSearchClear), true);
        search(browse, "oc");
        search(browse, "oce");
        // Two more letters typed quickly send nothing yet, because search requests are throttled.
        assertEquals(2, sent.size());
        passTime(1500);
        // Only the latest text, "oce", is searched once the throttle time has passed.
        waitFor(() -> titles(browse).equals(asList("Ocean Deep")));

        click(browse, R.id.fragmentBrowse_imageViewSearch);
        // Switching to author mode with "oce" in the box matches no author, so the empty view
        // shows.
        waitFor(() -> browse.findViewById(R.id.nothingView).getVisibility() == View.VISIBLE);
        search(browse, "quill");
        passTime(1500);
        // The author search "quill" finds that author's two items.
        waitFor(() -> titles(browse).equals(asList("The Silent Orchard", "Night Trains")));
        assertShown(browse.findViewById(R.id.nothingView), false);

        click(browse, R.id.fragmentBrowse_imageViewSearchClear);
        // The clear button empties the box and hides itself; after the throttle time the full
        // first page returns.
        assertEquals("", box.getText().toString());
        assertShown(browse.findViewById(R.id.fragmentBrowse_imageViewSearchClear), false);
        passTime(1500);
        waitFor(() -> titles(browse).size() == 100);
    }

    private static ToggleButton category(View browse, int position) {
        return row(browse.findViewById(R.id.recyclerViewCategoryButtons), position).findViewById(R.id.recyclerViewCategoryItem_toggleButton);
    }

    @Test
    public void categoryButtonsFilterTogetherUntilCleared() {
        View browse = browse();
        View clear = browse.findViewById(R.id.browseFragment_imageButtonClearCategory);
        // Books alone gives four items.
        category(browse, 0).performClick();
        waitFor(() -> titles(browse).equals(asList("The Silent Orchard", "Rivers of Copper", "A Short History of Maps",
                "The Clockmaker's Apprentice")));
        assertShown(clear, true);
        category(browse, 1).performClick();
        // Books together with Magazines gives six, so selected categories add to each other.
        waitFor(() -> titles(browse).size() == 6);
        category(browse, 0).performClick();
        // Unchecking Books leaves only the Magazines.
        waitFor(() -> titles(browse).equals(asList("Practical Birdwatching", "Garden Monthly")));
        category(browse, 1).performClick();
        // With no category left selected, the unfiltered first page returns and the clear button
        // hides.
        waitFor(() -> titles(browse).size() == 100);
        assertShown(clear, false);

        category(browse, 2).performClick();
        // DVDs alone still fill a page of 100, starting with the seed DVD.
        waitFor(() -> titles(browse).size() == 100 && titles(browse).get(0).equals("Night Trains"));
        // Clear resets the filter and unchecks every button.
        assertTrue(clear.performClick());
        waitFor(() -> titles(browse).get(0).equals("The Silent Orchard"));
        assertShown(clear, false);
        assertFalse(category(browse, 2).isChecked());
        category(browse, 1).performClick();
        waitFor(() -> titles(browse).equals(asList("Practical Birdwatching", "Garden Monthly")));

        // A toggle reused for another category shows that category's state, so a tap adds it.
        RecyclerView buttons = browse.findViewById(R.id.recyclerViewCategoryButtons);
        RecyclerView.ViewHolder reused = buttons.findViewHolderForAdapterPosition(1);
        // Rebinding holder 1 to position 0 does what RecyclerView does when it reuses a view for
        // another category.
        buttons.getAdapter().bindViewHolder(reused, 0);
        ToggleButton books = reused.itemView.findViewById(R.id.recyclerViewCategoryItem_toggleButton);
        assertFalse(books.isChecked());
        books.performClick();
        waitFor(() -> titles(browse).size() == 6);
    }

    private static ItemDetails open(View browse, int position) {
        // A row tap starts ItemDetails by intent; the recorded intent is used to build it.
        assertTrue(row(list(browse), position).performClick());
        MainActivity main = (MainActivity) browse.getContext();
        return Robolectric.buildActivity(ItemDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView copies(View page) {
        RecyclerView copies = page.findViewById(R.id.fragmentItemDetails_recyclerView);
        // Waits until the copies have loaded and each has a laid-out row, so row() can find every
        // one.
        waitFor(() -> copies.getAdapter().getItemCount() > 0 && copies.getChildCount() == copies.getAdapter().getItemCount());
        return copies;
    }

    @Test
    public void itemDetailsShowsInfoAndCopiesAndRequestsATransfer() {
        ItemDetails details = open(browse(), 0);
        View screen = details.findViewById(android.R.id.content);
        // Available and total counts come from the browse row's item: 2 of 3.
        assertEquals("2 3", text(screen, R.id.activityItemDetails_textViewAvailable) + " " + text(screen, R.id.activityItemDetails_textViewTotal));
        View info = fragment(details, ItemDetails.InfoFragment.class);
        assertEquals("The Silent Orchard", text(info, R.id.fragmentItemDetailsInfo_textViewTitleValue));
        assertEquals("Mara Quill", text(info, R.id.fragmentItemDetailsInfo_textViewAuthorValue));
        assertEquals("Books", text(info, R.id.fragmentItemDetailsInfo_textViewCategoryValue));
        assertShown(info.findViewById(R.id.fragmentItemDetailsInfo_textViewVolValue), false);
        TabLayout tabs = details.findViewById(R.id.activityItemDetails_tabLayout);
        // More than one copy puts info and copies on two separate tabs.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Copies", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();

        RecyclerView copies = copies(fragment(details, ItemDetails.CopiesFragment.class));
        View lent = row(copies, 0), free = row(copies, 1);
        // Rows start collapsed, and tapping the copy number expands their details.
        assertShown(lent.findViewById(R.id.adapterItemDetails_constrainLayoutLower), false);
        lent.findViewById(R.id.adapterItemDetails_toggleButtonCopyNo).performClick();
        free.findViewById(R.id.adapterItemDetails_toggleButtonCopyNo).performClick();
        assertShown(lent.findViewById(R.id.adapterItemDetails_constrainLayoutLower), true);
        assertEquals("Copy 1 Copy 2", text(lent, R.id.adapterItemDetails_toggleButtonCopyNo) + " " + text(free, R.id.adapterItemDetails_toggleButtonCopyNo));
        assertEquals("Location: Main shelves", text(lent, R.id.adapterItemDetails_textViewLocation));
        assertEquals("Call No: FIC QUI", text(lent, R.id.adapterItemDetails_textViewCallNo));
        // A lent copy names its borrower.
        assertEquals("Borrowed by: Tom Borrower", text(lent, R.id.adapterItemDetails_textViewPatronName));
        // A free copy shows neither a borrower nor the mail icon.
        assertShown(free.findViewById(R.id.adapterItemDetails_textViewPatronName), false);
        assertShown(free.findViewById(R.id.adapterItemDetails_imageViewSendMail), false);
        // The free copy's row, reused for the lent copy, shows its borrower again.
        copies.getAdapter().bindViewHolder(copies.findViewHolderForAdapterPosition(1), 0);
        assertShown(free.findViewById(R.id.adapterItemDetails_textViewPatronName), true);
        assertShown(free.findViewById(R.id.adapterItemDetails_imageViewSendMail), true);

        int mails = server.mails.size();
        // The mail icon first asks for confirmation before sending the request.
        assertTrue(lent.findViewById(R.id.adapterItemDetails_imageViewSendMail).performClick());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Request sent", outcome());
        // The request goes to the borrower's address and names the copy's barcode.
        assertTrue(server.mails.get(mails).startsWith("To: tom@library.example\n"));
        assertTrue(server.mails.get(mails).contains("barcode B0001"));
        // ItemDetails closes after a request is sent.
        assertTrue(details.isFinishing());
    }

    @Test
    public void aSingleCopyShowsInsideInfoWithoutTabs() {
        ItemDetails details = open(browse(), 2);
        // With a single copy there is no tab bar; the copy list sits inside the info fragment,
        // already expanded.
        assertShown(details.findViewById(R.id.activityItemDetails_tabLayout), false);
        View info = fragment(details, ItemDetails.InfoFragment.class);
        assertEquals("2", text(info, R.id.fragmentItemDetailsInfo_textViewVolValue));
        assertEquals("Ada Fenwick", text(info, R.id.fragmentItemDetailsInfo_textViewAuthorValue));
        View copy = row(copies(info), 0);
        assertShown(copy.findViewById(R.id.adapterItemDetails_constrainLayoutLower), true);
        assertEquals("Copy 1", text(copy, R.id.adapterItemDetails_toggleButtonCopyNo));
        assertEquals("Location: Periodicals", text(copy, R.id.adapterItemDetails_textViewLocation));
        assertShown(copy.findViewById(R.id.adapterItemDetails_textViewPatronName), false);
    }

    private static int icon(ImageView view) {
        // Compares the resource id the drawable was created from, since drawables themselves
        // cannot be compared this way.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void refresh(View browse) throws Exception {
        SwipeRefreshLayout swipe = browse.findViewById(R.id.swipeContainer);
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // fired the way a pull would fire it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is shown first, so the checks that wait for it to stop depend on the app
        // turning it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void click(View parent, int id) {
        // performClick is false when no listener is set, so this also asserts the view reacts to
        // clicks.
        assertTrue(parent.findViewById(id).performClick());
    }

    @Test
    public void favouriteButtonTogglesTheServersStateAndTheBrowseFilterFollows() throws Exception {
        View browse = browse();
        // Both pages are loaded first, so the favourites filter has to replace them rather than
        // add to them.
        scrollTo(browse, 99);
        waitFor(() -> titles(browse).size() == 158);
        browse.findViewById(R.id.fragmentBrowse_toggleButtonFav).performClick();
        // The favourites filter leaves only the one seeded favourite.
        waitFor(() -> titles(browse).equals(asList("The Silent Orchard")));
        ItemDetails details = open(browse, 0);
        ImageView fav = details.findViewById(R.id.activityItemDetails_fabFav);
        waitFor(() -> icon(fav) == R.drawable.icon_fav_filled);

        click(details, R.id.activityItemDetails_fabFav);
        waitForToast("Removed from favourites");
        assertEquals(R.drawable.icon_fav_outlined, icon(fav));
        refresh(browse);
        // After removing the favourite and refreshing, the filter finds nothing and the empty view
        // shows.
        waitFor(() -> browse.findViewById(R.id.nothingView).getVisibility() == View.VISIBLE);

        click(details, R.id.activityItemDetails_fabFav);
        waitForToast("Added to favourites");
        assertEquals(R.drawable.icon_fav_filled, icon(fav));
        refresh(browse);
        // Once added back, the item reappears after the next refresh.
        waitFor(() -> titles(browse).equals(asList("The Silent Orchard")));
    }
}
