/*
 * Shows store lucky draws, each with a name, a per-piece price, a money amount, an item amount and
 * an image. The draw's exchange type decides which amounts appear: ITM hides the money pair, MNY
 * hides the item pair, and any other value shows both. Taps on a row go to the ItemClickListener
 * set through setOnClickListener, which has to be set before the first tap, and its boolean result
 * is not used.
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
import com.sylarex.ctrac.model.StoreLuckyDraw;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class LuckyDrawRecyclerViewAdapter extends RecyclerView.Adapter<LuckyDrawRecyclerViewAdapter.LuckyDrawViewHolder> {
    private ArrayList<StoreLuckyDraw> storeLuckyDraws;
    private Context pContext;
    private ItemClickListener clickListener;

    public void setOnClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public LuckyDrawRecyclerViewAdapter(Context pContext, ArrayList<StoreLuckyDraw> storeLuckyDraws) {
        this.pContext=pContext;
        this.storeLuckyDraws=storeLuckyDraws;
    }

    @Override
    public LuckyDrawViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lucky_draw_item, parent, false);
        return new LuckyDrawViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LuckyDrawViewHolder holder, int position) {
        StoreLuckyDraw storeLuckyDraw = storeLuckyDraws.get(position);

        holder.txtName.setText(storeLuckyDraw.getLuckyDraw().getName());
        // Letters after the digit pattern are a literal suffix, so a price of 1500 shows as "1,500
        // MMK/Piece".
        holder.txtComment.setText(new DecimalFormat("#,### MMK/Piece").format(storeLuckyDraw.getLuckyDraw().getPrice()));

        // Money value is hidden when the draw exchanges to items only
        if ( !storeLuckyDraw.getLuckyDraw().getExchangeTo().equals("ITM")) {
            // Visibility is set in both branches because holders are recycled; a holder hidden for
            // an ITM draw has to be made visible again when it shows another draw.
            holder.txtValue.setVisibility(View.VISIBLE);
            holder.imgValue.setVisibility(View.VISIBLE);
        }
        else{
            holder.txtValue.setVisibility(View.GONE);
            holder.imgValue.setVisibility(View.GONE);
        }
        // The text is set even when the pair is hidden, so showing it later never reveals a
        // recycled row's old amount; "#,###,###" groups every three digits, so 1234567 shows as
        // 1,234,567.
        holder.txtValue.setText(new DecimalFormat("#,###,###").format(storeLuckyDraw.getAmount()));

        // Item value is hidden when the draw exchanges to money only
        if ( !storeLuckyDraw.getLuckyDraw().getExchangeTo().equals("MNY")) {
            // As with the money pair, both branches run so that a recycled holder gets the right
            // state.
            holder.txtValueItem.setVisibility(View.VISIBLE);
            holder.imgValueItem.setVisibility(View.VISIBLE);
        }
        else{
            holder.txtValueItem.setVisibility(View.GONE);
            holder.imgValueItem.setVisibility(View.GONE);
        }

        holder.txtValueItem.setText(new DecimalFormat("#,###,###").format(storeLuckyDraw.getAmountItem()));

        // Glide loads the draw's image scaled to fit, shows ic_badge while it loads, and replaces
        // any earlier request for this recycled ImageView.
        Glide.with(pContext)
                .load(storeLuckyDraw.getLuckyDraw().getImageUrl())
                .fitCenter()
                .placeholder(R.drawable.ic_badge)
                .crossFade()
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return storeLuckyDraws.size();
    }

    public interface ItemClickListener {
        /**
         * Implementations return a boolean, but the holder's onClick does not use it.
         */
        boolean onClick(View view, int position);
    }

    public class LuckyDrawViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView txtName;
        public TextView txtComment;
        public TextView txtValue;
        public TextView txtValueItem;
        public ImageView imgValue;
        public ImageView imgValueItem;

        public LuckyDrawViewHolder(View view) {
            super(view);
            // The whole row view is the click target, so a tap anywhere on the row is reported.
            view.setOnClickListener(this);

            txtName = (TextView) view.findViewById(R.id.txtName);
            txtComment = (TextView) view.findViewById(R.id.txtComment);
            txtValue = (TextView) view.findViewById(R.id.txtValue);
            txtValueItem = (TextView) view.findViewById(R.id.txtValueItem);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            imgValue = (ImageView) view.findViewById(R.id.imgValue);
            imgValueItem = (ImageView) view.findViewById(R.id.imgValueItem);
        }

        @Override
        public void onClick(View view) {
            // Uses the row's current adapter position, which is RecyclerView.NO_POSITION (-1)
            // while a data change is waiting for layout.
            clickListener.onClick(view, getAdapterPosition());
        }
    }
}
