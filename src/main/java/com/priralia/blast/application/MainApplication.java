/*
 * Keeps one process-wide Context and Resources in static fields so other code can reach them
 * without a reference to the application. When the base context is attached it is wrapped with a
 * locale from LocaleHelper, and onCreate then sets up the settings store. setLanguage swaps the
 * static context for a relocalized one, so later getAppResources calls use the new language.
 */
package com.priralia.blast.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.priralia.blast.data.SettingsPreferences;
import com.priralia.blast.helper.LocaleHelper;

import java.util.Locale;

public class MainApplication extends Application {
  private static Context context;
  private static Resources resources;


  public void onCreate(){
    super.onCreate();
    context = this;
    resources = context.getResources();
    SettingsPreferences.initializePreferences(this);
  }

  @Override
  protected void attachBaseContext(Context base) {
    String lang = Locale.getDefault().getLanguage();
    context = base;
    // A stored language of "en" or "fr" is applied as is; any other value falls back to the
    // device's default language read above.
    if (LocaleHelper.getLanguage(context).equalsIgnoreCase("en")) {
       super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }else if (LocaleHelper.getLanguage(context).equalsIgnoreCase("fr")) {
      super.attachBaseContext(LocaleHelper.onAttach(base, "fr"));
    }else {
      super.attachBaseContext(LocaleHelper.onAttach(base, lang));
    }

    // These fields take the unwrapped base context, not the locale-wrapped one; onCreate later
    // replaces them with the application itself.
    context = base;
    resources = context.getResources();
  }

  public static void setLanguage(String language){
    context = LocaleHelper.setLocale(context, language);
    resources = context.getResources();
  }

  public static boolean isLanguage(String language){

    return LocaleHelper.getLanguage(context).equalsIgnoreCase(language);
  }

  public static Context getAppContext(){

    return context;
  }

  public static Resources getAppResources(){

    return resources;
  }
}
