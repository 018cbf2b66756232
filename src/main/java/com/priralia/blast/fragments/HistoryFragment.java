/*
 * Shows the user's history as four collapsible cards. Each card stands for one age bucket, which
 * is sent to Api.client.getHistory as a day count. Each CardHelper owns one card's views and
 * adapter: opening a card whose adapter is empty fetches that bucket through loadHistoryList, and
 * closing it clears the list. Every response also sets which of the four cards are visible, and a
 * response for the current bucket sets the history badge. The current card is loaded and opened
 * when the view is created, and it is reloaded by swipe-to-refresh and by updateCurrent or run.
 */
package com.priralia.blast.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.priralia.blast.R;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.adapters.HistoryListAdapter;
import com.priralia.blast.data.BadgeData;
import com.priralia.blast.models.res.History;

import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryFragment extends Fragment implements Runnable
{
    /**
     * There is one helper per card, and all four are built in setViews before any request is sent,
     * because every response in loadHistoryList reads all four card views.
     */
    private CardHelper cardHelperCurrent;
    private CardHelper cardHelperThirty;
    private CardHelper cardHelperThirtyToSixty;
    private CardHelper cardHelperOlderThanSixty;

    /**
     * These are the day counts given to each CardHelper as daysOld and sent as the getHistory
     * argument; CURRENT_VALUE also marks the one helper whose responses update the badge.
     */
    private final int CURRENT_VALUE = 0;
    private final int THIRTY_VALUE = 30;
    private final int THIRTY_TO_SIXTY_VALUE = 60;
    private final int OVER_SIXTY_VALUE = 61;

    private static final String TAG = "HistoryFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);

        setViews(rootView);

        return rootView;
    }

    private void setViews(View rootView)
    {
        CardView cardViewCurrent = rootView.findViewById(R.id.fragmentHistory_CardViewCurrent);
        CardView cardViewThirty = rootView.findViewById(R.id.fragmentHistory_CardViewThirty);
        CardView cardViewThirtyToSixty = rootView.findViewById(R.id.fragmentHistory_CardViewThirtyToSixty);
        CardView cardViewOlderThanSixty = rootView.findViewById(R.id.fragmentHistory_CardViewOlderThanSixty);

        RecyclerView recyclerViewCurrent = rootView.findViewById(R.id.fragmentHistory_CardViewCurrentRecyclerView);
        RecyclerView recyclerViewThirty = rootView.findViewById(R.id.fragmentHistory_CardViewThirtyRecyclerView);
        RecyclerView recyclerViewThirtyToSixty = rootView.findViewById(R.id.fragmentHistory_CardViewThirtyToSixtyRecyclerView);
        RecyclerView recyclerViewOlderThanSixty = rootView.findViewById(R.id.fragmentHistory_CardViewOlderThanSixtyRecyclerView);

        TextView currentLabel = rootView.findViewById(R.id.fragmentHistory_currentLabel);
        TextView thirtyLabel = rootView.findViewById(R.id.fragmentHistory_CardViewThirtyLabel);
        TextView thirtyToSixtyLabel = rootView.findViewById(R.id.fragmentHistory_CardViewThirtyToSixtyLabel);
        TextView olderThanSixtyLabel = rootView.findViewById(R.id.fragmentHistory_CardViewOlderThanSixtyLabel);

        MaterialProgressBar progressBarCurrent = rootView.findViewById(R.id.fragmentHistory_progressBarCurrent);
        MaterialProgressBar progressBarThirty = rootView.findViewById(R.id.fragmentHistory_progressBarThirty);
        MaterialProgressBar progressBarThirtyToSixty = rootView.findViewById(R.id.fragmentHistory_progressBarThirtyToSixty);
        MaterialProgressBar progressBarOlderThanSixty = rootView.findViewById(R.id.fragmentHistory_progressBarOlderThanSixty);

        final SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.fragmentHistory_swipeRefreshLayout);

        // Each constructor hides its card, so no card shows until a response reports it as
        // available.
        cardHelperCurrent = new CardHelper(recyclerViewCurrent, cardViewCurrent, currentLabel, progressBarCurrent, CURRENT_VALUE);
        cardHelperThirty = new CardHelper(recyclerViewThirty, cardViewThirty, thirtyLabel, progressBarThirty, THIRTY_VALUE);
        cardHelperThirtyToSixty = new CardHelper(recyclerViewThirtyToSixty, cardViewThirtyToSixty, thirtyToSixtyLabel, progressBarThirtyToSixty, THIRTY_TO_SIXTY_VALUE);
        cardHelperOlderThanSixty = new CardHelper(recyclerViewOlderThanSixty, cardViewOlderThanSixty, olderThanSixtyLabel, progressBarOlderThanSixty, OVER_SIXTY_VALUE);

        // Only the current card is loaded at the start. It opens once any response arrives, even
        // one without a body, and the other cards load only when first tapped.
        loadHistoryList(cardHelperCurrent, new Runnable()
        {
            @Override
            public void run()
            {
                cardHelperCurrent.openCard();
            }
        }, null);

        int[] colors = new int[]{getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorPrimary)};
        swipeRefreshLayout.setColorSchemeColors(colors);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // One runnable serves as both the success and the failure callback, so the spinner
                // stops whichever way the request ends.
                Runnable refreshDone = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                };
                // A pull refreshes only the current card; the other cards keep whatever they last
                // loaded.
                loadHistoryList(cardHelperCurrent, refreshDone, refreshDone);
            }
        });
    }

    /**
     * Fetches one bucket asynchronously and fills only the given helper's adapter, but uses the
     * same response to show or hide all four cards. callbackOnSuccess runs for every HTTP
     * response, including one whose body is null, such as an error status. callbackOnFailure runs
     * only when no response arrives. Either callback may be null.
     */
    private void loadHistoryList(final CardHelper cardHelper, final Runnable callbackOnSuccess, final Runnable callbackOnFailure)
    {
        Api.client.getHistory(cardHelper.daysOld).enqueue(new Callback<History>()
        {
            @Override
            public void onResponse(Call<History> call, Response<History> response)
            {
                if(response.body() != null)
                {
                    // The list goes into the adapter even while the card is closed, so a later tap
                    // finds items and opens without fetching again.
                    cardHelper.adapter.setListItems(response.body().getRequestedList());
                    // The visibility of every card comes from flags in this one response,
                    // whichever bucket was requested.
                    cardHelperCurrent.cardView.setVisibility(response.body().isCurrentlyBorrowedIsAvailable() ? View.VISIBLE : View.GONE);
                    cardHelperThirty.cardView.setVisibility(response.body().isThirtyOldIsAvailable() ? View.VISIBLE : View.GONE);
                    cardHelperThirtyToSixty.cardView.setVisibility(response.body().isThirtyToSixtyOldIsAvailable() ? View.VISIBLE : View.GONE);
                    cardHelperOlderThanSixty.cardView.setVisibility(response.body().isOlderThanSixtyIsAvailable() ? View.VISIBLE : View.GONE);

                    // Only a response for the current bucket touches the badge: for example,
                    // isCurrent true with three items sets it to 3, and isCurrent false sets it to
                    // 0.
                    if(cardHelper.isCurrent)
                    {
                        BadgeData.setHistoryBadgeValue(response.body().isCurrent() ? response.body().getRequestedList().size() : 0);
                    }
                }

                // This runs whether or not the body was present.
                if(callbackOnSuccess != null)
                {
                    callbackOnSuccess.run();
                }
            }

            @Override
            public void onFailure(Call<History> call, Throwable t)
            {
                // The caller's callback runs whether or not the fragment is still attached, so a
                // spinner or progress bar is always reset.
                if(callbackOnFailure != null)
                {
                    callbackOnFailure.run();
                }
                // Once the fragment is detached there is no screen to tell.
                if (isAdded()) Toast.makeText(getActivity(), "Connection failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Holds one card's views, adapter and open state. It is non-static so it can call
     * loadHistoryList and getActivity and read the fragment's day-count constants.
     */
    class CardHelper
    {
        private RecyclerView recyclerView;
        private CardView cardView;
        private TextView textView;
        private HistoryListAdapter adapter;
        private MaterialProgressBar progressBar;
        /**
         * This value is sent to getHistory for this card; when it equals CURRENT_VALUE, isCurrent
         * is set.
         */
        private int daysOld;
        /**
         * Only openCard and closeCard change this flag, and the click listener reads it to pick
         * the next state.
         */
        private boolean isCardOpen;
        private boolean isCurrent;

        private CardHelper(RecyclerView recyclerView, CardView cardView, TextView textView, MaterialProgressBar progressBar, int daysOld)
        {
            this.recyclerView = recyclerView;
            this.cardView = cardView;
            this.cardView.setVisibility(View.GONE);
            this.textView = textView;
            this.progressBar = progressBar;
            this.daysOld = daysOld;

            this.isCurrent = this.daysOld == CURRENT_VALUE;

            // getHistoryFragmentObject is used because inside this class, this refers to the
            // helper rather than the fragment.
            adapter = new HistoryListAdapter(getActivity(), getHistoryFragmentObject(), new ArrayList<>(), isCurrent);
            this.recyclerView.setAdapter(adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.addItemDecoration(dividerItemDecoration);

            // The card starts collapsed, with an empty list, a down arrow and a hidden progress
            // bar.
            closeCard();

            this.cardView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each tap asks for the opposite of the current state.
                    toggleCard(!isCardOpen);
                }
            });
        }

        /**
         * Opening reuses items already in the adapter. Otherwise the progress bar stays up while
         * the bucket is fetched, the card opens on any response, and the bar is hidden on a
         * connection failure. Closing always clears the list, so reopening fetches again unless a
         * refresh has filled it in the meantime.
         */
        private void toggleCard(boolean isOpen)
        {
            if(isOpen)
            {
                progressBar.setVisibility(View.VISIBLE);
                if(adapter.getItemCount() > 0)
                {
                    openCard();
                }
                else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    // This helper is passed in so the response fills this card's own adapter.
                    loadHistoryList(this, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            openCard();
                        }
                    }, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
            else
            {
                closeCard();
            }
        }

        /**
         * Hides the progress bar that toggleCard showed, shows the list and turns the label's
         * arrow up.
         */
        private void openCard()
        {
            isCardOpen = true;
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // API 17 above only
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.drop_down_arrow_up, 0);
            }
        }

        /**
         * Empties the adapter as well as hiding the list, which is what makes toggleCard fetch
         * again on the next open.
         */
        private void closeCard()
        {
            isCardOpen = false;
            adapter.setListItems(new ArrayList<>());
            progressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

            //  API 17 above only
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.drop_down_arrow_down, 0);
            }
        }

        private void onSuccess(boolean isUpdate)
        {
            if(isUpdate)
            {
                recyclerView.setAdapter(adapter);
            }
            else
            {
                adapter.notifyDataSetChanged();
            }

            openCard();
        }
    }

    /* FOR UPDATING THE CURRENT BORROWED CARD */
    public void updateCurrent()
    {
        // Reloads the current bucket with no callbacks, which refreshes its list, the visibility
        // of every card and the badge without opening or closing any card.
        loadHistoryList(cardHelperCurrent, null, null);
    }

    /* Runnable used to refresh the fragment */
    @Override
    public void run()
    {
        // Lets other code post this fragment as a Runnable to trigger the same reload.
        updateCurrent();
    }

    /**
     * Gives code inside CardHelper a reference to the fragment, since there this names the helper.
     */
    private HistoryFragment getHistoryFragmentObject()
    {
        return this;
    }
}
