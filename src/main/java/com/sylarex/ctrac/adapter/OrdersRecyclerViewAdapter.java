/*
 * Lists orders in a RecyclerView, showing each order's number, date, total and a colour-coded
 * status, and forwards taps to a caller-supplied listener along with the tapped position.
 * onCreateViewHolder inflates orders_item and caches four text views in the holder.
 * onBindViewHolder fills those views from the Order at that position. The Context given to the
 * constructor is used only to resolve the status colours.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.Order;

import java.text.DecimalFormat;
import java.util.List;

public class OrdersRecyclerViewAdapter extends
        RecyclerView.Adapter<OrdersRecyclerViewAdapter.OrdersViewHolder> {


    public class OrdersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtInvNo;
        public TextView txtInvDate;
        public TextView txtTotalPrice;
        public TextView txtStatus;

        public OrdersViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // The invoice number is written into the view whose id is txtPoNo in the orders_item
            // layout.
            txtInvNo = (TextView) itemView.findViewById(R.id.txtPoNo);
            txtInvDate = (TextView) itemView.findViewById(R.id.txtInvDate);
            txtTotalPrice = (TextView) itemView.findViewById(R.id.txtTotalPrice);
            txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
        }

        @Override
        public void onClick(View v) {
            // The position is read through getAdapterPosition at tap time rather than captured at
            // bind time.
            ClickListener.onClick(v, getAdapterPosition());
        }
    }

    private List<Order> orders;
    private Context pContext;

    /**
     * The last setter call wins.
     */
    private ItemClickListener ClickListener;


    public void setClickListener(ItemClickListener clickListener){
        ClickListener = clickListener;
    }

    /**
     * Both the context and the list are kept by reference; the list is read live by getItemCount
     * and onBindViewHolder.
     */
    public OrdersRecyclerViewAdapter(Context context, List<Order> Items) {
        this.pContext = context;
        this.orders = Items;
    }

    @Override
    public OrdersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.orders_item, parent, false);

        OrdersViewHolder viewHolder = new OrdersViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OrdersViewHolder holder, int position) {

        Order order = orders.get(position);
        holder.txtInvNo.setText(order.getInvNo());
        holder.txtInvDate.setText(order.getInvDateDisplayString());
        // The total uses "#,##0.00", so 2500 shows as "2,500.00".
        holder.txtTotalPrice.setText("" + new DecimalFormat("#,##0.00").format(order.getTotalPrice()));
        holder.txtStatus.setText(order.getStatus());
        // Every branch sets a colour, so a recycled row never keeps the previous order's colour.
        // "COMPLETED" is blue, "NEW" is lime, and any other status, including a different letter
        // case, is black.
        if(order.getStatus().equals("COMPLETED")){
            holder.txtStatus.setTextColor(pContext.getResources().getColor(R.color.blue));
        }else if(order.getStatus().equals("NEW")){
            holder.txtStatus.setTextColor(pContext.getResources().getColor(R.color.lime));
        }else{
            holder.txtStatus.setTextColor(pContext.getResources().getColor(R.color.black));
        }

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

}
