/*
 * Shows the checkout list in a RecyclerView and lets the user clear it or submit it to the server.
 * The fragment is also a Runnable. Its run() brings the list, the checkout badge, the host
 * activity's listeners, the delete-all menu item and the submit button into line with AppData's
 * checkout list, and it is called once when the view is built. Submitting first goes through a
 * confirmation dialog. checkout() then sends the item ids and the receipts setting through
 * Retrofit, and on success it clears the list and asks the linked HistoryFragment, if one was set,
 * to refresh.
 */
package com.priralia.blast.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.adapters.CheckoutListAdapter;
import com.priralia.blast.data.AppData;
import com.priralia.blast.data.BadgeData;
import com.priralia.blast.data.ResponseCode;
import com.priralia.blast.data.SettingsPreferences;
import com.priralia.blast.helper.LoadingAlert;
import com.priralia.blast.helper.MainActivityListeners;
import com.priralia.blast.models.req.CheckoutReq;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckoutFragment extends Fragment implements Runnable {

    private static final String TAG = "CheckoutFragment";
    /**
     * Static, so one value is shared by every instance and outlives the view; each scroll event
     * overwrites it.
     */
    private static int firstVisibleItemPosition;
    private CheckoutListAdapter adapter;
    private Button buttonCompleteCheckout;
    private HistoryFragment historyFragment;
    /**
     * Built from loadingAlertBuilder and shown while the checkout request is in flight; the
     * request callbacks close it through the builder's dismiss methods.
     */
    private AlertDialog loadingAlert;
    private LoadingAlert loadingAlertBuilder;
    /**
     * Kept from onCreateOptionsMenu so later callbacks can toggle the delete-all item; it is null
     * until the menu has been created.
     */
    private Menu menu;
    private RecyclerView recyclerView;
    private String total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkout_fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        buttonCompleteCheckout = view.findViewById(R.id.fragmentCheckout_buttonCompleteCheckout);

        // Both the dialog and its builder are kept, because the request callbacks end the dialog
        // through the builder rather than through the dialog.
        loadingAlertBuilder = new LoadingAlert(getActivity(), "Checkout Successful", "Checkout failed", null, null);
        loadingAlert = loadingAlertBuilder.create();

        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // Nothing is laid out yet, so this stores RecyclerView.NO_POSITION until the first scroll
        // event replaces it.
        firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position = layoutManager.findFirstVisibleItemPosition();
                Log.i("RecyclerView scrolled: ", String.valueOf(dy));
                // After each scroll, records the first item that is at least partly on screen,
                // whichever way dy points.
                firstVisibleItemPosition = position;
            }
        });

        buttonCompleteCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeCheckout();
            }
        });

        // This runs before onResume has attached an adapter, so here it only refreshes the badge,
        // the menu and the button state.
        run();

        return view;
    }

    /**
     * Optional link; if it is left null, a successful checkout skips the history refresh.
     */
    public void setHistoryFragment(HistoryFragment historyFragment) {
        this.historyFragment = historyFragment;
    }

    private void completeCheckout() {
        // Not cancelable, so the dialog closes only through Yes, which submits, or No.
        new AlertDialog.Builder(getActivity()).setTitle("Confirm complete checkout?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkout();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_checkout, menu);
        this.menu = menu;
        // Hides delete-all when the list is already empty; for example, zero items gives
        // setVisible(false).
        menu.findItem(R.id.menu_item_deleteall).setVisible(AppData.getCheckoutList().size() != 0);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Log.d(TAG, "onOptionsMenuItemSelected executed");
        if (item.getItemId() != R.id.menu_item_deleteall) {
            // Any other item goes to the default handling; only delete-all is consumed here.
            return super.onOptionsItemSelected(item);
        }

        // Unlike the checkout confirmation, this dialog can be dismissed with back or an outside
        // tap, and then nothing is removed.
        new AlertDialog.Builder(getActivity()).setTitle("Remove all items from checkout list?").setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppData.removeAllCheckoutItems(CheckoutFragment.this);
                        adapter.notifyDataSetChanged();
                        // Hides the item that was just used, because the list is now empty.
                        item.setVisible(false);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        // Returns at once; the removal itself waits for the Yes button.
        return true;
    }

    private void checkout() {
        // Shown before the call is enqueued and closed in every callback branch: success, error
        // code or failure.
        loadingAlert.show();
        // Taken now, so the answer can still be told once the fragment is detached.
        final Context context = getActivity().getApplicationContext();
        // Sends the ids of all current checkout items together with whether receipts are enabled
        // in settings.
        Api.client.completeCheckout(new CheckoutReq(AppData.getCheckoutItemIdList(),
                SettingsPreferences.receiptsIsEnabled())).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Any other HTTP code leaves the list as it is and only ends the loading dialog
                // with an error.
                if (response.code() == ResponseCode.SUCCESS) {
                    Toast.makeText(context, "Checkout Successful", Toast.LENGTH_SHORT).show();
                    AppData.removeAllCheckoutItems(CheckoutFragment.this);
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // The list is empty after a successful checkout, so delete-all has nothing
                    // left to act on.
                    menu.findItem(R.id.menu_item_deleteall).setVisible(false);
                    if (historyFragment != null) {
                        historyFragment.updateCurrent();
                    }
                    loadingAlertBuilder.dismissWithSuccess();
                } else {
                    loadingAlertBuilder.dismissWithError();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Network or conversion failure: the list is kept so the user can try again.
                loadingAlertBuilder.dismissWithError();
                Toast.makeText(context, "Connection Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter is attached on every resume; before the first resume recyclerView has
        // none, which run() checks for.
        adapter = new CheckoutListAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        Log.d(TAG, "Array size - " + AppData.getCheckoutList().size());
    }

    /**
     * Does nothing until the menu exists or when the item is absent; otherwise it shows delete-all
     * only for a non-empty list.
     */
    private void setMenuDeleteAllVisibility() {
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_item_deleteall);
            if (item != null) {
                item.setVisible(AppData.getCheckoutList().size() != 0);
            }
        }
    }

    // Refreshes the list, badge, menu and checkout button after the checkout list changes
    @Override
    public void run() {
        // Any exception, for example when this runs before the button has been inflated, is
        // printed and swallowed so the caller is not interrupted.
        try {
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
            // The badge shows the item count; for example, three items set it to 3.
            BadgeData.setCheckoutBadgeValue(AppData.getCheckoutList().size());
            // The casts happen only when the host activity implements the listener interface; a
            // null activity fails the instanceof test.
            if (getActivity() instanceof MainActivityListeners) {
                ((MainActivityListeners) getActivity()).onBadgeUpdate();
                ((MainActivityListeners) getActivity()).onFragmentImageStateUpdate();
            }
            setMenuDeleteAllVisibility();
            // With zero items the button is taken out of the layout (GONE), so an empty list
            // cannot be submitted from it.
            buttonCompleteCheckout.setVisibility(AppData.getCheckoutList().size() == 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
