/*
 * Keeps four tab badge strings, indexed by the tab positions in LoginPreferences. Each setter
 * writes the count as text, or null for zero, and then asks the registered MainActivity to redraw
 * its badges.
 */
package com.priralia.blast.data;

import com.priralia.blast.MainActivity;
import com.priralia.blast.fragments.HistoryFragment;

public class BadgeData {
    /**
     * A null slot means no badge is shown on that tab.
     */
    public static String[] tabBadgeValues = new String[] { null, null, null, null };
    private static HistoryFragment historyFragment;
    private static MainActivity mainActivity;

    public static void setCheckoutBadgeValue(int itemCount) {
        // For example, a count of 3 stores "3" and a count of 0 stores null.
        tabBadgeValues[LoginPreferences.checkoutPos] = (itemCount == 0) ? null : String.valueOf(itemCount);
        if (mainActivity != null)
            mainActivity.updateBadges();
    }

    public static void setHistoryBadgeValue(int itemCount) {
        tabBadgeValues[LoginPreferences.historyPos] = (itemCount == 0) ? null : String.valueOf(itemCount);
        if (mainActivity != null)
            mainActivity.updateBadges();
    }

    public static void setReturnBadgeValue(int itemCount) {
        // LoginPreferences.returnPos starts at -1, so this throws ArrayIndexOutOfBoundsException
        // until that position is set to 0–3.
        tabBadgeValues[LoginPreferences.returnPos] = (itemCount == 0) ? null : String.valueOf(itemCount);
        if (mainActivity != null)
            mainActivity.updateBadges();
    }

    /**
     * Until this runs, the setters store values but trigger no redraw.
     */
    public static void setMainActivityAndHistoryFragment(MainActivity ma, HistoryFragment hf) {
        mainActivity = ma;
        historyFragment = hf;
    }

    /**
     * Only clears the values; unlike the setters, it does not ask the activity to redraw.
     */
    public static void resetTabBadgeValues() {
        tabBadgeValues[0] = null;
        tabBadgeValues[1] = null;
        tabBadgeValues[2] = null;
        tabBadgeValues[3] = null;
    }
}
