/*
 * Shows a list of invoice orders as rows with the outlet name, invoice number, formatted total and
 * a colour-coded status badge, and forwards row taps to a listener. The adapter reads the list
 * passed to its constructor directly, so the caller owns that list and must notify the adapter
 * after changing it. Each view holder finds its four text views once when it is created and
 * registers itself as the row's click listener. On a tap it calls the adapter's listener with the
 * row's adapter position.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.InvOrder;

import java.text.DecimalFormat;
import java.util.List;

public class ShipOrderRecyclerViewAdapter extends RecyclerView.Adapter<ShipOrderRecyclerViewAdapter.ShipOrderViewHolder> {
    private List<InvOrder> orders;
    private Context pContext;

    /**
     * Held per instance; the last setClickListener call wins and it must be set
     * before any row is clicked.
     */
    private ItemClickListener ClickListener;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.ClickListener = itemClickListener;
    }

    public ShipOrderRecyclerViewAdapter(Context context, List<InvOrder> datas){
        this.pContext = context;
        this.orders = datas;
    }

    @Override
    public ShipOrderRecyclerViewAdapter.ShipOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inv_order_items, parent, false);

        return new ShipOrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShipOrderRecyclerViewAdapter.ShipOrderViewHolder holder, int position) {
        InvOrder order = orders.get(position);
        holder.txtOutletName.setText(order.getVendor().getStoreNameMM());
        holder.txtInvNo.setText(order.getInvNo());
        // The pattern groups thousands with commas and keeps at most two decimals, so 1234.567
        // shows as 1,234.57 and 1500.0 shows as 1,500.
        holder.txtNetPay.setText(""+new DecimalFormat("#,###.##").format(order.getTotalPrice()));
        // Only the exact status SHIPPING counts as in transit; any other status, including a
        // different spelling or case, is shown as Shipped on the lime background.
        holder.txtStatus.setText(order.getStatus().equals("SHIPPING") ? "Shipping" : "Shipped");
        if(order.getStatus().equals("SHIPPING")) {
            // The colour is set in both branches because a recycled holder may still carry the
            // previous order's badge colour.
            holder.txtStatus.setBackgroundColor(pContext.getResources().getColor(R.color.orange));
        } else {
            holder.txtStatus.setBackgroundColor(pContext.getResources().getColor(R.color.lime));
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public class ShipOrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtOutletName;
        public TextView txtInvNo;
        public TextView txtNetPay;
        public TextView txtStatus;
        public ShipOrderViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            txtOutletName = (TextView) view.findViewById(R.id.txtOutletName);
            txtInvNo = (TextView) view.findViewById(R.id.txtPoNo);
            txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            txtNetPay = (TextView) view.findViewById(R.id.txtNetPay);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while a layout update is pending, so the
            // listener has to handle that value before indexing into the orders.
            ClickListener.onClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
