/*
 * Shows merchandise photos, loading each Merchandise filename through Glide into a cropped image.
 * Only long presses are handled: each row registers its holder as the long-click handler, which
 * passes the row's adapter position to the listener set through setOnLongClickListener. The
 * listener's boolean result is not used, and the press is always reported as handled.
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
import com.sylarex.ctrac.model.Merchandise;

import java.util.ArrayList;

public class MerchandisePhotosRecyclerViewAdapter extends RecyclerView.Adapter<MerchandisePhotosRecyclerViewAdapter.MerchandisePhotosViewHolder> {
    private ArrayList<Merchandise> merchandises;
    private Context pContext;
    private ItemLongClickListener longClickListener;

    public void setOnLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public MerchandisePhotosRecyclerViewAdapter(Context pContext,ArrayList<Merchandise> merchandises) {
        this.pContext=pContext;
        this.merchandises=merchandises;
    }

    @Override
    public MerchandisePhotosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchandise_item, parent, false);
        return new MerchandisePhotosViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MerchandisePhotosViewHolder holder, int position) {
        Merchandise merchandise = merchandises.get(position);
        // The filename is handed to Glide as the load source, and centerCrop fills the image view
        // and trims whatever extends past its bounds.
        Glide.with(pContext)
                .load(merchandise.getFilename())
                .centerCrop()
                .crossFade()
                .into(holder.imgMerchandisePhoto);
    }

    @Override
    public int getItemCount() {
        return merchandises.size();
    }

    public interface ItemLongClickListener {
        boolean onLongClick(View view, int position);
    }

    public class MerchandisePhotosViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener{
        public ImageView imgMerchandisePhoto;

        public MerchandisePhotosViewHolder(View v) {
            super(v);

            // Only a long-click handler is registered on the row, so a short tap on a photo does
            // nothing here.
            v.setOnLongClickListener(this);

            imgMerchandisePhoto = (ImageView) v.findViewById(R.id.imgMerchandisePhoto);
        }

        @Override
        public boolean onLongClick(View view) {
            longClickListener.onLongClick(view,getAdapterPosition());
            // Returning true marks the long press as consumed, so the view does not also perform a
            // normal click when the press is released.
            return true;
        }
    }
}
