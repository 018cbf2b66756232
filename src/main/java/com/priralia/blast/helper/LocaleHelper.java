/*
 * Saves the chosen language code in private shared preferences and builds contexts whose
 * configuration uses it. Every path goes through setLocale, which also changes the process-wide
 * default locale.
 */
package com.priralia.blast.helper;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the chosen language and hands out contexts whose resources use it.
 */
public class LocaleHelper {
    private static final String PREFS = "blastLocalePrefs";
    private static final String LANGUAGE = "language";

    public static Context onAttach(Context context) {
        // With nothing stored, the device's current default language is used and then stored.
        return setLocale(context, getLanguage(context));
    }

    /**
     * Uses the stored language, or defaultLanguage when none is stored yet.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        // defaultLanguage applies only when no language has been stored yet.
        return setLocale(context, context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LANGUAGE, defaultLanguage));
    }

    public static String getLanguage(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static Context setLocale(Context context, String language) {
        // Even plain attaches save the language, so the first attach fixes it in storage. commit
        // writes synchronously, so a restart right after sees the choice.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(LANGUAGE, language).commit();
        Locale locale = new Locale(language);
        // Changing the process default makes formatting done outside this context follow the
        // choice as well.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Returns a new context; the context passed in keeps its old configuration.
        return context.createConfigurationContext(configuration);
    }
}
