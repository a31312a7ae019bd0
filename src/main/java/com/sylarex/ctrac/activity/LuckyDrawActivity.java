/*
 * Lists lucky draws for a store, or for consumers, and lets the user record money and free-item
 * amounts per draw while totals update. onCreate picks the mode from the "consumer" extra;
 * consumer mode uses store id -10 and hides the total and commission rows. loadLuckyDrawList then
 * builds StoreLuckyDraw rows through loadLuckyDraw and attaches the adapter. Tapping a row while
 * checked in opens a dialog whose OK button saves the entry and its free-item rows through
 * StoreLuckyDrawDataset and re-reads the saved id. It then calls updateLuckyDraw to refresh the
 * list and the totals. calculateTotal sums the shared storeLuckyDraws list, so it runs only after
 * that list is built.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.LuckyDrawFOCItemRecyclerViewAdapter;
import com.sylarex.ctrac.adapter.LuckyDrawRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.dataset.StoreLuckyDrawDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.LuckyDraw;
import com.sylarex.ctrac.model.LuckyDrawFOC;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.StoreLuckyDraw;
import com.sylarex.ctrac.model.StoreLuckyDrawFOC;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LuckyDrawActivity extends AppCompatActivity {

    /**
     * Rows shown in the list; the dialog edits entries by position, and calculateTotal sums all of
     * them.
     */
    private ArrayList<StoreLuckyDraw> storeLuckyDraws;
    private ProductDataset dsProduct;
    /**
     * Loaded once in onCreate; getProductById searches it to attach Products to free items.
     */
    private ArrayList<Products> products;
    /**
     * Free-item rows of the dialog currently open; rebuilt on every row tap and shared by that
     * dialog's amount listener and OK handler.
     */
    private ArrayList<StoreLuckyDrawFOC> storeLuckyDrawFOCs;

    private StoreLuckyDrawDataset dsStoreLuckyDraw;
    private InventoryTransactionDataset dsInvTransaction;

    private SessionManager sharedPref;
    private SQLiteHandler sqlHandler;
    private LuckyDrawRecyclerViewAdapter mAdapter;
    private TextView txtTotal, txtComm, txtGrandTotal;

    private Stores storeData;
    /**
     * store_id is -10 in consumer mode; both ids key every lookup and save of entries.
     */
    private int store_id, user_id;
    private Date currentDate;
    /**
     * From "store.isCurrentCheckIn"; when false, tapping a row opens no dialog.
     */
    private Boolean isCurrentCheckIn;
    private Boolean isConsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_draw);

        // db
        sqlHandler  = new SQLiteHandler(getApplicationContext());

        // auth
        sharedPref  = new SessionManager(this);
        // User details from SQLite; "uid" is parsed with Integer.valueOf below, so it must be a
        // numeric string.
        HashMap<String, String> user = sqlHandler.getUserDetails();

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);


        Bundle extras       = getIntent().getExtras();
        this.isConsumer = extras.getBoolean("consumer");
        // storeData is only read in store mode; in consumer mode it is never assigned.
        if (!this.isConsumer) {
            this.storeData = (Stores) extras.getSerializable("store.data");
            toolbar.setTitle(storeData.getStoreNameMM());
            this.store_id = storeData.getStoreId();
        }else  {
            toolbar.setTitle("Consumer");
            // -10 is used as the store id for consumer entries in every query and save.
            this.store_id = -10;
        }

        this.isCurrentCheckIn = extras.getBoolean("store.isCurrentCheckIn");
        
        this.dsStoreLuckyDraw = new StoreLuckyDrawDataset(this);
        this.dsProduct = new ProductDataset(this);
        this.dsInvTransaction = new InventoryTransactionDataset(this);
        // Loaded before loadLuckyDrawList because loadLuckyDraw attaches products from this list
        // to free items.
        this.products = dsProduct.getProductWithUnit();

        this.user_id = Integer.valueOf(user.get("uid"));
        // Fixed when the activity is created; entries are looked up by this date for the screen's
        // whole lifetime.
        this.currentDate = new Date();

        this.txtTotal = (TextView)findViewById(R.id.txtTotal);
        this.txtComm = (TextView)findViewById(R.id.txtComm);
        this.txtGrandTotal = (TextView)findViewById(R.id.txtGrandTotal);
        LinearLayout layoutCommission = (LinearLayout)findViewById(R.id.layoutCommission);
        LinearLayout layoutTotal = (LinearLayout)findViewById(R.id.layoutTotal);
        // Consumers see no commission or total rows; calculateTotal still writes into their text
        // views.
        if (this.isConsumer) {
            layoutTotal.setVisibility(View.GONE);
            layoutCommission.setVisibility(View.GONE);
        } else {
            layoutTotal.setVisibility(View.VISIBLE);
            layoutCommission.setVisibility(View.VISIBLE);
        }

        // up icon
        toolbar.setSubtitle("Lucky Draw");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Needs store_id, user_id, currentDate, products and the total views already set.
        loadLuckyDrawList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // Any menu item, including up, returns RESULT_OK to the caller before closing.
        setResult(RESULT_OK);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Linear search returning the first product with a matching id, or null when none matches.
     */
    private Products getProductById(int product_id) {
        for (Products product : products) {
            if (product.getProductId() == product_id) {
                return product;
            }
        }
        return null;
    }

    /**
     * Reads the JSON list stored under "luckydraw" in SessionManager; an empty stored value or an
     * empty array gives an empty list, and consumer mode keeps only draws that
     * dsProduct.hasLuckyDraw accepts.
     */
    private ArrayList<LuckyDraw> getLuckyDraw() {
        String luckydrawJSONString = this.sharedPref.getValue("luckydraw", "");
        if (!luckydrawJSONString.equals("")) {
            // The TypeToken subclass carries the generic ArrayList<LuckyDraw> type, which Gson
            // needs to build LuckyDraw elements.
            ArrayList<LuckyDraw> luckyDraws = new Gson().fromJson(luckydrawJSONString, new TypeToken<ArrayList<LuckyDraw>>(){}.getType());

            if (luckyDraws.size() > 0) {
                if (this.isConsumer) {
                    ArrayList<LuckyDraw> newLuckyDraws = new ArrayList<>();
                    for (LuckyDraw luckyDraw : luckyDraws) {
                        if (dsProduct.hasLuckyDraw(luckyDraw.getId())) {
                            newLuckyDraws.add(luckyDraw);
                        }
                    }
                    return newLuckyDraws;
                } else  {
                    return luckyDraws;
                }
            } else  {
                return new ArrayList<>();
            }
        }

        return new ArrayList<>();
    }
    
    /**
     * Pairs every draw with this store's and user's saved entry for the given date, or with a
     * fresh unsaved entry when there is none. Free items get their Products attached when the id
     * is found; unknown ids are left without one. In consumer mode, only the draws that
     * dsProduct.hasLuckyDraw lists are taken.
     */
    private ArrayList<StoreLuckyDraw> loadLuckyDraw(int store_id, int user_id, Date date) {
        ArrayList<LuckyDraw> luckyDraws = this.dsStoreLuckyDraw.getLuckyDraws();
        ArrayList<StoreLuckyDraw> storeLuckyDraws = new ArrayList<>();

        Products product;
        for (LuckyDraw luckyDraw : luckyDraws) {
            if (this.isConsumer && !dsProduct.hasLuckyDraw(luckyDraw.getId())) continue;
            if (luckyDraw.getItemFOCs().size() > 0) {
                for (int index = 0; index < luckyDraw.getItemFOCs().size(); index++) {
                    // Sets the product on the LuckyDraw objects returned by getLuckyDraws in
                    // place, so the dialog later finds it on each free item.
                    product = this.getProductById(luckyDraw.getItemFOCs().get(index).getProductId());
                    if (product != null) {
                        luckyDraw.getItemFOCs().get(index).setProduct(product);
                    }
                }
            }

            // Looks up the saved entry by store, user, draw and date; null means nothing was saved
            // for this draw yet.
            StoreLuckyDraw storeLuckyDraw = this.dsStoreLuckyDraw.getStoreLuckyDraw(store_id, user_id, luckyDraw.getId(), date);
            if (storeLuckyDraw == null) {
                storeLuckyDraw = new StoreLuckyDraw(store_id, user_id, luckyDraw);
            } else  {
                storeLuckyDraw.setLuckyDraw(luckyDraw);
            }
            storeLuckyDraws.add(storeLuckyDraw);
        }

        return storeLuckyDraws;
    }
    
    private void loadLuckyDrawList() {
        this.storeLuckyDraws = this.loadLuckyDraw(store_id, user_id, currentDate);

        RecyclerView mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new LuckyDrawRecyclerViewAdapter(this, storeLuckyDraws);
        mRecyclerView.setAdapter(mAdapter);
        // Totals are first computed once the initial rows are in place.
        calculateTotal();

        // editing is only allowed while checked in
        mAdapter.setOnClickListener(new LuckyDrawRecyclerViewAdapter.ItemClickListener() {
            @Override
            public boolean onClick(View view, final int position) {
                // Without a current check-in the tap does nothing and no dialog is built.
                if (!isCurrentCheckIn) {
                    return false;
                }

                // inflate the exchange dialog view
                LayoutInflater li = LayoutInflater.from(LuckyDrawActivity.this);
                View promptsView = li.inflate(R.layout.lucky_draw_exchange_to, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LuckyDrawActivity.this);
                alertDialogBuilder.setView(promptsView);

                // This is the same object held in storeLuckyDraws, so the changes made in OK show
                // in the list and totals.
                final StoreLuckyDraw storeLuckeyDraw = storeLuckyDraws.get(position);

                final EditText edtAmountMoney = (EditText)promptsView.findViewById(R.id.amountMoney);
                promptsView.findViewById(R.id.layoutItemFOC);

                RecyclerView recyclerView = (RecyclerView) promptsView.findViewById(R.id.recyclerView);



                // The field starts with the entry's saved money amount.
                edtAmountMoney.setText(String.valueOf(storeLuckeyDraw.getAmount()));
                
                // Reassigned on each tap so the listener and OK handler of the newest dialog read
                // the same list.
                storeLuckyDrawFOCs = new ArrayList<>();
                if (storeLuckeyDraw.getLuckyDraw().getItemFOCs().size() > 0) {
                    StoreLuckyDrawFOC storeLuckyDrawFOC;
                    for (LuckyDrawFOC luckyDrawFOC : storeLuckeyDraw.getLuckyDraw().getItemFOCs()) {
                        // Reuses the saved free-item row for this entry and product; otherwise a
                        // new row is linked to the entry id. The draw's free-item definition is
                        // attached either way.
                        storeLuckyDrawFOC = dsStoreLuckyDraw.getStoreLuckyDrawFOC(storeLuckeyDraw.getId(), luckyDrawFOC.getProductId());
                        if (storeLuckyDrawFOC == null) {
                            storeLuckyDrawFOC = new StoreLuckyDrawFOC();
                            storeLuckyDrawFOC.setStoreLuckyDrawId(storeLuckeyDraw.getId());
                        }
                        storeLuckyDrawFOC.setFocProduct(luckyDrawFOC);
                        storeLuckyDrawFOCs.add(storeLuckyDrawFOC);
                    }

                    // The free-item list is only configured when the draw has free items.
                    recyclerView.setHasFixedSize(true);
                    recyclerView.addItemDecoration(new SimpleDividerItemDecoration(LuckyDrawActivity.this));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // use a linear layout manager
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(LuckyDrawActivity.this);
                    recyclerView.setLayoutManager(mLayoutManager);
                    // specify an adapter
                    LuckyDrawFOCItemRecyclerViewAdapter luckyDrawFOCItemAdapter = new LuckyDrawFOCItemRecyclerViewAdapter(LuckyDrawActivity.this, storeLuckyDrawFOCs);
                    recyclerView.setAdapter(luckyDrawFOCItemAdapter);
                    luckyDrawFOCItemAdapter.setAmountChangeListener(new LuckyDrawFOCItemRecyclerViewAdapter.AmountChange() {
                        @Override
                        public void onTextChanged(CharSequence s, int position) {
                            // Each edit stores the parsed count on the row at that position, so OK
                            // can sum the rows without reading the views.
                            int amountItem = CommonUtils.strtoint(s.toString(), 0);
                            storeLuckyDrawFOCs.get(position).setAmountItem(amountItem);
                        }
                    });
                }
                

                ImageButton btnDecAmountMoney   = (ImageButton)promptsView.findViewById(R.id.btnDeceaseMoney);
                btnDecAmountMoney.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String amountText = edtAmountMoney.getText().toString();
                        // Empty text counts as 0 and the result never drops below 0; e.g. 1
                        // becomes 0, and 0 stays 0.
                        int amountMoney = amountText.equals("") ? 0 : Integer.parseInt(amountText);
                        amountMoney = amountMoney - 1;
                        if (amountMoney < 1) {
                            amountMoney = 0;
                        }
                        edtAmountMoney.setText(String.valueOf(amountMoney));
                    }
                });


                ImageButton btnIncAmountMoney   = (ImageButton)promptsView.findViewById(R.id.btnInceaseMoney);
                btnIncAmountMoney.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String amountText = edtAmountMoney.getText().toString();
                        int amountMoney = amountText.equals("") ? 0 : Integer.parseInt(amountText);
                        // Empty text counts as 0; there is no upper limit, e.g. 4 becomes 5.
                        amountMoney = amountMoney + 1;
                        edtAmountMoney.setText(String.valueOf(amountMoney));
                    }
                });

                
                Boolean moneyLayoutVisibled = false;
                Boolean itemLayoutVisibled = false;
                // exchangeTo "MNY" shows only the money section, "ITM" only the item section, and
                // any other value shows both.
                if (!storeLuckeyDraw.getLuckyDraw().getExchangeTo().equals("MNY")) {
                    itemLayoutVisibled = true;
                }

                if (!storeLuckeyDraw.getLuckyDraw().getExchangeTo().equals("ITM")) {
                    moneyLayoutVisibled = true;
                }

                LinearLayout moneyLayout = (LinearLayout)promptsView.findViewById(R.id.moneySection);
                moneyLayout.setVisibility(moneyLayoutVisibled ? View.VISIBLE : View.GONE);
                LinearLayout itemLayout = (LinearLayout)promptsView.findViewById(R.id.itemSection);
                itemLayout.setVisibility(itemLayoutVisibled ? View.VISIBLE : View.GONE);

                storeLuckeyDraw.getLuckyDraw().getItemFOCs();
                

                alertDialogBuilder
                        .setIcon(R.drawable.ic_information_dialog)
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {

                                        // Money comes from the field, with empty text meaning 0;
                                        // the item amount is the sum of all free-item rows, e.g. 2
                                        // and 3 give 5.
                                        int _amountitem   = 0;
                                        int _amountMoney   = 0;

                                        if (edtAmountMoney.getText().toString().equals(""))
                                            _amountMoney = 0;
                                        else
                                            _amountMoney = Integer.parseInt(edtAmountMoney.getText().toString());

                                        for (StoreLuckyDrawFOC storeLuckyDrawFOC : storeLuckyDrawFOCs) {
                                            _amountitem += storeLuckyDrawFOC.getAmountItem();
                                        }
                                        
                                        storeLuckeyDraw.getAmountItem();
                                        
                                        storeLuckeyDraw.setAmount(_amountMoney);
                                        storeLuckeyDraw.setAmountItem(_amountitem);
                                        // After saving, the entry is re-read by store, user, draw
                                        // and created date to get its stored id. The free-item
                                        // rows need that id before they are saved. If the re-read
                                        // finds nothing, the free-item rows are not saved.
                                        dsStoreLuckyDraw.storeDataStoreLuckyDraws(storeLuckeyDraw);

                                        StoreLuckyDraw newStoreLuckeyDraw = dsStoreLuckyDraw.getStoreLuckyDraw(
                                                storeLuckeyDraw.getStoreId(),
                                                storeLuckeyDraw.getUserId(),
                                                storeLuckeyDraw.getLuckyDrawId(),
                                                storeLuckeyDraw.getCreatedDate()
                                        );
                                        if (newStoreLuckeyDraw != null) {
                                            storeLuckeyDraw.setId(newStoreLuckeyDraw.getId());

                                            for (int i = 0; i < storeLuckyDrawFOCs.size(); i++) {
                                                storeLuckyDrawFOCs.get(i).setStoreLuckyDrawId(newStoreLuckeyDraw.getId());
                                            }

                                            if (storeLuckyDrawFOCs.size() > 0)
                                                dsStoreLuckyDraw.storeDataStoreLuckyDrawFOCs(storeLuckyDrawFOCs);
                                        }
                                        
                                        // Writes the edited entry back at its position before
                                        // refreshing the list and totals.
                                        storeLuckyDraws.set(position, storeLuckeyDraw);
                                        updateLuckyDraw();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                final AlertDialog alertDialog = alertDialogBuilder.create();


                alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface arg0) {
                        // Styled in onShow because the dialog's buttons can only be fetched once
                        // it is shown.
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#669900"));
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                    }
                });

                // show it
                alertDialog.show();
                return true;
            }
        });
    }

    /**
     * Redraws every row and recomputes the totals after an entry changes.
     */
    public void updateLuckyDraw() {
        mAdapter.notifyDataSetChanged();
        calculateTotal();
    }

    /**
     * Only entries with money or items above 0 count. Commission is taken on money plus items: PCT
     * is entry price × quantity / 100 × rate, and MMK is quantity × rate. E.g. 2 money and 3 items
     * at entry price 1000 with PCT 5 give 250. The row total charges only the money amount at the
     * draw's price. With draw price 1000 that is 2000, so a store's grand total adds 2250 while a
     * consumer's adds 2000.
     */
    public void calculateTotal() {
        Double dTotal = 0.00;
        Double commission = 0.00;
        Double commissionRateAmount = 0.00;
        Double commissionRateAmountValue = 0.00;
        Double dGrandTotal = 0.00;
        
        for (StoreLuckyDraw storeLuckyDraw : storeLuckyDraws) {
            // process
            if (storeLuckyDraw.getAmount() > 0 || storeLuckyDraw.getAmountItem() > 0) {

                double quantity = storeLuckyDraw.getAmount() + storeLuckyDraw.getAmountItem();

                double commissionRate = storeLuckyDraw.getLuckyDraw().getCommissionRate();
                // Reset per draw, so a type other than PCT or MMK adds no commission.
                commission = 0.00;
                switch (storeLuckyDraw.getLuckyDraw().getCommissionType()) {
                    case "PCT":
                        commission = (storeLuckyDraw.getPrice() * quantity) / 100 * commissionRate;
                        break;
                    case "MMK":
                        commission = (quantity * commissionRate);
                        break;
                }

                // add this draw's commission to the total commission
                commissionRateAmount += commission;

                double grandTotal = 0;
                if (storeLuckyDraw.getAmount() > 0){
                    grandTotal = storeLuckyDraw.getAmount() * storeLuckyDraw.getLuckyDraw().getPrice();
                }
                dTotal += grandTotal;
                if (this.isConsumer)
                    dGrandTotal += grandTotal;
                else  {
                    dGrandTotal += (grandTotal + commission + commissionRateAmountValue);
                }
            }
        }

        // Two decimals with grouping, e.g. 2250 shows as "2,250.00".
        DecimalFormat formatter = new DecimalFormat("#,###,##0.00");
        txtTotal.setText(formatter.format(dTotal));
        txtComm.setText(formatter.format(commissionRateAmount));
        txtGrandTotal.setText(formatter.format(dGrandTotal));
    }
}
