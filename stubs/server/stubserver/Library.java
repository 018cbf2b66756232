/*
 * Stand-in for the library's web service (the PHP endpoints named in the app's WebService/ApiInterface.java):
 * the library's data (organisation, patrons, categories, items, copies and loans), loaded from
 * seed.json and then kept in memory only.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Library {
    static final long HOUR = 3600_000L;
    static final long DAY = 24 * HOUR;

    static class Patron {
        String id, firstname, lastname, email, password;
        boolean admin, suspended, anonymous;
        Set<Long> favourites = new LinkedHashSet<>();
        transient String resetCode;
        transient long resetCodeAt;

        String name() {
            return firstname + " " + lastname;
        }
    }

    static class Category {
        long id;
        String name;
    }

    static class Item {
        long id, category;
        String title, author, publisher, description, vol;
        List<Copy> copies = new ArrayList<>();

        int available() {
            int n = 0;
            for (Copy c : copies) {
                if (c.loan == null) {
                    n++;
                }
            }
            return n;
        }
    }

    static class Copy {
        String barcode, rfid, location, callNumber;
        transient long id;
        transient int number;
        transient Item item;
        transient Loan loan;
    }

    static class Loan {
        long trnsId, trdeId, checkedOut, due;
        Long returned;
        Copy copy;
        Patron patron;
    }

    private static class SeedLoan {
        String barcode, patron;
        double checkedOutHoursAgo;
        Double dueInHours, returnedDaysAgo;
    }

    private static class Seed {
        String organisation, libraryEmail;
        int loanDays;
        List<Patron> patrons;
        List<Category> categories;
        List<Item> items;
        List<SeedLoan> loans;
    }

    final String organisation, libraryEmail;
    final long loanPeriod;
    final List<Patron> patrons;
    final List<Category> categories;
    final List<Item> items = new ArrayList<>();
    final List<Loan> loans = new ArrayList<>();
    private long nextCopyId = 1, nextTrnsId = 1, nextTrdeId = 1;

    /** Reads the seed; loan times in it are relative to now. */
    Library(InputStream in) {
        Seed seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        organisation = seed.organisation;
        libraryEmail = seed.libraryEmail;
        loanPeriod = seed.loanDays * DAY;
        patrons = seed.patrons;
        categories = seed.categories;
        for (Item item : seed.items) {
            addItem(item);
        }
        long now = System.currentTimeMillis();
        for (SeedLoan s : seed.loans) {
            Copy copy = copyByBarcode(s.barcode);
            Loan before = copy.loan;
            Loan loan = lend(patron(s.patron), List.of(copy), now - (long) (s.checkedOutHoursAgo * HOUR)).get(0);
            if (s.dueInHours != null) {
                loan.due = now + (long) (s.dueInHours * HOUR);
            }
            if (s.returnedDaysAgo != null) {
                loan.returned = now - (long) (s.returnedDaysAgo * DAY);
                copy.loan = before;
            }
        }
    }

    /** Adds the item, giving its copies fresh ids and numbers, and barcodes where missing. */
    void addItem(Item item) {
        items.add(item);
        for (int i = 0; i < item.copies.size(); i++) {
            Copy c = item.copies.get(i);
            c.id = nextCopyId++;
            c.number = i + 1;
            c.item = item;
            for (long n = c.id; c.barcode == null || copyByBarcode(c.barcode) != c; n++) {
                c.barcode = String.format("B%04d", n);
            }
            if (c.rfid == null) {
                c.rfid = "RF" + c.barcode.substring(1);
            }
        }
    }

    /** Lends the copies to the patron as one transaction. */
    List<Loan> lend(Patron patron, List<Copy> copies, long when) {
        List<Loan> made = new ArrayList<>();
        long trnsId = nextTrnsId++;
        for (Copy c : copies) {
            Loan loan = new Loan();
            loan.trnsId = trnsId;
            loan.trdeId = nextTrdeId++;
            loan.checkedOut = when;
            loan.due = when + loanPeriod;
            loan.copy = c;
            loan.patron = patron;
            c.loan = loan;
            loans.add(loan);
            made.add(loan);
        }
        return made;
    }

    boolean isOrganisation(String orgId) {
        return orgId != null && organisation.equalsIgnoreCase(orgId.trim());
    }

    /** By id, or by email ignoring case. */
    Patron patron(String idOrEmail) {
        for (Patron p : patrons) {
            if (p.id.equals(idOrEmail)) {
                return p;
            }
        }
        return patronByEmail(idOrEmail);
    }

    Patron patronByEmail(String email) {
        for (Patron p : patrons) {
            if (email != null && p.email.equalsIgnoreCase(email.trim())) {
                return p;
            }
        }
        return null;
    }

    Category category(long id) {
        for (Category c : categories) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Item item(long id) {
        for (Item item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    Copy copy(long id) {
        for (Item item : items) {
            for (Copy c : item.copies) {
                if (c.id == id) {
                    return c;
                }
            }
        }
        return null;
    }

    Copy copyByBarcode(String barcode) {
        for (Item item : items) {
            for (Copy c : item.copies) {
                if (barcode != null && barcode.trim().equalsIgnoreCase(c.barcode)) {
                    return c;
                }
            }
        }
        return null;
    }
}
