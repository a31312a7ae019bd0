/*
 * Shows one sale order or invoice during a store visit and lets the user edit its lines, change
 * its price list, ship-to, ship date and permit flag, take rental payments, void or delete it,
 * capture a customer signature and print a slip to a Bluetooth printer. onCreate reads the store
 * and order from the launching intent, appends return-credit and lucky-draw lines while the order
 * is NEW, then reloads the order from OrderDataset so the list shows every stored line. Line edits
 * are written to the database first, and most are then followed by updateOrderItemList, which
 * reloads currentOrder, swaps in a fresh adapter and calls refreshHeader to redraw totals and menu
 * state. Child screens (product picker, quantity editor, signature) report back through
 * onActivityResult keyed by the RESCODE constants, and changes to sold lines rerun the discount
 * and free-gift recalculation. Completing or voiding an order writes or reverses inventory
 * transactions for its SELL and FREEGIFT lines.
 */
package com.sylarex.ctrac.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.OrderItemsRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.InventoryTransaction;
import com.sylarex.ctrac.model.LuckyDraw;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.model.OrderItem;
import com.sylarex.ctrac.model.ProductPrice;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.ReturnItem;
import com.sylarex.ctrac.model.StoreLuckyDraw;
import com.sylarex.ctrac.model.StoreShipTo;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;
import com.sylarex.ctrac.utilities.PrinterConnect;
import com.sylarex.ctrac.utilities.ZPLDocument;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

public class OrderActivity extends AppCompatActivity {
    /**
     * Log tag used by the printing, printer selection and signature steps.
     */
    private static String TAG = OrderActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the quantity editor, the product picker and the signature screen apart. They only need to
     * differ from one another.
     */
    private static final int RESCODE_EDIT_ORDERITEM = 44;
    private static final int RESCODE_SELECT_PRODUCT = 45;
    private static final int RESCODE_CUSTOMER_SIGNING = 77;

    /**
     * Store being visited, taken from the "store.data" intent extra; its id scopes rentals, return
     * credits and lucky draws, and it supplies the ship-to addresses.
     */
    private Stores storeData;
    private ProductDataset dsProduct;
    private StoreLuckyDrawDataset dsLuckyDraw;
    private StoreDataset dsStore;
    private OrderDataset dsOrder;
    /**
     * Products carrying unit prices for the order's current price list. They are reloaded when the
     * price list is changed so that new picks use the new prices.
     */
    private ArrayList<Products> products;
    /**
     * Rental (permanent) entries of the store; the rental payment menu item is only shown when
     * this list is not empty.
     */
    private ArrayList <Stores.Permanent> permanents;

    /**
     * Price lists offered in the setup dialog: the whole wholesale list for the "Wholesales"
     * channel, otherwise just the order's own list.
     */
    private ArrayList<ProductPrice> productPrices;
    private ArrayList<StoreShipTo> storeShipTos;

    /**
     * Replaced by a fresh database read in onCreate and in updateOrderItemList, so references to
     * an older instance go stale after any reload.
     */
    private Order currentOrder;
    /**
     * Same list the adapter shows; its size decides whether the price list can still be changed,
     * because a price change is only allowed while the order has no lines.
     */
    private ArrayList <OrderItem> currentOrderItem;
    private ArrayList <LuckyDraw> luckyDraws;
    private ArrayList <StoreLuckyDraw> storeLuckydraws;

    private RecyclerView recyclerView;
    private Button btnNewItem;
    private OrderItemsRecyclerViewAdapter mAdapter;

    /**
     * Read from the "order.mode" extra.
     */
    private String orderMode;
    /**
     * When false the options menu is not inflated and long-press editing is refused, so the order
     * is effectively read-only.
     */
    private Boolean isCurrentCheckIn;


    private SQLiteHandler dsUser;
    private SessionManager sharedPref;
    /**
     * User id from the session, stored on return-credit, rental payment and inventory rows.
     */
    private int uid;

    /* Variable for Bluetooth Printer */
    private Set<BluetoothDevice> pairedDevices;
    /**
     * Static because DatePickerFragment is a static nested class with no reference to this
     * activity and writes the picked date straight into this field; it is set each time the order
     * setup dialog is built.
     */
    private static EditText edtShipDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        this.dsUser = new SQLiteHandler(this);
        this.sharedPref = new SessionManager(this);
        this.uid = this.sharedPref.getUID();

        Bundle intentBundle = getIntent().getExtras();
        this.storeData = (Stores) intentBundle.getSerializable("store.data");
        this.currentOrder = (Order) intentBundle.getSerializable("order.data");
        this.orderMode = intentBundle.getString("order.mode");
        this.isCurrentCheckIn = intentBundle.getBoolean("store.isCurrentCheckIn");

        this.dsStore = new StoreDataset(this);
        this.dsOrder = new OrderDataset(this);
        this.dsProduct = new ProductDataset(this);
        this.dsLuckyDraw = new StoreLuckyDrawDataset(this);

        // Uses the price id of the order as passed in the intent, before the reload further down.
        this.products = dsProduct.getProductWithUnitPrice(this.currentOrder.getPriceId());

        // Get Rentals
        this.permanents = this.dsStore.getStorePermanent(storeData.getStoreId());

        // Prepair Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(this.storeData.getStoreNameMM());
        // The order type decides every caption: "INVOICE" shows Invoice, any other type shows Sale
        // Order. The same test is repeated for the number caption and the printed slip title.
        toolbar.setSubtitle(this.currentOrder.getType().equals("INVOICE")?"Invoice":"Sale Order");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView txtInvNoCaption = (TextView) findViewById(R.id.txtInvNoCaption);
        txtInvNoCaption.setText((this.currentOrder.getType().equals("INVOICE"))?"Invoice No.":"Sale Order No.");


        // Extra order details start hidden; the arrow button toggles them and flips its icon
        // between drop-up and drop-down to match.
        final LinearLayout layoutOrderInfo = (LinearLayout) findViewById(R.id.layoutOrderInfo);
        layoutOrderInfo.setVisibility(LinearLayout.GONE);

        final ImageButton imgToggleInfo = (ImageButton) findViewById(R.id.imgToggleInfo);;
        imgToggleInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutOrderInfo.getVisibility()==LinearLayout.GONE) {
                    imgToggleInfo.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
                    layoutOrderInfo.setVisibility(LinearLayout.VISIBLE);
                }else{
                    imgToggleInfo.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
                    layoutOrderInfo.setVisibility(LinearLayout.GONE);
                }
            }
        });

        //Get Product Price List
        this.productPrices = new ArrayList<>();
        // With the "Wholesales" channel the user can pick any wholesale price list in the setup
        // dialog; other channels get a one-entry list, so the spinner can only keep the current
        // list.
        if (storeData.getChannel().equals("Wholesales")) {
            this.productPrices = this.dsProduct.getWholeSalesPriceList();
        }else{
            this.productPrices.add(this.dsProduct.getPriceListById(this.currentOrder.getPriceId()));
        }

        // Calcurate
        if (this.currentOrder.getStatus().equals("NEW")) {
            this.calcurateReturnItem();
            this.calcurateLuckyDraw();
        }

        this.storeShipTos = storeData.getShipTos();

        // Show Order Items
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The order is reloaded here, after the automatic lines were inserted, so that the list
        // and the totals include them; reading the lines before this call would miss them.
        this.currentOrder = this.dsOrder.getInvById(this.currentOrder.getId());
        this.currentOrderItem = this.currentOrder.getOrderItems();
        this.mAdapter = new OrderItemsRecyclerViewAdapter(this.currentOrderItem);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());

        this.recyclerView.setLayoutManager(mLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
        // Long press edits or deletes a line. It is refused (returns false) unless the user is
        // checked in, the order is NEW and the line is a SELL line, so return, lucky draw,
        // discount, free gift and rental lines can only change through their own recalculation.
        this.mAdapter.setLongClickListener(new OrderItemsRecyclerViewAdapter.ItemLongClickListener() {
            @Override
            public boolean onLongClick(View view, int position) {
                if (!isCurrentCheckIn) return false;
                if (!currentOrder.getStatus().equals("NEW")) return false;
                final int orderItemSelectedIndex = position;
                // position is the adapter position; it indexes currentOrder's item list, which
                // matches the adapter as long as both came from the same reload.
                final OrderItem orderItemSelected = currentOrder.getOrderItems().get(orderItemSelectedIndex);
                if (!orderItemSelected.getType().equals("SELL")) return false;
                CharSequence colors[] = new CharSequence[] {"Edit", "Delete", "Cancel"};

                final AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                builder.setTitle("Item Action");
                builder.setItems(colors, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Edit opens the quantity/unit screen with the product, the line and
                            // its index; the index returns with the result so
                            // RESCODE_EDIT_ORDERITEM can replace the same slot.
                            case 0:
                                Bundle bundle = new Bundle();
                                // getProductById returns null when the line's product is not in
                                // the current price list's products.
                                bundle.putSerializable("product", OrderActivity.this.getProductById(orderItemSelected.getProductId()));
                                bundle.putSerializable("order.item", orderItemSelected);

                                Intent intentProductQtyUnit = new Intent(OrderActivity.this,ProductQtyUnitActivity.class);
                                intentProductQtyUnit.putExtras(bundle);
                                intentProductQtyUnit.putExtra("order.item.index",orderItemSelectedIndex);
                                intentProductQtyUnit.putExtra("result.type", "order.item");
                                intentProductQtyUnit.putExtra("action.type", "edit.item");
                                OrderActivity.this.startActivityForResult(intentProductQtyUnit,RESCODE_EDIT_ORDERITEM);
                                break;
                            // Delete asks for confirmation, then deleteOrderItem removes the line
                            // and recalculates discounts; the header refresh afterwards redraws
                            // totals.
                            case 1:
                                new AlertDialog.Builder(OrderActivity.this, R.style.Ctrac_AlertDialog)
                                        .setTitle("Confirmation")
                                        .setIcon(R.drawable.ic_question_dialog)
                                        .setMessage("Do you really want to delete item ?")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                OrderActivity.this.deleteOrderItem(orderItemSelectedIndex);
                                                OrderActivity.this.mAdapter.notifyDataSetChanged();
                                                OrderActivity.this.refreshHeader();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, null).show();
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });

        this.btnNewItem = (Button) findViewById(R.id.btnNewItem);
        // Opens the product picker with the store and the products priced for the current price
        // list; the chosen line returns through RESCODE_SELECT_PRODUCT.
        this.btnNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSelectProduct = new Intent(OrderActivity.this, SelectProductActivity.class);
                intentSelectProduct.putExtra("store.data", OrderActivity.this.storeData);
                intentSelectProduct.putExtra("products", OrderActivity.this.products);
                intentSelectProduct.putExtra("result.type","order");
                OrderActivity.this.startActivityForResult(intentSelectProduct, RESCODE_SELECT_PRODUCT);
            }
        });

        Button btnFinishItem = (Button) findViewById(R.id.btnFinish);
        // Finishing sends the whole order to the signature screen; completion only happens once a
        // non-empty signature comes back in onActivityResult.
        btnFinishItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSelectProduct = new Intent(OrderActivity.this, CustomerSigningActivity.class);
                intentSelectProduct.putExtra("order.data", OrderActivity.this.currentOrder);
                OrderActivity.this.startActivityForResult(intentSelectProduct, RESCODE_CUSTOMER_SIGNING);
            }
        });

        this.refreshHeader();
    }

    /**
     * Linear search over products for the current price list; returns null when no product has the
     * id, including ids of lines added under a different price list.
     */
    public Products getProductById(int product_id){
        for (Products product: products) {
            if (product.getProductId()== product_id) return product;
        }
        return null;
    }


    /**
     * Turns the user's unused return credit for this store into one negative line. Example: an
     * unused sum of 3000 becomes a RETURN line with product id -1, quantity 1, price -3000 and
     * total -3000. Nothing is added when the sum is zero or less. After inserting the line the
     * credits are marked used so they are not applied again.
     */
    public void calcurateReturnItem(){
        Double sumReturnItem = this.dsOrder.getSumUnused(this.sharedPref.getUID(), this.storeData.getStoreId());
        if (sumReturnItem>0) {
            OrderItem orderItem = new OrderItem();
            orderItem.setInvId(this.currentOrder.getId());
            orderItem.setProductId(-1);
            orderItem.setType("RETURN");
            orderItem.setItemLabel("Return Items Amount");
            orderItem.setPrice(sumReturnItem * -1);
            orderItem.setUnit("Piece");
            orderItem.setQuantity(1);
            orderItem.setTotalPrice(sumReturnItem * -1);
            this.dsOrder.newOrderItem(orderItem);
            this.dsOrder.setUsedReturnItem(this.uid, this.currentOrder.getVendorId());
        }
    }

    /**
     * Adds LUCKYDRAW lines for each unused store lucky draw record of this store and user. Each
     * record is first matched to its lucky draw definition by id; records with no matching
     * definition are skipped. After all records are handled they are all marked used with today's
     * date, even those that produced no line.
     */
    public void calcurateLuckyDraw(){
        this.luckyDraws = this.dsLuckyDraw.getLuckyDraws();
        this.storeLuckydraws = this.dsLuckyDraw.getStoreLuckyDrawNotUse(this.storeData.getStoreId(),this.dsUser.getUserId());

        if (this.storeLuckydraws.size()>0) {
            for (StoreLuckyDraw storeLuckyDraw: this.storeLuckydraws) {
                for (LuckyDraw luckyDraw: this.luckyDraws) {
                    if (luckyDraw.getId() == storeLuckyDraw.getLuckyDrawId()) {
                        storeLuckyDraw.setLuckyDraw(luckyDraw);
                        break;
                    }
                }
                if (storeLuckyDraw.getLuckyDraw() !=null) {
                    OrderItem orderItem = new OrderItem();
                    double quantity = 0;
                    double totalprice =0;
                    double commission =0;
                    double commissionRate = storeLuckyDraw.getLuckyDraw().getCommissionRate();

                    // Cash part of a prize. With commission type "PCT": price 1000, amount 2, rate
                    // 5 gives commission 1000*2/100*-1*5 = -100 and total 1000*-1*2 + (-100) =
                    // -2100. With any other type the rate is per unit: amount 2, rate 50 gives
                    // commission -100.
                    if (storeLuckyDraw.getAmount() > 0) {
                        quantity = storeLuckyDraw.getAmount();

                        if (storeLuckyDraw.getLuckyDraw().getCommissionType().equals("PCT")) {
                            commission = storeLuckyDraw.getPrice() * quantity / 100 * -1 * commissionRate;
                        } else {
                            commission = quantity * -1 * commissionRate;
                        }

                        totalprice = storeLuckyDraw.getPrice() * -1 * quantity + commission;

                        orderItem = new OrderItem();
                        orderItem.setInvId(this.currentOrder.getId());
                        orderItem.setProductId(storeLuckyDraw.getLuckyDrawId());
                        orderItem.setType("LUCKYDRAW");
                        orderItem.setItemLabel(storeLuckyDraw.getItemLabel());
                        orderItem.setPrice(storeLuckyDraw.getPrice());
                        orderItem.setUnit("Piece");
                        orderItem.setQuantity(storeLuckyDraw.getAmount());
                        orderItem.setTotalPrice(totalprice);
                        this.dsOrder.newOrderItem(orderItem);
                    }
                    // Item part of a prize: only the commission is charged, so the line total is
                    // just the negative commission, computed the same way as above, while the
                    // label gets " (item)" appended.
                    if (storeLuckyDraw.getAmountItem() >0) {
                        quantity = storeLuckyDraw.getAmountItem();
                        if (storeLuckyDraw.getLuckyDraw().getCommissionType().equals("PCT")) {
                            commission = storeLuckyDraw.getPrice() * quantity / 100 * -1 * commissionRate;
                        }else {
                            commission = quantity * -1 * commissionRate;
                        }
                        totalprice = commission;

                        orderItem.setInvId(this.currentOrder.getId());
                        orderItem.setProductId(storeLuckyDraw.getLuckyDrawId());
                        orderItem.setType("LUCKYDRAW");
                        orderItem.setItemLabel(storeLuckyDraw.getItemLabel()+" (item)");
                        orderItem.setPrice(storeLuckyDraw.getPrice());
                        // A FOC product id of 0 means no specific free product, so the unit falls
                        // back to "Pcs"; otherwise the FOC unit of the record is used.
                        if (storeLuckyDraw.getFOCProductId()==0) {
                            orderItem.setUnit("Pcs");
                        }else {
                            orderItem.setUnit(storeLuckyDraw.getFOCUnit());
                        }
                        orderItem.setQuantity(storeLuckyDraw.getAmountItem());
                        orderItem.setTotalPrice(totalprice);
                        this.dsOrder.newOrderItem(orderItem);
                    }
                }
            }
            dsLuckyDraw.setUseStoreLuckyDraw(this.storeData.getStoreId(),this.dsUser.getUserId(),AppConfig.getCurrentDate());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (this.isCurrentCheckIn) {
            getMenuInflater().inflate(R.menu.order_menu, menu);

            MenuItem itemDeleteOrder = menu.findItem(R.id.miDeleteOrder);
            MenuItem miChangePriceList = menu.findItem(R.id.miChangePriceList);
            MenuItem miRentalPayment = menu.findItem(R.id.miRentalPayment);
            itemDeleteOrder.setVisible(!this.currentOrder.getStatus().equals("VOIDED"));
            miChangePriceList.setVisible(this.currentOrder.getStatus().equals("NEW") && this.productPrices.size() >= 1);
            miRentalPayment.setVisible(this.currentOrder.getStatus().equals("NEW") && this.permanents.size() > 0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Builds the order setup dialog. Each spinner is preselected on the entry whose id
            // matches the order; when nothing matches, the index stays 0 and the first entry is
            // shown.
            case R.id.miChangePriceList:
                int currentPriceListIndex =0;
                int currentShipToIndex =0;
                ArrayList<String> priceListStrings = new ArrayList<>();
                for(int priceIndex=0; priceIndex < this.productPrices.size(); priceIndex++){
                    if(this.productPrices.get(priceIndex).getPriceId() == this.currentOrder.getPriceId()){
                        currentPriceListIndex = priceIndex;
                    }
                    priceListStrings.add(this.productPrices.get(priceIndex).getName());
                }


                ArrayList<String> shipToStrings = new ArrayList<>();
                for(int shipToIndex=0; shipToIndex < this.storeShipTos.size(); shipToIndex++){
                    if(this.storeShipTos.get(shipToIndex).getShipToId() == this.currentOrder.getShipToId()){
                        currentShipToIndex = shipToIndex;
                    }
                    shipToStrings.add(this.storeShipTos.get(shipToIndex).getShipToAddress());
                }

                LayoutInflater li = LayoutInflater.from(this);
                final View promptsView = li.inflate(R.layout.order_setup_info, null);

                // The static field is repointed at this dialog's field so the date picker fragment
                // writes into it.
                this.edtShipDate = (EditText) promptsView.findViewById(R.id.edtShipDate);
                // Input type 0 stops the soft keyboard from opening; the date can only be changed
                // through the picker opened on click.
                this.edtShipDate.setInputType(0);
                // Format "d/M/yyyy" has no leading zeros: day 5 of month 3 is shown as 5/3
                // followed by the four-digit year. The same pattern is used to parse the field on
                // Save.
                this.edtShipDate.setText(new SimpleDateFormat("d/M/yyyy").format(this.currentOrder.getShipDate()));

                final Switch swtRequireLicense = (Switch) promptsView.findViewById(R.id.swtRequireLicense);
                swtRequireLicense.setChecked(this.currentOrder.getRequireLicense().equals("Y"));

                final Spinner spnPriceList = (Spinner) promptsView.findViewById(R.id.spnPriceList);
                final Spinner spnShipTos = (Spinner) promptsView.findViewById(R.id.spnShipTo);

                this.edtShipDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDatePickerDialog(v);
                    }
                });

                ArrayAdapter<String> priceListAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_dropdown_item, priceListStrings);
                // The price list can only be changed while the order has no lines, since existing
                // lines carry prices from the old list.
                spnPriceList.setEnabled((this.currentOrderItem.size()==0));
                spnPriceList.setAdapter(priceListAdapter);
                spnPriceList.setSelection(currentPriceListIndex);

                ArrayAdapter<String> shipToAdapter = new ArrayAdapter<String>(
                        this, android.R.layout.simple_spinner_dropdown_item, shipToStrings);
                spnShipTos.setAdapter(shipToAdapter);
                spnShipTos.setSelection(currentShipToIndex);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);

                // set the order info layout to alertdialog builder
                alertDialogBuilder.setView(promptsView);

                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle("Order Info. Setup")
                        .setIcon(R.drawable.ic_information_dialog)
                        .setPositiveButton("Save",
                                new DialogInterface.OnClickListener() {
                                    // Save copies the spinner choices onto currentOrder, parses
                                    // the ship date and writes price id, ship-to, date and permit
                                    // flag together.
                                    public void onClick(DialogInterface dialog,int id) {
                                        int priceListIndex = spnPriceList.getSelectedItemPosition();
                                        int shipToAddressIndex = spnShipTos.getSelectedItemPosition();
                                        // The ship-to index is a position in storeShipTos, valid
                                        // because the spinner was filled from that list in the
                                        // same order.
                                        OrderActivity.this.currentOrder.setShipToId(OrderActivity.this.storeShipTos.get(shipToAddressIndex).getShipToId());

                                        if(OrderActivity.this.currentOrderItem.size()==0) {
                                            OrderActivity.this.currentOrder.setPriceId(OrderActivity.this.productPrices.get(priceListIndex).getPriceId());
                                        }

                                        String tranport_permit = (swtRequireLicense.isChecked())?"Y":"N";
                                        Date shipDate = new Date();
                                        try {
                                            // If parsing fails the handler returns after a warning
                                            // and no database update happens, though the ship-to
                                            // chosen above has already been set on the in-memory
                                            // order.
                                            shipDate = new SimpleDateFormat("d/M/yyyy").parse(OrderActivity.this.edtShipDate.getText().toString());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            CommonUtils.MessageDialog(OrderActivity.this,"Warning","Ship date format is incorrect.");
                                            return;
                                        }

                                        OrderActivity.this.dsOrder.updateOrderInfo(OrderActivity.this.currentOrder.getId(),
                                                OrderActivity.this.currentOrder.getPriceId(),
                                                OrderActivity.this.currentOrder.getShipToId(),
                                                shipDate,
                                                tranport_permit);

                                        OrderActivity.this.currentOrder.setShipDate(shipDate);
                                        OrderActivity.this.currentOrder.setRequirLicense(swtRequireLicense.isChecked());
                                        // Products are reloaded for the possibly new price list so
                                        // later product picks use its prices; refreshHeader then
                                        // shows the new price list name and ship-to.
                                        OrderActivity.this.products = OrderActivity.this.dsProduct.getProductWithUnitPrice(OrderActivity.this.currentOrder.getPriceId());
                                        OrderActivity.this.refreshHeader();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
                break;

            case R.id.miDeleteOrder:
                // A COMPLETED order is voided rather than removed: it is marked void in memory and
                // in the database, its inventory moves are reversed, and any lucky draw records
                // and return credits it used are released so they can be applied to another order.
                if (this.currentOrder.getStatus().equals("COMPLETED")) {
                    new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog)
                            .setTitle("Confirmation")
                            .setIcon(R.drawable.ic_question_dialog)
                            .setMessage("Do you really want to void order ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    OrderActivity.this.currentOrder.voidOrder();
                                    OrderActivity.this.dsOrder.voidOrder(OrderActivity.this.currentOrder.getId());
                                    OrderActivity.this.voidInventoryTransaction();
                                    if(OrderActivity.this.currentOrder.getOrderLuckyDraws().size()>0){
                                        OrderActivity.this.dsLuckyDraw.setUnUseStoreLuckyDraw(
                                                OrderActivity.this.storeData.getStoreId(),
                                                OrderActivity.this.dsUser.getUserId(),
                                                AppConfig.getCurrentDate());
                                    }
                                    if(OrderActivity.this.currentOrder.getOrderReturnItems().size()>0){
                                        OrderActivity.this.dsOrder.clearUsed(OrderActivity.this.sharedPref.getUID(), OrderActivity.this.storeData.getStoreId());
                                    }
                                    OrderActivity.this.setResult(Activity.RESULT_OK);
                                    OrderActivity.this.finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }else {

                    // Any other status deletes the order through deleteOrder, which also releases
                    // lucky draw records and return credits.
                    new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog)
                            .setTitle("Confirmation")
                            .setIcon(R.drawable.ic_question_dialog)
                            .setMessage("Do you really want to void bill ?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    OrderActivity.this.deleteOrder(OrderActivity.this.currentOrder);
                                    OrderActivity.this.setResult(Activity.RESULT_OK);
                                    OrderActivity.this.finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                }
                break;
            // Printing increments the print count and saves it before the slip is sent. Without a
            // saved printer the user first picks a paired device, and its address and name are
            // stored in the session so later prints go straight to it.
            case R.id.miPrintOrder :
                if (!this.hasPrinterSelected()) {
                    this.callDialogChooseBLuetoothPrinter(new callbackChooseBluetoothPrinter() {
                        @Override
                        public void afterChoose(BluetoothDevice bt) {
                            Log.d(TAG,"New Bluetooth Printer : " + bt.getAddress());
                            OrderActivity.this.sharedPref.setValue("KEY.BLUETOOTH.SELECTED",bt.getAddress());
                            OrderActivity.this.sharedPref.setValue("KEY.BLUETOOTH.NAME.SELECTED",bt.getName());
                            OrderActivity.this.dsOrder.updatePrintCount(OrderActivity.this.currentOrder.getId(),OrderActivity.this.currentOrder.getPlusAndGetPrintCount());
                            ProgressDialog processDlg = new ProgressDialog(OrderActivity.this);
                            processDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            processDlg.setMessage("Slip Printing...");
                            processDlg.setIndeterminate(true);
                            processDlg.setCancelable(false);
                            processDlg.show();
                            // The progress dialog cannot be cancelled and is only closed when the
                            // background print thread finishes.
                            OrderActivity.this.printSlipThenDismiss(bt.getAddress(), processDlg);
                        }
                    });
                }else {
                    String addresBluetoothPrinter = this.getPrinterAddress();
                    Log.d(TAG,"Has Bluetooth Printer : " + addresBluetoothPrinter);
                    this.dsOrder.updatePrintCount(this.currentOrder.getId(),this.currentOrder.getPlusAndGetPrintCount());
                    ProgressDialog processDlg = new ProgressDialog(OrderActivity.this);
                    processDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    processDlg.setMessage("Slip Printing...");
                    processDlg.setIndeterminate(true);
                    processDlg.setCancelable(false);
                    processDlg.show();
                    printSlipThenDismiss(addresBluetoothPrinter, processDlg);
                }
                break;
            // Lists every rental of the store by product name, using the rental's type as the
            // product id, with "(xN)" added when more than one period is overdue.
            case R.id.miRentalPayment:
                ArrayList<String> permanentList = new ArrayList<>();
                for (Stores.Permanent permanent: permanents) {
                    Products product = this.dsProduct.getProductById(permanent.getType());
                    if (permanent.getOverDueCount()>1) {
                        permanentList.add(product.getName() + " (x" + String.valueOf(permanent.getOverDueCount()) + ")");
                    }else {
                        permanentList.add(product.getName());
                    }
                }
                CharSequence[] list = permanentList.toArray(new CharSequence[permanentList.size()]);
                AlertDialog.Builder builder1 = new AlertDialog.Builder(OrderActivity.this);
                builder1.setTitle("Select Permanent Item");
                builder1.setIcon(R.drawable.ic_question_dialog);

                builder1.setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedIndex) {
                        final Stores.Permanent selectedPermanent = permanents.get(selectedIndex);
                        // canRentalPayment decides whether a payment is due for this rental; if
                        // not, a warning is shown and nothing is written.
                        if (OrderActivity.this.dsStore.canRentalPayment(OrderActivity.this.storeData.getStoreId(), selectedPermanent.getPermanentId())) {
                            final Stores.PermanentPayment permanentPayment = new Stores.PermanentPayment();

                            switch (selectedPermanent.getPayType()) {
                                // "ITEM" rentals are paid in free goods: the user picks one of the
                                // rental's FOC products, and the FOC amount is multiplied by the
                                // overdue count, so an amount of 2 with 3 periods overdue gives 6.
                                case "ITEM":
                                    final ArrayList<Products> focProducts = selectedPermanent.getFocProducts();
                                    ArrayList<String> focProductNameList = new ArrayList<>();
                                    for(Products product: focProducts){
                                        focProductNameList.add(product.getName());
                                    }
                                    CharSequence[] focProductlist = focProductNameList.toArray(new CharSequence[focProductNameList.size()]);
                                    AlertDialog.Builder builderFocProduct = new AlertDialog.Builder(OrderActivity.this);
                                    builderFocProduct.setTitle("Select FOC Product");

                                    if (selectedPermanent.getOverDueCount()>1) {
                                        builderFocProduct.setTitle("Select FOC Product (x" + String.valueOf(selectedPermanent.getOverDueCount()) + ")");
                                    }

                                    builderFocProduct.setIcon(R.drawable.ic_question_dialog);

                                    builderFocProduct.setItems(focProductlist, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int focSelectedIndex) {
                                            Products selectedFocProduct = focProducts.get(focSelectedIndex);

                                            permanentPayment.setPermanentId(selectedPermanent.getPermanentId());
                                            permanentPayment.setVendorId(OrderActivity.this.storeData.getStoreId());
                                            permanentPayment.setUserId(OrderActivity.this.uid);
                                            permanentPayment.setPayType(selectedPermanent.getPayType());
                                            permanentPayment.setFocProductId(selectedFocProduct.getProductId());
                                            permanentPayment.setFocAmount(selectedPermanent.getFocAmount() * selectedPermanent.getOverDueCount());
                                            permanentPayment.setFocUnit(selectedPermanent.getFocUnit());
                                            permanentPayment.setStatus("COMPLETED");

                                            // Add order item
                                            OrderItem orderItem = new OrderItem();
                                            orderItem.setInvId(OrderActivity.this.currentOrder.getId());
                                            orderItem.setProductId(permanentPayment.getFocProductId());
                                            orderItem.setType("RENTAL_ITEM");
                                            orderItem.setItemLabel(selectedFocProduct.getName());

                                            if (selectedPermanent.getOverDueCount()>1) {
                                                orderItem.setItemLabel(selectedFocProduct.getName() + " (x" + String.valueOf(selectedPermanent.getOverDueCount()) + ")");
                                            }

                                            orderItem.setQuantity(permanentPayment.getFocAmount());
                                            orderItem.setPrice(0.0);
                                            orderItem.setUnit(permanentPayment.getFocUnit());
                                            orderItem.setTotalPrice(0.0);
                                            orderItem.setRefId(permanentPayment.getId());

                                            // Payment record and line are saved together by
                                            // newOrderItemRental; the list is then reloaded so the
                                            // new line shows.
                                            OrderActivity.this.dsOrder.newOrderItemRental(permanentPayment,orderItem);
                                            OrderActivity.this.updateOrderItemList();

                                            CommonUtils.MessageDialog(OrderActivity.this,"Information","Rental payment complete.");

                                        }
                                    });
                                    builderFocProduct.show();
                                    break;
                                // "MMK" rentals are paid in cash: the rental amount times the
                                // overdue count, for example 5000 with 2 periods overdue gives
                                // 10000, becomes a single line priced at -10000.
                                case "MMK":
                                    permanentPayment.setPermanentId(selectedPermanent.getPermanentId());
                                    permanentPayment.setVendorId(OrderActivity.this.storeData.getStoreId());
                                    permanentPayment.setUserId(OrderActivity.this.uid);
                                    permanentPayment.setPayType(selectedPermanent.getPayType());
                                    permanentPayment.setRentalAmount(selectedPermanent.getRentalAmount()*selectedPermanent.getOverDueCount());
                                    permanentPayment.setStatus("COMPLETED");

                                    // Add order item
                                    OrderItem orderItem = new OrderItem();
                                    orderItem.setInvId(OrderActivity.this.currentOrder.getId());
                                    orderItem.setProductId(0);
                                    orderItem.setType("RENTAL_MMK");
                                    orderItem.setItemLabel("Pay with Cash");

                                    if (selectedPermanent.getOverDueCount()>1) {
                                        orderItem.setItemLabel("Pay with Cash (x" + String.valueOf(selectedPermanent.getOverDueCount()) + ")");
                                    }

                                    orderItem.setQuantity(1);
                                    orderItem.setPrice(permanentPayment.getRentalAmount() * -1);
                                    orderItem.setUnit("");
                                    orderItem.calcTotalPrice();
                                    orderItem.setRefId(permanentPayment.getId());

                                    OrderActivity.this.dsOrder.newOrderItemRental(permanentPayment, orderItem);
                                    OrderActivity.this.updateOrderItemList();

                                    CommonUtils.MessageDialog(OrderActivity.this,"Information","Rental payment complete.");
                                    break;
                                // Any other pay type records nothing and only tells the user no
                                // rental is paid.
                                default:
                                    CommonUtils.MessageDialog(OrderActivity.this,"Information","Do not pay rental.");
                            }
                        }else {
                            CommonUtils.MessageDialog(OrderActivity.this,"Warning","It's not time to pay rental.");
                        }



                    }
                });
                builder1.show();
                break;
            case R.id.empty:
                break;
            default:
                setResult(Activity.RESULT_OK);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Connect and print block until the printer answers, so they run off the main thread and the
     * dialog closes after them.
     */
    private void printSlipThenDismiss(final String printerAddress, final ProgressDialog processDlg) {
        new Thread(new Runnable() {
            public void run() {
                printSlip(printerAddress);
                runOnUiThread(new Runnable() {
                    public void run() {
                        processDlg.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Opens a connection to the printer address, sends the ZPL text of the slip and disconnects;
     * the results of connecting and printing are only logged, so a failed print does not undo the
     * print count saved before.
     */
    public void printSlip(String printerAddress) {
        PrinterConnect btPrinter = new PrinterConnect(this, printerAddress);
        Boolean printerConnected = btPrinter.Connect();
        Log.d(TAG,"Printer Conected : " + printerConnected);
        Boolean printingResult = btPrinter.printZPLText(getTextZPLForInvoice());
        Log.d(TAG,"Printing Status : " + printingResult);
        btPrinter.Disconnect();
    }

    /**
     * Builds the slip as ZPL: a header, then a section for lines from getOrderItems, a lucky draw
     * section, and a summary of purchase, discount, lucky draw and paid totals. The first argument
     * of each add call is the spacing value ZPLDocument is given for that line.
     */
    public String getTextZPLForInvoice() {
        int width = 500;
        int line = 150;
        ZPLDocument docSlip = new ZPLDocument(this,width,line);

        docSlip.addHeader1Line(60,"*** " + (this.currentOrder.getType().equals("INVOICE")?"Invoice":"Sale Order") + " ***");
        docSlip.addHeader2Line(35,"Example Company");
        docSlip.addHeader2Line(35,"00-0000000 / 00-000000000");

        docSlip.addNormalCenterLine(35,"Code: " + this.sharedPref.getWay() + "(" + this.sharedPref.getRouteNo()+ ")");
        docSlip.addNormalLine(0,"#"+this.currentOrder.getInvNo());

        docSlip.addNormalRightLine(35,AppConfig.getDisplayCurrentDateTimeString());
        docSlip.addNormalCenterLine(50,"Cust: " + this.storeData.getStoreName());

        // Print out Order Item
        int itemLineIndex = 0;
        // The item section and its subtotals are only printed when the order has lines.
        ArrayList<OrderItem> saleOrderItems = this.currentOrder.getOrderItems();
        if(saleOrderItems.size()>0){
            docSlip.addHeader2Line(15,"Purchase Order");
            docSlip.addLineStrike(35);
            for (OrderItem orderItem: saleOrderItems) {
                String itemLabel = "";
                String qtyPrice = "";
                String totalPrice = "";

                // Non-SELL lines are starred. DISCOUNT shows price per piece and quantity, DISCP
                // only an amount, FREEGIFT and RENTAL_ITEM their quantity and unit; types not
                // listed keep the starred label with no second line text.
                if (!orderItem.getType().equals("SELL")) {
                    itemLabel = "* " + orderItem.getItemLabel();
                    switch (orderItem.getType()) {
                        case "DISCOUNT":
                            itemLabel = "* Discount " + orderItem.getItemLabel();
                            qtyPrice = AppConfig.currencyDisplay(orderItem.getPrice()) + " MMK/Piece X " + AppConfig.intDisplay(orderItem.getQuantity()) + " " + orderItem.getUnit();
                            break;
                        case "DISCP":
                            itemLabel = "* Discount " + orderItem.getItemLabel();
                            qtyPrice = AppConfig.currencyDisplay(orderItem.getPrice()) + " MMK";
                            break;
                        case "FREEGIFT":
                            itemLabel = "* " + orderItem.getItemLabel();
                            qtyPrice = "Free  " + AppConfig.intDisplay(orderItem.getQuantity()) + " " + orderItem.getUnit();
                            break;
                        case "RENTAL_ITEM":
                            itemLabel = "* " + orderItem.getItemLabel();
                            qtyPrice = "Pay Rental By Item " + AppConfig.intDisplay(orderItem.getQuantity()) + " " + orderItem.getUnit();
                            break;
                    }
                } else {
                    itemLabel = orderItem.getItemLabel();
                    qtyPrice = AppConfig.currencyDisplay(orderItem.getPrice()) + " " + orderItem.getUnit() + " X " + AppConfig.intDisplay(orderItem.getQuantity())+ " " + orderItem.getUnit() ;
                }

                // Pattern "#,###.##" drops trailing zeros: 1234.5 prints as "1,234.5".
                totalPrice = "" + new DecimalFormat("#,###.##").format(orderItem.getTotalPrice());
                docSlip.addNormalLine(0,itemLabel);

                // Zero totals print an empty right-hand text instead of a number, which keeps the
                // same layout calls for every line.
                if (orderItem.getTotalPrice()!=0) {
                    docSlip.addNormalRightLine(30, totalPrice);
                }else {
                    docSlip.addNormalRightLine(30,  "");
                }

                // Spacing after the small detail line is 30 for SELL lines and 45 for others, and
                // 15 for the last line. Three lines typed SELL, DISCOUNT, SELL get 30, 45 and 15.
                int lastLine = (orderItem.getType().equals("SELL"))?30:45;
                lastLine = (this.currentOrder.getOrderItems().size() - 1==itemLineIndex)?15:lastLine;
                docSlip.addSmallLine(lastLine, qtyPrice);
                itemLineIndex++;

            }

            docSlip.addLineStrike(35);
            docSlip.addNormalLine(0,"Total Purchase");
            docSlip.addNormalRightLine(40,AppConfig.currencyDisplay(this.currentOrder.getTotalPurchase()));
            docSlip.addNormalLine(0,"Total Discount");
            docSlip.addNormalRightLine(40,AppConfig.currencyDisplay(this.currentOrder.getTotalDiscount()));
            docSlip.addLineDott(50);
        }

        // Print out Lucky Draw
        ArrayList<OrderItem> luckyDrawOrderItems = currentOrder.getOrderLuckyDraws();
        if (luckyDrawOrderItems.size()>0){
            docSlip.addHeader2Line(15,"Lucky Draw");
            docSlip.addLineStrike(35);

            int luckyDrawItemIndex = 0;
            for (OrderItem orderItem: luckyDrawOrderItems){
                docSlip.addNormalLine(0,orderItem.getItemLabel()+" x "+String.valueOf(orderItem.getQuantity()));
                docSlip.addNormalRightLine((this.currentOrder.getOrderLuckyDraws().size() - 1==luckyDrawItemIndex)?15:30,AppConfig.currencyDisplay(orderItem.getTotalPrice()));
                luckyDrawItemIndex++;
            }
            docSlip.addLineStrike(35);
            docSlip.addNormalLine(0,"Total Lucky Draw");
            docSlip.addNormalRightLine(40,AppConfig.currencyDisplay(this.currentOrder.getTotalLuckyDraw()));
            docSlip.addLineDott(50);
        }

        docSlip.addHeader2Line(15,"Summary");
        docSlip.addLineStrike(40);
        docSlip.addHeader2LeftLine(0,"Total Purchase");
        docSlip.addHeader2RightLine(40,AppConfig.currencyDisplay(this.currentOrder.getTotalPurchase()));

        docSlip.addHeader2LeftLine(0,"Total Discount");
        docSlip.addHeader2RightLine(40,AppConfig.currencyDisplay(this.currentOrder.getTotalDiscount()));

        docSlip.addHeader2LeftLine(0,"Total Lucky Draw");
        docSlip.addHeader2RightLine(40,AppConfig.currencyDisplay(this.currentOrder.getTotalLuckyDraw()));

        docSlip.addHeader2LeftLine(0,"Total Paid");
        docSlip.addHeader2RightLine(20,AppConfig.currencyDisplay(this.currentOrder.getTotalPrice()));
        docSlip.addLineStrike(40);

        docSlip.addNormalCenterLine(70,"Thank You.");

        return docSlip.getZPLString();
    }

    /**
     * A printer counts as chosen when a Bluetooth address is stored in the session under the
     * selection key.
     */
    public Boolean hasPrinterSelected() {
        return !this.sharedPref.getValue("KEY.BLUETOOTH.SELECTED","").equals("");
    }

    public String getPrinterAddress() {
        return this.sharedPref.getValue("KEY.BLUETOOTH.SELECTED","");
    }

    /**
     * Called with the device picked in the printer chooser.
     */
    private interface callbackChooseBluetoothPrinter {
        void afterChoose(BluetoothDevice bt);
    }

    /**
     * Lists paired devices by name. The click handler walks the same set again, counting up to the
     * picked position, so the callback gets the device shown at that row, relying on the set not
     * changing while the dialog is open.
     */
    public void callDialogChooseBLuetoothPrinter(final callbackChooseBluetoothPrinter callback) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pairedDevices = mBluetoothAdapter.getBondedDevices();
        ArrayList<String> bluetoothDevices = new ArrayList<>();
        for (BluetoothDevice bt: pairedDevices) {
            bluetoothDevices.add(bt.getName());
        }
        CharSequence[] bt = bluetoothDevices.toArray(new CharSequence[bluetoothDevices.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
        builder.setTitle("Select Printer");
        builder.setItems(bt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int index = 0;
                for (BluetoothDevice bt: pairedDevices) {
                    if (index == which) {
                        callback.afterChoose(bt);
                    }
                    index++;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // An empty signature leaves the order NEW. With one, the order is marked COMPLETED
                // and saved; only if saving succeeds are the inventory moves written and the
                // screen closed with RESULT_OK.
                case RESCODE_CUSTOMER_SIGNING:
                    String customerSignature = data.getStringExtra("customer.signature");
                    Log.d(TAG,"Customer Signing Complete -> " + customerSignature);
                    if (!customerSignature.equals("")) {
                        this.currentOrder.setStatus("COMPLETED");
                        this.currentOrder.setSignature(customerSignature);
                        if (this.dsOrder.completeOrder(this.currentOrder.getId(), customerSignature)) {
                            this.addInventoryTransaction();
                            this.refreshHeader();
                            this.setResult(Activity.RESULT_OK);
                            this.finish();
                        }
                    }
                    break;
                // An index of -1, the default when the extra is missing, means no slot to replace.
                // Otherwise the saved line replaces the old one in memory and discounts and free
                // gifts are recalculated before the list reloads.
                case RESCODE_EDIT_ORDERITEM:
                    OrderItem updatedOrderItem = (OrderItem) data.getSerializableExtra("order.item");
                    int orderItemIndex = data.getIntExtra("order.item.index", -1);
                    if (orderItemIndex != -1) {
                        updatedOrderItem = this.dsOrder.updateOrderItem(updatedOrderItem);
                        this.currentOrder.updateOrderItem(orderItemIndex, updatedOrderItem);
                        this.discountCalcurator();
                        this.updateOrderItemList();
                    }
                    break;
                // The picked line is attached to this order and saved. With "forward" set to "Y"
                // the picker is reopened at once and recalculation waits until a pick without
                // forwarding.
                case RESCODE_SELECT_PRODUCT:
                    OrderItem orderItem = (OrderItem) data.getSerializableExtra("order.item");

                    orderItem.setInvId(this.currentOrder.getId());
                    this.dsOrder.newOrderItem(orderItem);

                    String orderItemForwarding  = (String) data.getSerializableExtra("forward");
                    if(orderItemForwarding.equals("Y")) {
                        this.btnNewItem.performClick();
                    }else {
                        this.discountCalcurator();
                        this.updateOrderItemList();
                    }
                    break;
                default:
            }
        }
    }


    /**
     * Reads the order again from the database and swaps in a new adapter built on the fresh item
     * list, so lines inserted or removed by any dataset call appear; the true flag lets
     * RecyclerView drop the old views.
     */
    private void updateOrderItemList(){
        this.currentOrder = this.dsOrder.getInvById(this.currentOrder.getId());
        this.currentOrderItem = this.currentOrder.getOrderItems();
        OrderItemsRecyclerViewAdapter nAdapter = new OrderItemsRecyclerViewAdapter(this.currentOrderItem);
        this.recyclerView.swapAdapter(nAdapter,true);
        this.refreshHeader();
    }

    public int unitConverter(int productId, int quantity, String sUnit, String tUnit){
        this.getProductById(productId);
        return 0;
    }

    /**
     * Names in the same order as the products, so a dialog position maps back to the product at
     * that index.
     */
    public ArrayList<String> listProductsByName(ArrayList<Products> products) {
        ArrayList<String> productList = new ArrayList<>();
        for (int index=0; index<products.size(); index++) {
            productList.add(products.get(index).getName());
        }
        return productList;
    }

    /**
     * Discounts run before free gifts so both recalculations see the current set of sold lines.
     */
    public void discountCalcurator(){
        this.calcurateDiscount();
        this.calcurateFreegift();
    }

    /**
     * Clears both discount line types for the order first so a recalculation never stacks on old
     * rows, then calls getItemDiscount for the order; its return value is not kept here.
     */
    public void calcurateDiscount(){
        this.dsOrder.deleteOrderItemByType(this.currentOrder.getId(),"DISCOUNT");
        this.dsOrder.deleteOrderItemByType(this.currentOrder.getId(),"DISCP");
        this.dsOrder.getItemDiscount(this.currentOrder.getId());
    }

    /**
     * Writes one stock-out transaction for each SELL and FREEGIFT line with a nonzero quantity,
     * read fresh from the database. The quantity is converted to the product's base unit and
     * negated: if the conversion gives 24, -24 is stored with status "C" and the line id as
     * reference. Other line types are skipped by the continue in the switch.
     */
    public void addInventoryTransaction() {
        InventoryTransactionDataset dsInventoryTransaction = new InventoryTransactionDataset(this);
        int base_qty = 0;
        String to_unit;

        ArrayList<OrderItem> orderItems  = this.dsOrder.getOrderItems(this.currentOrder.getId());
        for (OrderItem orderItem: orderItems) {

            if (orderItem.getQuantity()==0) continue;

            to_unit = this.dsProduct.getProductBaseUnitName(orderItem.getProductId());

            base_qty = this.dsProduct.convertQuantityByUnit(
                    orderItem.getProductId(),orderItem.getQuantity(), orderItem.getUnit(),to_unit);

            InventoryTransaction inventoryTransaction = new InventoryTransaction();
            inventoryTransaction.setUserId(this.uid);
            inventoryTransaction.setProductId(orderItem.getProductId());
            inventoryTransaction.setRefId(String.valueOf(orderItem.getId()));

            switch (orderItem.getType()){
                case "SELL" :
                    inventoryTransaction.setSource("ORDER.ITEM");
                    break;
                case "FREEGIFT" :
                    inventoryTransaction.setSource("ORDER.FREEGIFT");
                    break;
                default:
                    continue;
            }

            base_qty = base_qty * -1; // inhand
            inventoryTransaction.setQuantity(base_qty);
            inventoryTransaction.setUnit(to_unit);
            inventoryTransaction.setStatus("C");
            dsInventoryTransaction.newInventoryTransaction(inventoryTransaction);
        }

        dsInventoryTransaction.listAll();
    }

    /**
     * Same as addInventoryTransaction but for the return items used by this order, with source
     * "RETURN"; it does nothing when the order has no return amount line.
     */
    public void addReturnItem2InventoryTransaction() {
        if(!this.dsOrder.hasReturnAmountInOrderItem(this.currentOrder.getId())) return;

        InventoryTransactionDataset dsInventoryTransaction = new InventoryTransactionDataset(this);
        int base_qty = 0;
        String to_unit;

        ArrayList<ReturnItem> returnItems = this.dsOrder.getUsedReturnItems(this.uid, this.currentOrder.getVendorId());
        for (ReturnItem returnItem: returnItems) {

            if (returnItem.getQuantity()==0) continue;

            to_unit = this.dsProduct.getProductBaseUnitName(returnItem.getProductId());

            base_qty = this.dsProduct.convertQuantityByUnit(
                    returnItem.getProductId(),returnItem.getQuantity(), returnItem.getUnit(),to_unit);

            InventoryTransaction inventoryTransaction = new InventoryTransaction();
            inventoryTransaction.setUserId(this.uid);
            inventoryTransaction.setProductId(returnItem.getProductId());
            inventoryTransaction.setRefId(String.valueOf(returnItem.getId()));

            base_qty = base_qty * -1; // inhand
            inventoryTransaction.setQuantity(base_qty);
            inventoryTransaction.setUnit(to_unit);
            inventoryTransaction.setSource("RETURN");
            inventoryTransaction.setStatus("C");
            dsInventoryTransaction.newInventoryTransaction(inventoryTransaction);
        }
    }

    /**
     * Reverses the transactions written by addInventoryTransaction, using the same selection
     * (nonzero quantity, SELL or FREEGIFT) so each reversal matches one written at completion.
     * Each one is found by the order's date and user, the line id as reference, the product id and
     * the source.
     */
    public void voidInventoryTransaction() {
        InventoryTransactionDataset dsInventoryTransaction = new InventoryTransactionDataset(this);
        String source ="";
        String ref_id;
        int product_id;

        ArrayList<OrderItem> orderItems  = this.dsOrder.getOrderItems(this.currentOrder.getId());
        for (OrderItem orderItem: orderItems) {
            if (orderItem.getQuantity()==0) continue;
            ref_id = String.valueOf(orderItem.getId());
            product_id = orderItem.getProductId();

            switch (orderItem.getType()){
                case "SELL" :
                    source = "ORDER.ITEM";
                    break;
                case "FREEGIFT" :
                    source = "ORDER.FREEGIFT";
                    break;
                default:
                    continue;
            }

            dsInventoryTransaction.voidInventoryTransaction(this.currentOrder.getInvDate(),this.currentOrder.getUserId(),ref_id,product_id,source );
        }

    }

    /**
     * Reverses the "RETURN" transactions of the return items used by this order, skipped when the
     * order has no return amount line.
     */
    public void voidReturnItem2InventoryTransaction() {
        if(!this.dsOrder.hasReturnAmountInOrderItem(this.currentOrder.getId())) return;

        InventoryTransactionDataset dsInventoryTransaction = new InventoryTransactionDataset(this);
        String ref_id;
        int product_id;
        String source = "RETURN";

        ArrayList<ReturnItem> returnItems = this.dsOrder.getUsedReturnItems(this.uid, this.currentOrder.getVendorId());
        for (ReturnItem returnItem: returnItems) {

            if (returnItem.getQuantity()==0) continue;

            ref_id = returnItem.getId();
            product_id = returnItem.getProductId();

            dsInventoryTransaction.voidInventoryTransaction(this.currentOrder.getInvDate(),this.currentOrder.getUserId(),ref_id,product_id,source );
        }

        dsInventoryTransaction.listAll();
    }

    /**
     * Rebuilds free gift lines: old FREEGIFT rows are deleted, then each qualifying discount id
     * with a nonzero gift quantity adds one line. A single choice is added at once; several
     * choices open a dialog that cannot be cancelled. show does not block, so the loop goes on and
     * each such discount opens its own dialog.
     */
    public void calcurateFreegift(){
        this.dsOrder.deleteOrderItemByType(this.currentOrder.getId(),"FREEGIFT");
        ArrayList<Integer> freeGiftIds = this.dsOrder.getFreeGifts(this.currentOrder.getId());
        for (int index=0; index<freeGiftIds.size(); index++){
            final int discountId = freeGiftIds.get(index);
            final int freeGiftQty = this.dsOrder.getFreeGiftQuantity(this.currentOrder.getId(),discountId);
            if (freeGiftQty!=0) {
                final ArrayList<Products> freeGiftChoices = this.dsOrder.getCriteriaChoicesByDiscountId(discountId);
                // An empty or null choice list returns from the whole method, so discount ids
                // after it in the list are not processed.
                if(freeGiftChoices==null || freeGiftChoices.size()==0) return;

                ProductDataset dsProduct= new ProductDataset(this);
                final String unitName = dsProduct.getFreeGiftUnit(discountId);

                final ArrayList<String> freeGiftChoiceStings = this.listProductsByName(freeGiftChoices);

                if(freeGiftChoices.size()==1) {
                    final Products selectedChoice = freeGiftChoices.get(0);
                    // Add Order Item
                    OrderItem orderItem = new OrderItem();
                    orderItem.setInvId(this.currentOrder.getId());
                    orderItem.setType("FREEGIFT");
                    orderItem.setProductId(selectedChoice.getProductId());
                    orderItem.setItemLabel(selectedChoice.getName());
                    orderItem.setQuantity(freeGiftQty);
                    orderItem.setPrice(0.0);
                    orderItem.setUnit(unitName);
                    orderItem.calcTotalPrice();
                    this.dsOrder.newOrderItem(orderItem);
                    this.updateOrderItemList();
                }else {
                    CharSequence[] giftChoices = freeGiftChoiceStings.toArray(new CharSequence[freeGiftChoiceStings.size()]);
                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
                    builder.setTitle("Select Free Gift (" + String.valueOf(freeGiftQty) + " pcs.)").setItems(giftChoices, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            final Products selectedChoice = freeGiftChoices.get(item);
                            // Add Order Item
                            OrderItem orderItem = new OrderItem();
                            orderItem.setInvId(OrderActivity.this.currentOrder.getId());
                            orderItem.setType("FREEGIFT");
                            orderItem.setProductId(selectedChoice.getProductId());
                            orderItem.setItemLabel(selectedChoice.getName());
                            orderItem.setQuantity(freeGiftQty);
                            orderItem.setPrice(0.0);
                            orderItem.setUnit(unitName);
                            orderItem.calcTotalPrice();
                            OrderActivity.this.dsOrder.newOrderItem(orderItem);
                            OrderActivity.this.updateOrderItemList();
                            dialog.dismiss();
                        }
                    }).setIcon(R.drawable.ic_question_dialog)
                            .setCancelable(false)
                            .show();
                }
             }
        }
    }

    /**
     * Redraws the header from currentOrder: number, date, payment method, the four totals, status,
     * price list name, ship-to, ship date and the permit icon. It also rebuilds the menu and shows
     * the bottom controls only while the order is NEW.
     */
    public void refreshHeader(){
        this.mAdapter.notifyDataSetChanged();
        TextView txtInvNo = (TextView) OrderActivity.this.findViewById(R.id.txtPoNo);
        TextView txtInvDate = (TextView) OrderActivity.this.findViewById(R.id.txtInvDate);
        TextView txtPaymentMethod = (TextView) OrderActivity.this.findViewById(R.id.txtPaymentMethod);
        TextView txtTotalPrice = (TextView) OrderActivity.this.findViewById(R.id.txtTotalPrice);
        TextView txtStatus = (TextView) OrderActivity.this.findViewById(R.id.txtStatus);
        TextView txtTotalPurchase = (TextView) OrderActivity.this.findViewById(R.id.txtTotalPurchase);
        TextView txtTotalLuckyDraw = (TextView) OrderActivity.this.findViewById(R.id.txtTotalLuckyDraw);
        TextView txtTotalDiscount = (TextView) OrderActivity.this.findViewById(R.id.txtTotalDiscount);
        TextView txtPriceList = (TextView) OrderActivity.this.findViewById(R.id.txtPriceList);
        TextView txtShipTo = (TextView) OrderActivity.this.findViewById(R.id.txtShipTo);
        ImageView imgTransportPermit = (ImageView) findViewById(R.id.imgTransportPermit);

        txtInvNo.setText(this.currentOrder.getInvNo());
        txtInvDate.setText(this.currentOrder.getInvDateDisplayString());
        txtPaymentMethod.setText(this.currentOrder.getPymntMethod());

        // Pattern "#,##0.00" always keeps two decimals: 1234.5 shows as "1,234.50" and 0 as
        // "0.00".
        txtTotalPurchase.setText("" + new DecimalFormat("#,##0.00").format(this.currentOrder.getTotalPurchase()));
        txtTotalLuckyDraw.setText("" + new DecimalFormat("#,##0.00").format(this.currentOrder.getTotalLuckyDraw()));
        txtTotalDiscount.setText("" + new DecimalFormat("#,##0.00").format(this.currentOrder.getTotalDiscount()));
        txtTotalPrice.setText("" + new DecimalFormat("#,##0.00").format(this.currentOrder.getTotalPrice()));

        txtStatus.setText(this.currentOrder.getStatus());

        ProductPrice priceList = this.dsProduct.getPriceListById(this.currentOrder.getPriceId());
        txtPriceList.setText(priceList.getName());

        // getShipToById must find the order's ship-to id in the store's list, since its result is
        // dereferenced directly.
        txtShipTo.setText(this.storeData.getShipToById(this.currentOrder.getShipToId()).getShipToAddress());
        TextView txtShipDate = (TextView) OrderActivity.this.findViewById(R.id.txtShipDate);
        txtShipDate.setText(new SimpleDateFormat("d/M/yyyy").format(this.currentOrder.getShipDate()));

        if(this.currentOrder.getRequireLicense().equals("Y")) {
            imgTransportPermit.setVisibility(ImageView.VISIBLE);
        }else {
            imgTransportPermit.setVisibility(ImageView.GONE);
        }

        this.invalidateOptionsMenu();

        LinearLayout layoutController = (LinearLayout) findViewById(R.id.layoutController);
        if (this.currentOrder.getStatus().equals("NEW")){
            layoutController.setVisibility(LinearLayout.VISIBLE);
        }else {
            layoutController.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * With no lines left the method only recalculates discounts and closes the screen with
     * RESULT_OK. Otherwise the line at the index is deleted in the database and, only if that
     * succeeds, removed from memory before discounts, free gifts and the list are rebuilt.
     */
    public void deleteOrderItem(int deleteOrderItemIndex){
        if(this.currentOrder.getOrderItems().size()==0) {
            this.discountCalcurator();
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }else {
            OrderItem orderItem = this.currentOrder.getOrderItems().get(deleteOrderItemIndex);
            if (this.dsOrder.deleteOrderItem(orderItem)) {
                this.currentOrder.getOrderItems().remove(deleteOrderItemIndex);
                this.discountCalcurator();
                this.updateOrderItemList();
            }
        }
    }

    /**
     * When the database delete of currentOrder succeeds, lucky draw records are released if the
     * order had lucky draw lines and return credits are cleared if it had return lines, so they
     * can be used by the next order; the screen then closes with RESULT_OK.
     */
    public void deleteOrder(Order deleteOrder){
        if(this.dsOrder.deleteOrder(this.currentOrder)) {
            if (this.currentOrder.getOrderLuckyDraws().size()>0){
                this.dsLuckyDraw.setUnUseStoreLuckyDraw(this.storeData.getStoreId(), this.dsUser.getUserId(), AppConfig.getCurrentDate());
            }
            if (this.currentOrder.getOrderReturnItems().size() > 0){
                this.dsOrder.clearUsed(this.sharedPref.getUID(), this.storeData.getStoreId());
            }
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Date picker that writes its result into the static ship date field. It opens on today's
     * date, not on the date already in the field.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Writes the pick in the same d/M/yyyy form the Save handler parses; month is zero-based,
         * so month 0 is written as 1.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Write the chosen date into the ship date field
            OrderActivity.edtShipDate.setText(""+day+"/"+(month+1)+"/"+year); // month begins from zero
        }
    }
}
