/*
 * Shows the survey product groups from ProductDataset as a two-column grid for one store. Tapping
 * a group opens SurveyOutletActivity and passes on the store, the check-in flag and the group's
 * id.
 */
package com.sylarex.ctrac.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.SurveyGroupRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.ProductGroup;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;

public class SurveyGroupActivity extends AppCompatActivity {
    private static String TAG = SurveyGroupActivity.class.getSimpleName();

    private Context ctx;
    private SessionManager sharedPref;
    private ProductDataset dsProduct;

    private int uid;
    private Stores storeData;
    private ArrayList<ProductGroup> productGroups;

    /**
     * Passed through unchanged to the outlet screen, where it decides whether survey items can be
     * edited.
     */
    private Boolean isCurrentCheckIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_survey);

        Bundle intentBundle = getIntent().getExtras();
        storeData = (Stores) intentBundle.getSerializable("store.data");
        // getBoolean gives false when the extra is missing, so a caller that does not send it
        // opens a read-only survey.
        isCurrentCheckIn = intentBundle.getBoolean("store.isCurrentCheckIn");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Survey Group");
        toolbar.setSubtitle("At " + storeData.getStoreName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ctx = this;
        sharedPref = new SessionManager(ctx);
        dsProduct = new ProductDataset(ctx);

        uid = sharedPref.getUID();

        loadSurveyGroup();
    }

    /**
     * Loads the groups once and binds them to a new adapter; productGroups keeps the same list so
     * click positions can be resolved.
     */
    public void loadSurveyGroup() {
        productGroups = dsProduct.getSurveyGroups();

        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        SurveyGroupRecyclerViewAdapter mAdapter = new SurveyGroupRecyclerViewAdapter(this, productGroups);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setClickListener(new SurveyGroupRecyclerViewAdapter.ItemListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("store.data", storeData);
                bundle.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                // The position indexes productGroups, the list handed to the adapter, and
                // SurveyOutletActivity reads this value back with getInt.
                bundle.putSerializable("group_id", productGroups.get(position).getId());
                Intent intentSurveyOutlet = new Intent(SurveyGroupActivity.this, SurveyOutletActivity.class);
                intentSurveyOutlet.putExtras(bundle);
                startActivity(intentSurveyOutlet);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item, including Home/Up, closes this screen.
        int id = item.getItemId();
        // Every item, Home included, falls into default and closes the screen.
        switch (id) {
            default:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
