/*
 * Shows returned items as rows with a product image, a name, unit price times quantity with its
 * unit, and a line total, and reports row taps to one listener with the tapped position. Each bind
 * builds its text from the ReturnItem at that position and has Glide load the image from the
 * item's product image URL.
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
import com.sylarex.ctrac.model.ReturnItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ReturnItemRecyclerViewAdapter extends RecyclerView.Adapter<ReturnItemRecyclerViewAdapter.ReturnItemViewHolder> {

    /**
     * It must be set before a row is tapped, because it is called without a null check.
     */
    private ItemListener itemListener;
    private Context pContext;
    private ArrayList<ReturnItem> returnItems;


    public void setClickListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemListener {
        public void onClick(View v,int position);
    }

    public ReturnItemRecyclerViewAdapter(Context pContext, ArrayList<ReturnItem> returnItems) {
        this.pContext = pContext;
        this.returnItems = returnItems;
    }

    @Override
    public ReturnItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.return_item, parent, false);

        return new ReturnItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReturnItemViewHolder holder, int position) {
        ReturnItem returnItem = returnItems.get(position);

        // Prices get grouping and two decimals, quantities grouping and none. Example: price
        // 1250.5, quantity 3 and unit box give "1,250.50 x 3 box".
        DecimalFormat pf = new DecimalFormat("#,##0.00");
        DecimalFormat qf = new DecimalFormat("#,##0");
        String description = pf.format(returnItem.getPrice()) + " x " + qf.format(returnItem.getQuantity())+" "+returnItem.getUnit();
        holder.txtProductName.setText(returnItem.getProductName());
        holder.txtDescription.setText(description);
        // The total is shown as the item stores it; it is not recomputed from price and quantity
        // here.
        holder.txtTotalPrice.setText(pf.format(returnItem.getTotalPrice()));


        // Each item needs its product set, as the image URL is read from it directly.
        Glide.with(pContext)
                .load(returnItem.getProduct().getImageUrl())
                .fitCenter()
                .crossFade()
                .into(holder.imgIcon);
    }

    @Override
    public int getItemCount() {
        return returnItems.size();
    }

    public class ReturnItemViewHolder extends RecyclerView.ViewHolder
            implements  View.OnClickListener{

        public ImageView imgIcon;
        public TextView txtProductName;
        public TextView txtDescription;
        public TextView txtTotalPrice;

        public ReturnItemViewHolder(View item) {
            super(item);

            item.setOnClickListener(this);

            imgIcon = (ImageView) item.findViewById(R.id.imgIcon);
            txtProductName = (TextView) item.findViewById(R.id.txtProductName);
            txtDescription = (TextView) item.findViewById(R.id.txtDescription);
            txtTotalPrice = (TextView) item.findViewById(R.id.txtTotalPrice);
        }

        @Override
        public void onClick(View v) {
            // Passes the row's current adapter position, which can be RecyclerView.NO_POSITION
            // while the row is being removed.
            itemListener.onClick(v,getAdapterPosition());
        }
    }

}
