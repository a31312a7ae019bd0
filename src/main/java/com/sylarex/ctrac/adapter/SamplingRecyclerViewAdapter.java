/*
 * Shows sampling entries as rows with a product image, a name, a created date, a quantity and a
 * status badge, and sends row taps to one listener with the row's position. The badge depends only
 * on whether the entry's status equals "NEW": such an entry shows a green OPEN badge with its
 * quantity and glass icon hidden, and every other entry shows a blue GIVE badge with both visible.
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
import com.sylarex.ctrac.model.SamplingList;

import java.util.ArrayList;

public class SamplingRecyclerViewAdapter extends RecyclerView.Adapter<SamplingRecyclerViewAdapter.SamplingViewHolder> {

    /**
     * It must be set before a row is tapped, because it is called without a null check.
     */
    private ItemListener itemListener;
    private Context pContext;
    /**
     * Kept as passed, not copied; getItemCount and each bind read it directly.
     */
    private ArrayList<SamplingList> SamplingLists;


    public void setClickListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemListener {
        public void onClick(View v,int position);
    }

    public SamplingRecyclerViewAdapter(Context pContext, ArrayList<SamplingList> SamplingLists) {
        this.pContext = pContext;
        this.SamplingLists = SamplingLists;
    }

    @Override
    public SamplingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sampling_item, parent, false);

        return new SamplingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SamplingViewHolder holder, int position) {
        SamplingList samplingList = SamplingLists.get(position);

        holder.txtProductName.setText(samplingList.getProductName());
        holder.txtQuantity.setText(samplingList.getQuantityFormat());
        holder.txtCreatedDate.setText(samplingList.getCreatedDateFormat());

        Glide.with(pContext)
                .load(samplingList.getImageUrl())
                .fitCenter()
                .crossFade()
                .into(holder.imgProduct);

        // The status must not be null, since equals is called on it. Both branches set the
        // background, the text and both visibilities, because a reused row would otherwise keep
        // the look of the entry it showed before. Example: a row that showed a NEW entry and is
        // reused for any other status gets the blue badge and its quantity back.
        if (samplingList.getStatus().equals("NEW")){
            // Context.getDrawable(int) needs API level 21 or higher.
            holder.layoutStatusBg.setBackground(pContext.getDrawable(R.drawable.round_bg_green));
            holder.txtStatus.setText("OPEN");
            holder.txtQuantity.setVisibility(View.GONE);
            holder.imgGlass.setVisibility(View.GONE);

        }else {
            holder.layoutStatusBg.setBackground(pContext.getDrawable(R.drawable.round_bg_blue));
            holder.txtStatus.setText("GIVE");
            holder.txtQuantity.setVisibility(View.VISIBLE);
            holder.imgGlass.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return SamplingLists.size();
    }

    public class SamplingViewHolder extends RecyclerView.ViewHolder
            implements  View.OnClickListener{

        public TextView txtProductName;
        public TextView txtQuantity;
        public TextView txtCreatedDate;
        public ImageView imgProduct;
        public TextView txtStatus;
        public ImageView imgGlass;
        public LinearLayout layoutStatusBg;

        public SamplingViewHolder(View item) {
            super(item);

            item.setOnClickListener(this);

            txtProductName = (TextView) item.findViewById(R.id.txtProductName);
            txtQuantity = (TextView) item.findViewById(R.id.txtQuantity);
            txtCreatedDate = (TextView) item.findViewById(R.id.txtCreatedDate);
            imgProduct = (ImageView) item.findViewById(R.id.imgProduct);
            txtStatus = (TextView) item.findViewById(R.id.txtStatus);
            imgGlass = (ImageView) item.findViewById(R.id.imgGlass);
            layoutStatusBg = (LinearLayout) item.findViewById(R.id.layoutStatusBg);
        }

        @Override
        public void onClick(View v) {
            // Passes the row's current adapter position, which can be RecyclerView.NO_POSITION
            // while the row is being removed.
            itemListener.onClick(v,getAdapterPosition());
        }
    }

}
