/*
 * Lists the current user's latest van inventory requests for today and opens a detail screen for
 * the one that is tapped. onCreateView takes the user id from the stored user details, keeps the
 * recycler view and loads the list; onResume loads it again, so returning from the detail screen
 * refreshes it. Each load replaces both the vanInvs field and the adapter, and the click handler
 * reads vanInvs by position, so the two stay paired. The action bar shows the wholesale request
 * item only when the session allows it.
 */
package com.sylarex.ctrac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.RequestVanInventoryRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InventoryDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.VanInventory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class RequestInventoryFragment extends Fragment {

    /**
     * Request code for the detail screen; the list refreshes through onResume when that screen
     * returns.
     */
    private static int REQCODE_REQUEST_INV_ITEM = 117;
    private RecyclerView mRecyclerView;
    private ArrayList<VanInventory> vanInvs;
    /**
     * Stays 0 when no user details are stored, and that 0 is then passed to the request query.
     */
    private int uid;
    private SQLiteHandler userDatset;
    private SessionManager sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  mView = inflater.inflate(R.layout.request_inventory_fragment, container, false);
        sharedPref = new SessionManager(getActivity());
        userDatset = new SQLiteHandler(getActivity());
        HashMap<String, String> userDetail = userDatset.getUserDetails();
        if (userDetail.size() > 0) {
            // The uid is stored as text, so parseInt throws NumberFormatException if it is not a
            // whole number.
            uid = Integer.parseInt(userDetail.get("uid"));
        }

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerView);

        // onResume loads again, so the first display queries twice. The divider is added once.
        loadRequestVanInventory();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRequestVanInventory();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.request_menu, menu);

        MenuItem requestFromWholesales = menu.findItem(R.id.miPurchaseItem);
        // Visibility follows the session flag each time the menu is built.
        requestFromWholesales.setVisible(sharedPref.canRequestItemFronWholesales());

        super.onCreateOptionsMenu(menu, inflater);
    }

    public void loadRequestVanInventory() {
        InventoryDataset dsVanInventory = new InventoryDataset(getActivity());
        // The current time is passed as the date, so the result follows the device clock at each
        // load.
        vanInvs = dsVanInventory.getRequestLatest(uid, new Date());

        mRecyclerView.setHasFixedSize(true);
        // The same recycler view survives across resumes, and each added decoration would draw
        // another divider, so one is added only when none exists yet.
        if (mRecyclerView.getItemDecorationCount() == 0) mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A new adapter on each load replaces the old one, so the list shows fresh data without
        // notify calls.
        RequestVanInventoryRecyclerViewAdapter mAdapter = new RequestVanInventoryRecyclerViewAdapter(getActivity(), vanInvs);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setLongClickListener(new RequestVanInventoryRecyclerViewAdapter.ItemLongClickListener() {
            @Override
            public boolean onLongClick(View view, int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mAdapter.setOnClickListener(new RequestVanInventoryRecyclerViewAdapter.ItemClickListener() {
            @Override
            public boolean onClick(View view, int position) {
                // Initialize the Bundle
                Bundle bundle = new Bundle();

                // position comes from the adapter built over this same list, so it indexes vanInvs
                // directly.
                VanInventory selectedVanInventory = vanInvs.get(position);

                // The cast requires VanInventory to be Serializable, otherwise it throws
                // ClassCastException.
                bundle.putSerializable("request.inventory", (Serializable) selectedVanInventory);

                // Open the request item screen for the selected request
                Intent intentReqInvItem = new Intent(getActivity(), RequestVanInventoryItemActivity.class);
                intentReqInvItem.putExtras(bundle);
                // Started from the fragment, so any result comes back to this fragment's
                // onActivityResult with code 117.
                startActivityForResult(intentReqInvItem, REQCODE_REQUEST_INV_ITEM);
                return false;
            }
        });
    }
}
