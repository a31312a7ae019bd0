/*
 * Shows the signed-in user's inventory balances for today in a list, and opens a detail screen for
 * the row that is tapped. onCreateView gets the user id from the local user table and builds the
 * dataset. loadInventory then queries balances for that id and the current date and installs a
 * fresh adapter. onResume runs the same query, so coming back to the fragment rebuilds the list
 * from fresh data. A separate lookup path reads a JSON product list from shared preferences and
 * searches it by product code.
 */
package com.sylarex.ctrac.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.InventoryRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.CurrentInventory;
import com.sylarex.ctrac.model.Products;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TodayInventoryFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private InventoryRecyclerViewAdapter mAdapter;
    private ArrayList<Products> products;
    private Context fContext;
    private SessionManager sharedPref;
    private SQLiteHandler userDatset;
    /**
     * User id passed to the balance query; it stays 0 when no user row is stored.
     */
    private int uid;
    private InventoryTransactionDataset dsInvTransaction;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.today_inventory_fragment, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        userDatset = new SQLiteHandler(getActivity());

        HashMap<String,String> userDetail = userDatset.getUserDetails();

        // An empty map means no user is stored, so parsing is skipped; when a user is present, the
        // "uid" value must be a decimal integer or parseInt throws NumberFormatException.
        if (userDetail.size() > 0){
            uid = Integer.parseInt(userDetail.get("uid"));
        }

        // Built before loadInventory because that method reads from it straight away.
        dsInvTransaction = new InventoryTransactionDataset(getActivity());

        loadInventory();

        return view;
    }

    public void loadProduct(){

        // An empty string is the default when nothing is stored, and in that case products keeps
        // its previous value.
        String productsDataJsonString = sharedPref.getValue("products", "");

        if (!productsDataJsonString.equals("")) {
            // The anonymous TypeToken subclass carries the full generic type, so Gson builds
            // Products elements rather than plain maps.
            products = new Gson().fromJson(productsDataJsonString, new TypeToken<ArrayList<Products>>(){}.getType());
        }
    }

    /**
     * Scans the list in order and returns the first product whose code equals pCode, or null when
     * none matches.
     */
    public Products getProduct(String pCode){
        for (Products p : products ){
            if (p.getCode().equals(pCode)){
                return p;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadInventory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so its menu items
        // would not reach the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.current_stock_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void loadInventory(){

        // The adapter and the click handler below share this same list, so a tapped position
        // indexes the row that was drawn.
        final ArrayList<CurrentInventory> currentBalances = dsInvTransaction.getCurrentBalance(uid, new Date());

        mRecyclerView.setHasFixedSize(true);

        // loadInventory runs on every resume against the same RecyclerView, and this check stops a
        // new divider being stacked on each run.
        if (mRecyclerView.getItemDecorationCount() == 0) mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new InventoryRecyclerViewAdapter(getActivity(), currentBalances);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(new InventoryRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

                Bundle bundle = new Bundle();
                // The cast requires CurrentInventory to be Serializable; the object is stored in
                // the extras under the "current.balance" key.
                bundle.putSerializable("current.balance", (Serializable) currentBalances.get(position));
                Intent intentInvTranDetail = new Intent(getActivity(), InventoryTransactionDetailActivity.class);
                intentInvTranDetail.putExtras(bundle);
                startActivity(intentInvTranDetail);
            }
        });
    }
}
