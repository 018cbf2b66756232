/*
 * Shows one catalogue item in tabs: an Info tab always, and a Copies tab only when the item has
 * more than one copy. The item arrives as a serializable intent extra and is stored in a static
 * field so the nested fragments can read it, which means it must be set before the tabs are built.
 * A single copies adapter, created empty, is shared by the Copies tab or, for a single-copy item,
 * by the copies row in the Info tab. It is filled when fetchItemDetails returns. The favourite
 * button sends a toggle request and updates its icon from the server's answer.
 */
package com.priralia.blast;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.priralia.blast.WebService.Api;
import com.priralia.blast.adapters.ItemDetailsCopiesAdapter;
import com.priralia.blast.adapters.ItemSpacing;
import com.priralia.blast.adapters.TabAdapter;
import com.priralia.blast.models.res.Item;
import com.priralia.blast.models.res.Items;
import com.priralia.blast.models.res.PatronFavourite;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemDetails extends AppCompatActivity {
    private TextView textViewAvailable, textViewTotal;
    private FloatingActionButton fabFav;

    /**
     * Static so the fragments can read it; each onCreate overwrites it with the item of the newest
     * screen.
     */
    private static Items.Item item;
    private int total;
    /**
     * Created before the tabs so fragments can attach it right away; the copies are added later by
     * fetchItemDetails.
     */
    private ItemDetailsCopiesAdapter adapter = null;

    InfoItemViewHelper infoViewTitle, infoViewAuthor, infoViewCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);

        initializeViews();

        item = (Items.Item) getIntent().getSerializableExtra("item");
        adapter = new ItemDetailsCopiesAdapter(ItemDetails.this, null);

        // Total copies arrive as a string and are parsed once; the number picks the tabs here and
        // decides whether InfoFragment shows the inline copies row.
        total = Integer.parseInt(item.getTotalCopies());
        textViewAvailable.setText(item.getAvailableCopies());
        textViewTotal.setText(item.getTotalCopies());

        TabLayout tabLayout = findViewById(R.id.activityItemDetails_tabLayout);
        tabLayout.setupWithViewPager(setupViewPager());

        // With one copy there is only the Info tab, so the tab strip is hidden.
        if (total == 1) {
            tabLayout.setVisibility(View.GONE);
        }

        fetchItemDetails();

        fabFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until the toggle request finishes, so taps cannot queue overlapping
                // requests; every callback path turns it back on.
                fabFav.setEnabled(false);
                toggleFavourite();
            }
        });
    }

    private void initializeViews() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        textViewAvailable = findViewById(R.id.activityItemDetails_textViewAvailable);
        textViewTotal = findViewById(R.id.activityItemDetails_textViewTotal);
        fabFav = findViewById(R.id.activityItemDetails_fabFav);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the tab adapter from total, so total must be parsed before this runs; the returned
     * pager is what the tab layout binds to.
     */
    private ViewPager setupViewPager() {
        TabAdapter tabAdapter = new TabAdapter(getSupportFragmentManager(), ItemDetails.this);
        tabAdapter.addTab(new InfoFragment(), "Info");
        if (total > 1) tabAdapter.addTab(new CopiesFragment(), "Copies");

        ViewPager viewPager = findViewById(R.id.activityItemDetails_viewPager);
        viewPager.setAdapter(tabAdapter);
        return viewPager;
    }

    /**
     * Refreshes counts, copies and favourite state from the server, replacing the intent values
     * shown first. A response without a body only shows an error toast and changes nothing.
     */
    private void fetchItemDetails() {
        Call<Item> call = Api.client.getItemDetails(item.getItemId());
        call.enqueue(new Callback<Item>() {
            @Override
            public void onResponse(Call<Item> call, Response<Item> response) {
                Item item = response.body();
                if (item == null) {
                    Toast.makeText(ItemDetails.this, "Error", Toast.LENGTH_SHORT).show();
                    return;
                }
                textViewAvailable.setText(String.valueOf(item.getAvailableCopies()));
                textViewTotal.setText(String.valueOf(item.getTotalCopies()));
                // Filling the shared adapter updates whichever list it is attached to.
                adapter.setItemCopies(item.getCopies());
                fabFav.setImageResource(item.isFavourite() ? R.drawable.icon_fav_filled : R.drawable.icon_fav_outlined);
            }

            @Override
            public void onFailure(Call<Item> call, Throwable t) {
                Toast.makeText(ItemDetails.this, getResources().getString(R.string.can_t_connect_label), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server to flip the favourite for this item id; the icon changes only from the
     * reply, never locally.
     */
    private void toggleFavourite() {
        Call<PatronFavourite> call = Api.client.toggleFavourite(item.getItemId());
        call.enqueue(new Callback<PatronFavourite>() {
            @Override
            public void onResponse(Call<PatronFavourite> call, Response<PatronFavourite> response) {
                if (response.body() == null) {
                    Toast.makeText(ItemDetails.this, "Error in response", Toast.LENGTH_SHORT).show();
                    fabFav.setEnabled(true);
                    return;
                }

                // The server reports whether the toggle added the favourite: true means it is now
                // a favourite, false means it was removed.
                if (response.body().isDidInsert()) {
                    fabFav.setImageResource(R.drawable.icon_fav_filled);
                    Toast.makeText(ItemDetails.this, "Added to favourites", Toast.LENGTH_SHORT).show();
                } else {
                    fabFav.setImageResource(R.drawable.icon_fav_outlined);
                    Toast.makeText(ItemDetails.this, "Removed from favourites", Toast.LENGTH_SHORT).show();
                }

                fabFav.setEnabled(true);
            }

            @Override
            public void onFailure(Call<PatronFavourite> call, Throwable t) {
                fabFav.setEnabled(true);
                Toast.makeText(ItemDetails.this, "Connection error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills one label/value row of the Info layout from view ids. Passing 0 as the value id turns
     * the row into the copies list instead: it looks up the list in that layout and attaches the
     * activity's shared adapter, so the context must be an ItemDetails.
     */
    private static class InfoItemViewHelper {
        private TextView textViewLabel, textViewName;
        private View viewLine;
        private RecyclerView recyclerView;

        private InfoItemViewHelper(Context context, View v, int label, int name, int line, String value) {
            textViewLabel = v.findViewById(label);
            viewLine = v.findViewById(line);

            if (name != 0) {
                textViewName = v.findViewById(name);
            } else {
                recyclerView = v.findViewById(R.id.fragmentItemDetails_recyclerView);
                textViewLabel.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                recyclerView.addItemDecoration(new ItemSpacing(5, 5, 20));
                recyclerView.setAdapter(((ItemDetails) context).adapter);
            }

            // Rows are shown only for a non-empty value, so null or "" leaves the label, value and
            // line as the layout has them; the copies row passes null and was made visible above.
            if (value != null && !value.equals("")) {
                textViewName.setText(value);
                textViewLabel.setVisibility(View.VISIBLE);
                textViewName.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
            }
        }
    }

    public static class InfoFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_item_details_info, container, false);

            InfoItemViewHelper infoViewTitle = new InfoItemViewHelper(getActivity(), v,
                    R.id.fragmentItemDetailsInfo_textViewTitleLabel, R.id.fragmentItemDetailsInfo_textViewTitleValue,
                    R.id.fragmentItemDetailsInfo_view1, item.getItemLbpTitle());

            // The volume row is only built when the item has a volume, and the helper still skips
            // showing it for an empty string.
            if (item.getItemVol() != null || (item.getItemVol() != null && !item.getItemVol().isEmpty())) {
                InfoItemViewHelper infoViewVol = new InfoItemViewHelper(getActivity(), v,
                        R.id.fragmentItemDetailsInfo_textViewVolLabel, R.id.fragmentItemDetailsInfo_textViewVolValue,
                        R.id.fragmentItemDetailsInfo_view7, item.getItemVol());
            }

            InfoItemViewHelper infoViewAuthor = new InfoItemViewHelper(getActivity(), v,
                    R.id.fragmentItemDetailsInfo_textViewAuthorLabel, R.id.fragmentItemDetailsInfo_textViewAuthorValue,
                    R.id.fragmentItemDetailsInfo_view2, item.getItemLbpAuthor());

            InfoItemViewHelper infoViewCategory = new InfoItemViewHelper(getActivity(), v,
                    R.id.fragmentItemDetailsInfo_textViewCategoryLabel, R.id.fragmentItemDetailsInfo_textViewCategoryValue,
                    R.id.fragmentItemDetailsInfo_view3, item.getIttyName());

            InfoItemViewHelper infoViewCopies = null;

            ItemDetails itemDetails = (ItemDetails) getActivity();
            // Single-copy items have no Copies tab, so their copies are listed inside this tab.
            if (itemDetails.total == 1) {
                infoViewCopies = new InfoItemViewHelper(getActivity(), v,
                        R.id.fragmentItemDetailsInfo_textViewCopiesLabel, 0,
                        R.id.fragmentItemDetailsInfo_view6, null);
            }

            return v;
        }
    }

    /**
     * Lists every copy through the activity's shared adapter, so updates from fetchItemDetails
     * appear here too.
     */
    public static class CopiesFragment extends Fragment {
        private RecyclerView recyclerView;
        private SwipeRefreshLayout swipeRefreshLayout;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_item_details_copies, container, false);
            recyclerView = v.findViewById(R.id.fragmentItemDetails_recyclerView);
            swipeRefreshLayout = v.findViewById(R.id.fragmentItemDetails_swipeRefreshLayout);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new ItemSpacing(5, 5, 20));
            // The shared adapter lives on the activity, so it is attached only while the fragment
            // has one.
            if(getActivity() != null) {
                recyclerView.setAdapter(((ItemDetails) getActivity()).adapter);
            }
            return v;
        }
    }
}
