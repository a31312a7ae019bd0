/*
 * Shows the return items one user has recorded for one store, lets them be added, edited or
 * deleted, and keeps a matching inventory transaction for each. onCreate reads the store from the
 * launching intent, caches the products of the store's first price list, and calls loadReturnItem.
 * loadReturnItem reads the items, totals them through calcSummary and rebinds the list. New items
 * start from the menu through SelectProductActivity and edits go through ProductQtyUnitActivity.
 * Both come back through onActivityResult, which saves the item, writes or updates its stock
 * transaction, then reloads. Items flagged as used in an order cannot be edited or deleted.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.ReturnItemRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.InventoryTransaction;
import com.sylarex.ctrac.model.ProductPrice;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.ReturnItem;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReturnItemActivity extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult whether the returned item must be inserted or
     * updated; the two values must differ.
     */
    private static final int REQCODE_NEW_RETURN_ITEM = 20;
    private static final int REQCODE_EDIT_RETURN_ITEM = 21;

    private SessionManager sharedPref;
    /**
     * Current list bound to the adapter; each loadReturnItem replaces it, and click positions
     * index into it.
     */
    private ArrayList<ReturnItem> returnItems;
    private Stores storeData;

    private OrderDataset dsOrder;
    private ProductDataset dsProduct;
    private InventoryTransactionDataset dsInvTransaction;
    /**
     * Products with unit prices from the store's first price list; passed to product selection and
     * searched by getProductById.
     */
    private ArrayList<Products> products;

    private ReturnItemRecyclerViewAdapter mAdapter;

    /**
     * User id read once in onCreate and used as the user key of every inventory transaction
     * written or voided here.
     */
    private int uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_item);

        // The launching intent must carry the store under "store.data"; every query below is keyed
        // on it.
        storeData       = (Stores)this.getIntent().getExtras().getSerializable("store.data");
        sharedPref = new SessionManager(ReturnItemActivity.this);
        uid = sharedPref.getUID();
        dsOrder = new OrderDataset(this);
        dsProduct = new ProductDataset(this);
        dsInvTransaction = new InventoryTransactionDataset(this);

        // Only the first of the store's price lists is used, so the store needs at least one for
        // get(0) to return a list.
        ArrayList<ProductPrice> productPrices = dsProduct.getPriceList(storeData);
        products = dsProduct.getProductWithAllUnitPrice(productPrices.get(0).getPriceId());

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle("Items returned from the store.");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Load return items
        loadReturnItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.return_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than "new return item" closes the screen
        int id = item.getItemId();

        if (id == R.id.miNewReturnItem) {
            // The new item is pre-filled with user and store before it travels with the store and
            // product list; "result.type" tells the selection screen to hand back a return item.
            ReturnItem returnItem = new ReturnItem();
            returnItem.setUserId(sharedPref.getUID());
            returnItem.setStoreId(storeData.getStoreId());
            Intent intentSelectProduct = new Intent(this, SelectProductActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("store.data", storeData );
            bundle.putSerializable("products",products);
            bundle.putSerializable("return.item", returnItem);
            intentSelectProduct.putExtras(bundle);
            intentSelectProduct.putExtra("result.type", "return.item");
            startActivityForResult(intentSelectProduct, REQCODE_NEW_RETURN_ITEM);
        }
        else
        {
            // The toolbar's up arrow, enabled in onCreate, also arrives here and closes the
            // screen.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sums getTotalPrice over returnItems and shows it with grouping and two decimals, e.g. totals
     * 1200.5 and 34 give "1,234.50"; an empty list shows "0.00". It reads the field, so it must
     * run after returnItems is loaded.
     */
    public void calcSummary()
    {
        TextView txtGrandTotal = (TextView)findViewById(R.id.txtGrandTotal);

        Double grandTotal = 0.00;
        for (ReturnItem returnItem: returnItems)
            grandTotal = grandTotal + returnItem.getTotalPrice();

        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        String grandTotal_str = formatter.format(grandTotal);
        txtGrandTotal.setText(grandTotal_str);
    }

    /**
     * The single refresh path after any insert, edit or delete: re-reads the items for the current
     * user and store, updates the total and builds a new adapter and click listener over the new
     * list.
     */
    public void loadReturnItem()
    {
        returnItems = dsOrder.getReturnItems(sharedPref.getUID(), storeData.getStoreId());
        calcSummary();
        RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Decorations accumulate on a RecyclerView across reloads, so the divider is added only on
        // the first load.
        if (mRecyclerView.getItemDecorationCount() == 0) mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(ReturnItemActivity.this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new ReturnItemRecyclerViewAdapter(ReturnItemActivity.this, returnItems);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(new ReturnItemRecyclerViewAdapter.ItemListener() {
            @Override
            public void onClick(View view, int position) {
                // Reads the field at click time; it matches the adapter's list because each reload
                // replaces both together. The final copy lets the dialog callbacks act on this
                // item.
                final ReturnItem returnItem = returnItems.get(position);

                // Items already used in an order are read-only here: the message replaces the
                // edit/delete choices.
                if (returnItem.isUsed())
                {
                    CommonUtils.MessageDialog(ReturnItemActivity.this, "Information", "Cannot change return item is used in order.");
                    return;
                }

                // Prepare options menu
                CharSequence colors[] = new CharSequence[] {"Edit", "Delete", "Cancel"};
                final AlertDialog.Builder builder = new AlertDialog.Builder(ReturnItemActivity.this);
                builder.setTitle("Return Item Action");
                builder.setIcon(R.drawable.ic_question_dialog);
                // The choice index follows the array order: 0 edits, 1 deletes, and 2 (Cancel)
                // falls to default and only closes the dialog.
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which)
                        {
                            case 0: { // Edit
                                Bundle bundle = new Bundle();
                                // Looked up in the cached product list, so a product outside the
                                // store's first price list is sent as null.
                                bundle.putSerializable("product", getProductById(returnItem.getProductId()));
                                bundle.putSerializable("return.item", returnItem);
                                Intent intentProductQty = new Intent(ReturnItemActivity.this, ProductQtyUnitActivity.class);
                                intentProductQty.putExtras(bundle);
                                intentProductQty.putExtra("result.type", "return.item");
                                startActivityForResult(intentProductQty, REQCODE_EDIT_RETURN_ITEM);
                            }
                            break;
                            case 1: { // Delete
                                new AlertDialog.Builder(ReturnItemActivity.this, R.style.Ctrac_AlertDialog)
                                        .setMessage("Do you really want to return item ?")
                                        .setTitle("Confirmation")
                                        .setIcon(R.drawable.ic_question_dialog)
                                        .setPositiveButton(android.R.string.yes,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The stock transaction is voided only when the item
                                                        // row was actually deleted, matched by the item's
                                                        // creation time, user, item id, product and the
                                                        // "RETURN" source. The list reloads either way.
                                                        if (dsOrder.deleteReturnItem(returnItem))
                                                        {
                                                            dsInvTransaction.voidInventoryTransaction(returnItem.getCreatedAt(),
                                                                    uid,
                                                                    returnItem.getId(),
                                                                    returnItem.getProductId(),
                                                                    "RETURN");
                                                        }
                                                        loadReturnItem();
                                                    }
                                                }
                                        )
                                        .setNegativeButton(android.R.string.no, null)
                                        .show();
                            }
                            break;
                            default:
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Linear search of the cached products; returns the first product with the id, or null when
     * none matches.
     */
    public Products getProductById(int product_id)
    {
        for (Products product: products)
        {
            if (product.getProductId() == product_id) return product;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled child screen changes nothing; on RESULT_OK the child must put the item back
        // under "return.item".
        if(resultCode == this.RESULT_OK){

            // Get Returned Item
            ReturnItem returnItem = (ReturnItem)data.getSerializableExtra("return.item");

            // Perform request action
            switch (requestCode)
            {
                case REQCODE_NEW_RETURN_ITEM:
                {
                    // The total is computed before saving, so the stored row and the summary use
                    // the same value.
                    returnItem.calcTotalPrice();
                    if (dsOrder.newReturnItem(returnItem))
                    {
                        // A stock transaction is written only if the item insert succeeded; source
                        // "RETURN" and the item id as reference are the keys the delete and edit
                        // paths use to find it again.
                        InventoryTransaction inventoryTransaction = new InventoryTransaction();
                        inventoryTransaction.setUserId(uid);
                        inventoryTransaction.setSource("RETURN");
                        inventoryTransaction.setProductId(returnItem.getProductId());
                        // Returns are recorded as negative stock movement in the product's base
                        // unit, like order lines, so 2 packs of 12 pieces become -24 pieces.
                        inventoryTransaction.setQuantity(dsProduct.convertQuantityToBaseUnit(
                                returnItem.getProductId(), returnItem.getQuantity(), returnItem.getUnit()) * -1);
                        // The base unit name is stored so it matches the converted quantity set
                        // just above.
                        inventoryTransaction.setUnit(dsProduct.getProductBaseUnitName(returnItem.getProductId()));
                        inventoryTransaction.setRefId(returnItem.getId());
                        inventoryTransaction.setStatus("C");
                        dsInvTransaction.newInventoryTransaction(inventoryTransaction);
                    }

                    // Reloading rebuilds list and total from storage, so the screen shows what was
                    // actually saved.
                    loadReturnItem();
                }
                break;
                case REQCODE_EDIT_RETURN_ITEM:
                {
                    // Recomputed because the edit screen may have changed quantity or unit.
                    returnItem.calcTotalPrice();
                    if (dsOrder.updateReturnItem(returnItem))
                    {
                        // Uses the same key fields as the delete path and writes the new quantity
                        // negated, in the base unit.
                        dsInvTransaction.updateInventoryTransaction(returnItem.getCreatedAt(),
                                                                    uid,
                                                                    returnItem.getId(),
                                                                    returnItem.getProductId(),
                                                                    "RETURN",
                                                                    dsProduct.convertQuantityToBaseUnit(returnItem.getProductId(), returnItem.getQuantity(), returnItem.getUnit())*-1);
                    }
                    loadReturnItem();
                }
                break;
                default:
            }
        }
    }
}
