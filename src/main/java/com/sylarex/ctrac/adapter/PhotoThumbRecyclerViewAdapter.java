/*
 * Shows photo thumbnails from a list of strings, loading each one with Glide, and reports long
 * presses with the row position. Each row inflates interest_point_photo_item and holds a single
 * ImageView. The strings go to Glide's load unchanged, so any String source that Glide accepts
 * will display.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;

import java.util.ArrayList;

public class PhotoThumbRecyclerViewAdapter extends
        RecyclerView.Adapter<PhotoThumbRecyclerViewAdapter.PhotoThumbViewHolder> {


    public class PhotoThumbViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public ImageView imgPhoto;

        public PhotoThumbViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(this);
            imgPhoto = (ImageView) itemView.findViewById(R.id.imgPhoto);
        }

        @Override
        public boolean onLongClick(View v) {
            // The caller's return value is passed back to Android, which uses it to decide whether
            // the long press was consumed.
            return itemListener.onLongClick(v, getAdapterPosition());
        }
    }

    private ArrayList<String> photos;
    private Context pContext;

    private ItemListener itemListener;


    public void setLongClickListener(ItemListener clickListener){
        itemListener = clickListener;
    }

    /**
     * The list is kept by reference and read on every bind and count.
     */
    public PhotoThumbRecyclerViewAdapter(Context context, ArrayList<String> Items) {
        this.pContext = context;
        this.photos = Items;
    }

    @Override
    public PhotoThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.interest_point_photo_item, parent, false);

        PhotoThumbViewHolder viewHolder = new PhotoThumbViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PhotoThumbViewHolder holder, int position) {

         String photo = photos.get(position);
        // centerCrop fills the view's bounds and crops whatever overflows, and crossFade fades the
        // image in. Loading into a recycled ImageView makes Glide drop the earlier request for
        // that view, so a stale photo does not land in the row.
        Glide.with(pContext)
                .load(photo)
                .centerCrop()
                .crossFade()
                .into(holder.imgPhoto);
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    public interface ItemListener {
        boolean onLongClick(View view, int position);
    }

}
