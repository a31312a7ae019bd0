package com.sylarex.ctrac.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.MerchandisingInfo;
import com.sylarex.ctrac.model.Stores;

import java.util.Date;

/**
 * Today's activation and night sampling (PG) flags of one store visit, kept in the same
 * merchandising info record the Other tab writes. They can be changed only while checked in.
 */
public class ActivationAndNightSamplingActivity extends AppCompatActivity {
    private Stores storeData;
    private Boolean isCurrentCheckIn;
    private StoreDataset dsStore;
    private MerchandisingInfo merchandisingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_and_night_sampling);

        Bundle bundle = getIntent().getExtras();
        storeData = (Stores) bundle.getSerializable("store.data");
        isCurrentCheckIn = bundle.getBoolean("store.isCurrentCheckIn");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeData.getStoreNameMM());
        toolbar.setSubtitle("Activation & Night Sampling");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dsStore = new StoreDataset(this);
        merchandisingInfo = dsStore.getMerchandisingInfo(storeData.getStoreId(), new SessionManager(this).getUID(), new Date());

        Switch swtActivation = (Switch) findViewById(R.id.swtActivation);
        Switch swtNightSampling = (Switch) findViewById(R.id.swtNightSampling);
        swtActivation.setChecked(merchandisingInfo.getDoActivation().equals("Y"));
        swtNightSampling.setChecked(merchandisingInfo.getDoPg().equals("Y"));
        swtActivation.setEnabled(isCurrentCheckIn);
        swtNightSampling.setEnabled(isCurrentCheckIn);

        swtActivation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                merchandisingInfo.setDoActivation((b ? "Y" : "N"));
                dsStore.storeMerchandisingInfo(merchandisingInfo);
            }
        });
        swtNightSampling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                merchandisingInfo.setDoPg((b ? "Y" : "N"));
                dsStore.storeMerchandisingInfo(merchandisingInfo);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The only item is the Up arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
