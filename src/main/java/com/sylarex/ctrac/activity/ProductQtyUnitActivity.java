/*
 * Lets the user pick a quantity and unit for one product, shows the unit price and line total, and
 * hands the edited item back to the caller through setResult. The "result.type" extra decides
 * which item is read from the intent: a return item, a van inventory purchase request, or
 * otherwise an order item. Only that one item field is set, and every later switch on resultType
 * must branch the same way. The spinner position indexes product.getUnits(), so the spinner's name
 * list and the unit list must share one order. For order items, a second button returns the same
 * result with "forward" set to "Y" instead of "N".
 */
package com.sylarex.ctrac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.OrderItem;
import com.sylarex.ctrac.model.ProductUnitPrice;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.ReturnItem;
import com.sylarex.ctrac.model.VanInventoryItem;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductQtyUnitActivity extends AppCompatActivity {
    private EditText edtQuantity;
    private TextView txtPrice, txtTotalPrice;
    private ImageView imgProductPhoto;
    private Spinner spnUnit;
    private Button btnOk, btnOkAndNewItem;
    private Products product;
    /**
     * Read only on the order-item path; the value "new.item" makes the OK-and-next button visible.
     */
    private String actionType;
    private OrderItem orderItem;
    private VanInventoryItem vanInventoryItem;
    private ReturnItem returnItem;
    private ArrayList<ProductUnitPrice> unitPrices;
    private SessionManager sharedPref;
    /**
     * Holds the "result.type" extra; it selects the item field, the preselected unit, the start
     * quantity and the result built on OK.
     */
    private String resultType;
    /**
     * Passed back unchanged in the result so the caller can find the item; it defaults to 0 when
     * the extra is absent.
     */
    private int orderItemIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_qty_unit);

        sharedPref = new SessionManager(this);

        Bundle intentBundle = this.getIntent().getExtras();
        resultType = intentBundle.getString("result.type");
        product = (Products) intentBundle.getSerializable("product");
        // Only one of returnItem, vanInventoryItem and orderItem is filled here; the other two
        // stay null for the whole life of the activity.
        if(resultType.equals("return.item")) {
            returnItem = (ReturnItem) intentBundle.getSerializable("return.item");
        }else if(resultType.equals("request.purchase")){
            vanInventoryItem = (VanInventoryItem) intentBundle.getSerializable("inventory.item");
        }else{
            orderItem = (OrderItem) intentBundle.getSerializable("order.item");
            unitPrices = (ArrayList<ProductUnitPrice>) intentBundle.getSerializable("product.unitprices");
            orderItemIndex = intentBundle.getInt("order.item.index", 0);
            actionType = intentBundle.getString("action.type");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(product.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imgProductPhoto = (ImageView) findViewById(R.id.imgProductPhoto);
        Glide.with(this)
                .load(product.getImageUrl())
                .fitCenter()
                .placeholder(R.drawable.ic_package)
                .crossFade()
                .into(imgProductPhoto);

        TextView txtProdName = (TextView) findViewById(R.id.txtPoNo);
        txtProdName.setText(product.getName());
        TextView txtProdComment = (TextView) findViewById(R.id.txtProdComment);
        txtProdComment.setText(product.getComment());

        spnUnit = (Spinner) findViewById(R.id.spnUnit);
        // Spinner entries come from product.getStringUnits(), while prices are later read from
        // product.getUnits() at the same position, so the two lists must match entry for entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, product.getStringUnits());
        spnUnit.setAdapter(adapter);
        // Each new unit selection recomputes the displayed price and total.
        spnUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calcSummary();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the item's earlier unit by finding its name in the adapter; a missing or empty
        // unit leaves the spinner on its first entry. The order-item branch checks only for empty,
        // so that unit must not be null.
        switch (resultType){
            case "return.item":
                if(returnItem.getUnit() != null && !returnItem.getUnit().equals("")){
                    spnUnit.setSelection(adapter.getPosition(returnItem.getUnit()));
                }
                break;
            case "request.purchase":
                if(vanInventoryItem.getUnit() != null && !vanInventoryItem.getUnit().equals("")){
                    spnUnit.setSelection(adapter.getPosition(vanInventoryItem.getUnit()));
                }
                break;
            default:
                if(!orderItem.getUnit().equals("")) {
                    spnUnit.setSelection(adapter.getPosition(orderItem.getUnit()));
                }
                break;
        }

        btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A blank field counts as 0, which shows the warning instead of returning a
                // result.
                int qty = edtQuantity.getText().toString().isEmpty() ? 0 : Integer.parseInt(edtQuantity.getText().toString());

                if (qty == 0) {
                    CommonUtils.MessageDialog(ProductQtyUnitActivity.this, "Warning", "Please Enter Quantity.");
                } else {
                    // The price comes from the unit at the spinner's position, not from the item's
                    // stored price.
                    ProductUnitPrice unit = product.getUnits().get(spnUnit.getSelectedItemPosition());
                    switch (resultType){
                        // A return item gets the price, quantity and unit name, and goes back
                        // under the same "return.item" key it arrived with.
                        case "return.item":
                            returnItem.setPrice(unit.getPrice());
                            returnItem.setQuantity(qty);
                            returnItem.setUnit(unit.getName());

                            Bundle bundleReturn = new Bundle();
                            bundleReturn.putSerializable("return.item", returnItem);
                            Intent intentReturn = new Intent();
                            intentReturn.putExtras(bundleReturn);
                            setResult(RESULT_OK, intentReturn);
                            finish();
                            break;
                        case "request.purchase":
                            // The request quantity, not an ordered quantity, is set; setTotal is
                            // called only after price, quantity and unit are stored.
                            vanInventoryItem.setPrice(unit.getPrice());
                            vanInventoryItem.setRequestQty(qty);
                            vanInventoryItem.setUnit(unit.getName());
                            vanInventoryItem.setTotal();
                            Bundle purchaseBundle = new Bundle();
                            purchaseBundle.putSerializable("inventory.item", vanInventoryItem);
                            Intent intentRequestPurchase = new Intent();
                            intentRequestPurchase.putExtras(purchaseBundle);
                            setResult(RESULT_OK, intentRequestPurchase);
                            finish();
                            break;
                        // The total is computed here, e.g. qty 3 at price 2.5 gives 7.5. The unit
                        // saved is the spinner's text, and the index, result type and "forward" =
                        // "N" let the caller tell a plain OK from OK-and-next.
                        case "order.item":
                            Double price = unit.getPrice();
                            Double totalPrice = qty * price;

                            orderItem.setType("SELL");
                            orderItem.setProductId(product.getProductId());
                            orderItem.setItemLabel(product.getName());
                            orderItem.setUnit(spnUnit.getSelectedItem().toString());
                            orderItem.setQuantity(qty);
                            orderItem.setPrice(price);
                            orderItem.setTotalPrice(totalPrice);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order.item", orderItem);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.putExtra("order.item.index", orderItemIndex);
                            intent.putExtra("result.type", resultType);
                            intent.putExtra("forward", "N");
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        btnOkAndNewItem = (Button) findViewById(R.id.btnOkAndNextItem);
        // The extra button appears only for order items opened with action.type "new.item"; the
        // default branch reads actionType, which is set only on the order-item path.
        switch (resultType){
            default:
                if(actionType.equals("new.item"))
                    btnOkAndNewItem.setVisibility(View.VISIBLE);
                else
                    btnOkAndNewItem.setVisibility(View.GONE);
                break;
            case "return.item":
                btnOkAndNewItem.setVisibility(View.GONE);
                break;
            case "request.purchase":
                btnOkAndNewItem.setVisibility(View.GONE);
                break;
        }
        // Repeats btnOk's order-item steps but returns "forward" = "Y"; for any other result type
        // a click does nothing.
        btnOkAndNewItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (resultType) {
                    case "order.item":
                        int qty = edtQuantity.getText().toString().isEmpty() ? 0 : Integer.parseInt(edtQuantity.getText().toString());

                        if (qty == 0) {
                            CommonUtils.MessageDialog(ProductQtyUnitActivity.this, "Warning", "Please Enter Quantity.");
                        } else {
                            ProductUnitPrice unit = product.getUnits().get(spnUnit.getSelectedItemPosition());
                            Double price = unit.getPrice();
                            Double totalPrice = qty * price;

                            orderItem.setType("SELL");
                            orderItem.setProductId(product.getProductId());
                            orderItem.setItemLabel(product.getName());
                            orderItem.setUnit(spnUnit.getSelectedItem().toString());
                            orderItem.setQuantity(qty);
                            orderItem.setPrice(price);
                            orderItem.setTotalPrice(totalPrice);

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order.item", orderItem);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.putExtra("order.item.index", orderItemIndex);
                            intent.putExtra("result.type", resultType);
                            intent.putExtra("forward", "Y");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        edtQuantity = (EditText) findViewById(R.id.edtQuantity);
        edtQuantity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {

                // Only a hardware or soft Enter key event hides the keyboard and recalculates;
                // editor actions that arrive with a null event return false, so normal handling
                // goes on.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    calcSummary();
                    return true;
                }
                return false;
            }
        });

        // The start quantity comes from the item being edited; a stored 0 becomes 1, so a fresh
        // item opens at quantity 1.
        int quantity;
        switch (resultType){
            case "return.item":
                quantity = returnItem.getQuantity();
                break;
            case "request.purchase":
                quantity = vanInventoryItem.getRequestQty();
                break;
            default:
                quantity = orderItem.getQuantity();
                break;
        }
        if(quantity == 0) quantity = 1;
        edtQuantity.setText(String.valueOf(quantity));

        // These views must be bound before the calcSummary call below, which writes into them.
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);

        calcSummary();
    }

    /**
     * Every menu item, including the Up arrow, closes the screen without setResult, so the caller
     * receives RESULT_CANCELED and the item stays unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty quantity is reset to "1" and written back into the field before parsing. The price
     * and total are shown with grouping and at most two decimals, e.g. qty 4 at 1234.5 shows
     * "1,234.5" and "4,938".
     */
    public void calcSummary() {
        String quantity = edtQuantity.getText().toString();
        if(quantity.equals("")) {
            quantity = "1";
            edtQuantity.setText(quantity);
        }

        int qty = Integer.parseInt(quantity);
        ProductUnitPrice unit = product.getUnits().get(spnUnit.getSelectedItemPosition());
        Double price = unit.getPrice();
        Double totalPrice = qty * price;

        txtPrice.setText("" + new DecimalFormat("#,###.##").format(price));
        txtTotalPrice.setText("" + new DecimalFormat("#,###.##").format(totalPrice));
    }
}
