/*
 * Lists the order history of one store and opens OrderActivity to view an existing order or to
 * edit a newly created one. The store's price list is loaded once in onCreate. It decides whether
 * a new order can be made and supplies the price id for it. OrderDataset is created in
 * loadOrdersHistory, which onCreate calls before any menu or list click can use it. A RESULT_OK
 * from either kind of OrderActivity launch reloads the list.
 */
package com.sylarex.ctrac.activity;

import android.app.Activity;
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

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.OrdersRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.model.ProductPrice;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrdersActivity extends AppCompatActivity {
    private static int REQCODE_ORDER_VIEW = 98;
    private static int REQCODE_ORDER_NEW = 97;

    private SessionManager sharedPref;
    private SQLiteHandler sqlHandler;

    private Stores storeData;
    private Boolean isCurrentCheckIn;
    private OrderDataset dsOrder;
    private ProductDataset dsProduct;
    private OrdersRecyclerViewAdapter mAdapter;
    private List<Order> orders;

    private ArrayList<ProductPrice> productPrices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        sharedPref = new SessionManager(this);
        // Used only to look up the current user id when a new order is created.
        sqlHandler = new SQLiteHandler(this);


        Bundle intentBundle = getIntent().getExtras();
        storeData = (Stores) intentBundle.getSerializable("store.data");
        isCurrentCheckIn = intentBundle.getBoolean("store.isCurrentCheckIn");

        dsProduct = new ProductDataset(this);
        // Prices are looked up for the whole Stores object. An empty result disables new orders
        // and triggers the warning below.
        productPrices = dsProduct.getPriceList(storeData);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle("Orders History");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadOrdersHistory();

        if(productPrices.size()==0){
            CommonUtils.MessageDialog(this, "Warning", "Not found price list for this outlet.");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The new-order item is only added during a current check-in, and it is hidden when there
        // are no prices. This keeps productPrices.get(0) below from running on an empty list.
        if(isCurrentCheckIn) {
            getMenuInflater().inflate(R.menu.orders_menu, menu);
            MenuItem newOrder = menu.findItem(R.id.miNewOrder);
            newOrder.setVisible(productPrices.size()>0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // default sits before the home case, so any unlisted item id finishes the activity.
            default:
            case android.R.id.home:
                finish();
                break;
            case R.id.miNewOrder:
                // The order record is created before OrderActivity opens, using the first price
                // list entry, the current date and the store's sales type.
                Order newOrder = dsOrder.newOrder(sqlHandler.getUserId(), storeData, productPrices.get(0).getPriceId(), new Date(), storeData.getSalesType());
                Bundle bundle = new Bundle();
                bundle.putSerializable("store.data", storeData);
                bundle.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                bundle.putSerializable("order.data", newOrder);

                Intent intentOrder = new Intent(this, OrderActivity.class);
                intentOrder.putExtras(bundle);
                // "edit" opens the new order for editing, while list taps open existing orders in
                // "view" mode.
                intentOrder.putExtra("order.mode", "edit");
                startActivityForResult(intentOrder, REQCODE_ORDER_NEW);

                break;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a new OrderDataset and adapter on each call and re-reads the store's orders, so
     * results from OrderActivity show after a reload.
     */
    public void loadOrdersHistory(){
        dsOrder = new OrderDataset(this);
        orders = dsOrder.getInvByVendor(storeData.getStoreId());
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // mAdapter is null only on the first load, so the divider is added once and not again on
        // each reload.
        if (mAdapter == null) {
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        // use a linear layout manager
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new OrdersRecyclerViewAdapter(this, orders);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setClickListener(new OrdersRecyclerViewAdapter.ItemClickListener() {

            @Override
            public void onClick(View view, int position) {

                Order order = orders.get(position);
                // Order items are fetched only when an order is tapped and attached before it is
                // passed on, so OrderActivity receives the order with its items.
                order.setOrderItems(dsOrder.getOrderItems(order.getId()));

                Bundle bundle = new Bundle();
                bundle.putSerializable("store.data", storeData);
                bundle.putSerializable("store.isCurrentCheckIn", isCurrentCheckIn);
                bundle.putSerializable("order.data", orders.get(position));
                Intent intentOrder = new Intent(OrdersActivity.this, OrderActivity.class);

                intentOrder.putExtras(bundle);
                intentOrder.putExtra("order.mode", "view");
                startActivityForResult(intentOrder, REQCODE_ORDER_VIEW);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes refresh the list only on RESULT_OK; a cancelled new or viewed order
        // leaves the current list as it is.
        if(requestCode == REQCODE_ORDER_NEW || requestCode == REQCODE_ORDER_VIEW){
            if(resultCode == Activity.RESULT_OK) {
                loadOrdersHistory();
            }
        }

    }

}
