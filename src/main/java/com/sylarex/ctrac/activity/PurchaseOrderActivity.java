/*
 * Lists the current user's purchase orders for today and lets the user start a new one for an
 * outlet that may be bought from. On create it loads those outlets; if there are none, it shows a
 * warning and loads no list. The menu's new-order action asks for an outlet, inserts a "NEW" order
 * with zero total, and opens PurchaseOrderItemActivity with it; tapping a listed order first loads
 * its items, then opens the same screen. Both launches use REQCODE_PO_ITEM, and a RESULT_OK return
 * reloads the list.
 */
package com.sylarex.ctrac.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.PurchaseOrderRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.PurchaseOrderDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.PurchaseOrder;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

public class PurchaseOrderActivity extends AppCompatActivity {
    /**
     * One request code serves both the new-order launch and the open-existing launch, so
     * onActivityResult treats them alike.
     */
    private static final int REQCODE_PO_ITEM = 909;
    private SessionManager sharedPref;
    private StoreDataset dsStore;
    private PurchaseOrderDataset dsPurchase;
    private Context ctx;
    private ArrayList<Stores> sellerStores;
    private ArrayList<PurchaseOrder> purchaseOrders;
    /**
     * Session user id, used both as the owner of new orders and as the filter for the day's list.
     */
    private int cUID;
    /**
     * Keeps reloads from stacking extra divider decorations on the same RecyclerView.
     */
    private boolean dividerAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order);
        ctx = this;
        sharedPref = new SessionManager(ctx);
        cUID = sharedPref.getUID();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Purchasing Items");
        toolbar.setSubtitle("Purchasing Bills List");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dsStore = new StoreDataset(ctx);
        dsPurchase = new PurchaseOrderDataset(ctx);

        sellerStores = dsStore.getOutletsForPurchasing();
        // With no outlets the list is never loaded, though the menu's new-order dialog still opens
        // with an empty choice list.
        if(sellerStores.size() == 0) {
            CommonUtils.MessageDialog(ctx, "Warning", "No outlet were allowed to purchase.");
        }else{
            loadPurchaseOrder();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.orders_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than the new-order entry, including the Up arrow, closes the screen.
        switch (item.getItemId()){
            case R.id.miNewOrder:
                newPurchaseOrder();
                break;
            default:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void newPurchaseOrder() {
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(ctx, android.R.layout.select_dialog_item);
        for (Stores s : sellerStores) {
            arrayAdapter.add(s.getStoreName());
        };
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(ctx)
                .setIcon(R.drawable.ic_question_dialog)
                .setTitle("Select Purchasing Outlet")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedIndex) {
                        // The dialog index lines up with sellerStores because the adapter was
                        // filled from that list in the same order.
                        int vendor_id = sellerStores.get(selectedIndex).getStoreId();
                        // Create new purchase order and store it in database

                        PurchaseOrder purchaseOrder = new PurchaseOrder();
                        purchaseOrder.setUserId(cUID);
                        purchaseOrder.setVendorId(vendor_id);
                        purchaseOrder.setPoDate(new Date());
                        purchaseOrder.setPoNo("");
                        purchaseOrder.setStatus("NEW");
                        purchaseOrder.setTotalPrice(0.00);
                        // The item screen opens only after the insert succeeds; on failure the
                        // user gets a warning and stays on this list.
                        if(!dsPurchase.newPurchaseOrder(purchaseOrder)) {
                            CommonUtils.MessageDialog(ctx, "Warning", "New Purchase Order Error.");
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("po", purchaseOrder);
                            Intent intentOrder = new Intent(ctx, PurchaseOrderItemActivity.class);
                            intentOrder.putExtras(bundle);
                            startActivityForResult(intentOrder, REQCODE_PO_ITEM);
                        }
                    }
                });
        builderSingle.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results other than RESULT_OK, leave the list as it is.
        switch (requestCode) {
            case REQCODE_PO_ITEM:
                if (resultCode == RESULT_OK) {
                    loadPurchaseOrder();
                }
                break;
        }
    }

    public void loadPurchaseOrder() {
        // Load purchase order from database.
        purchaseOrders = dsPurchase.getPurchaseOfDay(new Date(), cUID);
        // Each reload queries the day's orders again and replaces the layout manager, animator and
        // adapter on the same view.
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        if (!dividerAdded) {
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(ctx));
            dividerAdded = true;
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);

        PurchaseOrderRecyclerViewAdapter mAdapter = new PurchaseOrderRecyclerViewAdapter(ctx, purchaseOrders);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(new PurchaseOrderRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position indexes the purchaseOrders list captured by the latest load; the
                // order's items are fetched from the database only when it is tapped.
                PurchaseOrder purchaseOrder = purchaseOrders.get(position);
                purchaseOrder.setPurchaseOrderItems(dsPurchase.getPurchaseOrderItems(purchaseOrder.getId()));
                Bundle bundle = new Bundle();
                bundle.putSerializable("po", purchaseOrder);
                Intent intentOrder = new Intent(ctx, PurchaseOrderItemActivity.class);
                intentOrder.putExtras(bundle);
                startActivityForResult(intentOrder, REQCODE_PO_ITEM);
            }
        });
    }
}
