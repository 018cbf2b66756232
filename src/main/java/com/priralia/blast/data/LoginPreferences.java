/*
 * Wraps the "blastPrefs" SharedPreferences, which hold the org id, the login flag, the remember-me
 * values and the cookies. The patron is kept only in a static field and is not written to storage.
 * initializePreferences must run before any method that reads prefs, or those calls throw
 * NullPointerException. The static tab positions are read by BadgeData as badge indices.
 */
package com.priralia.blast.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.priralia.blast.models.res.Patron;

import java.util.HashSet;

public class LoginPreferences {
    /**
     * One shared editor is replaced on each write method call.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;
    private static Patron patron;
    private static final String PREFS = "blastPrefs";
    private static final String COOKIES = "cookies";
    private static final String ORG_ID = "orgId";
    private static final String REMEMBER_ME = "rememberMe";
    private static final String IS_LOGGED_IN = "isLoggedIn";
    private static final String REMEMBERED_ORG_ID = "rememberedOrgId";
    private static final String REMEMBERED_IDOREMAIL = "rememberedIdorEmail";

    //    Patron preferences
    private static final String PTRN_ID = "ptrnId";
    private static final String PTRN_FIRSTNAME = "ptrnFirstname";
    private static final String PTRN_LASTNAME = "ptrnLastname";
    private static final String PTRN_EMAIL = "ptrnEmail";
    private static final String PTRN_ISADMIN = "ptrnIsAdmin";

    public static void initializePreferences(Context context){
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static HashSet<String> getCookies() {
        // Android forbids changing the set returned by getStringSet, so callers should copy it
        // before editing.
        return (HashSet<String>) prefs.getStringSet(COOKIES, new HashSet<String>());
    }

    public static boolean setCookies(HashSet<String> cookies) {
        // commit writes synchronously and returns whether the write succeeded.
        return prefs.edit().putStringSet(COOKIES, cookies).commit();
    }

    public void setOrgId(String orgId) {
        editor = prefs.edit();
        editor.putString(ORG_ID, orgId);
        // apply writes asynchronously, unlike the commit calls in the other methods.
        editor.apply();
    }

    public static void setPreferences(String orgId, String id_or_email, Patron patron, Boolean rememberMe, Boolean isLoggedIn) {
        editor = prefs.edit();
        editor.putString(ORG_ID, orgId);

        // The patron is kept in memory only; nothing patron-related is put into the editor.
        setPatron(patron);
        editor.putBoolean(REMEMBER_ME, rememberMe);
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn);
        // rememberMe is unboxed here, so a null value throws NullPointerException.
        if(rememberMe) {
            editor.putString(REMEMBERED_ORG_ID, orgId);
            editor.putString(REMEMBERED_IDOREMAIL, id_or_email);
        }

        editor.commit();
    }

    public static void setEmail(String email){
        // Throws NullPointerException if no patron has been set.
        patron.setPtrnEmail(email);
    }

    public static void setPatron(Patron patronToSet){
        patron = patronToSet;
    }

    public static Patron getPatron(){
        return patron;
    }

    public static String getPtrnId() {
        return (patron != null) ? patron.getPtrnId() : null;
    }

    public static String getOrgId() {
        return prefs.getString(ORG_ID, null);
    }

    public static String getPtrnFirstname() {
        return (patron != null) ? patron.getPtrnFirstname() : null;
    }

    public static String getPtrnLastname() {
        return (patron != null) ? patron.getPtrnLastname() : null;

    }

    public static String getPtrnEmail() {
        return (patron != null) ? patron.getPtrnEmail() : null;
    }

    public static Boolean isLoggedIn() {
        return prefs.getBoolean(IS_LOGGED_IN, false);
    }

    public static String getRememberedOrgId() {
        return prefs.getString(REMEMBERED_ORG_ID, null);
    }

    public static String getRememberedIdorEmail() {
        return prefs.getString(REMEMBERED_IDOREMAIL, null);
    }

    public static boolean isAdmin() {
        // Returns false when no patron is loaded.
        return patron != null && patron.isPtrnIsAdmin();
    }

    // Tab positions

    public static int checkoutPos = 0;
    public static int browsePos = 1;
    public static int historyPos = 2;
    /**
     * -1 is not a valid index into BadgeData.tabBadgeValues.
     */
    public static int returnPos = -1;

    public static void resetPreference() {
        editor = prefs.edit();
        // When remember-me is off, the remembered values are set to "" rather than removed, so
        // their getters then return "" instead of null.
        if(!prefs.getBoolean(REMEMBER_ME, false)){
            editor.putString(REMEMBERED_ORG_ID, "");
            editor.putString(REMEMBERED_IDOREMAIL, "");
        }
        // Clears the in-memory patron; the patron getters then return null.
        patron = null;
        editor.putBoolean(IS_LOGGED_IN, false);
        // Cookies are replaced with an empty set.
        editor.putStringSet(COOKIES, new HashSet<String>());
        editor.commit();
    }
}
