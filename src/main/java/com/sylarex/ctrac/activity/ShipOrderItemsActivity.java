/*
 * Shows the items of one InvOrder received in the intent extras, with the item count, the current
 * time and the ship totals, and lets the user set each item's shipped quantity through a number
 * dialog. An accepted quantity is stored on the item, totals are recomputed with sumTotal, the
 * item is saved through ShipOrderDataset.updateShipQty, and the list is rebuilt by
 * loadInvOrderItems. The menu can open StoreInfoActivity with the order's vendor. Every menu
 * choice ends this screen with RESULT_OK, which makes ShipOrderActivity reload its orders.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.ShipOrderItemRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.ShipOrderDataset;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.InvOrder;
import com.sylarex.ctrac.model.InvOrderItem;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShipOrderItemsActivity extends AppCompatActivity {

    private InvOrder invOrder;
    private Stores storeData;
    private ArrayList<InvOrderItem> invOrderItems;

    private static int REQCODE_OUTLET_INFO = 4477;
    /**
     * Held so that repeated calls to loadInvOrderItems add the divider only on the first call.
     */
    private SimpleDividerItemDecoration dividerDecoration;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ship_order_items);

        Bundle bundle = getIntent().getExtras();
        // The screen needs an InvOrder under "inv.order" in the extras; the store and items below
        // are both read from it.
        invOrder = (InvOrder) bundle.getSerializable("inv.order");

        storeData = invOrder.getVendor();
        invOrderItems = invOrder.getOrderItems();

        loadInvOrderItems();


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle(invOrder.getInvNo());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ship_order_items_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The vendor is passed to StoreInfoActivity under "store.data".
        if (id == R.id.miOutletInfo) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("store.data", storeData);
            Intent intentStoreInventory =  new Intent(ShipOrderItemsActivity.this, StoreInfoActivity.class);
            intentStoreInventory.putExtras(bundle);
            startActivityForResult(intentStoreInventory, REQCODE_OUTLET_INFO);
        }
        // Reached for every menu item, not just the up arrow, so this screen closes with RESULT_OK
        // even right after starting StoreInfoActivity.
        setResult(RESULT_OK);
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the summary views from invOrder; it is called on each reload, so the totals follow
     * every edit.
     */
    public void displayTopAndBottom() {

        TextView txtShipDate = (TextView)findViewById(R.id.txtShipDate);
        TextView txtItemCount = (TextView)findViewById(R.id.txtItemCount);
        TextView txtTotalShipQty = (TextView)findViewById(R.id.txtTotalShipQty);
        TextView txtTotalShipPrice = (TextView)findViewById(R.id.txtTotalShipPrice);

        txtItemCount.setText(new DecimalFormat("#,##0").format(invOrder.getOrderItems().size()));

        // Shows the time the views were filled, not a date stored on the order.
        txtShipDate.setText(new SimpleDateFormat(  "d/M/yyyy HH:mm" ).format( new Date() ));
        // Called before the totals are read, so the getters reflect the current ship quantities.
        invOrder.sumTotal();
        txtTotalShipQty.setText(new DecimalFormat("#,##0").format(invOrder.getTotalShipQty()));
        // Two decimals with grouping; for example, 1234.5 shows as "1,234.50".
        txtTotalShipPrice.setText(new DecimalFormat("#,##0.00").format(invOrder.getTotalShipPrice()));
    }

    /**
     * Refreshes the summary, then rebuilds the list with a fresh layout manager and adapter; it is
     * called once from onCreate and again after each saved quantity.
     */
    public void loadInvOrderItems() {
        displayTopAndBottom();

        RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        if (dividerDecoration == null) {
            dividerDecoration = new SimpleDividerItemDecoration(this);
            mRecyclerView.addItemDecoration(dividerDecoration);
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

                // The adapter gets invOrderItems, while the dialog reads and edits items through
                // invOrder.getOrderItems() by the same position.
                ShipOrderItemRecyclerViewAdapter mAdapter = new ShipOrderItemRecyclerViewAdapter(this, invOrderItems);
                mRecyclerView.setAdapter(mAdapter);

                mAdapter.setClickListener(new ShipOrderItemRecyclerViewAdapter.ItemClickListener() {
                    @Override
                    public void onClick(View view, final int position) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(ShipOrderItemsActivity.this);
                        alert.setTitle("Shipped Quantity");

                        final EditText input = new EditText(ShipOrderItemsActivity.this);
                        // Number input only, prefilled with the ordered quantity, so pressing Ok
                        // unchanged ships the full order line.
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setText(String.valueOf(invOrder.getOrderItems().get(position).getQuantity()));
                        alert.setView(input);

                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                int shipQty;
                                try {
                                    shipQty = Integer.parseInt(input.getText().toString());
                                } catch (NumberFormatException e) {
                                    // empty or out-of-range entry: leave the quantity unchanged
                                    return;
                                }
                                // Zero is ignored without a message, and a value above the ordered
                                // quantity only shows a warning. For example, with 10 ordered, 7
                                // is saved and 12 is refused.
                                if (shipQty>0) {
                                    if (shipQty<=invOrder.getOrderItems().get(position).getQuantity()) {
                                        invOrder.getOrderItems().get(position).setShipQuantity(shipQty);
                                        // Totals are recomputed here, and again by
                                        // displayTopAndBottom during the reload below.
                                        invOrder.sumTotal();
                                        ShipOrderDataset dsShipOrder =  new ShipOrderDataset(ShipOrderItemsActivity.this);
                                        // Only the edited item is written back, through a dataset
                                        // created for this save.
                                        dsShipOrder.updateShipQty(invOrder.getOrderItems().get(position));
                                        loadInvOrderItems();
                                    }
                                    else
                                        CommonUtils.MessageDialog(ShipOrderItemsActivity.this, "Warning","You can't deliver the product, rather than the order.");
                                }
                            }
                        });

                        // Cancel only closes the dialog and leaves the quantity as it was.
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });
                        alert.show();


                    }
                });

    }
}
