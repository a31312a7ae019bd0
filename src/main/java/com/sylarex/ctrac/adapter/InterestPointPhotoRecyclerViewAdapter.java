/*
 * Shows interest point photos as image tiles loaded by Glide and reports long presses on a tile to
 * one listener. Each bind loads the photo's stored file name into the recycled ImageView, so a
 * reused holder shows the new image. The listener's return value goes back to the view system, so
 * the caller decides whether the press is consumed.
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
import com.sylarex.ctrac.model.InterestPointPhoto;

import java.util.ArrayList;

public class InterestPointPhotoRecyclerViewAdapter
        extends RecyclerView.Adapter<InterestPointPhotoRecyclerViewAdapter.InterestPointPhotoViewHolder> {

    private Context pContext;
    private ArrayList<InterestPointPhoto> interestPointPhotos;

    /**
     * The last set call wins.
     */
    private ItemListener itemListener;


    public void setLongClickListener(ItemListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    public InterestPointPhotoRecyclerViewAdapter(Context pContext, ArrayList<InterestPointPhoto> interestPointPhotos){
        this.pContext = pContext;
        this.interestPointPhotos = interestPointPhotos;
    }

    @Override
    public InterestPointPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.interest_point_photo_item, parent, false);

        return new InterestPointPhotoViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(InterestPointPhotoViewHolder holder, int position) {

        InterestPointPhoto interestPointPhoto = interestPointPhotos.get(position);

        // Glide.with ties the load to the context's lifecycle, and into() on a recycled view
        // replaces any pending load for it; centerCrop fills the tile and trims the overflow, and
        // crossFade fades the image in.
        Glide.with(pContext)
                .load(interestPointPhoto.getFilename())
                .centerCrop()
                .crossFade()
                .into(holder.imgPhoto);
    }


    @Override
    public int getItemCount() {
        return interestPointPhotos.size();
    }

    public class InterestPointPhotoViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener {

        public ImageView imgPhoto;

        public InterestPointPhotoViewHolder(View view){
            super(view);

            view.setOnLongClickListener(this);

            imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning the listener's result means that a false value lets the press fall through
            // to a normal click.
            return itemListener.onLongClick(v, getAdapterPosition());
        }
    }

    public interface ItemListener{
        boolean onLongClick(View view, int position);
    }
}
