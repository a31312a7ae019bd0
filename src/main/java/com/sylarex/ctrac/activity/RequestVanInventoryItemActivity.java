/*
 * Shows the items of one van inventory request or vendor purchase, and moves the request through
 * its statuses. onCreate reads the VanInventory from the intent, picks the product list by whether
 * the request has a source store, and wires the Submit and Finish buttons.
 * loadRequestInventoryItem then rereads the items from InventoryDataset, rebuilds the list and
 * total, and sets which actions apply. While the status is NEW, items are added through
 * SelectProductActivity and edited or deleted by long press, with results coming back through
 * onActivityResult; after submission, items are accepted by tap on the request's own date.
 * Finishing records a RECEIVE inventory transaction for each accepted item, in the product's base
 * unit.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.RequestInvItemRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InventoryDataset;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.InventoryTransaction;
import com.sylarex.ctrac.model.ProductPrice;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.model.VanInventory;
import com.sylarex.ctrac.model.VanInventoryItem;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class RequestVanInventoryItemActivity extends AppCompatActivity {
    /**
     * Request codes that let onActivityResult tell a returned new item, which is inserted, from an
     * edited one, which is updated; they only need to differ from each other.
     */
    private static final int REQCODE_NEW_INVENTORY_ITEM = 20;
    private static final int REQCODE_EDIT_INVENTORY_ITEM = 21;
    private SessionManager sharedPref;
    /**
     * The request on screen. Its status and source id drive every menu, button and click rule
     * here, and it is written back through dsInv after each status change.
     */
    private VanInventory vanInv;
    /**
     * User id from the session, stamped on every inventory transaction this screen writes.
     */
    private int uid;

    private ProductDataset dsProduct;
    private StoreDataset dsStore;
    private InventoryDataset dsInv;
    /**
     * Products for the request's source, used to look up products for editing and passed to
     * product selection. It stays null when a purchase store has no named wholesale price list.
     */
    private ArrayList<Products> products;
    /**
     * Items as last read by loadRequestInventoryItem. Adapter positions index into this list, so
     * it is replaced together with the adapter on each reload.
     */
    private ArrayList<VanInventoryItem> vInvItems;

    private LinearLayout btnLayout;
    private TextView txtTotalPrice;
    private Button btnSubmitted;
    private Button btnFinished;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_van_inventory_item);
        sharedPref = new SessionManager(this);
        uid = sharedPref.getUID();

        Bundle bundle = getIntent().getExtras();
        // The caller must pass the request as a Serializable extra under "request.inventory",
        // since every later step reads vanInv.
        vanInv = (VanInventory)bundle.getSerializable("request.inventory");

        dsInv = new InventoryDataset(this);
        dsProduct = new ProductDataset(this);
        dsStore = new StoreDataset(this);

        btnLayout = (LinearLayout) findViewById(R.id.btnLayout);
        txtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);
        // Shown until loadRequestInventoryItem sums the items.
        txtTotalPrice.setText("0.00");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A positive source id marks a purchase from a vendor store, so the titles name the store
        // and products come priced from that store's wholesale price list. Otherwise it is a stock
        // request, titled as such, and all products with units are loaded.
        if(vanInv.getSourceId() > 0){
            Stores store = dsStore.getVendorById(vanInv.getSourceId());
            toolbar.setTitle("Purchase Items (" + vanInv.getRequestDateFormat() + ")");
            toolbar.setSubtitle("At " + store.getStoreNameMM());
            ProductPrice productPrice = dsProduct.getPriceListByWholesales(store.getStoreId());
            // products is filled only when a price list was found, which is judged by its name
            // being set; otherwise it stays null and the add menu shows a warning.
            if(productPrice.getName() != null) products = dsProduct.getProductWithUnitPrice(productPrice.getPriceId());
        }else{
            toolbar.setTitle("Request Items (" + vanInv.getRequestDateFormat() + ")");
            toolbar.setSubtitle("At Harbor Supply Co");
            products = dsProduct.getProductWithUnit();
        }
        // Selecting the Up arrow enabled below reaches the default branch of
        // onOptionsItemSelected, which calls finish().
        setSupportActionBar(toolbar);

        // add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnSubmitted = (Button) findViewById(R.id.btnSubmitted);
        // Submitting asks for confirmation, marks the request with Submitted(), saves its status
        // and closes. After this, long press and the add menu no longer apply, because both
        // require status NEW.
        btnSubmitted.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               new AlertDialog.Builder(RequestVanInventoryItemActivity.this,R.style.Ctrac_AlertDialog)
                       .setTitle("Confirmation")
                       .setIcon(R.drawable.ic_question_dialog)
                       .setMessage("You check the items right? When Submit cannot change the list items.")
                       .setPositiveButton(R.string.submitted, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int whichButton) {
                               vanInv.Submitted();
                               dsInv.changeStatusRequestVanInventory(vanInv);
                               finish();
                           }
                       })
                       .setNegativeButton(android.R.string.no, null).show();
           }
        });
        btnFinished = (Button) findViewById(R.id.btnFinished);
        // Finishing saves the status first, then records transactions from the items' current
        // accepted quantities, and only then closes the screen.
        btnFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(RequestVanInventoryItemActivity.this,R.style.Ctrac_AlertDialog)
                        .setTitle("Confirmation")
                        .setIcon(R.drawable.ic_question_dialog)
                        .setMessage("You must end the stock management?")
                        .setPositiveButton("FINISH", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                vanInv.Finished();
                                dsInv.changeStatusRequestVanInventory(vanInv);
                                addInventoryTransaction();
                                finish();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
            }
        });

        // First load; the same method runs again after every change to the items.
        loadRequestInventoryItem();

    }

    /**
     * Rereads the items from the database and rebuilds the adapter, total, buttons and click
     * handlers. Inserts, edits, deletes and accepts all call it again, so it must be safe to
     * repeat on the same views.
     */
    public void loadRequestInventoryItem(){

        vInvItems = dsInv.getRequestInvItems(vanInv.getId());
        final RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // Repeated reloads reuse the same RecyclerView; adding the divider only when none exists
        // keeps dividers from stacking.
        if (mRecyclerView.getItemDecorationCount() == 0) mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A fresh adapter over the fresh list is made on each reload, so the listeners below are
        // attached again every time.
        final RequestInvItemRecyclerViewAdapter mAdapter = new RequestInvItemRecyclerViewAdapter(this, vanInv,vInvItems);
        mRecyclerView.setAdapter(mAdapter);

        // Sums each item's total price and formats it with grouping and two decimals; for example,
        // items of 1250.5 and 300 give "1,550.50".
        Double totalPrice = 0.00;
        for(VanInventoryItem vanInventoryItem : vInvItems){
            totalPrice = totalPrice + vanInventoryItem.getTotalPrice();
        }
        txtTotalPrice.setText(new DecimalFormat("#,##0.00").format(totalPrice));

        // handle control for submitted
        toggleBtnLayout();

        mAdapter.setLongClickListener(new RequestInvItemRecyclerViewAdapter.ItemLongClickListener() {
            @Override
            public boolean onLongClick(View view, int position) {
                // Only a NEW request can be edited or deleted; for any other status a long press
                // does nothing.
                if(vanInv.getStatus().equals("NEW")) {
                    final VanInventoryItem vInvItem = vInvItems.get(position);
                    // The full product is looked up by id in products because the edit screens
                    // need it along with the item.
                    final Products product = getProductById(vInvItem.getProductId());
                    final CharSequence[] colors = {"Edit", "Delete", "Cancel"};
                    final AlertDialog.Builder builder = new AlertDialog.Builder(RequestVanInventoryItemActivity.this);
                    builder.setTitle("Item Action");
                    builder.setItems(colors, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("product", product);
                                    bundle.putSerializable("inventory.item", vInvItem);
                                    // Same source rule as onCreate: purchase items are edited in
                                    // ProductQtyUnitActivity and stock items in
                                    // ProductQtyActivity. Both return under
                                    // REQCODE_EDIT_INVENTORY_ITEM, so onActivityResult updates the
                                    // row.
                                    if(vanInv.getSourceId() > 0){
                                        Intent _intentProductQtyUnit = new Intent(RequestVanInventoryItemActivity.this, ProductQtyUnitActivity.class);
                                        _intentProductQtyUnit.putExtras(bundle);
                                        _intentProductQtyUnit.putExtra("result.type", "request.purchase");
                                        startActivityForResult(_intentProductQtyUnit, REQCODE_EDIT_INVENTORY_ITEM);
                                    }else {
                                        Intent intentProductQtyUnit = new Intent(RequestVanInventoryItemActivity.this, ProductQtyActivity.class);
                                        intentProductQtyUnit.putExtras(bundle);
                                        intentProductQtyUnit.putExtra("result.type", "request.inventory");
                                        intentProductQtyUnit.putExtra("action.type", "edit.inventory.item");
                                        startActivityForResult(intentProductQtyUnit, REQCODE_EDIT_INVENTORY_ITEM);
                                    }
                                    break;

                                case 1:
                                    new AlertDialog.Builder(RequestVanInventoryItemActivity.this,R.style.Ctrac_AlertDialog)
                                            .setTitle("Confirmation")
                                            .setIcon(R.drawable.ic_question_dialog)
                                            .setMessage("Do you really want to delete item ?")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    // Deletes the row, then reloads so that the list,
                                                    // total and buttons reflect it; with no items left,
                                                    // Submit is hidden.
                                                    dsInv.deleteRequestInvItem(vInvItem);
                                                    loadRequestInventoryItem();
                                                }})
                                            .setNegativeButton(android.R.string.no, null).show();
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
                return false;
            }
        });

        mAdapter.setOnClickListener(new RequestInvItemRecyclerViewAdapter.ItemOnClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Accepting quantities is allowed only on the request's own date, and only once
                // the status is neither NEW nor FINISHED.
                if (vanInv.isSameDate(new Date())) {
                    if (!vanInv.getStatus().equals("NEW") && !vanInv.getStatus().equals("FINISHED")) {
                            // Prefills the dialog with the requested quantity, which is also the
                            // most that can be accepted.
                            final int qty = vInvItems.get(position).getRequestQty();
                            // inflate the quantity input view
                            LayoutInflater li = LayoutInflater.from(RequestVanInventoryItemActivity.this);
                            View promptsView = li.inflate(R.layout.input_number, null);
                            final EditText edtQty = (EditText) promptsView.findViewById(R.id.txtQty);
                            edtQty.setText(String.valueOf(qty));
                            AlertDialog.Builder builder = new AlertDialog.Builder(RequestVanInventoryItemActivity.this);
                            builder.setView(promptsView)
                                    .setIcon(R.drawable.ic_information_dialog)
                                    .setTitle("Accept Quantity")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                { //validate quantity
                                                    // Typed input is clamped to the requested quantity:
                                                    // with 10 requested, typing 15 stores 10, and typing
                                                    // 4 stores 4. Zero or a negative number stores
                                                    // nothing.
                                                    int nQty = Integer.parseInt(edtQty.getText().toString());
                                                    if(nQty > 0){
                                                        if(nQty > qty) nQty = qty;
                                                        vInvItems.get(position).setAcceptQty(nQty);
                                                        vInvItems.get(position).setAcceptDt(new Date());
                                                        // Marks the request with Some(), then saves both the
                                                        // item and the request status before reloading, so
                                                        // each partial acceptance is stored as it is made.
                                                        vanInv.Some();
                                                        dsInv.updateRequestInvItem(vInvItems.get(position));
                                                        dsInv.changeStatusRequestVanInventory(vanInv);
                                                        loadRequestInventoryItem();
                                                    }
                                                }
                                            }catch (NumberFormatException ex){
                                                // Reached for empty or non-numeric input; the item
                                                // is left unchanged.
                                                Toast.makeText(RequestVanInventoryItemActivity.this,"Quantity Incorrect",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", null)
                                    .show();
                    }
                }
            }
        });
    }

    /**
     * Linear search by id that returns null when no product matches. It iterates products, so the
     * list must have been loaded.
     */
    public Products getProductById(int product_id) {
        for (Products product : products) {
            if (product.getProductId() == product_id) return product;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // NEW gets the add menu, and SOME or SUBMITTED get the submitted menu. Any other status,
        // such as FINISHED, gets no items. invalidateOptionsMenu rebuilds the menu after a status
        // change.
        switch (vanInv.getStatus()){
            case "NEW":
                getMenuInflater().inflate(R.menu.request_add_menu, menu);
                break;
            case "SOME":
            case "SUBMITTED":
                getMenuInflater().inflate(R.menu.request_inv_submitted_menu, menu);
                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        switch (item.getItemId()) {
            case R.id.miRequestFromInv:
                // Covers a purchase store with no named price list, where onCreate left products
                // null.
                if (products == null) {
                    CommonUtils.MessageDialog(this, "Warning", "Something wrong in product datas.");
                    return false;
                }
                // An empty item tied to this request, with nothing accepted yet.
                // SelectProductActivity fills it, and it returns under REQCODE_NEW_INVENTORY_ITEM
                // to be inserted.
                VanInventoryItem vInvItem = new VanInventoryItem();
                vInvItem.setRequestId(vanInv.getId());
                vInvItem.setAcceptQty(0);
                // setup puting intent
                Bundle bundle = new Bundle();
                bundle.putSerializable("inventory.item", vInvItem);
                bundle.putSerializable("products", products);
                // result.type tells the child screen which flow it is serving, using the same
                // source-id rule as the rest of the class.
                String requestType = "request.inventory";
                if(vanInv.getSourceId() > 0){
                    requestType = "request.purchase";
                }
                Intent intentSelectProduct = new Intent(this, SelectProductActivity.class);
                intentSelectProduct.putExtras(bundle);
                intentSelectProduct.putExtra("result.type", requestType);
                startActivityForResult(intentSelectProduct, REQCODE_NEW_INVENTORY_ITEM);
                break;

            case R.id.miFullFill:

                // check requested date
                if(!vanInv.isSameDate(new Date())) {
                    CommonUtils.MessageDialog(this, "Warning", "Please, accept item on same date.");
                    return false;
                }else {
                    new AlertDialog.Builder(this,R.style.Ctrac_AlertDialog)
                            .setTitle("Confirmation")
                            .setIcon(R.drawable.ic_question_dialog)
                            .setMessage("Do you really want to receive all items and ending stock management ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Sets each accepted quantity to its requested quantity and
                                    // saves it before the request is finished. This way
                                    // addInventoryTransaction writes a receipt for every item with
                                    // a nonzero request.
                                    for (int index = 0; index < vInvItems.size(); index++) {
                                        vInvItems.get(index).setAcceptQty(vInvItems.get(index).getRequestQty());
                                        vInvItems.get(index).setAcceptDt(new Date());
                                        dsInv.updateRequestInvItem(vInvItems.get(index));
                                    }
                                    vanInv.Finished();
                                    dsInv.changeStatusRequestVanInventory(vanInv);
                                    addInventoryTransaction();
                                    // The reload shows the FINISHED state: buttons hidden,
                                    // accepting disabled and the status's menu rebuilt.
                                    loadRequestInventoryItem();
                                    invalidateOptionsMenu();
                                }})
                            .setNegativeButton(android.R.string.no, null).show();
                }
                break;

            // Any other item, including the Up arrow, closes the screen.
            default:
                finish();
                break;
        }
        // Reached by every branch that does not return early, so the superclass still sees the
        // selection.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes one completed RECEIVE transaction per item with a nonzero accepted quantity. The
     * accepted quantity is converted from the item's unit to the product's base unit through
     * ProductDataset, and both the converted quantity and the base unit name are stored.
     */
    public void addInventoryTransaction() {
        InventoryTransactionDataset dsInventoryTransaction = new InventoryTransactionDataset(this);
        for(VanInventoryItem vanInventoryItem : vInvItems){
            // Items never accepted are skipped, so no zero-quantity receipt is written.
            if(vanInventoryItem.getAcceptQty() == 0) continue;
            String to_unit = dsProduct.getProductBaseUnitName(vanInventoryItem.getProductId());
            int base_qty = dsProduct.convertQuantityByUnit(vanInventoryItem.getProductId(),
                    vanInventoryItem.getAcceptQty(), vanInventoryItem.getUnit(), to_unit);
            InventoryTransaction inventoryTransaction = new InventoryTransaction();
            inventoryTransaction.setUserId(uid);
            inventoryTransaction.setSource("RECEIVE");
            inventoryTransaction.setProductId(vanInventoryItem.getProductId());
            // The item's id, as text, links the transaction back to its request item.
            inventoryTransaction.setRefId(String.valueOf(vanInventoryItem.getId()));
            inventoryTransaction.setQuantity(base_qty); // base quantity
            inventoryTransaction.setUnit(to_unit);
            inventoryTransaction.setStatus("C");
            dsInventoryTransaction.newInventoryTransaction(inventoryTransaction);
        }
        dsInventoryTransaction.listAll();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled child screen leaves the list untouched. The
        // request code decides whether the returned item is inserted or updated, and the list then
        // reloads.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQCODE_NEW_INVENTORY_ITEM:
                    // Both child flows must return the item as a Serializable extra under
                    // "inventory.item".
                    VanInventoryItem vInvItem = (VanInventoryItem) data.getSerializableExtra("inventory.item");
                    dsInv.newRequestInvItem(vInvItem);
                    loadRequestInventoryItem();
                    break;
                case REQCODE_EDIT_INVENTORY_ITEM:
                    VanInventoryItem vInvItemE = (VanInventoryItem) data.getSerializableExtra("inventory.item");
                    dsInv.updateRequestInvItem(vInvItemE);
                    loadRequestInventoryItem();
                    break;
            }
        }
    }

    /**
     * && binds tighter than ||, and NEW is never FINISHED, so the layout shows for every status
     * except FINISHED. For example, NEW with 3 items shows Submit only, and NEW with 0 items shows
     * the layout with both buttons gone. SOME or SUBMITTED shows Finish only on the request date
     * and neither button on a later date, while FINISHED hides the whole layout.
     */
    public void toggleBtnLayout(){
        if(vanInv.getStatus().equals("NEW") && vInvItems.size() > 0 || !vanInv.getStatus().equals("FINISHED")){
            btnLayout.setVisibility(LinearLayout.VISIBLE);
            if(vanInv.getStatus().equals("NEW") && vInvItems.size() > 0) {
                btnSubmitted.setVisibility(Button.VISIBLE);
            }else{
                btnSubmitted.setVisibility(Button.GONE);
            }
            if(!vanInv.getStatus().equals("NEW") && !vanInv.getStatus().equals("FINISHED") && vanInv.isSameDate(new Date())) {
                btnFinished.setVisibility(Button.VISIBLE);
            }else{
                btnFinished.setVisibility(Button.GONE);
            }
        }else{
            btnLayout.setVisibility(LinearLayout.GONE);
        }
    }
}
