/*
 * Settings screen that ties two switches to SettingsPreferences and lets the user pick English or
 * French from a spinner. Each switch writes its preference as soon as it changes, and tapping the
 * row around a switch flips it, which runs the same listener. A spinner choice calls
 * MainApplication.setLanguage, refreshes the visible labels and sets a RESULT_OK result. The
 * LANGUAGE_DID_CHANGE extra in that result tells the caller whether the choice differs from the
 * language in effect when the screen opened. attachBaseContext wraps the context through
 * LocaleHelper before any layout is loaded.
 */
package com.priralia.blast;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.priralia.blast.adapters.LanguageSpinnerAdapter;
import com.priralia.blast.application.MainApplication;
import com.priralia.blast.data.SettingsPreferences;
import com.priralia.blast.helper.LocaleHelper;
import com.priralia.blast.models.Language;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Result extra key; true when the latest spinner choice differs from the language found in
     * onCreate.
     */
    public static final String LANGUAGE_DID_CHANGE = "languageDidChange";
    private Toolbar toolbar;
    private LinearLayout layoutSoundEffect, layoutNotification;
    private Switch         switchSoundEffect, switchNotification;
    private Spinner        languageSpinner;
    private LanguageSpinnerAdapter spinnerAdapter;
    private ArrayList<Language> languageList;
    /**
     * Code 1 means English and 2 means French. lastLanguage keeps the value from onCreate, and
     * selectedLanguage holds the latest choice.
     */
    private int selectedLanguage, lastLanguage;
    /**
     * One result intent is reused across spinner changes, so the extra always reflects the last
     * selection only.
     */
    private Intent intent;

    /**
     * Shared by both rows: the clicked row decides which switch flips, and any other view leaves
     * both alone. Flipping through setChecked fires that switch's change listener, so the
     * preference is saved just as for a direct toggle.
     */
    private View.OnClickListener switchLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Switch switchToChange = null;
            if (view == layoutSoundEffect) {
                switchToChange = switchSoundEffect;
            } else if (view == layoutNotification) {
                switchToChange = switchNotification;
            }

            if (switchToChange != null) {
                if (switchToChange.isChecked()) switchToChange.setChecked(false);
                else switchToChange.setChecked(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings); // set the activity layout

        // intialize the views and set the event listener of the layout.
        initializeViews();
        // initializeViews has already filled these fields and set each switch from the stored
        // preferences. Because that happens before the change listeners below are attached, those
        // first setChecked calls write nothing back.
        layoutSoundEffect.setOnClickListener(switchLayoutClickListener);
        layoutNotification.setOnClickListener(switchLayoutClickListener);

        // toolbar manipulation.
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layoutNotification    = findViewById(R.id.layoutNotification);
        switchSoundEffect     = findViewById(R.id.switchSoundEffect);
        switchNotification    = findViewById(R.id.switchNotification);
        languageSpinner         = findViewById(R.id.spinnerLanguage);

        intent = new Intent();

        // switch events to handle the sharedpreference values.
        switchSoundEffect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SettingsPreferences.setSoundEffect(isChecked);
            }
        });
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


                SettingsPreferences.setReceipt(isChecked);
            }
        });

        // Filled from the language_option array; the switch below treats position 0 as English and
        // position 1 as French.
        final ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.language_option));
        languageSpinner.setAdapter(adapter);

        // Example: with the app language "fr", both codes become 2 and the spinner shows the
        // "Français" entry. Any language other than en or fr falls back to English, code 1.
        if (MainApplication.isLanguage("en")) {
            selectedLanguage = 1;
            lastLanguage = selectedLanguage;
            languageSpinner.setSelection(adapter.getPosition("English"));
        }
        else if (MainApplication.isLanguage("fr")) {
            selectedLanguage = 2;
            lastLanguage = selectedLanguage;
            languageSpinner.setSelection(adapter.getPosition("Français"));
        } else {
            selectedLanguage = 1;
            lastLanguage = selectedLanguage;
            languageSpinner.setSelection(adapter.getPosition("English"));
        }

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: opened in English (lastLanguage 1), picking position 1 sets
                // selectedLanguage to 2 and the extra to true, and picking position 0 again sets
                // it back to false. Any other position changes no language but still sets the
                // result.
                switch (i) {
                    case 0: MainApplication.setLanguage("en");
                            // Reads the title and switch labels again after the language is set,
                            // so the visible text is refreshed in place.
                            setViewValues();
                            selectedLanguage = 1;
                            break;

                    case 1: MainApplication.setLanguage("fr");
                            setViewValues();
                            selectedLanguage = 2;
                            break;
                }
                intent.putExtra(LANGUAGE_DID_CHANGE, lastLanguage != selectedLanguage);
                setResult(RESULT_OK, intent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // This method is used to initialise the views of the activity layout.
    private void initializeViews() {
        // Assigns every view field and sets the toolbar as the action bar before the switches are
        // preset from SettingsPreferences.
        toolbar               = findViewById(R.id.toolBar);
        layoutSoundEffect     = findViewById(R.id.layoutSoundEffect);
        layoutNotification    = findViewById(R.id.layoutNotification);
        switchSoundEffect     = findViewById(R.id.switchSoundEffect);
        switchNotification    = findViewById(R.id.switchNotification);
        languageSpinner         = findViewById(R.id.spinnerLanguage);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_title);

        switchSoundEffect.setChecked(SettingsPreferences.soundEffectIsEnabled());
        switchNotification.setChecked(SettingsPreferences.receiptsIsEnabled());
    }

    // This method is to set the locale for different languages.
    private void updateView(String lang) {
        LocaleHelper.setLocale(SettingsActivity.this, lang).getResources();
    }

    private void setViewValues() {

        // Called from the spinner listener, so it runs after onCreate has set up the action bar.
        getSupportActionBar().setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        switchSoundEffect.setText(getString(R.string.sound_effect_on_scan));
        switchNotification.setText(getString(R.string.get_receipts_in_email));
    }

    private void initializeLanguageList() {
        languageList = new ArrayList<>();
        languageList.add(new Language("English", R.drawable.english_us_icon, 0));
        languageList.add(new Language("English", R.drawable.english_uk_icon, 1));
        languageList.add(new Language("French", R.drawable.french_fr_icon, 2));
        languageList.add(new Language("French", R.drawable.french_ca_icon, 3));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the locale from LocaleHelper is already in place when the
        // layout and strings are first loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
