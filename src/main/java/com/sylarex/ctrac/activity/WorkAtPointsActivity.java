/*
 * Lists every stored interest point under a toolbar whose actions close the screen. onCreate loads
 * all points from the dataset once into a field. loadWorkAtPoints then wires a RecyclerView whose
 * adapter and both click handlers read that same list by position. One handler opens the point's
 * coordinates in a map app through a view intent; the other passes the point to the stores screen
 * as a Serializable extra.
 */
package com.sylarex.ctrac.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.WorkAtPointsRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InterestPointDataset;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.InterestPoint;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkAtPointsActivity extends AppCompatActivity {

    private Context ctx;
    private Toolbar toolbar;
    private InterestPointDataset dsInterestPoint;
    /**
     * Loaded once in onCreate and read by position in the adapter and in both click handlers.
     */
    private ArrayList<InterestPoint> interestPoints;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_work_at_points);

        ctx = this;
        dsInterestPoint = new InterestPointDataset(ctx);
        // Must run before loadWorkAtPoints, which hands this list to the adapter.
        interestPoints = dsInterestPoint.getAllInterestPoints();


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the Up arrow, which onOptionsItemSelected handles like any other item.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadWorkAtPoints();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be shown even though nothing is inflated into it here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Any item, including Home/Up, closes this screen.
        finish();

        return super.onOptionsItemSelected(item);
    }

    public void loadWorkAtPoints(){

        RecyclerView mRecyclerView;
        WorkAtPointsRecyclerViewAdapter mAdapter;

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mRecyclerView.setHasFixedSize(true);

        // Added without a count check; this method runs once per onCreate, so only one divider is
        // attached.
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new WorkAtPointsRecyclerViewAdapter(this, interestPoints);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setViewMapClickListener(new WorkAtPointsRecyclerViewAdapter.ViewMapClickListener() {
            @Override
            public void onClick(View view, int position) {
                // ACTION_VIEW lets the system pick an app for the map query, built as "loc:" then
                // latitude, a comma and longitude; for example 12.5 and 104.9 give
                // "loc:12.5,104.9".
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?q=loc:" + interestPoints.get(position).getLatitude() +
                                "," + interestPoints.get(position).getLongitude()));
                startActivity(i);
            }
        });

        mAdapter.setClickListener(new WorkAtPointsRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The cast requires InterestPoint to be Serializable; StoresActivity receives it
                // under the "interest.point" key.
                bundle.putSerializable("interest.point", (Serializable) interestPoints.get(position));
                Intent storesIntent = new Intent(WorkAtPointsActivity.this, StoresActivity.class);
                storesIntent.putExtras(bundle);
                startActivity(storesIntent);
            }
        });
    }
}
