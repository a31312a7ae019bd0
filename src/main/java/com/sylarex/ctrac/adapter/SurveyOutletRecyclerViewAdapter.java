/*
 * Shows one row per SurveyOutletList entry with product name, formatted stock quantity, sales
 * count and price, plus a product image loaded by Glide. The caller supplies the list and a
 * Context in the constructor and sets an ItemListener with setClickListener. Each view holder is
 * the click handler of its row and passes the tap, with the row's adapter position, to that
 * listener.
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
import com.sylarex.ctrac.model.SurveyOutletList;

import java.util.ArrayList;

public class SurveyOutletRecyclerViewAdapter extends RecyclerView.Adapter<SurveyOutletRecyclerViewAdapter.SurveyOutletViewHolder> {

    /**
     * Held per adapter instance, so setting it on one adapter does not affect other instances.
     */
    private ItemListener itemListener;
    private ArrayList<SurveyOutletList> surveyOutletLists;
    /**
     * Passed to Glide.with in onBindViewHolder, which ties each image request to this context's
     * lifecycle.
     */
    private Context pContext;

    public void setClickListener(ItemListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    public SurveyOutletRecyclerViewAdapter(Context pContext, ArrayList<SurveyOutletList> surveyOutletLists) {
        this.pContext = pContext;
        this.surveyOutletLists = surveyOutletLists;
    }

    @Override
    public SurveyOutletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_outlet_item, parent, false);
        return new SurveyOutletViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SurveyOutletViewHolder holder, int position) {
        SurveyOutletList surveyOutletList = surveyOutletLists.get(position);
        holder.txtProductName.setText(surveyOutletList.getProductName());
        // Quantity, count and price show strings already formatted by SurveyOutletList, so number
        // formatting for these fields lives in the model.
        holder.txtQuantity.setText(surveyOutletList.getStockQuantityFormat());
        holder.txtCount.setText(surveyOutletList.getSalesCountFormat());
        holder.txtPrice.setText(surveyOutletList.getPriceFormat());
        // Glide scales the image to fit inside the ImageView and fades it in. Loading into a
        // recycled holder's ImageView cancels any earlier request for that view, so a reused row
        // ends up with this product's image.
        Glide.with(pContext).load(surveyOutletList.getImageUrl()).fitCenter().crossFade().into(holder.imgProduct);
    }

    @Override
    public int getItemCount() {
        return surveyOutletLists.size();
    }

    public class SurveyOutletViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtProductName;
        public TextView txtQuantity;
        public TextView txtPrice;
        public TextView txtCount;
        public ImageView imgProduct;

        public SurveyOutletViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            txtQuantity = (TextView) view.findViewById(R.id.txtQuantity);
            txtCount = (TextView) view.findViewById(R.id.txtCount);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
        }

        @Override
        public void onClick(View view) {
            // setClickListener must have been called first, since itemListener is used without a
            // check; the position is read at tap time and can be RecyclerView.NO_POSITION during
            // removal.
            itemListener.onClick(view, getAdapterPosition());
        }
    }

    public interface ItemListener {
        void onClick(View view, int position);
    }
}
