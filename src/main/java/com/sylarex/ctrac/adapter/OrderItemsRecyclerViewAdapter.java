/*
 * Shows the lines of one order in a RecyclerView, one row per OrderItem, and reports long presses
 * back to the caller. onCreateViewHolder inflates the order_item layout into a holder that caches
 * its three text views. onBindViewHolder fills those views from the item at the requested
 * position, choosing the price-and-quantity wording by the item's type string. The adapter keeps
 * the caller's list by reference, so changes to it show only after the caller notifies the
 * adapter. The long-press listener lives in a static field, so every instance of this adapter
 * shares it.
 */
package com.sylarex.ctrac.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.helper.AppConfig;
import com.sylarex.ctrac.model.OrderItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderItemsRecyclerViewAdapter extends
        RecyclerView.Adapter<OrderItemsRecyclerViewAdapter.OrderItemViewHolder> {

    /**
     * The holder registers itself as the row's long-click listener, so a long press anywhere on
     * the row is forwarded to the adapter's listener.
     */
    public class OrderItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView txtItemLabel;
        public TextView txtPriceAndQty;
        public TextView txtTotalPrice;

        public OrderItemViewHolder(View itemView) {
            super(itemView);
            itemView.setOnLongClickListener(this);
            txtItemLabel = (TextView) itemView.findViewById(R.id.txtItemLabel);
            txtPriceAndQty = (TextView) itemView.findViewById(R.id.txtPriceAndQty);
            txtTotalPrice = (TextView) itemView.findViewById(R.id.txtTotalPrice);
        }

        @Override
        public boolean onLongClick(View v) {
            // getAdapterPosition is read at press time, so it reflects the item's current place in
            // the data, which can differ from the bind-time position after items move.
            return longClickListener.onLongClick(v, getAdapterPosition());
        }
    }

    private List<OrderItem> orderItems;

    /**
     * Because the field is static, calling the setter on any instance replaces the listener for
     * all instances, and the last call wins.
     */
    private static ItemLongClickListener longClickListener;

    public void setLongClickListener(ItemLongClickListener clickListener){
        longClickListener = clickListener;
    }

    /**
     * The list is kept by reference; getItemCount and onBindViewHolder read it directly on every
     * call.
     */
    public OrderItemsRecyclerViewAdapter(ArrayList<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public OrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's root params apply.
        View orderItemView = layoutInflater.inflate(R.layout.order_item, parent, false);
        OrderItemViewHolder orderItemViewHolder = new OrderItemViewHolder(orderItemView);
        return orderItemViewHolder;
    }

    @Override
    public void onBindViewHolder(OrderItemViewHolder holder, int position) {
        String tItemLabel = "";
        String tPriceAndQty = "";
        OrderItem orderItem = orderItems.get(position);
        // Any type other than "SELL" is treated as a special line and gets a leading "* " on its
        // label; the comparison is exact and case-sensitive.
        if(!orderItem.getType().equals("SELL")){
            tItemLabel = "* " + orderItem.getItemLabel() ;

            switch (orderItem.getType()){
                case "DISCP" : tPriceAndQty = "Discount by Sales Prices.";
                    break;
                case "DISCOUNT" : tPriceAndQty = "Discount "
                        + AppConfig.currencyDisplay(orderItem.getPrice()) + " MMK/Piece X " + AppConfig.intDisplay(orderItem.getQuantity()) + " " + orderItem.getUnit();
                    break;
                case "FREEGIFT": tPriceAndQty = "Free  " + AppConfig.intDisplay(orderItem.getQuantity()) + " " + orderItem.getUnit();
                    break;
                case "RENTAL_ITEM": tPriceAndQty = "Pay Rent By Item " + AppConfig.intDisplay(orderItem.getQuantity()) + " " + orderItem.getUnit();
                    break;
                case "LUCKYDRAW": tPriceAndQty = "(Lucky Draw) X " + AppConfig.intDisplay(orderItem.getQuantity());
                    break;
                // A non-SELL type not listed above keeps the marker on its label but leaves the
                // price-and-quantity text empty.
                default:break;
            }

        }else{
            tItemLabel = orderItem.getItemLabel();
            // For example, price 1500, quantity 2 and unit "Box" produce currencyDisplay(1500) + "
            // X " + intDisplay(2) + " Box".
            tPriceAndQty = AppConfig.currencyDisplay(orderItem.getPrice()) + " X " + AppConfig.intDisplay(orderItem.getQuantity()) + " " + orderItem.getUnit();

        }
        holder.txtItemLabel.setText(tItemLabel);
        holder.txtPriceAndQty.setText(tPriceAndQty);

        // "#,##0.00" groups thousands and always keeps two decimals, so 12345.5 shows as
        // "12,345.50" under an English locale.
        holder.txtTotalPrice.setText("" + new DecimalFormat("#,##0.00").format(orderItem.getTotalPrice()));

        // Both branches set visibility because holders are recycled; otherwise a row that last
        // showed a FREEGIFT item would keep its total hidden. INVISIBLE still reserves the view's
        // space in the layout.
        if(orderItem.getType().equals("FREEGIFT")){
            holder.txtTotalPrice.setVisibility(View.INVISIBLE);
        }else{
            holder.txtTotalPrice.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return orderItems.size();
    }

    public interface ItemLongClickListener {
        boolean onLongClick(View view, int position);
    }

}
