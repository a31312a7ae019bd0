/*
 * Shows order items as rows with a product image, a label, an ordered line and, when a ship
 * quantity is set, a shipped line. Text comes from the InvOrderItem at each position, and the
 * image URL is looked up by product id through a ProductDataset held by the adapter. That dataset
 * is created in the view holder constructor, so it exists only after onCreateViewHolder has run
 * once, which RecyclerView does before any bind. Taps are forwarded with the row's adapter
 * position.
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
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.model.InvOrderItem;
import com.sylarex.ctrac.model.Products;

import java.text.DecimalFormat;
import java.util.List;

public class ShipOrderItemRecyclerViewAdapter extends RecyclerView.Adapter<ShipOrderItemRecyclerViewAdapter.ShipOrderItemViewHolder> {

    /**
     * Each adapter instance holds its own listener. It must be set before a row is tapped,
     * because it is called without a null check.
     */
    private ItemClickListener ClickListener;
    private List<InvOrderItem> invOrderItems;
    private Context pContext;
    private ProductDataset dsProduct;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.ClickListener = itemClickListener;
    }


    public interface ItemClickListener {
        public void onClick(View v, int position);
    }

    public ShipOrderItemRecyclerViewAdapter(Context pContext, List<InvOrderItem> invOrderItems) {
        this.pContext = pContext;
        this.invOrderItems = invOrderItems;
    }

    @Override
    public ShipOrderItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inv_order_item_products, parent, false);

        return new ShipOrderItemViewHolder(v);
    }

    /**
     * Whole numbers with grouping and no decimals. Example: 1200 gives "1,200".
     */
    private String formatIntDisplat(int i){
        DecimalFormat qf = new DecimalFormat("#,##0");
        return qf.format(i);
    }
    /**
     * Amounts with grouping and two decimals. Example: 7.5 gives "7.50".
     */
    private String formatDecimalDisplat(Double i){
        DecimalFormat pf = new DecimalFormat("#,##0.00");
        return pf.format(i);
    }

    @Override
    public void onBindViewHolder(ShipOrderItemViewHolder holder, int position) {
        InvOrderItem invOrderItem = invOrderItems.get(position);

        // Example: quantity 3, price 2.5 and total 7.5 give "3 x 2.50 = 7.50". The total is taken
        // from the item as stored, not worked out here.
        String itemDescr = formatIntDisplat(invOrderItem.getQuantity()) + " x " + formatDecimalDisplat(invOrderItem.getPrice()) + " = " + formatDecimalDisplat(invOrderItem.getTotalPrice());

        holder.txtItemLabel.setText(invOrderItem.getItemLabel());
        holder.txtDescr.setText(itemDescr);

        // A ship quantity of zero blanks both ship fields. They are cleared, not left alone,
        // because a reused row would otherwise keep the previous item's figures.
        if(invOrderItem.getShipQuantity()==0){
            holder.txtShipQty.setText("");
            holder.txtShipPrice.setText("");
        }                else {
            // Shows the ordered quantity, then the shipped one, and prices the shipped quantity at
            // the unit price. Example: quantity 3, ship quantity 2 and price 2.5 give "3 > 2" and
            // "5.00".
            String shipQty = formatIntDisplat(invOrderItem.getQuantity())+" > "+formatIntDisplat(invOrderItem.getShipQuantity());
            Double shipPrice = invOrderItem.getShipQuantity() * invOrderItem.getPrice();
            holder.txtShipQty.setText(shipQty);
            holder.txtShipPrice.setText(formatDecimalDisplat(shipPrice));

        }

        // A product must exist for the item's product id, since its image URL is read without a
        // null check.
        Products prod = dsProduct.getProductById(invOrderItem.getProductId());

        Glide.with(pContext)
                .load(prod.getImageUrl())
                .fitCenter()
                .crossFade()
                .into(holder.imgProduct);
    }

    @Override
    public int getItemCount() {
        return invOrderItems.size();
    }

    public class ShipOrderItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView txtItemLabel;
        public TextView txtDescr;
        public TextView txtShipQty;
        public TextView txtShipPrice;
        public ImageView imgProduct;


        public ShipOrderItemViewHolder(View item) {
            super(item);

            item.setOnClickListener(this);

            // Each new holder replaces the adapter-wide dataset with a fresh one, so every bind
            // uses the one created last.
            dsProduct = new ProductDataset(pContext);

            txtItemLabel = (TextView) item.findViewById(R.id.txtItemLabel);
            txtDescr = (TextView) item.findViewById(R.id.txtDescr);
            txtShipQty = (TextView) item.findViewById(R.id.txtShipQty);
            txtShipPrice = (TextView) item.findViewById(R.id.txtShipPrice);
            imgProduct = (ImageView) item.findViewById(R.id.imgProduct);


        }

        @Override
        public void onClick(View v) {
            // Each adapter calls only its own listener, which must be set before any tap. The
            // position can be RecyclerView.NO_POSITION while the row is being removed.
            ClickListener.onClick(v, getAdapterPosition());
        }
    }
}
