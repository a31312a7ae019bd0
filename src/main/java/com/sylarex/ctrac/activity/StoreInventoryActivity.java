/*
 * Shows one store's inventory lines and exchange items for today as a single sectioned
 * RecyclerView list, and lets a checked-in user add, edit or delete them and enter SOP figures.
 * onCreate reads the user id from SessionManager and the store and check-in flag from the intent,
 * loads products once, then calls loadStoreInventory. That method rebuilds storeInventoryLists
 * from StoreInventoryDataset and installs a fresh adapter and click listener each time. Adds and
 * edits go to other activities under request codes; onActivityResult writes the returned item
 * through the dataset and calls loadStoreInventory again, so each change ends with the list read
 * back from the dataset.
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
import android.widget.EditText;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.StoreInventoryRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.StoreInventoryDataset;
import com.sylarex.ctrac.dataset.StoreInventorySOPDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.ExchangeItem;
import com.sylarex.ctrac.model.Inventory;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.Section;
import com.sylarex.ctrac.model.StoreInventoryList;
import com.sylarex.ctrac.model.StoreInventorySOP;
import com.sylarex.ctrac.model.Stores;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class StoreInventoryActivity extends AppCompatActivity {
    /**
     * Session user id; stamped on new inventory items and passed to forceSyncAll and
     * getExchangeItems.
     */
    private int user_id;
    private Stores storeData;
    private ProductDataset dsProduct;
    private StoreInventoryDataset dsInv;
    /**
     * Loaded once in onCreate with units; getProductById searches it, and it is handed whole to
     * SelectProductActivity.
     */
    private ArrayList<Products> products;
    private ArrayList<Inventory> storeInventory;
    /**
     * These codes tell results apart in onActivityResult, so each value must stay distinct.
     */
    private static final int REQCODE_NEW_INVENTORY_ITEM = 20;
    private static final int REQCODE_EDIT_INVENTORY_ITEM = 21;
    private static final int REQCODE_EXCHANGE_ITEM = 24;
    private static final int REQCODE_EDIT_EXCHANGE_ITEM = 27;

    /**
     * Flat list behind the adapter: "SECTION" rows hold a Section, "INVENTORY" rows an Inventory,
     * "EXCHANGE" rows an ExchangeItem. Adapter positions index it directly, header rows included.
     */
    private ArrayList<StoreInventoryList> storeInventoryLists;
    private ArrayList<ExchangeItem> exchangeItems;

    private StoreInventoryRecyclerViewAdapter mAdapter;
    /**
     * From the intent; when false the menu is not inflated and list clicks return at once, so the
     * screen is read-only.
     */
    private Boolean isCurrentCheckIn;

    //sop
    private StoreInventorySOPDataset dsSop;
    /**
     * Kept as fields so the Save listener can read the dialog's views; reassigned each time the
     * SOP dialog opens.
     */
    private EditText edtAlcohol, edtNoneAlcohol;
    private StoreInventorySOP inv;

    private SessionManager sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_inventory);
        sharedPref = new SessionManager(this);
        //get user id
        user_id = sharedPref.getUID();
        // The launching intent must carry extras with a Stores under "store.data"; getBoolean
        // gives false when "store.isCurrentCheckIn" is absent.
        Bundle bundle = getIntent().getExtras();
        storeData = (Stores) bundle.getSerializable("store.data");
        isCurrentCheckIn = bundle.getBoolean("store.isCurrentCheckIn");


        dsProduct = new ProductDataset(this);
        dsInv = new StoreInventoryDataset(this);
        // Must be loaded before loadStoreInventory, which resolves exchange item products through
        // getProductById.
        products = dsProduct.getProductWithUnit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle("Store Inventory");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //get current inventory of selected store
        loadStoreInventory();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate menu to add items to action bar if it present.
        if (isCurrentCheckIn) {
            // Only a checked-in user gets the add, exchange and SOP actions.
            getMenuInflater().inflate(R.menu.store_inventory_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle action bar item clicking
        int id = item.getItemId();
        Intent intentSectionActivity;
        switch (id) {
            case R.id.miNewInventoryItem:
                intentSectionActivity = new Intent(this, SelectProductActivity.class);
                intentSectionActivity.putExtra("store.data", storeData);
                // The result comes back under REQCODE_NEW_INVENTORY_ITEM and is read as an
                // Inventory under "inventory.item".
                intentSectionActivity.putExtra("result.type", "inventory");
                intentSectionActivity.putExtra("products", products);
                startActivityForResult(intentSectionActivity, REQCODE_NEW_INVENTORY_ITEM);
                break;
            case R.id.miExchange:
                intentSectionActivity = new Intent(this, ExchangeItemActivity.class);
                intentSectionActivity.putExtra("store.data", storeData);
                startActivityForResult(intentSectionActivity, REQCODE_EXCHANGE_ITEM);

                break;
            case R.id.miSOP:
                // get the SOP input view
                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.store_inventory_sop, null);
                dsSop = new StoreInventorySOPDataset(this);
                edtAlcohol = (EditText) promptsView.findViewById(R.id.edtSOPAlcohol);
                edtNoneAlcohol = (EditText) promptsView.findViewById(R.id.edtSOPNoneAlcohol);

                inv = new StoreInventorySOP();

                // Today's saved SOP for this store is edited if one exists; otherwise a new record
                // is keyed by store id and today's date.
                if (dsSop.hasSOP(storeData.getStoreId(), new Date())) {
                    inv = dsSop.getStoreInventorySOP(storeData.getStoreId(), new Date());
                } else {
                    inv.setVendorId(storeData.getStoreId());
                    inv.setInvDate(new Date());
                }
                edtAlcohol.setText(inv.getAlcohol());
                edtNoneAlcohol.setText(inv.getNoneAlcohol());

                // setCancelable(false) means only Save or Cancel closes the dialog, so the typed
                // values are never dropped by an outside tap.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);
                // use the SOP view as the layout of the alertdialog builder
                alertDialogBuilder.setView(promptsView);

                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle("SOP Information")
                        .setPositiveButton("Save",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        inv.setAlcohol(edtAlcohol.getText().toString());
                                        inv.setNoneAlcohol(edtNoneAlcohol.getText().toString());

                                        // Deleting the record for this store and date before
                                        // inserting makes repeated saves replace the day's SOP
                                        // instead of adding another.
                                        dsSop.deleteStoreInventorySOP(inv.getStoreId(), inv.getInvDateString());
                                        dsSop.newStoreInventorySOP(inv);
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();

                break;
            // Handled with no action so it does not fall to the default branch and close the
            // screen.
            case R.id.action_notification:
                break;
            // Any other item, including the Up arrow enabled in onCreate, closes the activity.
            default:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored; for RESULT_OK, data is expected to be non-null
        // with the item extra set.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQCODE_NEW_INVENTORY_ITEM:
                    Inventory inventoryItem = (Inventory) data.getSerializableExtra("inventory.item");
                    // Only new items get the current user id; edited items keep the id they came
                    // back with.
                    inventoryItem.setUserId(user_id);
                    dsInv.newStoreInventory(inventoryItem);

                    // Every inventory write is followed by forceSyncAll for this user and store,
                    // then a full reload.
                    dsInv.forceSyncAll(user_id, storeData.getStoreId());
                    loadStoreInventory();

                    break;
                case REQCODE_EDIT_INVENTORY_ITEM:
                    Inventory inventoryItemEdit = (Inventory) data.getSerializableExtra("inventory.item");

                    dsInv.updateStoreInventory(inventoryItemEdit);
                    dsInv.forceSyncAll(user_id, storeData.getStoreId());
                    loadStoreInventory();
                    break;
                case REQCODE_EXCHANGE_ITEM:

                    //add the returned exchange item to the list
                    ExchangeItem exchangeItem = (ExchangeItem) data.getSerializableExtra("exchange.item");
                    // Adds the Exchange header only if the list has none; the loadStoreInventory
                    // call below then rebuilds the whole list, so the final titles and order come
                    // from the dataset.
                    if (!hasExchangeSection()) {
                        storeInventoryLists.add(newSection(2, "Exchange Items (" + new DecimalFormat("#,###").format(exchangeItems.size()) + ")"));
                    }

                    StoreInventoryList storeInventoryList = new StoreInventoryList();
                    storeInventoryList.setType("EXCHANGE");
                    storeInventoryList.setCustomObject(exchangeItem);
                    storeInventoryLists.add(storeInventoryList);

                    mAdapter.notifyDataSetChanged();
                    loadStoreInventory();

                    break;
                case REQCODE_EDIT_EXCHANGE_ITEM:
                    ExchangeItem exchangeItemEdit = (ExchangeItem) data.getSerializableExtra("exchange.item");
                    // -1 is the default when "exchange.index" is missing, and then nothing is
                    // replaced. The index is the adapter position sent from the click handler,
                    // header rows included.
                    int exchangeItemSelectedIndex = data.getIntExtra("exchange.index", -1);
                    //if an existing exchange item was edited
                    if (exchangeItemSelectedIndex > -1) {
                        StoreInventoryList storeInventoryListEdit = new StoreInventoryList();
                        storeInventoryListEdit.setType("EXCHANGE");
                        storeInventoryListEdit.setCustomObject(exchangeItemEdit);
                        storeInventoryLists.set(exchangeItemSelectedIndex, storeInventoryListEdit);
                        mAdapter.notifyDataSetChanged();
                        loadStoreInventory();
                    }
                    break;
            }
        }
    }

    /**
     * Builds a header row. Sequence 1 marks the inventory section and 2 the exchange section;
     * hasExchangeSection depends on 2.
     */
    public StoreInventoryList newSection(int sequence, String title) {
        StoreInventoryList storeInventoryList = new StoreInventoryList();
        storeInventoryList.setType("SECTION");
        storeInventoryList.setCustomObject(new Section(sequence, title));
        return storeInventoryList;
    }

    /**
     * Linear scan that returns true on the first SECTION row whose sequence is 2. It assumes every
     * SECTION row holds a Section.
     */
    public boolean hasExchangeSection() {
        for (StoreInventoryList storeInventoryList : storeInventoryLists) {
            if (storeInventoryList.getType().equals("SECTION")) {
                Section section = (Section) storeInventoryList.getCustomObject();
                if (section.getSequence() == 2) return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds everything from the dataset for today's date. Example: 3 inventory items and 2
     * exchange items give [header1, inv, inv, inv, header2, ex, ex], so positions 5 and 6 are the
     * exchange rows.
     */
    public void loadStoreInventory() {
        //load inventory data set for current store
        storeInventory = dsInv.getStoreInventory(storeData.getStoreId(), new Date());
        exchangeItems = dsInv.getExchangeItems(user_id, storeData.getStoreId(), new Date());

        storeInventoryLists = new ArrayList<>();

        // A header is added only for a non-empty group, so a store with neither inventory nor
        // exchanges shows an empty list.
        if (storeInventory.size() > 0) {
            // DecimalFormat "#,###" groups thousands, so 1234 items give the title "Store
            // Inventory (1,234)".
            storeInventoryLists.add(newSection(1, "Store Inventory (" + new DecimalFormat("#,###").format(storeInventory.size()) + ")"));
            //load current store inventory
            for (Inventory storeInven : storeInventory) {
                StoreInventoryList inventory = new StoreInventoryList();
                inventory.setType("INVENTORY");
                inventory.setCustomObject(storeInven);
                storeInventoryLists.add(inventory);
            }
        }

        if (exchangeItems.size() > 0) {
            storeInventoryLists.add(newSection(2, "Exchange Items (" + new DecimalFormat("#,###").format(exchangeItems.size()) + ")"));
            for (ExchangeItem exchangeItem : exchangeItems) {
                // Each exchange item's from and to products are looked up in products by id; an id
                // not found there sets null.
                exchangeItem.setFromProduct(getProductById(exchangeItem.getFromProductId()));
                exchangeItem.setToProduct(getProductById(exchangeItem.getToProductId()));
                StoreInventoryList inventory = new StoreInventoryList();
                inventory.setType("EXCHANGE");
                inventory.setCustomObject(exchangeItem);
                storeInventoryLists.add(inventory);
            }
        }

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // The adapter is null only on the first call, so the divider is added once and does not
        // stack on later reloads.
        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A new adapter and listener are built on each reload, so clicked positions always refer
        // to the list built in this call.
        mAdapter = new StoreInventoryRecyclerViewAdapter(this, storeInventoryLists);

        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnClickListener(new StoreInventoryRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                //check if user login is currently check in
                if (!isCurrentCheckIn) return;

                final AlertDialog.Builder builder = new AlertDialog.Builder(StoreInventoryActivity.this);
                switch (storeInventoryLists.get(position).getType()) {
                    case "INVENTORY":
                        //show the action list for the chosen item
                        //get index of selected item;
                        final int inventoryItemSelectedIndex = position;

                        final Inventory inventoryItemSelected = (Inventory) storeInventoryLists.get(inventoryItemSelectedIndex).getCustomObject();

                        final CharSequence[] serialItemactionItems = {"Edit", "Delete", "Cancel"};

                        builder.setTitle("Store Inventory Action");
                        builder.setIcon(R.drawable.ic_question_dialog);

                        builder.setItems(serialItemactionItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Bundle bundle = new Bundle();
                                        // The product comes from getProductById and is null if the
                                        // item's product id is not in products.
                                        bundle.putSerializable("product", getProductById(inventoryItemSelected.getProductId()));
                                        bundle.putSerializable("inventory.item", inventoryItemSelected);

                                        Intent intentProductQty = new Intent(StoreInventoryActivity.this, ProductQtyActivity.class);
                                        intentProductQty.putExtras(bundle);
                                        intentProductQty.putExtra("result.type", "inventory.item");
                                        // The result is handled under REQCODE_EDIT_INVENTORY_ITEM,
                                        // where only the returned "inventory.item" is used.
                                        intentProductQty.putExtra("inventory.item.index", inventoryItemSelectedIndex);
                                        startActivityForResult(intentProductQty, REQCODE_EDIT_INVENTORY_ITEM);

                                        break;
                                    case 1:

                                        new AlertDialog.Builder(StoreInventoryActivity.this, R.style.Ctrac_AlertDialog)
                                                .setMessage("Do you really want to store inventory ?")
                                                .setTitle("Confirmation")
                                                .setIcon(R.drawable.ic_question_dialog)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // Delete, sync, then reload, the same order used for
                                                        // adds and edits.
                                                        dsInv.deleteStoreInventory(inventoryItemSelected);
                                                        dsInv.forceSyncAll(user_id, storeData.getStoreId());
                                                        loadStoreInventory();
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.no, null).show();

                                        break;
                                }
                            }
                        });

                        builder.show();

                        break;
                    case "EXCHANGE":
                        final int exchangeItemSelectedIndex = position;
                        final ExchangeItem exchangeItemSelected = (ExchangeItem) storeInventoryLists.get(exchangeItemSelectedIndex).getCustomObject();

                        final CharSequence[] actionItems = {"Edit", "Delete", "Cancel"};

                        builder.setTitle("Exchange Item Action");
                        builder.setIcon(R.drawable.ic_question_dialog);

                        builder.setItems(actionItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("store.data", storeData);
                                        bundle.putSerializable("exchange.item", exchangeItemSelected);

                                        Intent intentExchangeItemEdit = new Intent(StoreInventoryActivity.this, ExchangeItemActivity.class);
                                        intentExchangeItemEdit.putExtras(bundle);
                                        // Sent so the REQCODE_EDIT_EXCHANGE_ITEM branch can
                                        // replace this same row in storeInventoryLists.
                                        intentExchangeItemEdit.putExtra("exchange.index", exchangeItemSelectedIndex);
                                        startActivityForResult(intentExchangeItemEdit, REQCODE_EDIT_EXCHANGE_ITEM);

                                        break;
                                    case 1:

                                        new AlertDialog.Builder(StoreInventoryActivity.this, R.style.Ctrac_AlertDialog)
                                                .setMessage("Do you really want to delete exchange item ?")
                                                .setTitle("Confirmation")
                                                .setIcon(R.drawable.ic_question_dialog)
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dsInv.deleteExchangeItem(exchangeItemSelected);
                                                        // The row is removed here, then loadStoreInventory
                                                        // rebuilds the list from the dataset.
                                                        storeInventoryLists.remove(exchangeItemSelectedIndex);
                                                        loadStoreInventory();
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.no, null).show();

                                        break;
                                }
                            }
                        });

                        builder.show();
                        break;
                }
            }
        });
    }

    /**
     * Returns the first product with a matching id, or null if none matches; callers pass the
     * result on without checking for null.
     */
    public Products getProductById(int product_id) {
        for (Products product : products) {
            if (product.getProductId() == product_id) {
                return product;
            }
        }

        return null;
    }

    /**
     * The index is into storeInventory, which has no header row. Example: list position 1 is
     * storeInventory index 0.
     */
    public void deleteStoreInventory(int storeInventoryItemIndex) {
        //delete current item from store inventory
        dsInv.deleteStoreInventory(storeInventory.get(storeInventoryItemIndex));

        //load store inventory
        loadStoreInventory();
    }

    /**
     * The index is into storeInventory. The passed edited item is what gets written back.
     */
    public void editStoreInventory(int storeInventoryItemIndex, Inventory storeInventoryItem) {
        //edit current item from store inventory
        dsInv.updateStoreInventory(storeInventoryItem);

        //load store inventory
        loadStoreInventory();
    }
}
