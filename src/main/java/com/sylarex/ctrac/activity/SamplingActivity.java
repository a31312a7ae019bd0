/*
 * Lets a checked-in user record product samples handed out at one store and manage the records
 * already saved for it. onCreate reads the store and check-in flag from the launching intent,
 * loads the sampling-allowed products once and builds one spinner adapter from their names in the
 * same order, so a spinner position doubles as an index into the products list. The give button,
 * the new-bottle menu item and each list row open dialogs that store, update or delete a Sampling
 * through the shared ProductDataset. Every such change ends by calling loadSampling, which
 * rebuilds the list for the store.
 */
package com.sylarex.ctrac.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.SamplingRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.ProductGroup;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.Sampling;
import com.sylarex.ctrac.model.SamplingList;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SamplingActivity extends AppCompatActivity {
    private static String TAG = SamplingActivity.class.getSimpleName();


    /**
     * Context for the session manager and dataset; set to this activity in onCreate.
     */
    private Context ctx;

    private ProductDataset dsProduct;
    /**
     * Products allowed for sampling, loaded once in onCreate; their order must match
     * productAdapter's entries because the dialogs map spinner positions straight back into this
     * list.
     */
    private ArrayList<Products> products;
    private ArrayList<ProductGroup> productGroups;
    /**
     * Shared by the give, new-bottle and edit dialogs, so all three show the same product order.
     */
    private ArrayAdapter<String> productAdapter;
    // user session manager
    private SessionManager sharedPref;

    private Stores storeData;
    private int uid;
    /**
     * Gates the add paths: when false the give button returns at once and no menu items are added,
     * so only existing rows stay clickable.
     */
    private Boolean isCurrentCheckIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sampling);

        // Both extras are read without a null check, so the activity must be started with a bundle
        // carrying "store.data"; a missing "store.isCurrentCheckIn" reads as false, which blocks
        // adding new entries.
        Bundle intentBundle = getIntent().getExtras();
        storeData = (Stores) intentBundle.getSerializable("store.data");
        isCurrentCheckIn = intentBundle.getBoolean("store.isCurrentCheckIn");

        ctx = this;

        sharedPref = new SessionManager(ctx);

        // load products from local
        dsProduct = new ProductDataset(ctx);
        products = dsProduct.getProductsSampling();
        // Create the adapter for the product spinner
        List<String> productList = new ArrayList<String>();

        // One name per product in list order, so spinner position i names products.get(i).
        for (Products product : products) {
            productList.add(product.getName());
        }
        productAdapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_item, productList);

        // initial toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Sampling");
        toolbar.setSubtitle("At " + storeData.getStoreName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Button Give Sampling On Click : Show PopUp Product & Quantity
        final Button btnGiveSampling = (Button)findViewById(R.id.btnGiveSampling);
        btnGiveSampling.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored outside an active check-in, with no message shown.
                if (!isCurrentCheckIn) {
                    return;
                }
                // With no products the spinner would have nothing to select, so the dialog is not
                // opened at all.
                if (products.size() == 0) {
                    CommonUtils.MessageDialog(SamplingActivity.this, "Warning", "You're not allow product for sampling.");
                    return;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(SamplingActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_product_give_sampling, null);

                alert.setView(dialogView);

                final Spinner spnProduct = (Spinner) dialogView
                        .findViewById(R.id.spnProduct);
                spnProduct.setAdapter(productAdapter);

                final EditText edtQuantity = (EditText) dialogView
                        .findViewById(R.id.edtQuantity);
                edtQuantity.setText("");
                alert.setTitle("Choose product and enter quantity");
                alert.setIcon(R.drawable.ic_information_dialog);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed text goes through strtoint with 0 as its second argument; any
                        // result of 0 or less is refused with a warning, and since the positive
                        // button also closes the dialog the user has to start again.
                        int giveQty = CommonUtils.strtoint(edtQuantity.getText().toString(), 0);

                        if (giveQty <= 0) {
                            CommonUtils.MessageDialog(SamplingActivity.this, "Warning", "Give Quantity is wrong.");
                            return;
                        }
                        // Works because the spinner uses productAdapter: picking the third name
                        // gives position 2 and so products.get(2).
                        Products product = products.get(spnProduct.getSelectedItemPosition());

                        Sampling sampling = new Sampling();
                        sampling.setProductId(product.getProductId());
                        // The store id is saved as the vendor id, which is also the key
                        // loadSampling uses to read this screen's records back.
                        sampling.setVendorId(storeData.getStoreId());
                        sampling.setQuantity(giveQty);
                        // "USED" marks a handed-out quantity; such rows later offer Edit, unlike
                        // "NEW" bottle rows.
                        sampling.setStatus("USED");

                        // store sampling item to local
                        dsProduct.storeSampling(sampling);

                        // Reload so the new record shows in the list.
                        loadSampling();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
            }
        });

        // Load sampling data
        loadSampling();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (isCurrentCheckIn)
            getMenuInflater().inflate(R.menu.sampling_menu, menu);

        // Returning true shows the menu; without a check-in it stays empty, so the new-bottle item
        // can only be chosen while checked in.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than "new bottle" closes the screen
        int id = item.getItemId();


        if (id == R.id.miNewBottle) {
            newSampling();
        } else {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the opening of a new bottle of the chosen product at this store as a Sampling with
     * quantity 0 and status "NEW", then reloads the list. It repeats the empty-products guard but
     * has no check-in test of its own; it is reached only from the menu item added during a
     * check-in.
     */
    public void newSampling() {
        if (products.size() == 0) {
            CommonUtils.MessageDialog(SamplingActivity.this, "Warning", "You're not allow product for sampling.");
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(SamplingActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_product_sampling, null);

        alert.setView(dialogView);

        final Spinner spnProduct = (Spinner) dialogView
                .findViewById(R.id.spnProduct);
        spnProduct.setAdapter(productAdapter);

        alert.setTitle("Choose product for open the bottle");
        alert.setIcon(R.drawable.ic_question_dialog);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Products product = products.get(spnProduct.getSelectedItemPosition());

                Sampling sampling = new Sampling();
                sampling.setProductId(product.getProductId());
                sampling.setVendorId(storeData.getStoreId());
                // No quantity is read from this dialog; a new bottle always starts at 0.
                sampling.setQuantity(0);
                sampling.setStatus("NEW");

                // store sampling item to local
                dsProduct.storeSampling(sampling);

                loadSampling();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Rebuilds the store's sampling list from local storage on each call, with a fresh adapter
     * over a new snapshot and a fresh click listener, so after any store, update or delete the
     * view matches the dataset. Animator and layout manager are reapplied every time; the divider
     * is added only when the view has no decoration yet, so repeated calls do not stack dividers.
     */
    public void loadSampling() {
        // Snapshot for this store; the click listener indexes into this same list, so row
        // positions stay consistent until the next reload replaces it.
        final ArrayList<SamplingList> samplingLists = dsProduct.getSamplingList(storeData.getStoreId());

        // recycler view
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        // add product item divider
        if (mRecyclerView.getItemDecorationCount() == 0) mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(SamplingActivity.this));

        // use the default item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(SamplingActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        SamplingRecyclerViewAdapter mAdapter = new SamplingRecyclerViewAdapter(SamplingActivity.this, samplingLists);
        mRecyclerView.setAdapter(mAdapter);


        // The adapter is new, so this only asks the view to draw the snapshot it was just given.
        mAdapter.notifyDataSetChanged();
        mAdapter.setClickListener(new SamplingRecyclerViewAdapter.ItemListener() {
            @Override
            public void onClick(View view, final int position) {
                // The row snapshot supplies only the id; the full Sampling is read back so its
                // status, product and quantity are current, and Edit later changes and saves this
                // same object.
                final Sampling sampling = dsProduct.getSamplingById(samplingLists.get(position).getId());

                // The labels double as switch keys below, so their text must match the case
                // strings exactly.
                final CharSequence[] colors; // action labels shown for the item

                // NEW bottle records get no Edit option, so their quantity of 0 cannot be changed
                // here; only USED records can be edited.
                if (sampling.getStatus().equals("NEW")) {
                    colors = new CharSequence[]{"Delete", "Cancel"};
                } else {
                    colors = new CharSequence[]{"Edit", "Delete", "Cancel"};
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(SamplingActivity.this);

                builder.setTitle("Item Action");
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dispatches on the label text rather than the index because "Delete" sits
                        // at index 0 for NEW rows and 1 for USED rows. "Cancel" reaches the
                        // default branch and does nothing beyond the list dialog closing.
                        switch (colors[which].toString()) {
                            case "Edit":
                                //Perform Edit Action
                                AlertDialog.Builder alert = new AlertDialog.Builder(SamplingActivity.this);
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_product_give_sampling, null);

                                alert.setView(dialogView);

                                final Spinner spnProduct = (Spinner) dialogView
                                        .findViewById(R.id.spnProduct);
                                spnProduct.setAdapter(productAdapter);

                                // indexProd counts the products before the first one whose id
                                // equals the record's, e.g. a match at the fourth product leaves
                                // 3, so the spinner opens on the saved product.
                                int indexProd = 0;

                                for (Products product : products) {
                                    if (sampling.getProductId() == product.getProductId()) {
                                        break;
                                    }
                                    indexProd++;
                                }

                                spnProduct.setSelection(indexProd);

                                final EditText edtQuantity = (EditText) dialogView
                                        .findViewById(R.id.edtQuantity);

                                // Prefills the field with the saved quantity.
                                edtQuantity.setText(String.valueOf(sampling.getQuantity()));

                                alert.setTitle("Change product and quantity");
                                alert.setIcon(R.drawable.ic_question_dialog);

                                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Same rule as when giving: 0 or less is refused and the
                                        // record stays unchanged.
                                        int giveQty = CommonUtils.strtoint(edtQuantity.getText().toString(), 0);

                                        if (giveQty <= 0) {
                                            CommonUtils.MessageDialog(SamplingActivity.this, "Warning", "Give Quantity is wrong.");
                                            return;
                                        }

                                        Products product = products.get(spnProduct.getSelectedItemPosition());

                                        // Only product and quantity change; the record keeps its
                                        // id, vendor and status when updateSampling saves it.
                                        sampling.setProductId(product.getProductId());
                                        sampling.setQuantity(giveQty);

                                        // Update sampling item to local
                                        dsProduct.updateSampling(sampling);

                                        loadSampling();
                                    }
                                });

                                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Canceled.
                                    }
                                });

                                alert.show();
                                break;
                            case "Delete":
                                //Perform Delete Action
                                new AlertDialog.Builder(SamplingActivity.this, R.style.Ctrac_AlertDialog)
                                    .setTitle("Confirmation")
                                    .setIcon(R.drawable.ic_question_dialog)
                                    .setMessage("Do you really want to delete sampling item ?")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // Deletion is by id and happens only after the yes
                                            // confirmation; "no" passes a null listener, so that
                                            // button just closes the dialog.
                                            dsProduct.deleteSampling(sampling.getId());

                                            loadSampling();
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
        });
    }

}
