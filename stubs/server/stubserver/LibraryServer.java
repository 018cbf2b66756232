/*
 * Stand-in for the library's web service (the PHP endpoints named in the app's WebService/ApiInterface.java):
 * a small HTTP server answering those endpoints from the data in seed.json, held in memory, with
 * cookie sessions; mails it would send are recorded in `mails`.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LibraryServer {
    private static final String SESSION = "BLAST_SESSION";
    private static final String REMEMBER = "BLAST_REMEMBER";
    private static final long REMEMBER_TTL = 30 * Library.DAY;
    private static final long CODE_TTL = 15 * 60_000L;

    /** Every mail the service would send, as "To: ...\nSubject: ...\nbody". */
    public final List<String> mails = Collections.synchronizedList(new ArrayList<>());

    private final int port;
    private final long sessionTtl;
    private final Library lib;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Token> sessions = new HashMap<>();
    private final Map<String, Token> remembers = new HashMap<>();
    private final Map<String, Map<String, Route>> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private interface Handler {
        Reply handle(Req r);
    }

    private static class Route {
        final Handler handler;
        final boolean open;

        Route(Handler handler, boolean open) {
            this.handler = handler;
            this.open = open;
        }
    }

    private static class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    private static class Token {
        final Library.Patron patron;
        long expires;

        Token(Library.Patron patron, long expires) {
            this.patron = patron;
            this.expires = expires;
        }
    }

    private static class ItemsReq {
        Integer page, limit;
        Boolean getCategories, getFavourites, searchByAuthor;
        List<Long> categories;
        String searchText;
    }

    private static class CheckoutReq {
        List<Long> itdeIds;
        Boolean getReceipt;
    }

    private static class CheckinReq {
        List<String> itdeBarcodes;
    }

    public LibraryServer(int port, long sessionTtlMillis) {
        this.port = port;
        this.sessionTtl = sessionTtlMillis;
        this.lib = new Library(LibraryServer.class.getResourceAsStream("seed.json"));
        route("POST", "patron/login-auth.php", true, this::login);
        route("GET", "verification/verify-token.php", true, this::verifyToken);
        route("GET", "patron/logout.php", false, this::logout);
        route("POST", "patron/history.php", false, this::history);
        route("POST", "patron/password-reset.php", false, this::passwordReset);
        route("POST", "transaction/renew.php", false, this::renew);
        route("POST", "patron/email-reset.php", false, this::emailReset);
        route("POST", "patron/transfer-request.php", false, this::transferRequest);
        route("GET", "patron/forgot-password.php", true, this::forgotPasswordCode);
        route("POST", "patron/forgot-password.php", true, this::forgotPasswordChange);
        route("POST", "item/get-item-details.php", false, this::itemDetails);
        route("POST", "item/get-items.php", false, this::items);
        route("POST", "transaction/v2/post-scan-check.php", false, this::postScanCheck);
        route("POST", "transaction/v2/checkout.php", false, this::checkout);
        route("POST", "transaction/v2/checkin.php", false, this::checkin);
        route("POST", "patron/add-to-favourite.php", false, this::toggleFavourite);
        route("POST", "patron/contact-librarian.php", false, this::contactLibrarian);
        route("POST", "patron/privacy-setting.php", false, this::setPrivacy);
        route("GET", "patron/privacy-setting.php", false, this::getPrivacy);
    }

    /** Arguments: [port] [sessionSeconds], by default 8080 and 24 hours. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        long ttl = args.length > 1 ? Long.parseLong(args[1]) * 1000 : Library.DAY;
        new LibraryServer(port, ttl).start();
        System.out.println("Library web service stand-in listening on http://localhost:" + port + "/");
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Adds an item with that many available copies, with fresh ids and barcodes. */
    public void addItem(String title, String author, long categoryId, int copies) {
        synchronized (lib) {
            Library.Item item = new Library.Item();
            for (Library.Item other : lib.items) {
                item.id = Math.max(item.id, other.id);
            }
            item.id++;
            item.title = title;
            item.author = author;
            item.category = categoryId;
            for (int i = 0; i < copies; i++) {
                Library.Copy copy = new Library.Copy();
                copy.location = "Main shelves";
                copy.callNumber = "ADD " + item.id;
                item.copies.add(copy);
            }
            lib.addItem(item);
        }
    }

    private void route(String method, String path, boolean open, Handler handler) {
        routes.computeIfAbsent(path, p -> new HashMap<>()).put(method, new Route(handler, open));
    }

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Reply reply;
        Req r = null;
        try {
            r = new Req(ex);
            Map<String, Route> byMethod = routes.get(path);
            Route route = byMethod == null ? null : byMethod.get(method);
            if (byMethod == null) {
                reply = status(404);
            } else if (route == null) {
                reply = status(405);
            } else {
                synchronized (lib) {
                    Token session = valid(sessions, r.cookies.get(SESSION));
                    if (session != null) {
                        r.patron = session.patron;
                        r.session = r.cookies.get(SESSION);
                    }
                    reply = route.open || r.patron != null ? route.handler.handle(r) : status(403);
                }
            }
        } catch (NumberFormatException | JsonParseException e) {
            reply = status(400);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = status(500);
        }
        System.out.println(method + " /" + path + " " + reply.code);
        if (r != null && !r.setCookies.isEmpty()) {
            ex.getResponseHeaders().put("Set-Cookie", r.setCookies);
        }
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.code, -1);
        } else {
            byte[] bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(reply.code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    // ---- helpers

    private static Reply status(int code) {
        return new Reply(code, null);
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    /** A map with the given keys and values, in order, serialized as a JSON object. */
    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static Map<String, Object> patronJson(Library.Patron p) {
        return json("ptrnId", p.id, "ptrnFirstname", p.firstname, "ptrnLastname", p.lastname,
                "ptrnEmail", p.email, "ptrnIsAdmin", p.admin);
    }

    private String categoryName(long id) {
        Library.Category c = lib.category(id);
        return c == null ? null : c.name;
    }

    /** The token's entry while it is unexpired; an expired one is dropped. */
    private static Token valid(Map<String, Token> tokens, String key) {
        Token t = key == null ? null : tokens.get(key);
        if (t != null && t.expires < System.currentTimeMillis()) {
            tokens.remove(key);
            return null;
        }
        return t;
    }

    private String newToken() {
        byte[] bytes = new byte[18];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void startSession(Req r, Library.Patron p) {
        String token = newToken();
        sessions.put(token, new Token(p, System.currentTimeMillis() + sessionTtl));
        r.setCookies.add(SESSION + "=" + token + "; Path=/; HttpOnly");
    }

    private void mail(String to, String subject, String body) {
        String mail = "To: " + to + "\nSubject: " + subject + "\n" + body;
        mails.add(mail);
        System.out.println("---- mail\n" + mail + "\n----");
    }

    // ---- sessions

    private Reply login(Req r) {
        if (!lib.isOrganisation(r.param("orgId"))) {
            return status(404);
        }
        Library.Patron p = lib.patron(r.param("ptrnIdOrEmail").trim());
        if (p == null || !p.password.equals(r.param("ptrnPassword"))) {
            return status(401);
        }
        if (p.suspended) {
            return status(403);
        }
        startSession(r, p);
        if (r.bool("shouldRemember")) {
            String token = newToken();
            remembers.put(token, new Token(p, System.currentTimeMillis() + REMEMBER_TTL));
            r.setCookies.add(REMEMBER + "=" + token + "; Path=/; Max-Age=" + REMEMBER_TTL / 1000 + "; HttpOnly");
        }
        return ok(patronJson(p));
    }

    private Reply verifyToken(Req r) {
        if (r.patron != null) {
            sessions.get(r.session).expires = System.currentTimeMillis() + sessionTtl;
            return ok(patronJson(r.patron));
        }
        Token remember = valid(remembers, r.cookies.get(REMEMBER));
        if (remember == null) {
            return status(401);
        }
        startSession(r, remember.patron);
        return ok(patronJson(remember.patron));
    }

    private Reply logout(Req r) {
        sessions.remove(r.session);
        String remember = r.cookies.get(REMEMBER);
        if (remember != null) {
            remembers.remove(remember);
        }
        if (r.bool("shouldLogoutOthers")) {
            sessions.values().removeIf(t -> t.patron == r.patron);
            remembers.values().removeIf(t -> t.patron == r.patron);
        }
        r.setCookies.add(SESSION + "=; Path=/; Max-Age=0");
        r.setCookies.add(REMEMBER + "=; Path=/; Max-Age=0");
        return status(200);
    }

    // ---- patron

    private Reply history(Req r) {
        int selected = Arrays.asList(0L, 30L, 60L, 61L).indexOf(r.number("daysOld"));
        if (selected < 0) {
            return status(400);
        }
        long now = System.currentTimeMillis();
        List<List<Library.Loan>> lists = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        for (Library.Loan loan : lib.loans) {
            if (loan.patron == r.patron) {
                long age = loan.returned == null ? -1 : now - loan.returned;
                int list = age < 0 ? 0 : age <= 30 * Library.DAY ? 1 : age <= 60 * Library.DAY ? 2 : 3;
                lists.get(list).add(loan);
            }
        }
        List<Library.Loan> chosen = lists.get(selected);
        chosen.sort(selected == 0 ? Comparator.comparingLong(l -> l.due) : Comparator.comparingLong(l -> -l.returned));
        List<Object> requested = new ArrayList<>();
        for (Library.Loan l : chosen) {
            requested.add(json("trnsId", l.trnsId, "trdeId", l.trdeId, "itdeId", l.copy.id,
                    "itemLbpTitle", l.copy.item.title, "trnsDate", date(l.checkedOut), "trdeDueBack", date(l.due),
                    "trdeReturned", l.returned == null ? null : date(l.returned),
                    "daysOld", (now - l.checkedOut) / Library.DAY));
        }
        return ok(json("currentlyBorrowedIsAvailable", !lists.get(0).isEmpty(),
                "thirtyOldIsAvailable", !lists.get(1).isEmpty(),
                "thirtyToSixtyOldIsAvailable", !lists.get(2).isEmpty(),
                "olderThanSixtyIsAvailable", !lists.get(3).isEmpty(),
                "selectedList", selected, "requestedList", requested));
    }

    private Reply passwordReset(Req r) {
        String old = r.param("ptrnOldPassword");
        String fresh = r.param("ptrnNewPassword");
        if (fresh.isEmpty() || !fresh.equals(r.param("ptrnConfirmPassword"))) {
            return status(400);
        }
        if (!r.patron.password.equals(old)) {
            return status(401);
        }
        if (fresh.equals(old)) {
            return status(409);
        }
        r.patron.password = fresh;
        return status(200);
    }

    private Reply emailReset(Req r) {
        String email = r.param("newEmail").trim();
        if (!email.contains("@")) {
            return status(400);
        }
        Library.Patron other = lib.patronByEmail(email);
        if (other != null && other != r.patron) {
            return status(409);
        }
        r.patron.email = email;
        return status(200);
    }

    private Reply transferRequest(Req r) {
        Library.Copy copy = lib.copy(r.number("itdeId"));
        if (copy == null) {
            return status(404);
        }
        String to = r.param("recipientEmail").trim();
        if (to.isEmpty()) {
            return status(400);
        }
        mail(to, "Transfer request: " + copy.item.title,
                r.patron.name() + " (" + r.patron.email + ") asks you to pass on copy " + copy.number
                        + " (barcode " + copy.barcode + ") of \"" + copy.item.title + "\" when you have finished with it.");
        return status(200);
    }

    private Reply forgotPasswordCode(Req r) {
        Library.Patron p = lib.patronByEmail(r.param("ptrnEmail"));
        if (!lib.isOrganisation(r.param("orgId")) || p == null) {
            return status(404);
        }
        if (p.suspended) {
            return status(403);
        }
        p.resetCode = String.format("%06d", random.nextInt(1_000_000));
        p.resetCodeAt = System.currentTimeMillis();
        mail(p.email, "Your password reset code",
                "Your code to set a new password is " + p.resetCode + ". It is valid for 15 minutes.");
        return status(200);
    }

    private Reply forgotPasswordChange(Req r) {
        Library.Patron p = lib.patronByEmail(r.param("ptrnEmail"));
        if (!lib.isOrganisation(r.param("orgId")) || p == null) {
            return status(404);
        }
        if (p.resetCode == null || !p.resetCode.equals(r.param("code").trim()) || r.param("ptrnPassword").isEmpty()) {
            return status(400);
        }
        if (System.currentTimeMillis() - p.resetCodeAt > CODE_TTL) {
            return status(406);
        }
        p.password = r.param("ptrnPassword");
        p.resetCode = null;
        return status(200);
    }

    private Reply toggleFavourite(Req r) {
        long id = r.number("itemId");
        if (lib.item(id) == null) {
            return status(404);
        }
        boolean inserted = !r.patron.favourites.remove(id);
        if (inserted) {
            r.patron.favourites.add(id);
        }
        return ok(json("didInsert", inserted));
    }

    private Reply contactLibrarian(Req r) {
        String message = r.param("message").trim();
        if (message.isEmpty()) {
            return status(400);
        }
        mail(lib.libraryEmail, "Message from patron " + r.patron.id,
                "From: " + r.patron.name() + " (" + r.patron.id + ", " + r.patron.email + ")\n\n" + message);
        return status(200);
    }

    private Reply setPrivacy(Req r) {
        r.patron.anonymous = r.bool("isAnonymous");
        return status(200);
    }

    private Reply getPrivacy(Req r) {
        return ok(json("ptrnAnonymous", r.patron.anonymous));
    }

    // ---- items

    private Reply itemDetails(Req r) {
        Library.Item item = lib.item(r.number("itemId"));
        if (item == null) {
            return status(404);
        }
        List<Object> copies = new ArrayList<>();
        for (Library.Copy c : item.copies) {
            Map<String, Object> copy = json("itdeId", c.id, "itdeCopy", String.valueOf(c.number),
                    "itloName", c.location, "itdeCallNumber", c.callNumber, "available", c.loan == null);
            if (c.loan != null && (!c.loan.patron.anonymous || c.loan.patron == r.patron)) {
                copy.put("ptrnFirstname", c.loan.patron.firstname);
                copy.put("ptrnLastname", c.loan.patron.lastname);
                copy.put("ptrnEmail", c.loan.patron.email);
            }
            copies.add(copy);
        }
        return ok(json("itemId", item.id, "itemTitle", item.title, "itemAuthor", item.author,
                "itemType", categoryName(item.category), "itemPublisher", item.publisher,
                "itemDescription", item.description, "availableCopies", item.available(),
                "totalCopies", item.copies.size(), "favourite", r.patron.favourites.contains(item.id),
                "copies", copies));
    }

    private Reply items(Req r) {
        ItemsReq q = r.json(gson, ItemsReq.class);
        String text = q.searchText == null ? "" : q.searchText.trim().toLowerCase(Locale.ROOT);
        boolean byAuthor = Boolean.TRUE.equals(q.searchByAuthor);
        List<Library.Item> matches = new ArrayList<>();
        for (Library.Item item : lib.items) {
            String field = byAuthor ? item.author : item.title;
            if ((field == null ? "" : field).toLowerCase(Locale.ROOT).contains(text)
                    && (q.categories == null || q.categories.isEmpty() || q.categories.contains(item.category))
                    && (!Boolean.TRUE.equals(q.getFavourites) || r.patron.favourites.contains(item.id))) {
                matches.add(item);
            }
        }
        matches.sort(Comparator.comparingLong(item -> item.id));
        long limit = q.limit == null || q.limit < 1 ? 100 : q.limit;
        long page = q.page == null || q.page < 1 ? 1 : q.page;
        int from = (int) Math.min((page - 1) * limit, matches.size());
        int to = (int) Math.min(from + limit, matches.size());
        List<Object> items = new ArrayList<>();
        for (Library.Item item : matches.subList(from, to)) {
            Map<String, Object> out = json("itemId", item.id, "itemLbpTitle", item.title, "itemLbpAuthor", item.author,
                    "ittyName", categoryName(item.category), "availableCopies", String.valueOf(item.available()),
                    "totalCopies", String.valueOf(item.copies.size()));
            if (item.vol != null) {
                out.put("itemVol", item.vol);
            }
            items.add(out);
        }
        Map<String, Object> answer = json("total", matches.size(), "currentListTotal", items.size());
        if (Boolean.TRUE.equals(q.getCategories)) {
            List<Object> categories = new ArrayList<>();
            for (Library.Category c : lib.categories) {
                categories.add(json("ittyId", c.id, "ittyName", c.name));
            }
            answer.put("itemCategories", categories);
        }
        answer.put("items", items);
        return ok(answer);
    }

    // ---- transactions

    private Reply renew(Req r) {
        long id = r.number("trdeId");
        for (Library.Loan loan : lib.loans) {
            if (loan.trdeId == id && loan.patron == r.patron && loan.returned == null) {
                loan.due += lib.loanPeriod;
                return status(200);
            }
        }
        return status(404);
    }

    private Reply postScanCheck(Req r) {
        Library.Copy c = lib.copyByBarcode(r.param("itdeBarcode"));
        if (c == null) {
            return status(404);
        }
        return ok(json("itdeId", c.id, "itemLbpTitle", c.item.title, "ittyName", categoryName(c.item.category),
                "itdeBarcode", c.barcode, "itdeRfid", c.rfid, "isAvailable", c.loan == null));
    }

    private Reply checkout(Req r) {
        CheckoutReq q = r.json(gson, CheckoutReq.class);
        if (q.itdeIds == null || q.itdeIds.isEmpty()) {
            return status(400);
        }
        List<Library.Copy> copies = new ArrayList<>();
        for (Long id : new LinkedHashSet<>(q.itdeIds)) {
            Library.Copy c = id == null ? null : lib.copy(id);
            if (c == null) {
                return status(400);
            }
            copies.add(c);
        }
        for (Library.Copy c : copies) {
            if (c.loan != null) {
                return status(409);
            }
        }
        List<Library.Loan> loans = lib.lend(r.patron, copies, System.currentTimeMillis());
        if (Boolean.TRUE.equals(q.getReceipt)) {
            Library.Loan first = loans.get(0);
            StringBuilder body = new StringBuilder("Checked out: " + date(first.checkedOut)
                    + "\nDue back: " + date(first.due) + "\n");
            for (Library.Loan loan : loans) {
                body.append(loan.copy.barcode).append("  ").append(loan.copy.item.title).append('\n');
            }
            mail(r.patron.email, "Your checkout receipt", body.toString());
        }
        return status(200);
    }

    private Reply checkin(Req r) {
        if (!r.patron.admin) {
            return status(460);
        }
        CheckinReq q = r.json(gson, CheckinReq.class);
        if (q.itdeBarcodes == null || q.itdeBarcodes.isEmpty()) {
            return status(400);
        }
        List<Library.Copy> copies = new ArrayList<>();
        for (String barcode : new LinkedHashSet<>(q.itdeBarcodes)) {
            Library.Copy c = lib.copyByBarcode(barcode);
            if (c == null || c.loan == null) {
                return status(400);
            }
            if (!copies.contains(c)) {
                copies.add(c);
            }
        }
        long now = System.currentTimeMillis();
        for (Library.Copy c : copies) {
            c.loan.returned = now;
            c.loan = null;
        }
        return status(200);
    }
}
