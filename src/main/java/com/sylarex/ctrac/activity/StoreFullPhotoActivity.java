package com.sylarex.ctrac.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.utilities.CommonUtils;

/**
 * Shows one store photo full size. "store.photo" is a server photo id or a local file path.
 */
public class StoreFullPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_full_photo);

        Bundle bundle = getIntent().getExtras();
        String storeName = bundle.getString("store.name");
        String photo = bundle.getString("store.photo");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(storeName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String photoUrl;
        // numeric entries are server photo ids, anything else is used as a path/URL directly
        if (CommonUtils.strtoint(photo, -1) > 0) {
            photoUrl = AppConfig.getURL(this, AppConfig.URL_GET_PHOTO_OUTLET) + "?id=" + photo;
        } else {
            photoUrl = photo;
        }

        ImageView imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);
        Glide.with(this).load(photoUrl)
                .fitCenter()
                .crossFade()
                .into(imgFullPhoto);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the photo.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
