/*
 * Edits one stock exchange record: a from product, quantity and unit swapped for a to product,
 * quantity and unit, with a reason type. The launching intent decides the mode. With an
 * "exchange.item" extra, the screen loads that item for change and remembers its list index;
 * otherwise it starts a new item for the store and current user with index -1. Products are picked
 * through SelectProductActivity and applied in onActivityResult via fromItemSetup and toItemSetup,
 * which fill both the views and exchangeItem. Save validates the picks and quantities, writes
 * through StoreInventoryDataset, and returns the item, plus the index in change mode, to the
 * caller as the activity result.
 */
package com.sylarex.ctrac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.StoreInventoryDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.ExchangeItem;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.util.ArrayList;

public class ExchangeItemActivity extends AppCompatActivity {

    /**
     * Distinct request codes tell onActivityResult which side a picked product fills.
     */
    private static final int REQCODE_SELECT_FROM_ITEM = 0x90;
    private static final int REQCODE_SELECT_TO_ITEM = 0xB1;

    private ImageView imgFromItem;
    private ImageView imgToItem;
    private TextView txtFromItemName;
    private TextView txtToItemName;
    private EditText edtFromQty;
    private EditText edtToQty;
    private Spinner spnFromItemUnit;
    private Spinner spnToItemUnit;
    private Spinner spnExchangeType;

    private Stores storeData;
    private SessionManager sharedPref;
    private StoreInventoryDataset dsStoreInventoryDataset;
    private ExchangeItem exchangeItem;
    /**
     * Position of the item in the caller's list when changing one, -1 for a new item; its sign
     * chooses insert or update on save, and the index is echoed back in the result.
     */
    private int exchangeItemSelectedIndex;
    private ProductDataset dsProduct;
    /**
     * Products with their units, loaded once here and handed to the picker on each tap.
     */
    private ArrayList<Products> products;
    private Products fromProduct;
    private Products toProduct;
    /**
     * Current session user, stamped only on new items.
     */
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_item);

        sharedPref = new SessionManager(this);
        user_id = sharedPref.getUID();

        imgFromItem = (ImageView) findViewById(R.id.imgFromItem);
        imgToItem = (ImageView) findViewById(R.id.imgToItem);
        txtFromItemName = (TextView) findViewById(R.id.txtFromItemName);
        txtToItemName = (TextView) findViewById(R.id.txtToItemName);
        edtFromQty = (EditText) findViewById(R.id.edtFromItemQty);
        edtToQty = (EditText) findViewById(R.id.edtToItemQty);
        spnFromItemUnit = (Spinner) findViewById(R.id.spnFromItemUnit);
        spnToItemUnit = (Spinner) findViewById(R.id.spnToItemUnit);
        spnExchangeType = (Spinner) findViewById(R.id.spnExchangeType);
        // The to quantity and unit are not typed directly; they follow the from side through the
        // listeners set further down.
        edtToQty.setEnabled(false);
        spnToItemUnit.setEnabled(false);

        // The order must match the positions used by getExchangeTypeIndex and
        // getIndexExchangeType.
        String[] exchangeTypeStrings = {"Other", "Expired", "Damage"};
        ArrayAdapter<String> exchangeType = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, exchangeTypeStrings);
        spnExchangeType.setAdapter(exchangeType);

        //get data from bundle
        Bundle bundle = getIntent().getExtras();
        storeData = (Stores) bundle.getSerializable("store.data");
        if (bundle.getSerializable("exchange.item") != null) {
            // change mode
            exchangeItemSelectedIndex = bundle.getInt("exchange.index");
            exchangeItem = (ExchangeItem) bundle.getSerializable("exchange.item");
            // Stored types are matched ignoring case, so "expired" selects position 1.
            spnExchangeType.setSelection( getExchangeTypeIndex(exchangeItem.getType()) );
            // Setting up the from side first means its unit spinner already has an adapter when
            // toItemSetup looks up the matching unit.
            fromItemSetup(exchangeItem.getFromProduct());
            toItemSetup(exchangeItem.getToProduct());
            // These texts are set before the quantity watcher is attached, so loading keeps the
            // stored to quantity instead of copying the from quantity over it.
            edtFromQty.setText(String.valueOf(exchangeItem.getFromQty()));
            edtToQty.setText(String.valueOf(exchangeItem.getToQty()));
            spnFromItemUnit.setSelection(exchangeItem.getFromProduct().getUnitIndexByName(exchangeItem.getFromUnit()));
            spnToItemUnit.setSelection(exchangeItem.getToProduct().getUnitIndexByName(exchangeItem.getToUnit()));
        } else {
            exchangeItemSelectedIndex = -1;
            // new request mode
            exchangeItem = new ExchangeItem();
            exchangeItem.setStoreId(storeData.getStoreId());
            exchangeItem.setUserId(user_id);

            txtFromItemName.setText("");
            txtToItemName.setText("");
            // Unit spinners stay hidden until a product is picked and gives them units to show.
            spnFromItemUnit.setVisibility(View.GONE);
            spnToItemUnit.setVisibility(View.GONE);
        }

        dsStoreInventoryDataset = new StoreInventoryDataset(this);
        dsProduct = new ProductDataset(this);
        products = dsProduct.getProductWithUnit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle("Exchange Item");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        imgFromItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSelectProduct = new Intent(ExchangeItemActivity.this, SelectProductActivity.class);
                intentSelectProduct.putExtra("store.data", storeData);
                intentSelectProduct.putExtra("result.type", "exchange.from.item");
                intentSelectProduct.putExtra("products", products);
                startActivityForResult(intentSelectProduct, REQCODE_SELECT_FROM_ITEM);
            }
        });

        imgToItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSelectProduct = new Intent(ExchangeItemActivity.this, SelectProductActivity.class);
                intentSelectProduct.putExtra("store.data", storeData);
                intentSelectProduct.putExtra("result.type", "exchange.to.item");
                intentSelectProduct.putExtra("products", products);
                startActivityForResult(intentSelectProduct, REQCODE_SELECT_TO_ITEM);
            }
        });

        Button btnSaveExchangeItem = (Button) findViewById(R.id.btnSaveExchangeItem);
        btnSaveExchangeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A product id of 0 means that side has not been picked yet.
                if (exchangeItem.getFromProductId() == 0) {
                    CommonUtils.MessageDialog(ExchangeItemActivity.this, "Warning", "Please, select 'From Item'.");
                    return;
                }

                if (exchangeItem.getToProductId() == 0) {
                    CommonUtils.MessageDialog(ExchangeItemActivity.this, "Warning", "Please, select 'To Item'.");
                    return;
                }

                int fromQty = 0;
                // Blank or non-numeric text fails parsing and stops the save with a warning, so
                // nothing is written.
                try {
                    fromQty = Integer.parseInt(edtFromQty.getText().toString());
                } catch (NumberFormatException e) {
                    CommonUtils.MessageDialog(ExchangeItemActivity.this, "Warning", "'From Item' quantity incorrect.");
                    return;
                }

                int toQty = 0;
                try {
                    toQty = Integer.parseInt(edtToQty.getText().toString());
                } catch (NumberFormatException e) {
                    CommonUtils.MessageDialog(ExchangeItemActivity.this, "Warning", "'To item' quantity incorrect.");
                    return;
                }

                exchangeItem.setType(getIndexExchangeType(spnExchangeType.getSelectedItemPosition()));
                exchangeItem.setFromQty(fromQty);
                exchangeItem.setFromUnit(spnFromItemUnit.getSelectedItem().toString());
                exchangeItem.setToQty(toQty);
                exchangeItem.setToUnit(spnToItemUnit.getSelectedItem().toString());

                if (exchangeItemSelectedIndex < 0) {
                    // new request mode
                    int exchangeItemId = dsStoreInventoryDataset.newExchangeItem(exchangeItem);
                    // The dataset returns the new row id; a value of 0 or less is treated as a
                    // failed insert, and the screen stays open.
                    if (exchangeItemId > 0) {
                        // The caller receives the item already carrying its stored id.
                        exchangeItem.setId(exchangeItemId);

                        Bundle bundle = new Bundle();
                        Intent data = new Intent();
                        bundle.putSerializable("exchange.item", exchangeItem);
                        data.putExtras(bundle);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        CommonUtils.MessageDialog(ExchangeItemActivity.this, "Warning", "Cannot save exchange item data.");
                    }

                } else {
                    // change mode
                    if (dsStoreInventoryDataset.updateExchangeItem(exchangeItem)) {
                        Bundle bundle = new Bundle();
                        Intent data = new Intent();
                        bundle.putSerializable("exchange.item", exchangeItem);
                        // Echoing the index tells the caller which row of its list was changed.
                        data.putExtra("exchange.index", exchangeItemSelectedIndex);
                        data.putExtras(bundle);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        CommonUtils.MessageDialog(ExchangeItemActivity.this, "Warning", "Cannot save exchange item data.");
                    }
                }

            }
        });

        edtFromQty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit of the from quantity overwrites the to quantity; for example, typing
                // 12 makes both fields read 12.
                edtToQty.setText(edtFromQty.getText().toString());
            }
        });

        spnFromItemUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The To unit follows the From unit by name; the To product's first unit when it has none of that name.
                spnToItemUnit.setSelection(exchangeItem.getToProduct().getUnitIndexByName(spnFromItemUnit.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Maps a stored type name to its spinner position, ignoring case; any unknown name gives -1.
     */
    public int getExchangeTypeIndex(String exchangeType) {
        switch (exchangeType.toUpperCase()) {
            case "OTHER":
                return 0;
            case "EXPIRED":
                return 1;
            case "DAMAGE":
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Inverse of getExchangeTypeIndex, producing upper-case names; any position outside 0 to 2
     * falls back to "OTHER".
     */
    public String getIndexExchangeType(int index) {
        switch (index) {
            case 0:
                return "OTHER";
            case 1:
                return "EXPIRED";
            case 2:
                return "DAMAGE";
            default:
                return "OTHER";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves both sides as they were.
        if (resultCode == RESULT_OK) {

            if (requestCode == REQCODE_SELECT_FROM_ITEM) {
                fromProduct = (Products) data.getSerializableExtra("selected.product");
                fromItemSetup(fromProduct);

            } else if (requestCode == REQCODE_SELECT_TO_ITEM) {
                toProduct = (Products) data.getSerializableExtra("selected.product");
                toItemSetup(toProduct);
            }

        }
    }

    /**
     * Shows the picked product on the from side, loads its units into the from spinner, defaults a
     * blank from quantity to 1 and stores the product on exchangeItem. While the item reports no
     * to product (id 0), the same product is also applied to the to side, so a new exchange starts
     * as like for like.
     */
    public void fromItemSetup(Products product) {
        txtFromItemName.setText(product.getName());

        ArrayAdapter<String> fromUnitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, product.getStringUnits());
        spnFromItemUnit.setAdapter(fromUnitAdapter);
        spnFromItemUnit.setVisibility(View.VISIBLE);

        Glide.with(this).load(product.getImageUrl()).fitCenter().crossFade().into(imgFromItem);
        if (edtFromQty.getText().toString().equals("")) {
            // Once the watcher is attached, this text change also sets the to quantity to 1.
            edtFromQty.setText(String.valueOf(1));
        }

        exchangeItem.setFromProduct(product);

        if (exchangeItem.getToProductId() == 0) {
            toItemSetup(product);
        }
    }

    /**
     * Shows the product on the to side, lists its units, and selects the unit whose name matches
     * the current from unit. A blank to quantity copies the from quantity, and the product is
     * stored on exchangeItem.
     */
    public void toItemSetup(Products product) {
        txtToItemName.setText(product.getName());

        ArrayAdapter<String> toUnitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, product.getStringUnits());
        spnToItemUnit.setAdapter(toUnitAdapter);
        spnToItemUnit.setVisibility(View.VISIBLE);
        // getSelectedItem is null while the from spinner has no entries, so the to spinner then
        // keeps its default selection.
        if (spnFromItemUnit.getSelectedItem() != null)
            spnToItemUnit.setSelection(product.getUnitIndexByName(spnFromItemUnit.getSelectedItem().toString()));

        if (edtToQty.getText().toString().equals(""))
            edtToQty.setText(edtFromQty.getText().toString());

        exchangeItem.setToProduct(product);
        Glide.with(this).load(product.getImageUrl()).fitCenter().crossFade().into(imgToItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu item, including the Up arrow, closes the screen without saving or setting a
        // result.
        finish();
        return super.onOptionsItemSelected(item);
    }


}
