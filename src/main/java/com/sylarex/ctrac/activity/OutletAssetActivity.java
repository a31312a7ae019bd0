package com.sylarex.ctrac.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;

/**
 * Read-only list of one store's assets: the permanents (asset item and asset no) downloaded with
 * the store.
 */
public class OutletAssetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet_asset);

        Stores storeData = (Stores) getIntent().getExtras().getSerializable("store.data");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle("Outlet Asset");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ProductDataset dsProduct = new ProductDataset(this);
        ArrayList<String> assets = new ArrayList<String>();
        for (Stores.Permanent permanent : new StoreDataset(this).getStorePermanent(storeData.getStoreId())) {
            // A permanent's type is the product id of the asset item, as in OrderActivity's rental
            // list.
            Products product = dsProduct.getProductById(permanent.getType());
            assets.add(product.getName() + "\nAsset No : " + permanent.getAssetNo());
        }

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, assets));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The only item is the Up arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
