/*
 * Shows the lines of one purchase order that the caller passes in under the extra key "po".
 * onCreate reads the order, looks up the vendor's store through StoreDataset to title the toolbar,
 * and then calls loadPurchaseOrderItem. That method fetches the order's items from
 * PurchaseOrderDataset by order id and binds them to the recycler view. The order and the store
 * stay in fields for the life of the screen, and any action bar item closes it.
 */
package com.sylarex.ctrac.activity;

import android.content.Context;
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
import com.sylarex.ctrac.adapter.PurchaseOrderItemRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.PurchaseOrderDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.PurchaseOrder;
import com.sylarex.ctrac.model.PurchaseOrderItem;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;

public class PurchaseOrderItemActivity extends AppCompatActivity {

    private static String TAG = PurchaseOrderItemActivity.class.getSimpleName();
    private Context ctx;
    /**
     * Set once in onCreate from the intent extras; loadPurchaseOrderItem reads its id, so it must
     * be assigned before that call.
     */
    private PurchaseOrder purchaseOrder;
    private SessionManager manager;
    private int cUID;
    private PurchaseOrderDataset purDataset;
    private Stores currentStore;
    private StoreDataset stDataset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_item);

        this.ctx = this;
        manager = new SessionManager(ctx);
        cUID = manager.getUID();
        purDataset = new PurchaseOrderDataset(ctx);
        stDataset = new StoreDataset(ctx);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so callers must start this
        // screen with a PurchaseOrder under "po".
        this.purchaseOrder = (PurchaseOrder) extras.getSerializable("po");
        // The order is already stored when this screen opens, so every way out reloads the list.
        setResult(RESULT_OK);
        // The store is found by the order's vendor id, and its name becomes the toolbar title
        // below, so this lookup has to come before the toolbar is set up.
        this.currentStore = stDataset.getVendorById(this.purchaseOrder.getVendorId());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(this.currentStore.getStoreNameMM());
        toolbar.setSubtitle("Purchasing Items List");
        setSupportActionBar(toolbar);

        // Tapping the up arrow reaches onOptionsItemSelected, which finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadPurchaseOrderItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.purchase_order_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item closes this screen.
        item.getItemId();

        // finish runs for every item, including home, and the result stays the RESULT_OK set in
        // onCreate.
        finish();

        return super.onOptionsItemSelected(item);
    }

    public void loadPurchaseOrderItem() {
        ArrayList<PurchaseOrderItem> purchaseOrderItems = purDataset.getPurchaseOrderItems(purchaseOrder.getId());

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(ctx));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets the whole list at once, and rows report clicks to an empty listener, so
        // tapping a row does nothing.
        PurchaseOrderItemRecyclerViewAdapter mAdapter = new PurchaseOrderItemRecyclerViewAdapter(purchaseOrderItems);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new PurchaseOrderItemRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            }
        });
    }
}
