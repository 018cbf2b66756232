/*
 * Stores three boolean settings (sound effect, receipts and dark theme) in "blastSettingsPrefs",
 * seeding defaults on the first initialization. The setters reuse the single editor created there
 * and commit synchronously.
 */
package com.priralia.blast.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPreferences {
    private static SharedPreferences.Editor editor;
    private static SharedPreferences prefs;
    private static final String PREFS = "blastSettingsPrefs";
    private static final String SOUND_KEY = "soundEffect";
    private static final String RECEIPT_KEY = "getReceipts";
    private static final String THEME_KEY = "useDarkTheme";

    public static void initializePreferences(Context context){
        // The null check makes later calls do nothing, so a repeated onCreate does not reload the
        // store.
        if(prefs == null){
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            editor = prefs.edit();
            // Defaults are written only for missing keys, so saved user choices survive: sound on,
            // receipts on, dark theme off.
            if(!prefs.contains(SOUND_KEY)){
                editor.putBoolean(SOUND_KEY, true);
            }
            if(!prefs.contains(RECEIPT_KEY)){
                editor.putBoolean(RECEIPT_KEY, true);
            }
            if(!prefs.contains(THEME_KEY)){
                editor.putBoolean(THEME_KEY, false);
            }
            editor.commit();
        }
    }

    public static void setSoundEffect(boolean value) {
        // editor is null until initializePreferences runs, so calling a setter first throws
        // NullPointerException.
        editor.putBoolean(SOUND_KEY, value);
        editor.commit();
    }

    public static void setReceipt(boolean value){
        editor.putBoolean(RECEIPT_KEY, value);
        editor.commit();
    }

    public static void setDarkTheme(boolean value){
        editor.putBoolean(THEME_KEY, value);
        editor.commit();
    }

    public static boolean soundEffectIsEnabled() {
        // The fallback default matches the value seeded at initialization.
        return prefs.getBoolean(SOUND_KEY, true);
    }

    public static boolean receiptsIsEnabled() {
        return prefs.getBoolean(RECEIPT_KEY, true);
    }

    public static boolean darkThemeIsEnabled() {
        return prefs.getBoolean(THEME_KEY, false);
    }


}
