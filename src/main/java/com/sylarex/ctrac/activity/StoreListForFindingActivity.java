/*
 * Lists the stores for the way name saved in the session, filtered by a search keyword, and lets
 * the user add a chosen store as a visit outlet after confirming. Each keyword change and each add
 * calls loadOutlet, which re-queries StoreDataset, updates the title count and installs a new
 * adapter and click listener. Leaving by Up or Back sets RESULT_OK.
 */
package com.sylarex.ctrac.activity;

import android.app.SearchManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.StoresRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;

public class StoreListForFindingActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private int cRouteNo;
    private ArrayList<Stores> currentStoresData;

    private StoresRecyclerViewAdapter mAdapter;
    private StoreDataset dsStore;
    private int _uid;
    private ArrayList<Stores> filterStoresData;
    private String keyword;

    private SessionManager sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list_for_finding);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Find Store");
        toolbar.setSubtitle("Find all stores in the way");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //assign session manager
        sharedPref = new SessionManager(this);
        //get current user and route setting
        _uid = sharedPref.getUID();
        // The saved route number must parse as an int, or Integer.parseInt throws
        // NumberFormatException and onCreate fails.
        cRouteNo = Integer.parseInt(sharedPref.getRouteNo());
        //store data access
        dsStore = new StoreDataset(this);
        keyword = "";

        loadOutlet();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_find_store).getActionView();
        // Focus is requested each time the menu is prepared, so the search field is ready for
        // typing.
        searchView.requestFocus();

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it present.
        getMenuInflater().inflate(R.menu.find_store_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_find_store).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering happens on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke stores the text and re-runs the query, so the list and title
                // count follow the typed text.
                keyword = newText;
                loadOutlet();
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close current activity if user press back button arrow.
        if (item.getItemId() != R.id.action_find_store) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back returns RESULT_OK as Up does, so the stores list reloads with the outlets added here.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    public void loadOutlet() {
        String way_name = sharedPref.getWay();
        // Filters by the session's way name and the current keyword; the result count goes into
        // the toolbar title.
        filterStoresData = dsStore.filterStoreByName(way_name, keyword);
        toolbar.setTitle("Find Store (" + String.valueOf(filterStoresData.size()) + ")");

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Adds the divider only while none is attached, so repeated reloads do not stack dividers.
        if (mRecyclerView.getItemDecorationCount() == 0) mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new StoresRecyclerViewAdapter(this, filterStoresData);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setClickListener(new StoresRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                //confirm before adding the chosen store to the current route
                final Stores store = filterStoresData.get(position);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StoreListForFindingActivity.this, R.style.Ctrac_AlertDialog);
                alertDialogBuilder
                        .setTitle("Confirmation")
                        .setMessage("Do you really want to add outlet '" + store.getStoreNameMM() + "' to current route ?")
                        .setCancelable(false)
                        .setIcon(R.drawable.ic_question_dialog)
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Records the visit outlet, then re-queries so the list
                                        // reflects the dataset after the add.
                                        dsStore.newVisitOutlet(store.getStoreId());
                                        loadOutlet();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("Cancel", null);

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });
    }
}
