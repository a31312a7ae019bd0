/*
 * Shows the ship orders returned by ShipOrderDataset for the current date in a RecyclerView, with
 * their count in the toolbar title. Tapping a row sends that InvOrder, serialized under
 * "inv.order", to ShipOrderItemsActivity for a result. When that screen returns RESULT_OK,
 * loadShipOrders queries the dataset again and rebuilds the list. loadShipOrders runs before the
 * toolbar is set up, because the title reads orders.size().
 */
package com.sylarex.ctrac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.ShipOrderRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.dataset.ShipOrderDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.InvOrder;
import com.sylarex.ctrac.model.Stores;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class ShipOrderActivity extends AppCompatActivity {

    private SessionManager sharedPref;
    private SQLiteHandler sqlHandler;
    private Stores storeData;
    private ShipOrderRecyclerViewAdapter mAdapter;
    private ShipOrderDataset dsShipOrder;
    private List<InvOrder> orders;

    /**
     * Request code for the items screen, matched again in onActivityResult.
     */
    private static int REQCODE_INV_ORDER = 4477;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ship_order);
        sharedPref = new SessionManager(this);
        sqlHandler = new SQLiteHandler(this);

        getIntent().getExtras();

        loadShipOrders();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The count here is set only in onCreate. Later reloads replace the list but leave this
        // title as it was.
        toolbar.setTitle("Shipping (" + new DecimalFormat("#,##0").format(orders.size())+ ")");
        toolbar.setSubtitle("Order list to shipping and billing");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        finish();
        return super.onOptionsItemSelected(item);
    }
    public void loadShipOrders() {
        // orders is null only before the first load. So the divider is added once, and a reload
        // does not stack a second divider under every row.
        boolean firstLoad = orders == null;
        dsShipOrder =  new ShipOrderDataset(this);
        // Queries with the current date and time at each load.
        orders = dsShipOrder.getShipOrderList(new Date());

        // Rest of setup
        RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        if (firstLoad) {
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A new adapter and listener are built on each load. The listener reads the orders field,
        // which by then holds the newly loaded list.
        mAdapter = new ShipOrderRecyclerViewAdapter(this, orders);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setClickListener(new ShipOrderRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // position indexes the same list that was handed to the adapter.
                InvOrder invOrder = orders.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("inv.order", invOrder);

                Intent storeIntent = new Intent(ShipOrderActivity.this, ShipOrderItemsActivity.class);
                storeIntent.putExtras(bundle);
                startActivityForResult(storeIntent, REQCODE_INV_ORDER);
            }
        });

    }

    @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data)
      {
          super.onActivityResult(requestCode, resultCode, data);
          // Only a RESULT_OK from the items screen triggers a reload; any other result leaves the
          // current list shown.
          if(requestCode == REQCODE_INV_ORDER) {
              if(resultCode == RESULT_OK) {
                  loadShipOrders();
              }
          }
      }

}
