/*
 * Lists sale prices in groups: an entry whose type is "HDR" becomes a header row showing its name,
 * and any other entry becomes a price row with an image, a name and its price. getItemViewType
 * turns the entry's type into -1 or 0, onCreateViewHolder uses that code to inflate the header or
 * the price layout, and onBindViewHolder casts the holder by the same code, so all three must stay
 * in step. Taps on price rows reach the click listener with the row's position in the full list,
 * header rows included.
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
import com.sylarex.ctrac.model.SalePrice;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SalePriceRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = FindStoreRecyclerViewAdapter.class.getSimpleName();
    private ArrayList<SalePrice> mDataset;
    private Context ctx;

    /**
     * The last setter wins. Only price rows call it, because header rows have no click handler.
     */
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        public void onClick(View v, int pos);
    }

    public SalePriceRecyclerViewAdapter(Context ctx, ArrayList<SalePrice> myDataset) {
        this.ctx = ctx;
        this.mDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's type must not be null, since a switch on a null string throws a
        // NullPointerException. Any other type, an empty one included, is a price row.
        SalePrice obj = mDataset.get(position);

        // header rows use view type -1, price rows 0
        switch (obj.getType()){
            case "HDR":
                return -1;
            default:
                return 0;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type except -1 gets the price layout, so a new code added to getItemViewType
        // lands here unless it gets its own branch.
        if(viewType!=-1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sale_price_item, parent, false);

            return new SalePriceRecyclerViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_header_item, parent, false);

            return new SalePriceHeaderRecyclerViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SalePrice obj =mDataset.get(position);
        // Switches on the holder's own view type rather than checking the entry again, which keeps
        // each cast matched to the holder that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case -1: {
                SalePriceHeaderRecyclerViewHolder vhHeader = (SalePriceHeaderRecyclerViewHolder) holder;
                vhHeader.txtHeaderCaption.setText(obj.getName());
                break;
            }
            case 0: {
                SalePriceRecyclerViewHolder vhItem = (SalePriceRecyclerViewHolder) holder;
                String name = obj.getName();
                vhItem.txtProductName.setText(name);

                // Prices get grouping and exactly one decimal. Example: 1500 shows as "1,500.0"
                // and 2.5 as "2.5".
                DecimalFormat pf = new DecimalFormat("#,##0.0");
                String priceText = pf.format(obj.getPrice());
                vhItem.txtPrice.setText(priceText);

                Glide.with(ctx)
                        .load(obj.getImageUrl())
                        .fitCenter()
                        .crossFade()
                        .into(vhItem.imgProduct);

                break;
            }

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }



    public class SalePriceHeaderRecyclerViewHolder extends RecyclerView.ViewHolder {

        private TextView txtHeaderCaption;
        private ImageView imgToggle;

        public SalePriceHeaderRecyclerViewHolder(View view) {
            super(view);
            txtHeaderCaption = (TextView) view.findViewById(R.id.txtHeaderCaption);
            imgToggle = (ImageView) view.findViewById(R.id.imgToggle);

        }
    }

    public class SalePriceRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgProduct;
        private TextView txtProductName;
        private TextView txtPrice;

        public SalePriceRecyclerViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            imgProduct = (ImageView) view.findViewById(R.id.imgProduct);
            txtProductName = (TextView) view.findViewById(R.id.txtProductName);
            txtPrice = (TextView) view.findViewById(R.id.txtPrice);
        }

        @Override
        public void onClick(View view) {
            // The position counts header rows too, so the listener must look it up in the same
            // mixed list the adapter holds.
            clickListener.onClick(view, getAdapterPosition());
        }
    }
}
