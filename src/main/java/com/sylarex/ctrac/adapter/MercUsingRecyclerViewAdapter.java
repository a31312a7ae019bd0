/*
 * Shows merchandise-using entries, each with a product name, a quantity text already formatted by
 * the model, and a product image loaded through Glide. The adapter reads the list it was given by
 * position on each bind. A tap on any row sends the row view and its adapter position to the
 * ItemListener set through setClickListener, which has to be set before the first tap.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.MercUsingList;

import java.util.ArrayList;

public class MercUsingRecyclerViewAdapter extends RecyclerView.Adapter<MercUsingRecyclerViewAdapter.MercUsingViewHolder> {
    private ArrayList<MercUsingList> mercUsingLists;
    private Context pContext;
    private ItemListener itemListener;

    public void setClickListener(ItemListener itemClickListener){
        this.itemListener=itemClickListener;
    }

    public MercUsingRecyclerViewAdapter(Context pContext, ArrayList<MercUsingList> mercUsingLists) {
        this.pContext=pContext;
        this.mercUsingLists=mercUsingLists;
    }

    @Override
    public MercUsingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.merc_using_item, parent, false);
        return new MercUsingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MercUsingViewHolder holder, int position) {
        MercUsingList mercUsingList = mercUsingLists.get(position);

        holder.txtProductName.setText(mercUsingList.getProductName());
        // getQuantityFormat returns text that is shown as it is, so any number formatting happens
        // in the model.
        holder.txtQuantity.setText(mercUsingList.getQuantityFormat());

        // No placeholder is set, so the image view shows nothing until the load finishes, and
        // loading into a recycled view replaces its earlier request.
        Glide.with(pContext)
                .load(mercUsingList.getImageUrl())
                .fitCenter()
                .crossFade()
                .into(holder.imgProduct);
    }

    @Override
    public int getItemCount() {
        return mercUsingLists.size();
    }

    public interface ItemListener {
        void onClick(View view, int position);
    }

    public class MercUsingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView txtProductName;
        public TextView txtQuantity;
        public ImageView imgProduct;

        public MercUsingViewHolder(View v) {
            super(v);
            // The whole row is the click target, with the holder as its handler.
            v.setOnClickListener(this);
            txtProductName = (TextView)v.findViewById(R.id.txtProductName);
            txtQuantity = (TextView)v.findViewById(R.id.txtQuantity);
            imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position at tap time, or
            // RecyclerView.NO_POSITION (-1) while a data change is pending.
            itemListener.onClick(view,getAdapterPosition());
        }
    }
}
