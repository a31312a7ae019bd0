/*
 * Shows the items of one van inventory request: the product image, the name, an optional price
 * line, the requested quantity and unit, and, depending on the parent request, the accepted
 * quantity. The adapter holds the parent VanInventory alongside its item list, and the parent's
 * date and status decide for all rows at once whether the accept section appears. Rows respond to
 * both taps and long presses. Each is routed, with the adapter position, to its own listener set
 * through setOnClickListener or setLongClickListener, and both listeners are instance fields.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.VanInventory;
import com.sylarex.ctrac.model.VanInventoryItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class RequestInvItemRecyclerViewAdapter extends
        RecyclerView.Adapter<RequestInvItemRecyclerViewAdapter.RequestInvItemViewHolder> {


    /**
     * It must be set before any long press.
     */
    private ItemLongClickListener longClickListener;

    public void setLongClickListener(ItemLongClickListener _longClickListener){
        longClickListener = _longClickListener;
    }

    public class RequestInvItemViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        public ImageView imgItem;
        public TextView txtLabel;
        public TextView txtSubLabel;
        public TextView txtQty;
        public TextView txtUnit;
        public TextView txtAccQty;
        public TextView txtAccUnit;
        public LinearLayout arrowLayout;
        public LinearLayout acceptLayout;

        public RequestInvItemViewHolder(View itemView) {
            super(itemView);
            // Both listeners sit on the whole row. If the long-press listener returns true,
            // Android consumes the press and no click follows it.
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
            imgItem = (ImageView) itemView.findViewById(R.id.imgItem);
            txtLabel = (TextView) itemView.findViewById(R.id.txtLabel);
            txtSubLabel = (TextView) itemView.findViewById(R.id.txtSubLabel);
            txtQty = (TextView) itemView.findViewById(R.id.txtQty);
            txtUnit = (TextView) itemView.findViewById(R.id.txtUnit);
            txtAccQty = (TextView) itemView.findViewById(R.id.txtAccQty);
            txtAccUnit = (TextView) itemView.findViewById(R.id.txtAccUnit);
            arrowLayout = (LinearLayout) itemView.findViewById(R.id.arrowLayout);
            acceptLayout = (LinearLayout) itemView.findViewById(R.id.acceptLayout);
        }

        @Override
        public boolean onLongClick(View v) {

            // The caller's boolean is returned to Android unchanged and decides whether a tap is
            // also delivered.
            return longClickListener.onLongClick(v, getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            onClickListener.onClick(v, getAdapterPosition());
        }
    }

    private ArrayList<VanInventoryItem> vInvItems;
    private VanInventory vInv;
    private Context pContext;

    /**
     * The parent request and the item list are kept by reference, and the parent is checked again
     * on each bind.
     */
    public RequestInvItemRecyclerViewAdapter(Context context, VanInventory vInv, ArrayList<VanInventoryItem> vInvItems) {
        this.pContext = context;
        this.vInv = vInv;
        this.vInvItems = vInvItems;
    }

    @Override
    public RequestInvItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View tView = layoutInflater.inflate(R.layout.request_inv_item, parent, false);
        RequestInvItemViewHolder viewHolder = new RequestInvItemViewHolder(tView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RequestInvItemViewHolder holder, int position) {
        VanInventoryItem vInvItem = vInvItems.get(position);
        holder.txtLabel.setText(vInvItem.getProductName());
        // The sub-label is cleared first because holders are recycled; otherwise an unpriced item
        // would keep the previous row's price text.
        holder.txtSubLabel.setText("");
        // Only a positive price shows the sub-label. For example, price 3000 and total 12000 show
        // "12,000 (@3,000)", and "#,##0" drops the decimals.
        if(vInvItem.getPrice() > 0){
            String totalPrice = new DecimalFormat("#,##0").format(vInvItem.getTotalPrice());
            String price = new DecimalFormat("#,##0").format(vInvItem.getPrice());
            holder.txtSubLabel.setText(totalPrice + " (@" + price + ")");
        }

        // String.valueOf prints the raw number with no grouping, so 1200 shows as "1200".
        holder.txtQty.setText(String.valueOf(vInvItem.getRequestQty()));

        holder.txtUnit.setText(vInvItem.getUnit());

        // fitCenter shows the whole product image inside the view without cropping.
        Glide.with(pContext)
                .load(vInvItem.getProductImageUrl())
                .fitCenter()
                .crossFade()
                .into(holder.imgItem);

        // Accepted quantities are only shown for today's non-new requests
        if(vInv.isSameDate(new Date()) && !vInv.getStatus().equals("NEW")){
            // The accept views are shown only when the parent request is dated today, judged
            // against a fresh Date at bind time, and its status is not "NEW". The result is the
            // same for every row.
            holder.arrowLayout.setVisibility(View.VISIBLE);
            holder.acceptLayout.setVisibility(View.VISIBLE);
            holder.txtAccQty.setText(String.valueOf(vInvItem.getAcceptQty()));
            holder.txtAccUnit.setText(vInvItem.getUnit());
        }else{
            // GONE removes both sections from the layout. Their old text is left in place but
            // never shown, because the accept values are rewritten whenever the sections become
            // visible.
            holder.arrowLayout.setVisibility(View.GONE);
            holder.acceptLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return vInvItems.size();
    }

    public interface ItemLongClickListener {
        boolean onLongClick(View view, int position);
    }

    public interface ItemOnClickListener {
        void onClick(View view, int position);
    }

    /**
     * Like the long-press listener, the last setter call wins.
     */
    private ItemOnClickListener onClickListener;

    public void setOnClickListener(ItemOnClickListener _ClickListener){
        onClickListener = _ClickListener;
    }

}
