package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.InventoryDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Van stock screen: today's balance and the stock requests as two tabs. The request tab's menu
 * (request_menu) is handled here: a new request to the warehouse (source -1) or a purchase from a
 * wholesale outlet (source = the outlet's vendor id).
 */
public class InventoryActivity extends AppCompatActivity {
    private SessionManager sharedPref;
    private InventoryDataset dsInv;
    private StoreDataset dsStore;
    private int uid;

    private TodayInventoryFragment todayInventoryFragment;
    private RequestInventoryFragment requestInventoryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);

        sharedPref = new SessionManager(this);
        uid = sharedPref.getUID();

        dsInv = new InventoryDataset(this);
        dsStore = new StoreDataset(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Inventory");
        toolbar.setSubtitle("Van Stock");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        todayInventoryFragment = new TodayInventoryFragment();
        requestInventoryFragment = new RequestInventoryFragment();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? todayInventoryFragment : requestInventoryFragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    todayInventoryFragment = (TodayInventoryFragment) fragment;
                } else {
                    requestInventoryFragment = (RequestInventoryFragment) fragment;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Today Stock" : "Request";
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.miNewRequest:
                // One warehouse request per user and day.
                if (!dsInv.requestVanInventoryExists(uid, new Date(), -1)) {
                    dsInv.newRequestVanInventory(uid, new Date(), -1);
                }
                requestInventoryFragment.loadRequestVanInventory();
                return true;
            case R.id.miPurchaseItem:
                newPurchaseRequest();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user pick a wholesale outlet (an outlet with a selling price list) and creates a
     * purchase request from it for today.
     */
    public void newPurchaseRequest() {
        final ArrayList<Stores> sellerStores = dsStore.getOutletsForPurchasing();
        if (sellerStores.size() == 0) {
            CommonUtils.MessageDialog(this, "Warning", "No outlet were allowed to purchase.");
            return;
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item);
        for (Stores s : sellerStores) {
            arrayAdapter.add(s.getStoreName());
        }
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_question_dialog)
                .setTitle("Select Purchasing Outlet")
                .setNegativeButton("Cancel", null)
                .setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedIndex) {
                        int vendor_id = sellerStores.get(selectedIndex).getStoreId();
                        if (!dsInv.requestVanInventoryExists(uid, new Date(), vendor_id)) {
                            dsInv.newRequestVanInventory(uid, new Date(), vendor_id);
                        }
                        requestInventoryFragment.loadRequestVanInventory();
                    }
                })
                .show();
    }
}
