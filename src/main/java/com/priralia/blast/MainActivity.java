/*
 * Hosts the logged-in screen: a ViewPager of tabs built from the login state, a floating scan
 * button and an empty-state image, kept in step through the MainActivityListeners callbacks.
 * setupViewPager creates the adapter and fragments and records each tab index in LoginPreferences.
 * It must therefore run before the tabs get custom views and before BadgeData receives
 * historyFragment. Those stored positions are compared with the selected page to decide whether
 * the checkout fragment reruns, whether the scanner opens in return mode and which image shows.
 * Logout restarts into LoginActivity, and a language change from settings restarts into a fresh
 * MainActivity.
 */
package com.priralia.blast;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.adapters.TabAdapter;
import com.priralia.blast.data.AppData;
import com.priralia.blast.data.BadgeData;
import com.priralia.blast.data.LoginPreferences;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.fragments.BrowseFragment;
import com.priralia.blast.fragments.CheckoutFragment;
import com.priralia.blast.fragments.HistoryFragment;
import com.priralia.blast.fragments.ReturnFragment;
import com.priralia.blast.helper.LoadingAlert;
import com.priralia.blast.helper.LocaleHelper;
import com.priralia.blast.helper.MainActivityListeners;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements MainActivityListeners {
    private static final String TAG = "MainActivity";

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton fab;
    private RelativeLayout imageContainer;
    private TextView textView;

    /**
     * Updated only in onPageSelected; it starts at 0, which setupViewPager always assigns to the
     * checkout tab.
     */
    private int currentTabPosition = 0;

    private ImageView checkoutImage;
    /**
     * Both checkout drawables are loaded once in onCreate and swapped by
     * onFragmentImageStateUpdate as the checkout list changes.
     */
    private Drawable checkoutImageDrawableStart;
    private Drawable checkoutImageDrawableContinue;

    private CheckoutFragment checkoutFragment;
    private ReturnFragment returnFragment;
    private HistoryFragment historyFragment;
    private TabAdapter adapter;
    /**
     * Links the settings launch in onOptionsItemSelected to its result in onActivityResult.
     */
    private static final int ON_SETTINGS_RESULT = 1499;
    public AppCompatActivity activity;
    private LoadingAlert loadingAlertLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        activity = this;

        toolbar = findViewById(R.id.toolBar);
        viewPager = findViewById(R.id.container);
        tabLayout = findViewById(R.id.tabs);
        fab = findViewById(R.id.floatingButton);

        imageContainer = findViewById(R.id.imageContainer);
        checkoutImage = findViewById(R.id.imageCheckout);
        checkoutImageDrawableStart = ContextCompat.getDrawable(this, R.drawable.blast_checkout_image);
        checkoutImageDrawableContinue = ContextCompat.getDrawable(this, R.drawable.blast_checkout_image_continue);

        // One dialog is reused by every logout attempt; logout shows it before the request and
        // dismisses it with success or error.
        loadingAlertLogout = new LoadingAlert(this, "Logged out successfully", "Logout failed", null, null);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("BLAST Mobile");

        // Order matters: setupViewPager creates the adapter that the loop needs, and
        // setupWithViewPager creates the tabs whose views the loop replaces.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        for (int i=0; i<tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTabPosition = position;
                // Entering the checkout tab reruns its fragment before the fab and image are
                // synced to the new tab.
                if (currentTabPosition == LoginPreferences.checkoutPos && checkoutFragment != null) {
                    checkoutFragment.run();
                }
                onFragmentImageStateUpdate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, Scanner2Activity.class);
                // Any tab other than checkout opens the scanner in return mode;
                // onFragmentImageStateUpdate hides the fab on tabs other than checkout and return.
                intent.putExtra("isReturn", currentTabPosition != LoginPreferences.checkoutPos);
                startActivity(intent);
            }
        });

        // Must follow setupViewPager, which creates historyFragment.
        BadgeData.setMainActivityAndHistoryFragment(this, historyFragment);
    }

    /**
     * notifyDataSetChanged can leave tabs without a custom view, so each null one gets a fresh
     * view from the adapter; tabs that still have one keep it. The null check skips the work if
     * tabLayout is not yet set.
     */
    public void updateBadges() {
        if (tabLayout!= null ) {
            adapter.notifyDataSetChanged();
            for (int i=0; i<tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab.getCustomView() == null) {
                    tab.setCustomView(adapter.getTabView(i));
                }
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and returns from the
        // scanner, whichever tab is selected.
        if (checkoutFragment != null) {
            checkoutFragment.run();
        }
    }

    /**
     * Tab order is checkout, then return (admins only), then browse, then history, and each index
     * is written to LoginPreferences as its tab is added. An admin gets positions 0, 1, 2 and 3.
     * Other users get checkout 0, browse 1 and history 2, with returnPos -1, which never matches a
     * page index.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new TabAdapter(getSupportFragmentManager(), MainActivity.this);
        checkoutFragment = new CheckoutFragment();
        historyFragment = new HistoryFragment();
        adapter.addTab(checkoutFragment, getString(R.string.checkout_tab_title), R.drawable.tab_checkout_img);
        LoginPreferences.checkoutPos = 0;

        int pos = 1;
        if (LoginPreferences.isAdmin()) {
            // if admin, add return tab
            returnFragment = new ReturnFragment();
            adapter.addTab(returnFragment, "Return", R.drawable.tab_return_img);
            LoginPreferences.returnPos = pos;
            pos++;

        } else {
            LoginPreferences.returnPos = -1;
        }

        adapter.addTab(new BrowseFragment(), getString(R.string.browse_tab_title), R.drawable.tab_browse_img);
        LoginPreferences.browsePos = pos;
        pos++;
        adapter.addTab(historyFragment, getString(R.string.history_tab_title), R.drawable.tab_history_img);
        LoginPreferences.historyPos = pos;
        // Passes checkout the same history instance that was placed in the adapter.
        checkoutFragment.setHistoryFragment(historyFragment);

        viewPager.setAdapter(adapter);
        // Keeps every other page alive: with 4 tabs the limit is 3, and with 3 tabs it is 2.
        viewPager.setOffscreenPageLimit(adapter.getCount() > 1 ? adapter.getCount() - 1 : 1);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_acc_settings:
                startActivity(new Intent(this, AccountSettings.class));
                break;
            case R.id.menu_item_contact_librarian:
                startActivity(new Intent(this, ContactLibrarian.class));
                break;
            case R.id.menu_item_settings:
                // Started for a result so that onActivityResult can react to a language change.
                startActivityForResult(new Intent(this, SettingsActivity.class), ON_SETTINGS_RESULT);
                break;
            case R.id.menu_item_logout:
                logout();
                break;
        }
        return false;
    }

    /**
     * Shows the dialog, then asks the server to end the session. Only a SUCCESS status clears the
     * saved preferences and goes to LoginActivity; any other status or a network failure leaves
     * the user here and dismisses the dialog with an error.
     */
    private void logout() {
        loadingAlertLogout.showDialog();
        Api.client.logout(false).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() == ResponseCode.SUCCESS) {
                    // LOGOUT SUCCESSFULLY
                    LoginPreferences.resetPreference();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    loadingAlertLogout.dismissWithSuccess();
                    startActivity(intent);
                    finish();
                } else {
                    // ERROR LOGOUT
                    loadingAlertLogout.dismissWithError();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                loadingAlertLogout.dismissWithError();

            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return flagged with languageDidChange restarts the screen. The new
        // instance goes through attachBaseContext again and picks up the changed locale.
        if (requestCode == ON_SETTINGS_RESULT && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("languageDidChange", false)) {
                Toast.makeText(activity, "Language changed", Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(this, MainActivity.class));

            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before any view is inflated, so resources
        // resolve in its locale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onBadgeUpdate() {
        // Same rebuild as updateBadges. Tabs recreated by notifyDataSetChanged get their
        // custom views back.
        if (tabLayout!= null ) {
            adapter.notifyDataSetChanged();
            for (int i=0; i<tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab.getCustomView() == null) {
                    tab.setCustomView(adapter.getTabView(i));
                }
            }
        }
    }

    @Override
    public void onFragmentImageStateUpdate() {
        // On the checkout tab, an empty list shows the start image, exactly one item shows the
        // continue image, and two or more hide it. On the return tab, the image shows only while
        // there are no return codes. Because returnPos is -1 for non-admins, only admins reach
        // that branch, and every other tab hides both the fab and the image.
        if (currentTabPosition == LoginPreferences.checkoutPos || currentTabPosition == LoginPreferences.returnPos) {
            fab.show();
            if (currentTabPosition == LoginPreferences.checkoutPos) {
                // show the appropriate image and image text depending on the checkout list state.
                if (AppData.getCheckoutList().size() == 0) {
                    checkoutImage.setVisibility(View.VISIBLE);
                    checkoutImage.setImageDrawable(checkoutImageDrawableStart);
                } else if (AppData.getCheckoutList().size() == 1) {
                    checkoutImage.setVisibility(View.VISIBLE);
                    checkoutImage.setImageDrawable(checkoutImageDrawableContinue);
                } else {
                    checkoutImage.setVisibility(View.GONE);
                }
            } else if (currentTabPosition == LoginPreferences.returnPos) {
                // show the appropriate image and image text depending on the return list state.
                if (AppData.getReturnCodes().size() == 0) {
                    checkoutImage.setVisibility(View.VISIBLE);
                    checkoutImage.setImageResource(R.drawable.blast_return_image);
                } else {
                    checkoutImage.setVisibility(View.GONE);
                }
            }
        } else {
            fab.hide();
            checkoutImage.setVisibility(View.GONE);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction, including the restart after a language change.
        BadgeData.resetTabBadgeValues();
    }
}
