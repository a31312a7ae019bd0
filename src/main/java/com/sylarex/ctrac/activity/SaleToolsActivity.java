/*
 * Shows the sale tools web page in a WebView, with a progress dialog while pages load. The start
 * URL comes from AppConfig, followed links stay in the same WebView, and the menu either reloads
 * the start URL or closes the screen.
 */
package com.sylarex.ctrac.activity;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.helper.AppConfig;

public class SaleToolsActivity extends AppCompatActivity {
    private WebView wvSaleTools;

    /**
     * Start URL kept so the reload menu item can return to it.
     */
    private String saleToolUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_tools);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Sale Tools");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get url
        saleToolUrl = AppConfig.getURL(this, AppConfig.URL_GET_SALETOOLS);

        // Prepare progress bar
        final ProgressDialog processDlg = new ProgressDialog(this);
        processDlg.setMessage("Loading...");

        //Initialize GUI component
        wvSaleTools = (WebView) findViewById(R.id.wvSaletools);

        // KitKat (API 19) and later draw the WebView on a hardware layer; older releases fall back
        // to a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          //enable hardware acceleration
          wvSaleTools.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
          //older android version, disable hardware acceleration
          wvSaleTools.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        wvSaleTools.getSettings().setDomStorageEnabled(true);
        // JavaScript and DOM storage are enabled for the page's scripts, which may also open
        // windows on their own.
        wvSaleTools.getSettings().setJavaScriptEnabled(true);
        wvSaleTools.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvSaleTools.setWebChromeClient(new WebChromeClient(){
          // Shows the dialog while progress is below 100 and hides it at 100; the isShowing checks
          // keep show and dismiss from repeating on every progress step.
          public void onProgressChanged(WebView view, int progress) {
            if (progress < 100 && !processDlg.isShowing()) {
              processDlg.show();
            }
            if (progress == 100 && processDlg.isShowing()) {
              processDlg.dismiss();
            }
          }
        });
        wvSaleTools.loadUrl(saleToolUrl);
        wvSaleTools.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps each navigation inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sale_tools_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload reloads the page, any other item closes the screen
        int id = item.getItemId();

        // Reload goes back to the configured start URL, not to the page currently shown.
        if (id == R.id.miRelaod){
            wvSaleTools.loadUrl(saleToolUrl);
        }
        else {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
