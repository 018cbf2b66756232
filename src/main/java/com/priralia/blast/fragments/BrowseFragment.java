/*
 * Shows a searchable, paged list of items from the web service, with category filters, a
 * favourites toggle, pull-to-refresh and load-more. Most triggers first reset or advance page and
 * then call fetchItemList. That method copies the current page, search text, search mode and
 * category flag into the single shared requestPOJO and enqueues the request. A response for page 1
 * replaces the adapter's data, and later pages are appended. latestRequest makes sure only the
 * newest call's answer or failure can change the screen. The two public methods change or query
 * the category filter from outside, and CategoryButtonsAdapter is built with a reference to this
 * fragment.
 */
package com.priralia.blast.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.priralia.blast.R;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.adapters.BrowseListAdapter;
import com.priralia.blast.adapters.CategoryButtonsAdapter;
import com.priralia.blast.adapters.ItemSpacing;
import com.priralia.blast.data.ItemCategoriesData;
import com.priralia.blast.helper.CustomOnEditorActionListener;
import com.priralia.blast.helper.ReconnectView;
import com.priralia.blast.models.req.GetItems;
import com.priralia.blast.models.res.Items;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrowseFragment extends Fragment {

    private RecyclerView recyclerView,recyclerViewCategory;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout categoryButtonsLayout;
    private EditText search;
    private ImageView imageViewSearch,imageViewSearchClear;
    private ImageButton imageButtonClearCategory;
    private ToggleButton toggleButtonFav;
    private TextView textViewNothing;

    private BrowseListAdapter adapter;
    private CategoryButtonsAdapter categoryButtonsAdapter;

    private ReconnectView reconnectView;

    /**
     * searchByAuthor flips with the search icon and is copied into every request. fetchPaused
     * stays true for the 1.5 s window that follows a typed search.
     */
    private boolean searchByAuthor,fetchPaused;

    /**
     * One request object is reused and changed for every call. Its favourites flag and category
     * list carry over between fetches, while fetchItemList overwrites page, the category flag, the
     * mode and the text each time.
     */
    private GetItems requestPOJO;
    /**
     * limit is used only to build the first request. The last-page check in the response handler
     * divides by defaultLimit.
     */
    private int limit,defaultLimit = 100;
    /**
     * The 1-based page the next response is handled as. It is read again inside the callback, so
     * it holds its value at response time.
     */
    private int page;
    /** Counts the item requests, so that only the answer to the latest one is used. */
    private int latestRequest;
    private static int lastScrollDy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browse_fragment, container, false);

        // Reset on every view creation, so a recreated view starts again from the first page.
        page = 1;
        limit = defaultLimit;
        // A retry from the reconnect view repeats the fetch with the current page and filters,
        // without resetting either.
        reconnectView = new ReconnectView(view, new Runnable() {
            @Override
            public void run() {
                fetchItemList();
            }
        });
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerViewCategory = view.findViewById(R.id.recyclerViewCategoryButtons);
        imageButtonClearCategory = view.findViewById(R.id.browseFragment_imageButtonClearCategory);
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer);
        categoryButtonsLayout = view.findViewById(R.id.browseFragment_linearLayout);
        search = view.findViewById(R.id.fragmentBrowse_editTextSearch);
        imageViewSearch = view.findViewById(R.id.fragmentBrowse_imageViewSearch);
        imageViewSearchClear = view.findViewById(R.id.fragmentBrowse_imageViewSearchClear);
        toggleButtonFav = view.findViewById(R.id.fragmentBrowse_toggleButtonFav);
        textViewNothing = view.findViewById(R.id.nothingView);

        fetchPaused = false;
        // The initial category list is empty but not null. The third argument asks for categories
        // only while none are cached in ItemCategoriesData, the same flag that fetchItemList sets
        // again before each call.
        requestPOJO = new GetItems(page,limit,ItemCategoriesData.isNullorEmpty(),new ArrayList<Long>());

        // Stops the soft keyboard from opening by itself when the screen appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        search.setOnEditorActionListener(new CustomOnEditorActionListener(getActivity(),search));
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.requestFocus();
            }
        });
        // Every change to the text, including setText("") from the clear icon, shows or hides the
        // clear icon and then goes through fetchWithTimer.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length()>0) {
                    imageViewSearchClear.setVisibility(View.VISIBLE);
                } else {
                    imageViewSearchClear.setVisibility(View.GONE);
                }
                fetchWithTimer();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ItemSpacing(5,5,20));
        // Hides the category bar on any scroll step with dy >= 1 and shows it again when dy < 0. A
        // dy of 0 leaves it as it is.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(dy>=1){
                    categoryButtonsLayout.setVisibility(View.GONE);
                }else if (dy<0) {
                    categoryButtonsLayout.setVisibility(View.VISIBLE);

                }
                lastScrollDy=dy;
            }
        });

        recyclerViewCategory.setHasFixedSize(true);
        recyclerViewCategory.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));
        categoryButtonsAdapter = new CategoryButtonsAdapter(getActivity(),BrowseFragment.this);
        recyclerViewCategory.setAdapter(categoryButtonsAdapter);

        // This first fetch is enqueued before adapter is created two lines below. Retrofit on
        // Android delivers the callback on the main thread after onCreateView has returned, and by
        // then adapter is set.
        fetchItemList();

        adapter = new BrowseListAdapter(getActivity(), new ArrayList<>());
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number advances before the request, so the response is appended rather
                // than replacing the list. A failed request takes it back.
                page++;
                fetchItemList();
            }
        }, recyclerView);
        // Asks for the next page once the list is scrolled to within 10 items of its end.
        adapter.setPreLoadNumber(10);
        recyclerView.setAdapter(adapter);        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent),getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over at page 1, so the response handler replaces the list
                // instead of appending to it.
                page = 1;
                limit = defaultLimit;
                fetchItemList();
            }
        });

        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByAuthor = !searchByAuthor;
                if (searchByAuthor) {
                    imageViewSearch.setImageResource(R.drawable.icon_search_a);
                    search.setHint(R.string.search_by_author_hint);
                } else {
                    imageViewSearch.setImageResource(R.drawable.icon_search_t);
                    search.setHint(R.string.search_by_title_hint);
                }
                // With an empty field the switch changes only the icon and the hint. The new mode
                // is sent with the next fetch.
                if (search.length()>0) {
                    page = 1;
                    fetchItemList();
                }
            }
        });
        imageViewSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the TextWatcher, which fetches page 1 through fetchWithTimer,
                // or leaves it to the open timer window to catch up.
                search.setText("");
                imageViewSearchClear.setVisibility(View.GONE);
            }
        });
        imageButtonClearCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is emptied and then set to null. The next added category makes a fresh
                // list in fetchItemListandAddOrRemoveCategory. Setting the same adapter again
                // makes the RecyclerView rebind every category button.
                requestPOJO.getCategories().clear();
                page = 1;
                recyclerViewCategory.setAdapter(categoryButtonsAdapter);
                imageButtonClearCategory.setVisibility(View.GONE);
                requestPOJO.setCategories(null);
                fetchItemList();
            }
        });
        toggleButtonFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is stored in the shared request, so it applies to every later fetch,
                // including refresh and load-more, until it is unchecked.
                requestPOJO.setGetFavourites(isChecked);
                page = 1;
                fetchItemList();
            }
        });

        return view;
    }

    // Fetches at most once per 1.5 s while typing, then catches up with the latest text
    private void fetchWithTimer() {
        // The first change fetches at once and opens a 1.5 s window, and changes made inside that
        // window are not fetched right away. For example, typing "a" at 0 s fetches "a", and "ab"
        // typed at 0.5 s is skipped. At 1.5 s the text "ab" differs from the "a" that was sent, so
        // "ab" is fetched and a new window opens.
        if (!fetchPaused) {
            fetchPaused = true;
            page = 1;
            fetchItemList();

            // Handler() with no arguments binds to the current thread's Looper, here the main
            // thread, so the delayed code may touch views.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchPaused = false;
                    // Compares the text last sent with the current text. A match ends the cycle,
                    // and a difference starts another fetch and window at once.
                    if(!requestPOJO.getSearchText().equals(search.getText().toString())) {
                        fetchWithTimer();
                    }
                }
            }, 1500);
        }
    }

    private void fetchItemList() {

        requestPOJO.setPage(page);
        requestPOJO.setGetCategories(ItemCategoriesData.isNullorEmpty());
        requestPOJO.setSearchByAuthor(searchByAuthor);
        requestPOJO.setSearchText(search.getText().toString());
        // Numbers this call. Both callbacks compare the number with latestRequest and do nothing
        // if a newer call has started since. For example, a search sends request 5 and a refresh
        // sends request 6, so the answer to request 5 is ignored when it arrives.
        final int request = ++latestRequest;

        Api.client.getItems(requestPOJO).enqueue(new Callback<Items>() {
            @Override
            public void onResponse(Call<Items> call, Response<Items> response) {
                // A later request (a refresh or a new search starting over from page 1) has
                // made this answer stale.
                if (request != latestRequest) return;

                // For an unsuccessful HTTP response Retrofit's body() returns null, so the calls
                // below throw and the catch block handles it like a failure.
                try{
                    if(page==1){
                        adapter.setNewData(response.body().getItems());
                    }else{
                        adapter.addData(response.body().getItems());
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    reconnectView.setVisibilityAndState(false,false);
                    // The empty-state view is shown whenever the adapter holds no items after the
                    // update.
                    textViewNothing.setVisibility(adapter.getItemCount()>0?View.GONE:View.VISIBLE);
                    // Categories are stored only while the cache is empty, so later pages do not
                    // overwrite them. The notify makes the category buttons redraw with the new
                    // data.
                    if (ItemCategoriesData.isNullorEmpty()){
                        ItemCategoriesData.setItemCategories(response.body().getItemCategories());
                        categoryButtonsAdapter.notifyDataSetChanged();
                    }
                    toggleButtonFav.setVisibility(View.VISIBLE);
                    adapter.loadMoreComplete();
                    // Example: a total of 250 with defaultLimit 100 gives ceil(2.5) = 3, so
                    // loading page 3 ends load-more. A total of 200 ends at page 2.
                    if (Math.ceil((double) response.body().getTotal()/ defaultLimit)==page) {
                        adapter.loadMoreEnd(); // Last page
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    reconnectView.setLoading(false);
                    // Load-more failure is signalled only for later pages. Page 1 has no load-more
                    // footer. The failed page is asked for again on the next load-more.
                    if (page>1) {
                        adapter.loadMoreFail();
                        page--;
                    }
                }


            }

            @Override
            public void onFailure(Call<Items> call, Throwable t) {
                if (request != latestRequest) return;
                // Once the fragment is detached there is no screen to tell.
                if (isAdded()) Toast.makeText(getActivity(), "Connection failed", Toast.LENGTH_SHORT).show();
                // Same rollback as the catch block, so the page that failed is asked for again on
                // the next load-more.
                if (page>1) {
                    adapter.loadMoreFail();
                    page--;
                }
                swipeRefreshLayout.setRefreshing(false);
                reconnectView.setLoading(false);

            }
        });
    }

    /**
     * When add is true categoryId is added, otherwise removed; then the list reloads from page 1.
     * Adding the same id twice stores it twice.
     */
    public void fetchItemListandAddOrRemoveCategory(long categoryId,boolean add){

        if (add) {
            // The list can be null here after the clear-category button has been used.
            if (requestPOJO.getCategories() != null) {
                requestPOJO.getCategories().add(categoryId);
            } else {
                requestPOJO.setCategories(new ArrayList<Long>());
                requestPOJO.getCategories().add(categoryId);
            }
            if (imageButtonClearCategory.getVisibility() != View.VISIBLE) {
                imageButtonClearCategory.setVisibility(View.VISIBLE);
            }
        } else {
            // The long categoryId is boxed to Long, so List.remove(Object) removes the first equal
            // entry by value and not by index. With a duplicate, one copy stays and the id still
            // counts as selected. The list must be non-null here, which holds once any id has been
            // added since the last clear.
            requestPOJO.getCategories().remove(categoryId);
            if (requestPOJO.getCategories().size() == 0 ) {
                if (imageButtonClearCategory.getVisibility() != View.GONE) {
                    imageButtonClearCategory.setVisibility(View.GONE);
                }
            }
        }
        // Any filter change restarts from page 1, so the filtered result replaces the list.
        page = 1;
        fetchItemList();
    }

    /**
     * A null list, as left by the clear button, means no category is selected. contains boxes the
     * id and compares it by value.
     */
    public boolean isCategorySelected(long categoryId) {
        return requestPOJO.getCategories() != null && requestPOJO.getCategories().contains(categoryId);
    }
}
