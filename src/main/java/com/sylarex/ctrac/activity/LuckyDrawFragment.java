/*
 * Shows and updates a per-store lucky draw count kept in SessionManager under a key made from the
 * store id. The stored value appears in a read-only field, and saving copies the typed value into
 * storage and into that field.
 */
package com.sylarex.ctrac.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.model.Stores;

public class LuckyDrawFragment extends Fragment {

    private Stores storeData;
    private SessionManager sharedPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lucky_draw_fragment, container, false);

        // Requires a "store.data" argument holding a Stores object; getArguments() returns null if
        // the fragment was created without arguments.
        storeData = (Stores)getArguments().getSerializable("store.data");
        sharedPref = new SessionManager(getActivity());

        final EditText edtPrevCountCap = (EditText)view.findViewById(R.id.edtPrevCountCap);
        final EditText edtNewCountCap = (EditText)view.findViewById(R.id.edtNewCountCap);
        Button btnSave = (Button)view.findViewById(R.id.btnSave);


        // One key per store, e.g. store id 15 gives "LKDC_15", so counts for different stores do
        // not overwrite each other.
        final String keyname = "LKDC_"+String.valueOf(storeData.getStoreId());
        edtPrevCountCap.setEnabled(false);
        edtPrevCountCap.setText(sharedPref.getValue(keyname, ""));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever is typed is stored unchecked, including an empty string, which then
                // shows as a blank previous count.
                sharedPref.setValue(keyname, edtNewCountCap.getText().toString());
                edtPrevCountCap.setText(edtNewCountCap.getText().toString());
                edtNewCountCap.setText("");
            }
        });

        return view;
    }
}
