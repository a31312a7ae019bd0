/*
 * Shows a list of inventory transactions as rows, each with a label taken from the transaction's
 * source code, a quantity with thousands separators and a unit. The adapter keeps the list passed
 * to its constructor and reads it by position on every bind, so the caller changes that list and
 * then notifies the adapter to refresh rows. The click listener is held in a static field, so all
 * instances of this adapter share whichever listener was set last.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.InventoryTransaction;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InventoryTransactionDetailRecyclerViewAdapter extends RecyclerView.Adapter<InventoryTransactionDetailRecyclerViewAdapter.InventoryTransactionDetailViewHolder> {
    private ArrayList<InventoryTransaction> inventoryTransactions;
    private Context pContext;
    private static ItemClickListener clickListener;

    public void setOnClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public InventoryTransactionDetailRecyclerViewAdapter(Context pContext, ArrayList<InventoryTransaction> inventoryTransactions) {
        this.pContext=pContext;
        this.inventoryTransactions=inventoryTransactions;
    }

    @Override
    public InventoryTransactionDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the row layout's own layout params apply
        // while RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.current_balance_detail_item, parent, false);
        return new InventoryTransactionDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(InventoryTransactionDetailViewHolder holder, int position) {
        InventoryTransaction inventoryTransaction = inventoryTransactions.get(position);
        // The "#,##0" pattern groups thousands and always prints at least one digit, so a quantity
        // of 12345 shows as 12,345 and 0 shows as 0.
        DecimalFormat formatter = new DecimalFormat("#,##0");

        // Map the transaction source code to a display label
        String txtSource="Unknown";
        switch (inventoryTransaction.getSource()) {
            case "OPENNING":
                txtSource="Openning";
                break;
            case "RECEIVE":
                txtSource="Receive";
                break;
            case "ORDER.ITEM":
                txtSource="Selling Item";
                break;
            case "ORDER.FREEGIFT":
                txtSource="Freegift FOC";
                break;
            case "LUCKYDRAW.FOC":
                txtSource="Lucky Draw FOC";
                break;
            case "RETURN":
                txtSource="Return Item";
                break;
        }
        holder.txtLabel.setText(txtSource);
        holder.txtQty.setText(formatter.format(inventoryTransaction.getQuantity()));
        holder.txtUnit.setText(inventoryTransaction.getUnit());
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list, so items added to it appear
        // only after the adapter is notified.
        return inventoryTransactions.size();
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public class InventoryTransactionDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imgItem;
        public TextView txtLabel;
        public TextView txtQty;
        public TextView txtUnit;
        public TextView txtBalanceQty;

        public InventoryTransactionDetailViewHolder(View view) {
            super(view);
            imgItem = (ImageView)view.findViewById(R.id.imgItem);
            txtLabel = (TextView)view.findViewById(R.id.txtLabel);
            txtQty = (TextView)view.findViewById(R.id.txtQty);
            txtUnit = (TextView)view.findViewById(R.id.txtUnit);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the data set, or
            // RecyclerView.NO_POSITION (-1) while a data change is pending layout.
            clickListener.onClick(view, getAdapterPosition());
        }
    }
}
