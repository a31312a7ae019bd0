/*
 * Binds current inventory items to rows showing the name, balance and total quantities, the unit
 * and an image loaded by Glide, and reports taps to one listener. onBindViewHolder colours the
 * balance by how much of the total remains: black when the balance equals the total, red at or
 * below half, and blue above half. The list is kept by reference, so the positions reported on tap
 * index the caller's list.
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
import com.sylarex.ctrac.model.CurrentInventory;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InventoryRecyclerViewAdapter extends RecyclerView.Adapter<InventoryRecyclerViewAdapter.InventoryViewHolder> {

    private ItemClickListener clickListener;
    private Context pContext;
    private ArrayList<CurrentInventory> currentInventories;

    public void setOnClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public InventoryRecyclerViewAdapter(Context pContext, ArrayList<CurrentInventory> currentInventories) {
        this.pContext = pContext;
        this.currentInventories = currentInventories;
    }

    @Override
    public InventoryRecyclerViewAdapter.InventoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_inventory_item, parent, false);

        return new InventoryViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(InventoryViewHolder holder, int position) {

        CurrentInventory currentInventory = currentInventories.get(position);
        // The pattern "#,##0" keeps at least one digit and groups thousands, so 0 prints "0" and
        // 1500 prints "1,500".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");

        holder.txtLabel.setText(currentInventory.getName());
        holder.txtBalanceQty.setText(decimalFormat.format(currentInventory.getBalanceQty()));
        holder.txtTotalQty.setText(decimalFormat.format(currentInventory.getTotalQty()));
        holder.txtUnit.setText(currentInventory.getUnit());

        // fitCenter scales the whole image to fit inside the view without cropping it.
        Glide.with(pContext).load(currentInventory.getImageUrl()).fitCenter().crossFade().into(holder.imgItem);

        // The cast to double makes the division fractional; for example, a balance of 30 out of a
        // total of 100 gives 30.0 rather than a truncated 0.
        double percent = ((double) currentInventory.getBalanceQty() / currentInventory.getTotalQty()) * 100.0;

        // Equality is checked first so that full stock stays black; for example, 100 of 100 is
        // black, 50 of 100 gives 50.0 and is red, and 80 of 100 gives 80.0 and is blue.
        if (currentInventory.getBalanceQty() == currentInventory.getTotalQty()) {
            // Every branch sets a colour, so a recycled holder never keeps the colour from an
            // earlier row.
            holder.txtBalanceQty.setTextColor(pContext.getResources().getColorStateList(R.color.black));
        } else if (percent <= 50) {
            holder.txtBalanceQty.setTextColor(pContext.getResources().getColorStateList(R.color.red));
        } else {
            holder.txtBalanceQty.setTextColor(pContext.getResources().getColorStateList(R.color.blue));
        }
    }

    @Override
    public int getItemCount() {
        return currentInventories.size();
    }

    public class InventoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public ImageView imgItem;
        public TextView txtLabel;
        public TextView txtTotalQty;
        public TextView txtBalanceQty;
        public TextView txtUnit;

        public InventoryViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);

            imgItem = (ImageView) view.findViewById(R.id.imgItem);
            txtLabel = (TextView) view.findViewById(R.id.txtLabel);
            txtTotalQty = (TextView) view.findViewById(R.id.txtTotalQty);
            txtBalanceQty = (TextView) view.findViewById(R.id.txtBalanceQty);
            txtUnit = (TextView) view.findViewById(R.id.txtUnit);
        }


        @Override
        public void onClick(View view) {
            // The listener gets the row's current adapter position, which indexes the list passed
            // to the constructor.
            clickListener.onClick(view, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
