/*
 * Shows the lines of a purchase order, reusing the order_item row layout that order lines use, and
 * forwards taps with the position. Unlike the order-line adapter, every row uses the plain
 * price-times-quantity form with no type-based wording, and the total is always visible. The tap
 * listener is an instance field set through setOnClickListener.
 */
package com.sylarex.ctrac.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.model.PurchaseOrderItem;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PurchaseOrderItemRecyclerViewAdapter extends
        RecyclerView.Adapter<PurchaseOrderItemRecyclerViewAdapter.PurchaseOrderItemViewHolder> {

    /**
     * setOnClickListener must run before any tap.
     */
    private ItemClickListener clickListener;

    public void setOnClickListener(ItemClickListener _clickListener){
        clickListener = _clickListener;
    }

    public class PurchaseOrderItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtItemLabel;
        public TextView txtPriceAndQty;
        public TextView txtTotalPrice;

        public PurchaseOrderItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtItemLabel = (TextView) itemView.findViewById(R.id.txtItemLabel);
            txtPriceAndQty = (TextView) itemView.findViewById(R.id.txtPriceAndQty);
            txtTotalPrice = (TextView) itemView.findViewById(R.id.txtTotalPrice);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time through getAdapterPosition.
            clickListener.onClick(v, getAdapterPosition());
        }
    }

    private ArrayList<PurchaseOrderItem> dataRows;

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    public PurchaseOrderItemRecyclerViewAdapter(ArrayList<PurchaseOrderItem> _dataRows) {

        dataRows = _dataRows;
    }

    @Override
    public PurchaseOrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Because the same layout is inflated here, it must keep the ids txtItemLabel,
        // txtPriceAndQty and txtTotalPrice for both adapters.
        View orderItemView = layoutInflater.inflate(R.layout.order_item, parent, false);
        PurchaseOrderItemViewHolder itemViewHolder = new PurchaseOrderItemViewHolder(orderItemView);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(PurchaseOrderItemViewHolder holder, int position) {
        PurchaseOrderItem dataRow = dataRows.get(position);

        String tItemLabel =  dataRow.getItemLabel();
        // For example, quantity 3 with unit "Pack" gives currencyDisplay(price) + " X " +
        // intDisplay(3) + " Pack".
        String tPriceAndQty = AppConfig.currencyDisplay(dataRow.getPrice()) + " X " + AppConfig.intDisplay(dataRow.getQuantity()) + " " + dataRow.getUnit();

        holder.txtItemLabel.setText(tItemLabel);
        holder.txtPriceAndQty.setText(tPriceAndQty);

        // A total of 1234 shows as "1,234.00".
        holder.txtTotalPrice.setText("" + new DecimalFormat("#,##0.00").format(dataRow.getTotalPrice()));
    }

    @Override
    public int getItemCount() {
        return dataRows.size();
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

}
