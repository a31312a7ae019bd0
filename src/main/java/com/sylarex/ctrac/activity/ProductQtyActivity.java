/*
 * Lets the user choose a unit and a quantity for one product and hands the edited item back to the
 * caller. The launching intent carries a product, a "result.type" and an "inventory.item" whose
 * class depends on that type. "request.inventory" brings a VanInventoryItem, and any other type
 * brings an Inventory and a row index. onCreate fills the title, image, name, comment, unit
 * spinner and starting quantity from those extras. The OK button parses the quantity, writes the
 * unit and quantity into the item and finishes with RESULT_OK. Only the types "inventory.item" and
 * "request.inventory" produce a result; with any other type, pressing OK does nothing.
 */
package com.sylarex.ctrac.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Inventory;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.VanInventoryItem;

public class ProductQtyActivity extends AppCompatActivity {

    /**
     * Exactly one of inventoryItem and vInvItem is set, chosen by resultType.
     */
    private Inventory inventoryItem;
    private VanInventoryItem vInvItem;
    private String resultType;

    private SessionManager sharedPref;

    private Products product;
    private ImageView imgProductPhoto;
    private Spinner spnUnit;
    private EditText edtQuantity;
    private Button btnOk;
    /**
     * Sent back unchanged so the caller knows which row of its list to update.
     */
    private int inventoryItemIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_qty);

        sharedPref = new SessionManager(this);

        Bundle intentBundle = getIntent().getExtras();

        product = (Products) intentBundle.getSerializable("product");

        resultType = intentBundle.getString("result.type");

        // The result type decides which class the "inventory.item" extra is cast to.
        if(resultType.equals("request.inventory")) {
            vInvItem = (VanInventoryItem) intentBundle.getSerializable("inventory.item");
        } else {
            inventoryItem = (Inventory) intentBundle.getSerializable("inventory.item");
            inventoryItemIndex = intentBundle.getInt("inventory.item.index", 0);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(product.getName());
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgProductPhoto = (ImageView) findViewById(R.id.imgProductPhoto);

        Glide.with(this)
                .load(product.getImageUrl())
                .fitCenter()
                .placeholder(R.drawable.ic_photo_black_24dp)
                .crossFade()
                .into(imgProductPhoto);

        TextView txtProdName = (TextView) findViewById(R.id.txtPoNo);
        txtProdName.setText(product.getName());

        TextView txtProdComment = (TextView) findViewById(R.id.txtProdComment);
        txtProdComment.setText(product.getComment());

        spnUnit = (Spinner) findViewById(R.id.spnUnit);


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item,
                product.getStringUnits());

        spnUnit.setAdapter(adapter);

        if(resultType.equals("request.inventory")) {
            // The current unit is selected by matching its text against the product's unit
            // strings.
            spnUnit.setSelection(adapter.getPosition(vInvItem.getUnit()));
        } else {

            spnUnit.setSelection(adapter.getPosition(inventoryItem.getUnit()));

        }


        // The click handler reads edtQuantity only when clicked, and by then the field has been
        // assigned further down in onCreate.
        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int qty = 0;

                try {

                    // Empty or non-numeric input shows a toast and keeps the screen open. For
                    // example, an empty field fails here and no result is set.
                    qty = Integer.parseInt(edtQuantity.getText().toString());

                } catch(NumberFormatException e) {

                    Toast.makeText(ProductQtyActivity.this, "Quantity is Incorrect.", Toast.LENGTH_LONG).show();
                    return;

                }

                final String unit = spnUnit.getSelectedItem().toString();

                Bundle bundle = new Bundle();
                Intent data = new Intent();

                switch (resultType) {

                    // The Inventory path also copies the product id, code and name, and returns
                    // the product, the row index and the result type along with the item.
                    case "inventory.item":

                        inventoryItem.setProductId(product.getProductId());
                        inventoryItem.setProdCode(product.getCode());
                        inventoryItem.setProdName(product.getName());
                        inventoryItem.setUnit(unit);
                        inventoryItem.setQty(qty);

                        bundle.putSerializable("inventory.item", inventoryItem);
                        bundle.putSerializable("product", product);

                        data.putExtras(bundle);
                        data.putExtra("inventory.item.index", inventoryItemIndex);
                        data.putExtra("result.type", resultType);

                        setResult(Activity.RESULT_OK, data);
                        finish();

                        break;

                    // The van request path returns only the item, with the quantity set as the
                    // requested quantity.
                    case "request.inventory":

                        vInvItem.setProductId(product.getProductId());
                        vInvItem.setRequestQty(qty);
                        vInvItem.setUnit(unit);

                        bundle.putSerializable("inventory.item", vInvItem);
                        data.putExtras(bundle);

                        setResult(Activity.RESULT_OK, data);
                        finish();

                        break;
                }


            }
        });

        edtQuantity = (EditText) findViewById(R.id.edtQuantity);
        edtQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Only events whose key code is Enter are handled here. An IME action that comes
                // with a null event falls through and returns false.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // An empty field is refilled with "1" when Enter is pressed, which gives the
                    // parse in the OK handler a valid number.
                    if(edtQuantity.getText().toString().equals("")) {
                        edtQuantity.setText("1");
                    }

                    return true;

                }

                return false;
            }
        });

        // The starting quantity is the van item's requested quantity or the inventory item's
        // quantity.
        if(resultType.equals("request.inventory")) {
            edtQuantity.setText(String.valueOf(vInvItem.getRequestQty()));
        } else {
            edtQuantity.setText(String.valueOf(inventoryItem.getQty()));
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including the Up arrow, just finishes the activity. Since setResult is
        // not called, the caller receives RESULT_CANCELED.
        switch (item.getItemId()){

            default:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

}
