/*
 * Shows a searchable product list and turns a tap into the next step of the flow named by the
 * "result.type" extra. For orders, consumers, inventory counts, inventory or purchase requests and
 * returns it starts a quantity screen for the chosen product, while the two exchange types hand
 * the product straight back to the caller. onCreate reads only the extras the chosen flow needs,
 * loadProducts rebuilds the list and its click handler for the full or filtered set, and
 * onActivityResult forwards a successful quantity result unchanged to the caller before closing.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.ProductsRecyclerViewAdapter;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.Inventory;
import com.sylarex.ctrac.model.OrderItem;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.ReturnItem;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.model.VanInventoryItem;

import java.util.ArrayList;

public class SelectProductActivity extends AppCompatActivity {

    /**
     * Request codes for the quantity screens started below; onActivityResult uses them to tell
     * which screen answered.
     */
    private static final int RESCODE_PRODUCT_QTY_UNIT = 44;
    private static final int RESCODE_PRODUCT_QTY = 45;
    private static final int RESCODE_INV_PRODUCT_QTY = 46;
    private static final int RESCODE_INV_PURCHASE_PRD = 47;
    private static final int RESCODE_RETURN_ITEM_QTY = 144;

    private ArrayList<Products> products;
    /**
     * Flow key from the launching intent; it decides which extras onCreate reads and what a tap
     * does in loadProducts.
     */
    private String resultType;

    // user session manager
    private SessionManager sharedPref;
    private Stores storeData;
    private VanInventoryItem vInvItem;
    private ReturnItem returnItem;
    /**
     * Keeps loadProducts, which runs on every keystroke, from adding another divider on each call.
     */
    private boolean dividerAdded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_product);

        Bundle intentBundle = getIntent().getExtras();
        // Read without a null check, so the "result.type" extra is required.
        resultType = intentBundle.getString("result.type");

        if (resultType.equals("request.inventory")) {
            vInvItem = (VanInventoryItem) intentBundle.getSerializable("inventory.item");
        } else if (resultType.equals("exchange.from.item") || resultType.equals("exchange.to.item")) {
            storeData = (Stores) intentBundle.getSerializable("store.data");
        } else if (resultType.equals("return.item")) {
            storeData = (Stores) intentBundle.getSerializable("store.data");
            returnItem = (ReturnItem) intentBundle.getSerializable("return.item");
        } else if (resultType.equals("consumer")) {
            // consumer needs no extra data
        } else if (resultType.equals("request.purchase")) {
            vInvItem = (VanInventoryItem) intentBundle.getSerializable("inventory.item");
        } else {
            // The fallback covers every other type, including "order" and "inventory", and expects
            // a store; "inventory" later reads its store id.
            storeData = (Stores) intentBundle.getSerializable("store.data");
        }

        // The product list arrives in the intent as a serializable ArrayList and stays the
        // unfiltered master list that the search filters.
        products = (ArrayList<Products>) intentBundle.getSerializable("products");
        sharedPref = new SessionManager(this);

        // initial toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // load product data
        loadProducts(products);

        // The title shows the full count, e.g. "Products (12)".
        toolbar.setTitle("Products (" + String.valueOf(products.size()) + ")");

        final EditText edtKeyword = (EditText) this.findViewById(R.id.edtKeyword);

        // keyUp for search products
        edtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                ArrayList<Products> _products = new ArrayList<>();

                // An empty keyword reuses the master list; otherwise matches are copied into a new
                // list, so products itself is never changed by filtering.
                if (edtKeyword.getText().toString().equals("")) {
                    _products = products;

                    toolbar.setTitle("Products (" + String.valueOf(_products.size()) + ")");
                } else {
                    _products.clear();

                    for (Products product : products) {
                        // Case-insensitive substring match on the name: with keyword "co", "Cola"
                        // and "Coffee" match, and with twelve products in all the title becomes
                        // "Products (2 of 12)".
                        if (product.getName().toLowerCase().contains(edtKeyword.getText().toString().toLowerCase())) {
                            _products.add(product);
                        }
                    }

                    toolbar.setTitle("Products (" + String.valueOf(_products.size()) + " of " + String.valueOf(products.size()) + ")");
                }

                // Rebuilds the list so row positions refer to _products, the list the click
                // handler reads.
                loadProducts(_products);
            }
            // empty stubs
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than "select" closes the screen
        int id = item.getItemId();

        // This includes the up arrow; only "select" leaves the screen open.
        if (id != R.id.miSelect) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call installs a new adapter and a new click listener bound to _products, so a tap's
     * position always indexes the list currently shown, filtered or not.
     */
    public void loadProducts(final ArrayList<Products> _products) {
        // recycler view
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        // add product item divider
        if (!dividerAdded) {
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
            dividerAdded = true;
        }

        // use the default item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        ProductsRecyclerViewAdapter mAdapter = new ProductsRecyclerViewAdapter(this, _products);
        mRecyclerView.setAdapter(mAdapter);


        mAdapter.setClickListener(new ProductsRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                Products product = _products.get(position);
                Bundle bundle = new Bundle();
                Intent data = new Intent();

                // A type with no case here falls to default, and the tap then does nothing.
                switch (resultType) {
                    case "order":
                    case "consumer":
                        // A blank OrderItem with index 0 and action "new.item" asks the
                        // quantity-and-unit screen to fill in a new order line; "consumer" takes
                        // the same path.
                        OrderItem orderItem = new OrderItem();
                        bundle.putSerializable("product", product);
                        bundle.putSerializable("order.item", orderItem);

                        Intent intentProductQtyUnit = new Intent(SelectProductActivity.this, ProductQtyUnitActivity.class);
                        intentProductQtyUnit.putExtras(bundle);
                        intentProductQtyUnit.putExtra("order.item.index", 0);
                        intentProductQtyUnit.putExtra("result.type", "order.item");
                        intentProductQtyUnit.putExtra("action.type", "new.item");
                        startActivityForResult(intentProductQtyUnit, RESCODE_PRODUCT_QTY_UNIT);
                        break;
                    case "inventory":
                        // A new inventory record tied to the current store; storeData comes from
                        // the fallback branch in onCreate.
                        Inventory inventoryItem = new Inventory();
                        inventoryItem.setStoreId(storeData.getStoreId());
                        bundle.putSerializable("product", product);
                        bundle.putSerializable("inventory.item", inventoryItem);

                        Intent intentProductQty = new Intent(SelectProductActivity.this, ProductQtyActivity.class);
                        intentProductQty.putExtras(bundle);
                        intentProductQty.putExtra("inventory.item.index", 0);
                        intentProductQty.putExtra("result.type", "inventory.item");
                        startActivityForResult(intentProductQty, RESCODE_PRODUCT_QTY);
                        break;
                    case "request.inventory":
                        bundle.putSerializable("product", product);
                        // The van inventory item from the intent is passed as is here, unlike
                        // request.purchase below, which first sets its product.
                        bundle.putSerializable("inventory.item", vInvItem);

                        Intent intentPQty = new Intent(SelectProductActivity.this, ProductQtyActivity.class);
                        intentPQty.putExtras(bundle);
                        intentPQty.putExtra("result.type", "request.inventory");
                        startActivityForResult(intentPQty, RESCODE_INV_PRODUCT_QTY);
                        break;
                    case "request.purchase":
                        // Update vinv to selected product
                        vInvItem.setProduct(product);
                        vInvItem.setProductId(product.getProductId());

                        bundle.putSerializable("product", product);
                        bundle.putSerializable("inventory.item", vInvItem);

                        Intent intentPurchaseQty = new Intent(SelectProductActivity.this, ProductQtyUnitActivity.class);
                        intentPurchaseQty.putExtras(bundle);
                        intentPurchaseQty.putExtra("result.type", "request.purchase");
                        startActivityForResult(intentPurchaseQty, RESCODE_INV_PURCHASE_PRD);
                        break;
                    case "return.item":
                        // Update return item
                        returnItem.setProduct(product);

                        bundle.putSerializable("product", product);
                        bundle.putSerializable("return.item", returnItem);

                        Intent intentReturnItemQty = new Intent(SelectProductActivity.this, ProductQtyUnitActivity.class);
                        intentReturnItemQty.putExtras(bundle);
                        intentReturnItemQty.putExtra("result.type", "return.item");
                        startActivityForResult(intentReturnItemQty, RESCODE_RETURN_ITEM_QTY);
                        break;
                    case "exchange.from.item":
                        // Exchange types need no quantity: the product goes back under
                        // "selected.product" with RESULT_OK and the screen closes at once; both
                        // branches behave the same.
                        bundle.putSerializable("selected.product", product);

                        data.putExtras(bundle);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    case "exchange.to.item":
                        bundle.putSerializable("selected.product", product);

                        data.putExtras(bundle);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Closes the chain started in loadProducts: when a quantity screen returns RESULT_OK, its data
     * Intent becomes this activity's result unchanged and the list closes, so the caller gets what
     * the quantity screen built. Any other result code leaves the list open for another pick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The return-item code is handled in the else branch with the same forwarding; of the
            // other codes only the four listed cases act, and any other OK result is ignored.
            if (requestCode != RESCODE_RETURN_ITEM_QTY) {
                switch (requestCode) {
                    case RESCODE_PRODUCT_QTY_UNIT:
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    case RESCODE_PRODUCT_QTY:
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    case RESCODE_INV_PRODUCT_QTY:
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                    case RESCODE_INV_PURCHASE_PRD:
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        break;
                }
            } else {
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }
}
