/*
 * Lists route stores grouped under section headers, showing each store's name, route details,
 * channel icon, and check-in and check-out times. An entry whose store id is not positive is a
 * header: getItemViewType maps it to -1 and onCreateViewHolder builds a SectionViewHolder for it.
 * Every other entry gets a StoresViewHolder. Binding a store row asks CheckInsDataset for that
 * store's check-in record and shows or hides the time fields based on it. addItem and deleteItem
 * change the shared list and notify the RecyclerView in the same step. Taps on store rows go to
 * the set listener.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.CheckInsDataset;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;
import java.util.HashMap;

public class StoresRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is held by reference, so edits made outside addItem and deleteItem need their own
     * notify call.
     */
    private ArrayList<Stores> mDataset;
    private ItemClickListener clickListener;
    private static String TAG = "MerchandisePhotosRecyclerViewAdapter";
    private Context tContext;

    /**
     * This is created once from the constructor's context and queried on every bind of a store
     * row.
     */
    private CheckInsDataset checkinDataset;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public StoresRecyclerViewAdapter(Context context, ArrayList<Stores> newDataset) {
        tContext = context;
        mDataset = newDataset;
        checkinDataset = new CheckInsDataset(context);
    }



    @Override
    public int getItemViewType(int position) {
        final Stores storeData = mDataset.get(position);
        // entries without a store id are section headers
        return storeData.getStoreId() > 0 ? 0 : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType != -1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_item, parent, false);

            viewHolder = new StoresViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_section, parent, false);

            viewHolder = new SectionViewHolder(itemView);
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's class chooses the branch below, and it matches the entry because both come
        // from the same store-id test in getItemViewType.
        final Stores storeData = mDataset.get(position);


        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;

            // A header's label comes from its entry's notInCurrentRoute flag: true gives Off The
            // Track and false gives Route Today.
            if(storeData.notInCurrentRoute()) {
                sectionViewHolder.txtSectionName.setText("Off The Track");
            } else {
                sectionViewHolder.txtSectionName.setText("Route Today");
            }

        } else {
            StoresViewHolder storesViewHolder = (StoresViewHolder) holder;

            // A non-empty map is expected to hold both IN_DT and OUT_DT keys. An empty map means
            // the store has no check-in record, so every time field is hidden.
            HashMap<String, String> checkin = checkinDataset.getStoreChecked(storeData.getStoreId());

            // Every branch sets visibility explicitly, because a recycled holder may still show a
            // previous store's times and icons.
            if (checkin.isEmpty()) {
                storesViewHolder.txtInTime.setVisibility(View.INVISIBLE);
                storesViewHolder.txtOutTime.setVisibility(View.INVISIBLE);
                storesViewHolder.imgCheckIn.setVisibility(View.INVISIBLE);
                storesViewHolder.imgCheckOut.setVisibility(View.INVISIBLE);
            } else {
                // The in time and out time are handled separately, so a store that is checked in
                // but not out shows only the in time and its icon.
                if (checkin.get("IN_DT").equals("")) {
                    storesViewHolder.txtInTime.setVisibility(View.INVISIBLE);
                    storesViewHolder.imgCheckIn.setVisibility(View.INVISIBLE);
                    storesViewHolder.txtInTime.setText("");
                } else {
                    // keep only HH:mm from the timestamp
                    String inTime = checkin.get("IN_DT").substring(11, 16);
                    storesViewHolder.txtInTime.setVisibility(View.VISIBLE);
                    storesViewHolder.imgCheckIn.setVisibility(View.VISIBLE);
                    storesViewHolder.txtInTime.setText(inTime);
                }
                if (checkin.get("OUT_DT").equals("")) {
                    storesViewHolder.txtOutTime.setVisibility(View.INVISIBLE);
                    storesViewHolder.imgCheckOut.setVisibility(View.INVISIBLE);
                    storesViewHolder.txtOutTime.setText("");
                } else {
                    // substring(11, 16) takes characters 11 through 15 and throws if the stored
                    // value is shorter than 16 characters.
                    String outTime = checkin.get("OUT_DT").substring(11, 16);
                    storesViewHolder.txtOutTime.setVisibility(View.VISIBLE);
                    storesViewHolder.imgCheckOut.setVisibility(View.VISIBLE);
                    storesViewHolder.txtOutTime.setText(outTime);
                }
            }

            storesViewHolder.txtTitle.setText(storeData.getStoreNameMM());
            // The subtitle is the way name, the route number in parentheses, then the channel; for
            // example, way Main, route 3 and channel Retail give Main (3) Retail.
            storesViewHolder.txtSubTitle.setText(storeData.getWayName() + " (" + storeData.getRouteNo() + ") " + storeData.getChannel());
            // Only the exact channel POP-Outdoor gets the billboard icon; any other channel,
            // including a different case, gets the store icon.
            if(storeData.getChannel().equals("POP-Outdoor")){
                storesViewHolder.imgAvatar.setBackground(tContext.getDrawable(R.drawable.ic_billboard3));
            }else {
                storesViewHolder.imgAvatar.setBackground(tContext.getDrawable(R.drawable.ic_store2));
            }

        }
    }

    public class StoresViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTitle;
        TextView txtSubTitle;
        TextView txtInTime;
        TextView txtOutTime;
        ImageView imgCheckIn;
        ImageView imgCheckOut;
        ImageView imgAvatar;

        public StoresViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSubTitle = (TextView) itemView.findViewById(R.id.txtSubtitle);
            txtInTime = (TextView) itemView.findViewById(R.id.txtInTime);
            txtOutTime = (TextView) itemView.findViewById(R.id.txtOutTime);
            imgCheckIn = (ImageView) itemView.findViewById(R.id.imgIn);
            imgCheckOut = (ImageView) itemView.findViewById(R.id.imgOut);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getAdapterPosition());
        }
    }

    /**
     * index may range from 0 to the list size inclusive. notifyItemInserted lets the RecyclerView
     * animate the new row and shift the positions after it.
     */
    public void addItem(Stores dataObj, int index) {
         mDataset.add(index, dataObj);
         notifyItemInserted(index);
    }

    /**
     * The list is changed before notifying so that it and the RecyclerView agree on positions. An
     * index outside the list throws before any notify happens.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Header holders register no click listener, so taps on headers never reach clickListener.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        public ImageButton toggleChevron;
        public TextView txtSectionName;

        public SectionViewHolder(View v) {
            super(v);
            txtSectionName = (TextView) v.findViewById(R.id.txtSectionName);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

}
