/*
 * Builds a history screen from the new_history layout. It looks up three buttons and three
 * RecyclerViews whose ids name current, 30-day and 60-day lists, and gives each list a fixed size
 * and a vertical LinearLayoutManager. No adapter is attached in this method, so the lists stay
 * empty until one is set.
 */
package com.priralia.blast.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.priralia.blast.R;
import com.priralia.blast.adapters.CurrentBorrowAdapter;
import com.priralia.blast.adapters.Demo_HistoryAdapter;

public class Demo_History extends Fragment {


    private Button btn_current_borrow;
    private Button btn_thirtydays;
    private Button btn_sixtydays;
    private RecyclerView current_view;
    private RecyclerView thirtydays_view;
    private RecyclerView sixtydays_view;
    private Demo_HistoryAdapter adapter;
    private CurrentBorrowAdapter current_adapter;
    private String checkoutDate;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SwipeRefreshLayout swipeRefreshLayout60;
    private SwipeRefreshLayout swipeRefreshLayout30;
    private RelativeLayout reconnectParentLayout;
    private RelativeLayout reconnectSubLayout;
    private ProgressBar reconnectProgress;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_history, container, false);

        btn_current_borrow = view.findViewById(R.id.btn_current);
        btn_thirtydays = view.findViewById(R.id.btn_30days);

        btn_sixtydays = view.findViewById(R.id.btn_60days);

        current_view = view.findViewById(R.id.current_recyclerView);
        thirtydays_view = view.findViewById(R.id.days30_recyclerView);
        sixtydays_view = view.findViewById(R.id.days60_recyclerView);



        // A fixed size tells RecyclerView that content changes do not alter its own bounds, so it
        // can skip relaying out itself.
        current_view.setHasFixedSize(true);
        // Each layout manager uses the application context; getActivity() is expected to be
        // non-null while onCreateView runs for an attached fragment.
        current_view.setLayoutManager(new LinearLayoutManager(getActivity()
                .getApplicationContext()));


        thirtydays_view.setHasFixedSize(true);
        thirtydays_view.setLayoutManager(new LinearLayoutManager(getActivity()
                .getApplicationContext()));

        sixtydays_view.setHasFixedSize(true);
        sixtydays_view.setLayoutManager(new LinearLayoutManager(getActivity()
                .getApplicationContext()));


        // Inflated with attachToRoot false, so the fragment manager adds the view to the container
        // itself.
        return view;

    }




}
