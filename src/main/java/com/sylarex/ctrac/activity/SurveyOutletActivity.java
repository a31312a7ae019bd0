/*
 * Lists the products of one survey group for one store, each with its stock, sales and price
 * figures. When the store is the current check-in, tapping a row opens a dialog prefilled with the
 * stored values; OK parses the numbers, saves them through ProductDataset and reloads the list.
 * Without a check-in the rows open nothing, and the list is read-only.
 */
package com.sylarex.ctrac.activity;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.SurveyOutletRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.model.SurveyOutlet;
import com.sylarex.ctrac.model.SurveyOutletList;

import java.util.ArrayList;
import java.util.Date;

public class SurveyOutletActivity extends AppCompatActivity {
    private static String TAG = SurveyOutletActivity.class.getSimpleName();

    private Context ctx;
    private SessionManager sharedPref;
    private ProductDataset dsProduct;

    private int uid;
    private int surveyGroupId;
    private Stores storeData;
    private ArrayList<SurveyOutletList> surveyOutletLists;

    /**
     * Taken from the "store.isCurrentCheckIn" extra and checked before every edit dialog opens.
     */
    private boolean isCurrentCheckIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_outlet);

        Bundle intentBundle = getIntent().getExtras();
        storeData = (Stores) intentBundle.getSerializable("store.data");
        isCurrentCheckIn = intentBundle.getBoolean("store.isCurrentCheckIn");
        // getInt gives 0 when "group_id" is missing, and that 0 is then used as the group filter.
        surveyGroupId = intentBundle.getInt("group_id");

        ctx = this;
        sharedPref = new SessionManager(ctx);
        dsProduct = new ProductDataset(ctx);

        uid = sharedPref.getUID();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Survey Outlet");
        toolbar.setSubtitle("At " + storeData.getStoreName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadSurveyOutlet();
    }

    /**
     * Re-queries the rows for this group and store and binds a new adapter; this runs after each
     * save so the list shows the stored values.
     */
    public void loadSurveyOutlet() {
        surveyOutletLists = dsProduct.getSurveyOutletList(surveyGroupId, storeData.getStoreId());

        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // The layout manager is null only on the first call, so the divider is added once instead
        // of stacking a new one on each reload.
        if (mRecyclerView.getLayoutManager() == null) {
            mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        SurveyOutletRecyclerViewAdapter mAdapter = new SurveyOutletRecyclerViewAdapter(this, surveyOutletLists);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setClickListener(new SurveyOutletRecyclerViewAdapter.ItemListener() {
            @Override
            public void onClick(View view, final int position) {
                // With no current check-in the tap is ignored, so no values can be changed.
                if (!isCurrentCheckIn) {
                    return;
                }
                LayoutInflater li = LayoutInflater.from(SurveyOutletActivity.this);
                View promptsView = li.inflate(R.layout.survey_outlet_form, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SurveyOutletActivity.this);
                alertDialogBuilder.setView(promptsView);

                // Captured as final so the OK handler reads the ids of the row that was tapped.
                final SurveyOutletList surveyOutletList = surveyOutletLists.get(position);

                final EditText edtStockQuantity = promptsView.findViewById(R.id.edtStockQuantity);
                final EditText edtSalesCount = promptsView.findViewById(R.id.edtSalesCount);
                final EditText edtPrice = promptsView.findViewById(R.id.edtPrice);

                ImageView imgProduct = promptsView.findViewById(R.id.imgProduct);

                TextView txtProductName = promptsView.findViewById(R.id.txtProductName);
                TextView txtStockQuantity = promptsView.findViewById(R.id.txtStockQuantity);
                TextView txtSalesCount = promptsView.findViewById(R.id.txtSalesCount);
                TextView txtPrice = promptsView.findViewById(R.id.txtPrice);

                txtProductName.setText(surveyOutletList.getProductName());

                txtStockQuantity.setText("Stock Quantity (Case)");
                txtSalesCount.setText("Sales Count (Case/Month)");
                txtPrice.setText("Price (MMK/Case)");
                // The unit labels default to cases. The "Retail" and "On Trade" channels switch
                // them to bottles, and their sales rate to per day instead of per month.
                if (storeData.getChannel().equals("Retail") || storeData.getChannel().equals("On Trade")) {
                    txtStockQuantity.setText("Stock Quantity (Bottle)");
                    txtSalesCount.setText("Sales Count (Bottle/Day)");
                    txtPrice.setText("Price (MMK/Bottle)");
                }

                Glide.with(SurveyOutletActivity.this)
                    .load(surveyOutletList.getImageUrl())
                    .fitCenter()
                    .crossFade()
                    .into(imgProduct);

                // Prefills the fields with the stored values, so pressing OK without edits saves
                // them again unchanged.
                edtStockQuantity.setText(String.valueOf(surveyOutletList.getStockQuantity()));
                edtSalesCount.setText(String.valueOf(surveyOutletList.getSalesCount()));
                edtPrice.setText(String.valueOf(surveyOutletList.getPrice()));

                alertDialogBuilder.setIcon(R.drawable.ic_information_dialog)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Builds a new survey record from the row's product and vendor ids,
                            // stamped with the current time.
                            SurveyOutlet surveyOutlet = new SurveyOutlet();
                            surveyOutlet.setProductId(surveyOutletList.getProductId());
                            surveyOutlet.setVendorId(surveyOutletList.getVendorId());
                            surveyOutlet.setCreatedDate(new Date());
                            // All three fields must parse, or the save is skipped and the dialog
                            // closes without notice. For example, a price of "12.5" parses as a
                            // double, but a stock value of "12.5" or an empty field makes parseInt
                            // throw, so nothing is stored.
                            try {
                                surveyOutlet.setStockQuantity(Integer.parseInt(edtStockQuantity.getText().toString()));
                                surveyOutlet.setSalesCount(Integer.parseInt(edtSalesCount.getText().toString()));
                                surveyOutlet.setPrice(Double.parseDouble(edtPrice.getText().toString()));
                            } catch (NumberFormatException e) {
                                return;
                            }

                            dsProduct.storeSurveyOutlet(surveyOutlet);

                            // Reloads the list so the tapped row shows the values just saved.
                            loadSurveyOutlet();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                final AlertDialog alertDialog = alertDialogBuilder.create();
                // Dialog buttons exist only once the dialog is showing, so the OK button is styled
                // in onShow and not before show().
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface arg0) {
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(Color.parseColor("#669900"));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item, including Home/Up, closes this screen.
        int id = item.getItemId();
        // Every item, Home included, falls into default and closes the screen.
        switch (id) {
            default:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
