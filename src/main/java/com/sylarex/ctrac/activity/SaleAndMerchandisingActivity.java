package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;

/**
 * Tabs of sale price, sales volume, point of purchase, merchandising and lucky draw count for the
 * store passed as "store.data". Started without a store (from the main menu), it first lets the
 * user pick one of today's visit outlets.
 */
public class SaleAndMerchandisingActivity extends AppCompatActivity {

    private static final String[] TAB_TITLES = {"Sale Price", "Sales Volume", "POP", "Merchandising", "Lucky Draw"};

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_and_merchandising);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Sale & Merchandising");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("store.data") != null) {
            showStore((Stores) extras.getSerializable("store.data"));
        } else {
            chooseStore();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers today's visit outlets; cancelling, or having none, closes the screen.
     */
    private void chooseStore() {
        final ArrayList<Stores> stores = new StoreDataset(this).getCurrentVisitOutlet();
        if (stores.size() == 0) {
            Toast.makeText(this, "No outlet to visit today.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        CharSequence[] storeNames = new CharSequence[stores.size()];
        for (int index = 0; index < stores.size(); index++) {
            storeNames[index] = stores.get(index).getStoreNameMM();
        }

        new AlertDialog.Builder(this)
                .setTitle("Select Outlet")
                .setIcon(R.drawable.ic_question_dialog)
                .setCancelable(false)
                .setItems(storeNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showStore(stores.get(which));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Each tab's fragment gets the store under "store.data".
     */
    private void showStore(final Stores storeData) {
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle("Sale & Merchandising");

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (position) {
                    case 0:
                        fragment = new SalePriceFragment();
                        break;
                    case 1:
                        fragment = new SalesItemFragment();
                        break;
                    case 2:
                        fragment = new PointOfPurchaseFragment();
                        break;
                    case 3:
                        fragment = new OtherFragment();
                        break;
                    default:
                        fragment = new LuckyDrawFragment();
                        break;
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("store.data", storeData);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TAB_TITLES[position];
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
