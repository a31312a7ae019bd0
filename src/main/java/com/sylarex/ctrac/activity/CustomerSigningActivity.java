/*
 * Collects a customer's signature for the order passed in under "order.data" and returns it to the
 * caller. The toolbar shows the order's invoice number, and Clear empties the pad. Complete
 * returns the signature as an SVG string under "customer.signature" with RESULT_OK, or shows a
 * warning and stays open when the pad is empty. Any menu item, including the up arrow, closes
 * without a result.
 */
package com.sylarex.ctrac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.Order;
import com.sylarex.ctrac.utilities.CommonUtils;

public class CustomerSigningActivity extends AppCompatActivity {

    private Order currentOrder;
    private SignaturePad mSignaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_signing);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The caller must supply extras containing the order; here it is used only for the toolbar
        // title.
        currentOrder = (Order) bundle.getSerializable("order.data");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Inv No."+ currentOrder.getInvNo());

        mSignaturePad = (SignaturePad) findViewById(R.id.customerSignature);

        Button btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        Button btnCompleteSigning = (Button) findViewById(R.id.btnCompleteSigning);
        btnCompleteSigning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //return signature as svg
                String cusSignature = mSignaturePad.getSignatureSvg();

                // An empty pad counts as no signature. A warning is shown and the screen stays
                // open.
                if(mSignaturePad.isEmpty()){
                    //Function name MessageDialog(context, string, string);
                   CommonUtils.MessageDialog(CustomerSigningActivity.this, "Warning" , "Please signing before finis.");

                }else {

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("customer.signature", cusSignature);
                    // The result is set before finish() so that it reaches the caller's
                    // onActivityResult.
                    CustomerSigningActivity.this.setResult(RESULT_OK, resultIntent);
                    CustomerSigningActivity.this.finish();
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing here sets no result, so the caller gets RESULT_CANCELED and no signature.
        switch (item.getItemId()) {

            default:
                this.finish();
                break;
        }

        return super.onOptionsItemSelected(item);

    }

}
