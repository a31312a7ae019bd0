/*
 * Binds a list of van inventory requests to rows that show the request date, a place, a status and
 * a request type, plus an icon for where the stock comes from. A row whose source id is above zero
 * is a supplier request: its place name is looked up through the store dataset built in the
 * constructor, and it gets the purchasing icon. Any other row is an inventory request with a fixed
 * default place name and the office icon. Taps and long taps on a row go to the adapter's two
 * listeners, together with the row's adapter position.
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
import com.sylarex.ctrac.dataset.StoreDataset;
import com.sylarex.ctrac.model.Stores;
import com.sylarex.ctrac.model.VanInventory;

import java.util.ArrayList;

public class RequestVanInventoryRecyclerViewAdapter extends RecyclerView.Adapter<RequestVanInventoryRecyclerViewAdapter.RequestVanInventoryViewHolder> {

    /**
     * For both listeners the last one set wins.
     */
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;

    /**
     * The list is kept as passed, not copied, so changes made to it reach the rows once the
     * adapter is told to refresh; getItemCount reads its size each time.
     */
    private ArrayList<VanInventory> vanInvs;
    private Context pContext;
    private StoreDataset dsStore;

    public void setLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }

    public void setOnClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemLongClickListener {
        public boolean onLongClick(View v, int position);
    }

    public interface ItemClickListener {
        public boolean onClick(View v, int position);
    }


    public RequestVanInventoryRecyclerViewAdapter(Context context, ArrayList<VanInventory> myDataset) {
        this.pContext = context;
        this.vanInvs = myDataset;
        // One store dataset per adapter, reused by every bind that needs a vendor name.
        this.dsStore = new StoreDataset(context);
    }

    @Override
    public RequestVanInventoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.request_inventory, parent, false);

        return new RequestVanInventoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RequestVanInventoryViewHolder holder, int position) {
        VanInventory vanInv = vanInvs.get(position);

        // Defaults for rows with no positive source id; a positive id replaces both below.
        // Example: source id 7 gives that vendor's store name and SUPPLIER, while source id 0
        // keeps the default place and INVENTORY.
        String requestType = "INVENTORY";
        String placeName = "Harborview Drinks";
        if (vanInv.getSourceId() > 0) {
            // A vendor must exist for any positive source id, because its name is read without a
            // null check.
            Stores vendor = dsStore.getVendorById(vanInv.getSourceId());
            placeName = vendor.getStoreNameMM();
            requestType = "SUPPLIER";
        }

        // The icon uses the same test as the place name, so the icon always matches the request
        // type text.
        if (vanInv.getSourceId() > 0) {
            Glide.with(pContext)
                    .load(R.drawable.ic_purchasing_items)
                    .fitCenter()
                    .crossFade()
                    .into(holder.imgSourceType);
        } else {
            Glide.with(pContext)
                    .load(R.drawable.ic_office)
                    .fitCenter()
                    .crossFade()
                    .into(holder.imgSourceType);
        }

        holder.txtRequestDate.setText(vanInv.getRequestDateFormat());
        holder.txtPlace.setText(placeName);
        holder.txtStatus.setText(vanInv.getStatusText());
        holder.txtRequestType.setText(requestType);
    }

    @Override
    public int getItemCount() {
        return vanInvs.size();
    }

    public class RequestVanInventoryViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnClickListener {

        public TextView txtRequestDate;
        public ImageView imgSourceType;
        public TextView txtPlace;
        public TextView txtStatus;
        public TextView txtRequestType;

        public RequestVanInventoryViewHolder(View item) {
            super(item);
            item.setOnLongClickListener(this);
            item.setOnClickListener(this);

            imgSourceType = (ImageView) item.findViewById(R.id.imgSourceType);

            txtRequestDate = (TextView) item.findViewById(R.id.txtRequestDate);
            txtPlace = (TextView) item.findViewById(R.id.txtPlace);
            txtStatus = (TextView) item.findViewById(R.id.txtStatus);
            txtRequestType = (TextView) item.findViewById(R.id.txtRequestType);
        }

        @Override
        public boolean onLongClick(View view) {
            // Calls whichever long-click listener the adapter holds now, so one must be set before
            // any long tap. Returning true marks the long tap as handled, so Android does not also
            // deliver a click for it.
            longClickListener.onLongClick(view, getAdapterPosition());
            return true;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current index in the list, and can be
            // RecyclerView.NO_POSITION while the row is being removed. A click listener must be
            // set before any tap.
            clickListener.onClick(view, getAdapterPosition());
        }
    }

}
