/*
 * Lists purchase orders with a number, date, total and colour-coded status, and forwards taps with
 * the row position. Rows inflate purchase_order_item and cache four text views, and binding reads
 * the PurchaseOrder at the given position. The constructor's Context is used only to look up the
 * colour resources for the status. Statuses are coloured the same way as in the sales-order list.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.PurchaseOrder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class PurchaseOrderRecyclerViewAdapter extends
        RecyclerView.Adapter<PurchaseOrderRecyclerViewAdapter.PurchaseOrderViewHolder> {


    public class PurchaseOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtPoNo;
        public TextView txtPoDate;
        public TextView txtTotalPrice;
        public TextView txtStatus;

        public PurchaseOrderViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            txtPoNo = (TextView) itemView.findViewById(R.id.txtPoNo);
            txtPoDate = (TextView) itemView.findViewById(R.id.txtPoDate);
            txtTotalPrice = (TextView) itemView.findViewById(R.id.txtTotalPrice);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
        }

        @Override
        public void onClick(View v) {
            // The position is read through getAdapterPosition when the tap happens.
            ClickListener.onClick(v, getAdapterPosition());
        }
    }

    private ArrayList<PurchaseOrder> dataRows;
    private Context ctx;

    /**
     * The last setter call wins.
     */
    private ItemClickListener ClickListener;


    public void setClickListener(ItemClickListener clickListener){
        ClickListener = clickListener;
    }

    /**
     * The context and the list are both kept by reference, and the list is read live.
     */
    public PurchaseOrderRecyclerViewAdapter(Context _ctx, ArrayList<PurchaseOrder> _dataRows) {
        this.ctx = _ctx;
        this.dataRows = _dataRows;
    }

    @Override
    public PurchaseOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.purchase_order_item, parent, false);

        PurchaseOrderViewHolder viewHolder = new PurchaseOrderViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PurchaseOrderViewHolder holder, int position) {

        PurchaseOrder dataRow = dataRows.get(position);

        holder.txtPoNo.setText(dataRow.getPoNo());
        holder.txtPoDate.setText(dataRow.getPoDateDisplayString());
        // "#,##0.00" keeps two decimals, so 980.5 shows as "980.50".
        holder.txtTotalPrice.setText("" + new DecimalFormat("#,##0.00").format(dataRow.getTotalPrice()));
        holder.txtStatus.setText(dataRow.getStatus());
        // Every status path sets a colour so recycled rows stay correct. "COMPLETED" is blue,
        // "NEW" is lime, and every other value, with exact case matching, is black.
        if(dataRow.getStatus().equals("COMPLETED")){
            holder.txtStatus.setTextColor(ctx.getResources().getColor(R.color.blue));
        }else if(dataRow.getStatus().equals("NEW")){
            holder.txtStatus.setTextColor(ctx.getResources().getColor(R.color.lime));
        }else{
            holder.txtStatus.setTextColor(ctx.getResources().getColor(R.color.black));
        }

    }

    @Override
    public int getItemCount() {
        return dataRows.size();
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

}
