/*
 * Converts dates from the server's pattern to the shown pattern, and measures whole hours between
 * a shown date and now. Both parse with Locale.US, so the digits are read and written the same way
 * whatever language is chosen.
 */
package com.priralia.blast.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OtherHelpers {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SHOWN_FORMAT = "dd/MM/yyyy HH:mm";

    /**
     * Turns a date as the server sends it into the shown form; anything else is returned as it is.
     */
    public static String getDate(String serverDate) {
        try {
            // Seconds are dropped on the way to the shown form; day and month swap places and the
            // separators change.
            Date date = new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(serverDate);
            return new SimpleDateFormat(SHOWN_FORMAT, Locale.US).format(date);
        } catch (ParseException | NullPointerException e) {
            return serverDate;
        }
    }

    /**
     * Hours that now is past a shown date, negative while it is still ahead.
     */
    public static int getDateDiffFromToday(String shownDate) {
        try {
            Date date = new SimpleDateFormat(SHOWN_FORMAT, Locale.US).parse(shownDate);
            // Integer division truncates toward zero. A date 90 minutes ago gives 1, and one 90
            // minutes ahead gives -1. Anything that fails to parse gives 0, the same as under an
            // hour.
            return (int) ((System.currentTimeMillis() - date.getTime()) / (60 * 60 * 1000));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
