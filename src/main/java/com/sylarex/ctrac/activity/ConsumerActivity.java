/*
 * Lets the signed-in user build today's consumer order from the consumer price list, including
 * lucky-draw deductions, and shows running totals. onCreate needs a consumer price list, loads its
 * products, and reuses or creates the order for uid and today's date. Menu actions start the
 * product picker or the lucky-draw screen. onActivityResult routes each reply by request code,
 * writes it through dsOrder, marks the order unsynced, refreshes consumerOrder and calls
 * loadOrderItem. loadOrderItem rebuilds the list from consumerOrder, attaches long-press edit and
 * delete for SELL rows, and ends with calcSummary.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.OrderItemsRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.LuckyDraw;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.model.OrderItem;
import com.sylarex.ctrac.model.ProductPrice;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.StoreLuckyDraw;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConsumerActivity extends AppCompatActivity {

    private SessionManager sharedPref;
    private static String TAG = com.sylarex.ctrac.activity.ConsumerActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to tell which
     * screen replied, so each must differ from the others.
     */
    private static final int RESCODE_SELECT_PRODUCT = 1177;
    private static final int RESCODE_EDIT_ORDERITEM = 1144;
    private static final int RESCODE_CALL_LUCKYDRAW = 4477;

    private OrderItemsRecyclerViewAdapter mAdapter;

    private RecyclerView recyclerView;

    //DataSet
    private OrderDataset dsOrder;
    private ProductDataset dsProduct;
    private com.sylarex.ctrac.dataset.StoreLuckyDrawDataset dsLuckyDraw;

    private ProductPrice priceList;
    private ArrayList<Products> products;
    private ArrayList<LuckyDraw> luckyDraws;

    /**
     * Today's order with its items; the list and the totals are drawn from this object, so it has
     * to be refreshed after each write through dsOrder.
     */
    private Order consumerOrder;

    private int uid;
    /**
     * Set to -10 in onCreate and not changed in this class; it is the store key for the lucky-draw
     * lookup and for the mark-as-used call.
     */
    private int store_id;

    private ArrayList<StoreLuckyDraw> storeLuckydraws;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consumer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The up arrow enabled here is handled by the default branch of onOptionsItemSelected,
        // which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sharedPref = new SessionManager(this);

        // The session's user id keys every order lookup and creation on this screen.
        uid = sharedPref.getUID();
        store_id = -10;

        dsOrder = new OrderDataset(this);
        dsProduct = new ProductDataset(this);
        dsLuckyDraw = new StoreLuckyDrawDataset(this);

        // finish() only schedules the close, so the else branch is what keeps the rest of setup
        // from running without a price list; consumerOrder then stays null.
        if (! dsProduct.hasConsumerPrice()) {
            CommonUtils.MessageDialog(ConsumerActivity.this, "Warning", "System not found price list for consumer.");
            this.finish();
        } else {

            priceList = dsProduct.getConsumerPrice();
            // Only products for this price id are offered in the picker and searched by
            // getProductById.
            products = dsProduct.getConsumerProduct(priceList.getPriceId());

            // Checking first means a later visit on the same day keeps adding to the order found
            // by getConsumerOrder instead of calling newConsumerOrder again.
            if (!dsOrder.hasConsumerOrder(uid, new Date())) {

                //No Order on Day!
                consumerOrder = dsOrder.newConsumerOrder(uid, priceList.getPriceId(), new Date());
            } else {
                //Had Order...
                consumerOrder = dsOrder.getConsumerOrder(uid, new Date());
            }

            Log.d(TAG, "InvNo : " + consumerOrder.getInvNo());

            loadOrderItem();

        }

    }

    ///Manage Menu Action Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.consumer_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Any item other than the two actions, including the up arrow, closes the screen; super is
        // still called afterwards for every item.
        switch (item.getItemId()) {
            case R.id.miNewItem:

                newOderItem();

                break;
            case R.id.miNewLuckyDraw:

                callLuckyDraw();

                break;
            default:

                this.finish();

                break;
        }

        return super.onOptionsItemSelected(item);

    }

    /*
     * Activity Result
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled picker, change nothing.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case RESCODE_SELECT_PRODUCT:

                    OrderItem orderItem = (OrderItem) data.getSerializableExtra("order.item");

                    // The picked item is tied to this order's id before it is saved.
                    orderItem.setInvId(consumerOrder.getId());

                    dsOrder.newOrderItem(orderItem);

                    String forwards = (String) data.getSerializableExtra("forward");

                    // "Y" reopens the product picker at once so several items can be added in a
                    // row. The order is flagged unsynced and the list reloaded after every item.
                    dsOrder.unSyncedOrder(consumerOrder.getId());

                    // The order is read again so that consumerOrder includes the new row before
                    // the list is redrawn.
                    consumerOrder = dsOrder.getConsumerOrder(uid, new Date());

                    loadOrderItem();

                    if (forwards.equals("Y")) {
                        newOderItem();
                    }

                    break;

                case RESCODE_EDIT_ORDERITEM:

                    OrderItem updateOrderItem = (OrderItem) data.getSerializableExtra("order.item");
                    // The row index is sent out with the edit request and echoed back; -1 means it
                    // was absent, and then nothing is saved.
                    int orderItemIndex = data.getIntExtra("order.item.index", -1);

                    if (orderItemIndex != -1) {

                        OrderItem newOrderItem = dsOrder.updateOrderItem(updateOrderItem);

                        dsOrder.unSyncedOrder(consumerOrder.getId());

                        // Unlike the add and delete paths, this path patches the in-memory order
                        // at the same index instead of reading it again.
                        consumerOrder.updateOrderItem(orderItemIndex, newOrderItem);

                        loadOrderItem();

                    }

                    break;

                case RESCODE_CALL_LUCKYDRAW:

                    // Rebuilding the lucky-draw rows must come before the re-read so that the
                    // refreshed order and its totals include them.
                    calcurateLuckyDraw();

                    consumerOrder = dsOrder.getConsumerOrder(uid, new Date());

                    loadOrderItem();

                    break;
                default:

                    break;
            }

        }
    }
    /*
     * OrderItem manage
     * */
    public void newOderItem() {

        Intent intentSelectProduct = new Intent(ConsumerActivity.this, SelectProductActivity.class);
        // The picker gets the consumer product list and the "order" result type, and its reply
        // arrives under RESCODE_SELECT_PRODUCT.
        intentSelectProduct.putExtra("products", products);
        intentSelectProduct.putExtra("result.type", "order");
        startActivityForResult(intentSelectProduct, RESCODE_SELECT_PRODUCT);

    }

    public void callLuckyDraw(){

        Bundle bundle_ld = new Bundle();
        // Both flags are set to true for this screen; the lucky-draw screen's reply is handled
        // under RESCODE_CALL_LUCKYDRAW.
        bundle_ld.putSerializable("consumer", true);
        bundle_ld.putSerializable("store.isCurrentCheckIn",true);

        Intent intentLuckyDraw = new Intent(ConsumerActivity.this, LuckyDrawActivity.class);
        intentLuckyDraw.putExtras(bundle_ld);
        startActivityForResult(intentLuckyDraw, RESCODE_CALL_LUCKYDRAW);

    }

    /**
     * Rebuilds the order's LUCKYDRAW rows from the store lucky-draw records for store_id and uid.
     * All existing LUCKYDRAW rows are deleted first, so running it again replaces them rather than
     * adding duplicates.
     */
    public void calcurateLuckyDraw(){

        //Load LuckyDraw
        luckyDraws = dsLuckyDraw.getLuckyDraws();

        //Clear LuckyDraw in OrdItem
        dsOrder.deleteOrderItemByType(consumerOrder.getId(), "LUCKYDRAW");

        //Load From Store Lucky Draw
        storeLuckydraws = dsLuckyDraw.getStoreLuckyDraw(store_id, uid);

        // With no records, nothing is added and no records are marked as used.
        if(storeLuckydraws.size() > 0){

            for(StoreLuckyDraw storeLuckyDraw : storeLuckydraws){
                // Each record is linked to the lucky-draw definition with the same id; a record
                // left without one adds no rows.
                for(LuckyDraw luckyDraw : luckyDraws){
                    if(luckyDraw.getId() == storeLuckyDraw.getLuckyDrawId()){
                        storeLuckyDraw.setLuckyDraw(luckyDraw);
                        break;
                    }
                }
                if(storeLuckyDraw.getLuckyDraw() != null){

                    OrderItem orderItem = new OrderItem();

                    double comRate = 0.0;
                    double commission = 0.0;

                    comRate = storeLuckyDraw.getLuckyDraw().getCommissionRate().doubleValue();

                    // A cash amount adds one row whose total is the negative of amount times
                    // price. For example, amount 2 and price 50 give -100.00, which lowers the
                    // order total.
                    if( storeLuckyDraw.getAmount() > 0) {

                        double amount = 0.0;
                        double totalprice = 0.0;

                        amount =  storeLuckyDraw.getAmount();

                        // Lucky draw cash prize is deducted from the order
                        totalprice += (amount * storeLuckyDraw.getPrice() * -1);
                        totalprice += commission;

                        orderItem = new OrderItem();

                        orderItem.setInvId(consumerOrder.getId());
                        orderItem.setProductId(storeLuckyDraw.getLuckyDrawId());
                        orderItem.setType( "LUCKYDRAW");
                        orderItem.setItemLabel(storeLuckyDraw.getItemLabel());
                        orderItem.setPrice(storeLuckyDraw.getPrice());
                        orderItem.setUnit("Piece");
                        orderItem.setQuantity(storeLuckyDraw.getAmount());
                        orderItem.setTotalPrice(totalprice);

                        dsOrder.newOrderItem(orderItem);

                    }

                    // An item prize adds a row with a total of 0, so it records the quantity
                    // without changing the order total; the unit is "Pcs" when FOCProductId is 0
                    // and the FOC unit otherwise.
                    if( storeLuckyDraw.getAmountItem()  > 0) {

                        double amount = 0.0;
                        double totalprice = 0.0;

                        amount =  storeLuckyDraw.getAmountItem();
                        commission  = 0.0;
                        totalprice += commission;

                        orderItem.setInvId(consumerOrder.getId());
                        orderItem.setProductId(storeLuckyDraw.getLuckyDrawId());
                        orderItem.setType( "LUCKYDRAW");
                        orderItem.setItemLabel(storeLuckyDraw.getItemLabel() + " (item)");
                        orderItem.setPrice(storeLuckyDraw.getPrice());

                        if(storeLuckyDraw.getFOCProductId() == 0){
                            orderItem.setUnit("Pcs");
                        }else {
                            orderItem.setUnit(storeLuckyDraw.getFOCUnit());
                        }


                        orderItem.setQuantity(storeLuckyDraw.getAmountItem());
                        orderItem.setTotalPrice(totalprice);

                        dsOrder.newOrderItem(orderItem);
                    }
                }
            }
            // Called once after all records are processed, with the current date from AppConfig.
            dsLuckyDraw.setUseStoreLuckyDraw(store_id, uid, AppConfig.getCurrentDate());
        }



    }

    /**
     * Redraws the order list and totals from consumerOrder and replaces the adapter on each call,
     * so callers must refresh consumerOrder first for their changes to show.
     */
    public void loadOrderItem() {

        // recyclerView is null only before the first call, so the divider is added once; adding it
        // on every reload would stack dividers.
        boolean firstLoad = recyclerView == null;

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        mAdapter = new OrderItemsRecyclerViewAdapter(consumerOrder.getAllOrderItems());

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setHasFixedSize(true);

        RecyclerView.ItemDecoration dividerItemDecoration = new SimpleDividerItemDecoration(ConsumerActivity.this);
        if (firstLoad) {
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();

            // A long press opens an Edit/Delete/Cancel menu only for SELL rows; returning false
            // for other types, such as LUCKYDRAW rows, leaves the press unhandled.
            mAdapter.setLongClickListener(new OrderItemsRecyclerViewAdapter.ItemLongClickListener() {
                @Override
                public boolean onLongClick(View view, final int position) {

                    final OrderItem orderItemSelected = consumerOrder.getAllOrderItems().get(position);
                    final int orderItemSelectedIndex = position;

                    if (!orderItemSelected.getType().equals("SELL")) {
                        return false;
                    }

                    CharSequence colors[] = new CharSequence[]{"Edit", "Delete", "Cancel"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(ConsumerActivity.this);
                    builder.setTitle("Item Action");
                    builder.setItems(colors, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    //Edit

                                    Bundle bundle = new Bundle();
                                    // The product is looked up by id in the consumer product list
                                    // and is null when absent; the row index travels with the
                                    // request so the result can update the same row.
                                    bundle.putSerializable("product", getProductById(orderItemSelected.getProductId()));
                                    bundle.putSerializable("order.item", orderItemSelected);

                                    Intent intentProductQtyUnit = new Intent(ConsumerActivity.this, ProductQtyUnitActivity.class);
                                    intentProductQtyUnit.putExtras(bundle);
                                    intentProductQtyUnit.putExtra("order.item.index", orderItemSelectedIndex);
                                    intentProductQtyUnit.putExtra("result.type", "order.item");
                                    intentProductQtyUnit.putExtra("action.type", "edit.item");

                                    startActivityForResult(intentProductQtyUnit, RESCODE_EDIT_ORDERITEM);

                                    break;
                                case 1:
                                    //Delete

                                    new AlertDialog.Builder(ConsumerActivity.this, R.style.Ctrac_AlertDialog)
                                            .setTitle("Confirmation")
                                            .setIcon(R.drawable.ic_question_dialog)
                                            .setMessage("Do you really want to delete item ?")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                    // The row is read again at confirm time from the
                                                    // current consumerOrder; after a successful delete
                                                    // the order is marked unsynced, read again and
                                                    // redrawn.
                                                    OrderItem orderItem = consumerOrder.getAllOrderItems().get(orderItemSelectedIndex);

                                                    if (dsOrder.deleteOrderItem(orderItem)) {

                                                        //unsync order and reload dataset
                                                        dsOrder.unSyncedOrder(consumerOrder.getId());

                                                        consumerOrder = dsOrder.getConsumerOrder(uid, new Date());

                                                        loadOrderItem();
                                                    }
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

        // Totals are recomputed on every redraw.
        calcSummary();


    }

    //Return Product By ProductId
    public com.sylarex.ctrac.model.Products getProductById(int product_id) {

        for (Products p : products) {
            if (p.getProductId() == product_id) {
                return p;
            }
        }
        return null;
    }

    /**
     * tPrice sums every row and tLuckyDraw only the LUCKYDRAW rows. Example: a SELL row of 300 and
     * a LUCKYDRAW row of -100 show 200.00 as the total and -100.00 for lucky draw, and 1234.5
     * shows as 1,234.50.
     */
    public void calcSummary() {
        TextView txtTotalLuckyDraw = (TextView) findViewById(R.id.txtTotalLuckyDraw);
        TextView txtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);

        Double tLuckyDraw = 0.0;
        Double tPrice = 0.0;

        for (OrderItem oi : consumerOrder.getAllOrderItems()) {
            if (oi.getType().equals("LUCKYDRAW")) {
                tLuckyDraw += oi.getTotalPrice();
            }
            tPrice += oi.getTotalPrice();
        }

        txtTotalLuckyDraw.setText(new DecimalFormat("#,##0.00").format(tLuckyDraw));
        txtTotalPrice.setText(new DecimalFormat("#,##0.00").format(tPrice));
    }

}
