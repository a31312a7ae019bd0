/*
 * Displays store photos as cropped images, where each entry is either a server photo id or a path
 * or URL that is loaded as given. onBindViewHolder turns each entry into a load address with
 * tryParseInt and AppConfig and hands it to Glide. Taps go to the listener set through
 * setOnClickListener, along with the row's adapter position.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.Interface.ItemClickListener;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.helper.AppConfig;

import java.util.ArrayList;

public class StorePhotosRecyclerViewAdapter extends RecyclerView.Adapter<StorePhotosRecyclerViewAdapter.StorePhotosViewHolder>
{
    private ArrayList<String> photos;
    private Context pContext;

    /**
     * It must be set before a photo is clicked.
     */
    private ItemClickListener clickListener;

    public void setOnClickListener(ItemClickListener myItemClickListener) {
        this.clickListener = myItemClickListener;
    }

    public StorePhotosRecyclerViewAdapter(Context context, ArrayList<String> photoLists) {
        pContext = context;
        photos = photoLists;
    }

    @Override
    public StorePhotosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_photo_item, parent, false);
        return new StorePhotosViewHolder(view1);
    }

    /**
     * Returns -1 for anything that is not a whole decimal int, including null and values out of
     * int range. For example "42" gives 42 and "a.jpg" gives -1.
     */
    int tryParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(StorePhotosViewHolder holder, int position) {
        StorePhotosViewHolder storePhotoViewHolder = (StorePhotosViewHolder) holder;
        String photo = photos.get(position);
        String photoUrl = "";
        int photoid = tryParseInt(photo);

        // numeric entries are server photo ids, anything else is used as a path/URL directly
        if(photoid > 0) {
            // An entry of "0" or a negative number is not treated as an id and is passed to Glide
            // unchanged. For "57", the address is the configured thumbnail URL followed by
            // ?id=57&size=400.
            photoUrl = AppConfig.getURL(pContext,AppConfig.URL_GET_THUMB_OUTLET)+"?id="+photo+"&size=400";
        } else {
            photoUrl = photo;
        }

        // centerCrop fills the view and trims the overflow, and crossFade fades the image in after
        // loading.
        Glide.with(pContext).load(photoUrl)
                .centerCrop()
                .crossFade()
                .into(storePhotoViewHolder.imgStorePhoto);

    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    public class StorePhotosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imgStorePhoto;

        public StorePhotosViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            imgStorePhoto = (ImageView) view.findViewById(R.id.imgStorePhoto);

        }

        @Override
        public void onClick(View v) {
            // If no listener was set before a tap, this call has no target, so setOnClickListener
            // must come first.
            clickListener.onClick(v, getAdapterPosition());
        }
    }

    public interface ItemLongClickListener {
        boolean onLongClick(View v, int position);
    }
}
