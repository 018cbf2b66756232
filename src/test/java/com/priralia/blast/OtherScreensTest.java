/*
 * Checks the screens outside the tabs: profile, password reset, book and history detail, two
 * fragments inflated onto a host, and the receipt HTML. Screens are built directly with
 * Robolectric, some after a logIn through the base class against the running server. Book objects
 * are filled through reflection and passed to their screen in the intent, and the receipt is
 * parsed with a regex to check escaping and row colours.
 */
package com.priralia.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.priralia.blast.email.MessageFormatter;
import com.priralia.blast.fragments.Demo_History;
import com.priralia.blast.fragments.ItemDetailsFragment;
import com.priralia.blast.models.Book;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OtherScreensTest extends LiveServerTest {

    @Before
    public void allowMedia() {
        // Every media source gets media info, so any sound a screen plays can be prepared under
        // Robolectric's media player shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheLoggedInPatron() {
        // The profile shows the patron that this login stored, so the login must come before the
        // profile is built.
        logIn("P1001", "reader1");
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("User Id : P1001", text(profile, R.id.user_id));
        assertEquals("User Name : Jane Reader", text(profile, R.id.user_name));
        assertEquals("User Email : jane@library.example", text(profile, R.id.user_email));
        assertEquals("Organization Id : BLAST01", text(profile, R.id.user_org));
    }

    @Test
    public void resetPasswordChecksItsFieldsInOrderThenSucceeds() {
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();
        // Each step gives a field, the text typed into it afterwards, and the error that field
        // shows while it is empty.
        Object[][] steps = {
                {R.id.editTextUserId, "P1001", "Please Enter User Id"},
                {R.id.editTextOldpswd, "reader1", "Please Enter Old Password"},
                {R.id.editTextNewpswd, "secret2", "Please Enter New Password"},
                {R.id.editTextCnfrmpswd, "secret3", "Please Enter Confirm Password"}};
        // Each click with the next field still empty must put the error on that field; filling the
        // field moves the check to the next one.
        for (Object[] step : steps) {
            click(reset, R.id.buttonUpdate);
            assertEquals(step[2], ((EditText) reset.findViewById((int) step[0])).getError().toString());
            type(reset, (int) step[0], (String) step[1]);
        }
        click(reset, R.id.buttonUpdate);
        // When every field is filled but the confirmation differs from the new password, the error
        // lands on the confirmation and no screen is started.
        assertEquals("Password Does not match", ((EditText) reset.findViewById(R.id.editTextCnfrmpswd)).getError().toString());
        assertNull(shadowOf(reset).getNextStartedActivity());

        type(reset, R.id.editTextCnfrmpswd, "secret2");
        click(reset, R.id.buttonUpdate);
        // Once the two match, the reset toasts, clears the earlier field errors and opens
        // MainActivity.
        assertEquals("Password Successfully Update", ShadowToast.getTextOfLatestToast());
        assertNull(((EditText) reset.findViewById(R.id.editTextUserId)).getError());
        assertEquals(MainActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The fields are set through reflection on the declared fields; an is_available of 1 is shown
     * as available and 0 as lent.
     */
    private static Book book(int isAvailable) throws Exception {
        Book book = new Book("Books", "BLAST01");
        Object[][] fields = {{"title", "Rivers of Copper"}, {"author", "A. Smith"}, {"call_number", "823 RIV"},
                {"location", "Main hall"}, {"is_available", isAvailable}};
        for (Object[] value : fields) {
            Field field = Book.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(book, value[1]);
        }
        return book;
    }

    private static BookDetailActivity showBook(Book book) {
        // The book travels as the "book" extra, the way the detail screen reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book", book);
        return Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
    }

    @Test
    public void bookDetailShowsAvailableAndLentBooks() throws Exception {
        BookDetailActivity available = showBook(book(1));
        assertEquals("Rivers of Copper", text(available, R.id.bookname));
        assertEquals("By A. Smith", text(available, R.id.author));
        assertEquals("Books", text(available, R.id.material_type));
        assertEquals("Available", text(available, R.id.availability));
        assertEquals("Call No: 823 RIV", text(available, R.id.call_no));
        assertEquals("Location: Main hall", text(available, R.id.location));
        // An available book hides the borrower.
        assertShown(available.findViewById(R.id.patron_name), false);

        BookDetailActivity lent = showBook(book(0));
        assertEquals("Not available", text(lent, R.id.availability));
        // A lent book hides where to find it and shows the borrower's name and email instead.
        assertShown(lent.findViewById(R.id.call_no), false);
        assertShown(lent.findViewById(R.id.location), false);
        assertShown(lent.findViewById(R.id.patron_name), true);
        assertShown(lent.findViewById(R.id.patron_email), true);
    }

    @Test
    public void historyDetailShowsItsCheckoutDate() {
        // The checkout date extra becomes both the action-bar title and the date text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryDetailActivity.class).putExtra("checkoutDate", "12 Mar 2024");
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, intent).setup().get();
        assertEquals("Checkout of 12 Mar 2024", detail.getSupportActionBar().getTitle());
        assertEquals("12 Mar 2024", text(detail, R.id.textViewCheckoutDate));
        assertShown(detail.findViewById(R.id.reconnectParentLayout), false);
    }

    private static Fragment addTo(AppCompatActivity host, Fragment fragment) {
        // commitNow runs the transaction at once, so the fragment's view exists when requireView
        // is called.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void leftoverFragmentsInflate() {
        // Profile serves only as a host activity for the fragments.
        AppCompatActivity host = Robolectric.buildActivity(Profile.class).setup().get();
        assertNotNull(addTo(host, new Demo_History()).requireView().findViewById(R.id.days60_recyclerView));
        assertNotNull(addTo(host, new ItemDetailsFragment()).requireView().findViewById(R.id.fragmentBrowse_editTextSearch));
    }

    @Test
    public void receiptHtmlEscapesValuesAndAlternatesRows() {
        logIn("P1001", "reader1");
        // The dates and row values contain <, > and &, so the checks can tell that each one is
        // escaped.
        String html = MessageFormatter.getFormattedMessage(RuntimeEnvironment.getApplication(), "Mon <1 Mar>", "15 Mar & later",
                new String[]{"B0002", "B<5>", "B0009"}, new String[]{"Tom & Jerry", "<Maps>", "Night Trains"});
        assertTrue(html.contains("<td style=\"margin: 0px;\">P1001</td>"));
        assertTrue(html.contains("<td style=\"margin: 0px;\">BLAST01</td>"));
        assertTrue(html.contains("<td style=\"margin: 0px;\">Mon &lt;1 Mar&gt;</td>"));
        assertTrue(html.contains("<td style=\"margin: 0px;\">15 Mar &amp; later</td>"));

        // Captures each row's background colour and its two cell texts: group 1 is the colour,
        // groups 2 and 3 the cells.
        Matcher row = Pattern.compile("<tr bgcolor=\"#(\\w+)\"[^>]*>\\s*<td[^>]*>([^<]*)</td>\\s*<td[^>]*>([^<]*)</td></tr>").matcher(html);
        List<String> rows = new ArrayList<>();
        while (row.find()) {
            rows.add(row.group(1) + " " + row.group(2) + " " + row.group(3));
        }
        // Rows alternate between two colours, starting with the first colour on the first row, and
        // every value is escaped.
        assertEquals(List.of("EDEDED B0002 Tom &amp; Jerry", "E4E4E4 B&lt;5&gt; &lt;Maps&gt;", "EDEDED B0009 Night Trains"), rows);
    }
}
