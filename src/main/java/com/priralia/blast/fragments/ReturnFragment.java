/*
 * Lists the items queued for return, which AppData holds as return codes shown through
 * ReturnListAdapter, and submits them all in one request. The return button sends the codes, shows
 * a LoadingAlert and, on an HTTP 200, clears every code through the adapter. An options menu
 * offers a confirmed delete-all, shown only while the adapter has items. run() brings the return
 * button, the delete-all item and the return badge into line with the adapter's count, then asks
 * the host activity to update its image state and badges if it implements MainActivityListeners.
 */
package com.priralia.blast.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priralia.blast.R;
import com.priralia.blast.WebService.Api;
import com.priralia.blast.adapters.ReturnListAdapter;
import com.priralia.blast.data.AppData;
import com.priralia.blast.data.BadgeData;
import com.priralia.blast.helper.LoadingAlert;
import com.priralia.blast.helper.MainActivityListeners;
import com.priralia.blast.helper.ProgressButton;
import com.priralia.blast.models.req.ReturnReq;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReturnFragment extends Fragment implements Runnable
{
    private RecyclerView recyclerView;
    private ProgressButton progressBtnReturn;

    private ReturnListAdapter adapter;

    private LoadingAlert loadingAlert;
    private final static String TAG = "ReturnFragment";
    /**
     * Kept from onCreateOptionsMenu so run() can toggle the delete-all item; it stays null until
     * the menu is created.
     */
    private Menu menu;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); //  for the  menu delete all
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_return, container, false);

        initializeViews(rootView);

        // The adapter is given this fragment, whose run() brings the screen into line with the
        // item count.
        adapter = new ReturnListAdapter(getActivity(), this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), layoutManager.getOrientation());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);

        // Each tap submits every queued code; returnItems disables the button until the request
        // ends.
        progressBtnReturn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                returnItems();
            }
        });

        return rootView;
    }

    private void initializeViews(View rootView)
    {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        progressBtnReturn = rootView.findViewById(R.id.fragReturn_progressBtn);
        // Created once here and reused by every returnItems call.
        loadingAlert = new LoadingAlert(getActivity(), "Return successful", "Return failed", null, null);
    }

    /**
     * Returns the adapter made in onCreateView or onResume; it is null before either has run.
     */
    public ReturnListAdapter getAdapter()
    {
        return adapter;
    }

    private void returnItems()
    {
        // The button is disabled first so a second tap cannot send a duplicate request while this
        // one is in flight; every outcome below enables it again.
        progressBtnReturn.setEnabled(false);
        loadingAlert.showDialog();
        // Taken now, so the answer can still be told once the fragment is detached.
        final Context context = getActivity().getApplicationContext();

        // Sends all the codes AppData holds right now in a single ReturnReq.
        Api.client.returnItems(new ReturnReq(AppData.getReturnCodes())).enqueue(new Callback<Void>()
        {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response)
            {
                // Only status 200 counts as success. Any other status, including other 2xx codes,
                // takes the failure branch and leaves the codes in place for another try.
                if(response.code() == HttpURLConnection.HTTP_OK)
                {
                    Toast.makeText(context, "All items successfully returned", Toast.LENGTH_SHORT).show();
                    // Codes are cleared only after the server accepts them, and the clearing goes
                    // through the adapter.
                    AppData.removeAllReturnCodes(adapter);
                    loadingAlert.dismissWithSuccess();
                }
                else
                {
                    Toast.makeText(context, "Return failed", Toast.LENGTH_SHORT).show();
                    loadingAlert.dismissWithError();
                }

                progressBtnReturn.setEnabled(true);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t)
            {
                // No response arrived, so the codes stay in place.
                loadingAlert.dismissWithError();
                Toast.makeText(context, "Connection Error", Toast.LENGTH_SHORT).show();
                progressBtnReturn.setEnabled(true);
            }
        });

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume notifies the adapter again, and if no adapter exists yet, one is created
        // first.
        if(adapter != null)
        {
            adapter.onNotifyDataSetChanged();
        }
        else
        {
            adapter = new ReturnListAdapter(getActivity(), this);
            adapter.onNotifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu _menu, MenuInflater inflater)
    {
        // Delete-all stays hidden unless the adapter exists and holds at least one item; the menu
        // is saved so run() can change it later.
        inflater.inflate(R.menu.menu_checkout, _menu);
        menu = _menu;
        if(adapter != null)
        {
            if(adapter.getItemCount() != 0)
                menu.findItem(R.id.menu_item_deleteall).setVisible(true);
            else
                menu.findItem(R.id.menu_item_deleteall).setVisible(false);
        }
        else
        {
            menu.findItem(R.id.menu_item_deleteall).setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if(item.getItemId() == R.id.menu_item_deleteall)
        {
            // Asks for confirmation first; the dialog can be cancelled, and backing out leaves the
            // codes untouched.
            new AlertDialog.Builder(getActivity()).setTitle("Remove all items from checkout list?")
                    .setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Clears every queued code through the adapter and hides this menu item, since
                    // nothing is left to delete.
                    AppData.removeAllReturnCodes(adapter);
                    item.setVisible(false);
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            }).show();
        }

        // The parent call runs for every item, whether or not it was handled here, and its result
        // is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void run()
    {
        // Returns early when the fragment is detached, because getActivity() is then null and the
        // calls below need it.
        if(getActivity() == null)
            return;

        if(adapter != null)
        {
            progressBtnReturn.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

            if(menu != null)
            {
                // Any exception from finding or updating the menu item is printed and swallowed,
                // so the badge update below still runs.
                try
                {
                    if(adapter.getItemCount() != 0)
                        menu.findItem(R.id.menu_item_deleteall).setVisible(true);
                    else
                        menu.findItem(R.id.menu_item_deleteall).setVisible(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The return badge always equals the adapter's item count, for example 0 after a
            // successful return.
            BadgeData.setReturnBadgeValue(adapter.getItemCount());
        }

        // The activity is told only if it implements MainActivityListeners, and this happens even
        // when the adapter is null.
        if(getActivity() instanceof MainActivityListeners)
        {
            ((MainActivityListeners) getActivity()).onFragmentImageStateUpdate();
            ((MainActivityListeners) getActivity()).onBadgeUpdate();
        }
    }

}
