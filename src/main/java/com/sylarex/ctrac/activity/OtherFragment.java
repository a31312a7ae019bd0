/*
 * Lets the user edit one store's merchandising record for the current user and today's date, and
 * saves the record after every change. onCreateView reads the store from the arguments and the
 * user id from the session. defineInputValues then binds the views, fills the two branding
 * spinners and attaches listeners. assignValueToInput last loads the record and copies its values
 * into the views. Every listener writes one field into the shared merchandisingInfo object and
 * then calls storeMerchandisingInfo with the whole record. Because the listeners are attached
 * before the values are loaded, setting the text fields during loading fires their watchers and
 * writes the loaded values straight back.
 */
package com.sylarex.ctrac.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.MerchandiseBranding;
import com.sylarex.ctrac.model.MerchandisingInfo;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;
import java.util.Date;

public class OtherFragment extends Fragment {

    private StoreDataset dsStore;
    private ProductDataset dsProduct;
    /**
     * Shared record that every listener changes and saves. It is only assigned in
     * assignValueToInput, so it stays null until that method runs.
     */
    private MerchandisingInfo merchandisingInfo;

    private Context ctx;
    private SessionManager sharedPref;
    private int uid;

    /**
     * Index i in this list is the same item as spinner position i, because the spinner labels are
     * built from this list in the same order.
     */
    private ArrayList<MerchandiseBranding> shopSignBrandings;
    private ArrayList<MerchandiseBranding> paintingAndDecorBrandings;

    private EditText edtTableCount;
    private EditText edtPrimeTime;
    private EditText edtRemark;
    private Switch swtActivation;
    private Spinner spnShopSign;
    private Spinner spnPaintingAndDecor;

    private Stores storeData;

    public OtherFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.other_fragment, container, false);

        // The fragment must be created with arguments that hold a Stores object under
        // "store.data"; its store id is the key used to load the record.
        storeData = (Stores) getArguments().getSerializable("store.data");

        ctx = getContext();
        sharedPref = new SessionManager(ctx);
        uid = sharedPref.getUID();

        dsProduct = new ProductDataset(ctx);
        dsStore = new StoreDataset(ctx);

        // This must run before assignValueToInput, which reads the branding lists and views set up
        // here.
        defineInputValues(view);

        assignValueToInput();

        return view;
    }

    public void assignValueToInput(){

        // The record is keyed by store id, user id and the current date, so opening the screen on
        // another day loads a different record.
        merchandisingInfo = dsStore.getMerchandisingInfo(storeData.getStoreId(), uid, new Date());

        // Stays 0, the first entry, when no branding id matches the stored one. Example: with list
        // ids [3, 7, 9] and a stored id of 7, the loop stops at i = 1.
        int paintingAndDecorSelectedIndex = 0;

        for(int i = 0; i < paintingAndDecorBrandings.size(); i++) {
            if(merchandisingInfo.getPaintingDecorId() == paintingAndDecorBrandings.get(i).getId()) {
                paintingAndDecorSelectedIndex = i;
                break;
            }
        }

        spnPaintingAndDecor.setSelection(paintingAndDecorSelectedIndex);

        int shopSignSelectedIndex = 0;

        for(int i = 0; i < shopSignBrandings.size(); i++) {
            if(merchandisingInfo.getShopSign() == shopSignBrandings.get(i).getId()) {
                shopSignSelectedIndex = i;
                break;
            }
        }

        spnShopSign.setSelection(shopSignSelectedIndex);

        // The count is stored as an int, so it is converted to text for display; the watcher on
        // this field parses it back.
        edtTableCount.setText(String.valueOf(merchandisingInfo.getTableCount()));
        edtPrimeTime.setText(merchandisingInfo.getPrimeTime());
        edtRemark.setText(merchandisingInfo.getRemark());
        // Activation is kept as "Y" or "N"; any other stored value shows the switch as off.
        swtActivation.setChecked((merchandisingInfo.getDoActivation().equals("Y")));
    }

    public void defineInputValues(View view){

        edtTableCount = (EditText) view.findViewById(R.id.edtTableCount);
        edtPrimeTime = (EditText) view.findViewById(R.id.edtPrimeTime);
        edtRemark = (EditText) view.findViewById(R.id.edtRemark);
        swtActivation = (Switch) view.findViewById(R.id.swtActivation);

        // Each branding's brand text becomes a spinner label, in list order, so a selected
        // position indexes straight into this list.
        paintingAndDecorBrandings = dsProduct.getMerchandiseBrandingByType("PD");

        ArrayList<String> paintingAndDecorBrandindStrings = new ArrayList<String>();

        for(MerchandiseBranding paintingAndDecorBranding : paintingAndDecorBrandings) {
            paintingAndDecorBrandindStrings.add(paintingAndDecorBranding.getBrand());
        }

        shopSignBrandings = dsProduct.getMerchandiseBrandingByType("SS");

        ArrayList<String> shopSignBrandingStrings = new ArrayList<String>();

        for(MerchandiseBranding paintingAndDecorBranding : shopSignBrandings) {
            shopSignBrandingStrings.add(paintingAndDecorBranding.getBrand());
        }

        ArrayAdapter<String> brandingPaintingAndDecorAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, paintingAndDecorBrandindStrings);

        spnPaintingAndDecor = (Spinner) view.findViewById(R.id.spnPaintingAndDecor);
        spnPaintingAndDecor.setAdapter(brandingPaintingAndDecorAdapter);

        ArrayAdapter<String> brandingShopSignAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, shopSignBrandingStrings);

        spnShopSign = (Spinner) view.findViewById(R.id.spnShopSign);
        spnShopSign.setAdapter(brandingShopSignAdapter);

        spnPaintingAndDecor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps to the list entry of the same index. Calling setSelection
                // during loading can fire this as well, which saves the same id again.
                merchandisingInfo.setPaintingDecor(paintingAndDecorBrandings.get(position).getId());
                dsStore.storeMerchandisingInfo(merchandisingInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnShopSign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                merchandisingInfo.setShopSign(shopSignBrandings.get(position).getId());
                dsStore.storeMerchandisingInfo(merchandisingInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtTableCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // A cleared field is skipped because Integer.parseInt cannot parse an empty
                // string, so the last saved count is kept. Example: deleting "12" one digit at a
                // time saves 1 and then saves nothing.
                if(edtTableCount.getText().toString().equals("")) {
                   return;
                }

                int newTableCount = Integer.parseInt(edtTableCount.getText().toString());
                merchandisingInfo.setTableCount(newTableCount);
                dsStore.storeMerchandisingInfo(merchandisingInfo);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtPrimeTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke saves the whole record, not only this field.
                merchandisingInfo.setPrimeTime(edtPrimeTime.getText().toString());
                dsStore.storeMerchandisingInfo(merchandisingInfo);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        edtRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Like the prime time watcher, each edit stores the full current text of the
                // remark.
                merchandisingInfo.setRemark(edtRemark.getText().toString());
                dsStore.storeMerchandisingInfo(merchandisingInfo);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        swtActivation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked maps to "Y" and unchecked maps to "N", the same values that
                // assignValueToInput tests when setting the switch.
                merchandisingInfo.setDoActivation((b ? "Y" : "N"));
                dsStore.storeMerchandisingInfo(merchandisingInfo);
            }
        });
    }

}
