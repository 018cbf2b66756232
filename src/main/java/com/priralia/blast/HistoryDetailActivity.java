/*
 * Shows the details screen for one checkout, keyed by the "checkoutDate" string passed in the
 * starting intent. That string is placed both in the toolbar title and in the checkout date field.
 * The list is given a vertical layout and item spacing, and a reconnect overlay covers the content
 * until it is tapped. Resources are resolved through LocaleHelper, which wraps the base context
 * before the activity uses it.
 */
package com.priralia.blast;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.adapters.HistoryDetailListAdapter;
import com.priralia.blast.adapters.ItemSpacing;
import com.priralia.blast.helper.LocaleHelper;

public class HistoryDetailActivity extends AppCompatActivity {
    private TextView textViewCheckoutDate, textViewReturnDate, textViewBookNumber;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private HistoryDetailListAdapter adapter;
    private RelativeLayout reconnectParentLayout, reconnectSubLayout, historyDetailsLayout;
    private ProgressBar reconnectProgress;

    private String checkoutDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_detail);

        textViewCheckoutDate = findViewById(R.id.textViewCheckoutDate);
        textViewReturnDate = findViewById(R.id.textViewReturnDate);
        textViewBookNumber = findViewById(R.id.textViewBookNumber);
        recyclerView = findViewById(R.id.recyclerView);
        toolbar = findViewById(R.id.toolBar);
        reconnectParentLayout = findViewById(R.id.reconnectParentLayout);
        reconnectSubLayout = findViewById(R.id.reconnectSubLayout);
        reconnectProgress = findViewById(R.id.reconnectProgress);
        historyDetailsLayout = findViewById(R.id.historyDetailsLayout);


        // The overlay starts clickable and focusable so it takes taps meant for the content
        // beneath it.
        reconnectParentLayout.setFocusable(true);
        reconnectParentLayout.setClickable(true);

        checkoutDate = getIntent().getStringExtra("checkoutDate");

        // String.valueOf makes a missing extra log as "null" instead of failing.
        Log.d("HDA", String.valueOf(checkoutDate));

        setSupportActionBar(toolbar);
        // A missing extra would appear as "null" in the title, since string concatenation renders
        // null that way.
        getSupportActionBar().setTitle(getString(R.string.history_details_title) + " " + checkoutDate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        textViewCheckoutDate.setText(checkoutDate);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new ItemSpacing(8, 8, 20));

        reconnectParentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the first tap the overlay stops taking taps and swaps its message for the
                // progress bar, so repeated taps do nothing.
                reconnectParentLayout.setClickable(false);
                reconnectParentLayout.setFocusable(false);
                reconnectSubLayout.setVisibility(View.INVISIBLE);
                reconnectProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before onCreate, lets every resource lookup in this activity use the
        // locale that LocaleHelper supplies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
