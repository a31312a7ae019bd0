/*
 * Lists lucky-draw free-of-charge products with an editable amount per row, where plus and minus
 * buttons rewrite the amount text and every text change is reported to the AmountChange listener
 * with the row position. The amount shown comes from the model on bind, but nothing in this
 * adapter writes edits back into the StoreLuckyDrawFOC objects, so the listener has to do that.
 * Each bind detaches the previous watcher before setting the stored amount and attaches a new one
 * afterwards, so only user edits and button taps reach the listener. setAmountChangeListener has
 * to be called before any edit, because the watcher calls the listener directly.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.StoreLuckyDrawFOC;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.util.ArrayList;

public class LuckyDrawFOCItemRecyclerViewAdapter extends RecyclerView.Adapter<LuckyDrawFOCItemRecyclerViewAdapter.LuckyDrawFOCItemViewHolder> {
    private ArrayList<StoreLuckyDrawFOC> storeLuckyDraws;
    private Context ctx;
    private AmountChange amountChange;

    public LuckyDrawFOCItemRecyclerViewAdapter(Context ctx, ArrayList<StoreLuckyDrawFOC> storeLuckyDraws) {
        this.ctx=ctx;
        this.storeLuckyDraws=storeLuckyDraws;
    }

    public void setAmountChangeListener(AmountChange amountChangeListener){
        this.amountChange=amountChangeListener;
    }

    @Override
    public LuckyDrawFOCItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.luckydraw_foc_item, parent, false);
        return new LuckyDrawFOCItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final LuckyDrawFOCItemViewHolder holder, final int position) {
        final StoreLuckyDrawFOC storeLuckyDraw = storeLuckyDraws.get(position);

        holder.txtItemLabel.setText(storeLuckyDraw.getFocProduct().getProduct().getName());
        // The watcher from an earlier bind is detached first, so this setText does not report
        // through amountChange.
        if (holder.amountWatcher != null) holder.edtAmount.removeTextChangedListener(holder.amountWatcher);
        // The stored amount is shown as plain decimal text, so an amount of 3 shows as "3".
        holder.edtAmount.setText(String.valueOf(storeLuckyDraw.getAmountItem()));

        // Glide loads the product image scaled to fit, shows ic_badge until it arrives and fades
        // it in; loading into a recycled holder's ImageView replaces the earlier request for that
        // view.
        Glide.with(ctx)
                .load(storeLuckyDraw.getFocProduct().getProduct().getImageUrl())
                .fitCenter()
                .placeholder(R.drawable.ic_badge)
                .crossFade()
                .into(holder.imgLuckydraw);

        // The button listeners are replaced on every bind, so a recycled holder never keeps acting
        // on the row it showed before.
        holder.btnInc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current field text is parsed, with 0 passed as the fallback, so the button
                // builds on what the user typed: text 4 becomes 5, and setting the text fires the
                // watcher, which reports the new amount.
                int cAmount = CommonUtils.strtoint(holder.edtAmount.getText().toString(),0);
                ++cAmount;
                holder.edtAmount.setText(String.valueOf(cAmount));
            }
        });
        holder.btnDec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same parse is used here, so text 1 becomes 0, while 0 stays 0 and is still
                // rewritten and reported.
                int cAmount = CommonUtils.strtoint(holder.edtAmount.getText().toString(),0);
                // Amount never goes below zero
                if ( cAmount > 0 ) --cAmount;
                holder.edtAmount.setText(String.valueOf(cAmount));

            }
        });
        // A new watcher is made on each bind so it captures this bind's position, and it is kept
        // on the holder so the next bind can remove it.
        holder.amountWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // This fires on every change with s as the whole new text, including an empty text
                // while the user deletes the last digit.
                amountChange.onTextChanged(s,position);
            }
        };
        // The watcher is attached only after the setText above, so loading the stored amount is
        // not reported as an edit.
        holder.edtAmount.addTextChangedListener(holder.amountWatcher);
    }

    @Override
    public int getItemCount() {
        return storeLuckyDraws.size();
    }

    public interface AmountChange {
        void onTextChanged(CharSequence s,int position);
    }

    public class LuckyDrawFOCItemViewHolder extends RecyclerView.ViewHolder {
        public TextView txtItemLabel;
        public ImageView imgLuckydraw;
        public ImageButton btnInc;
        public ImageButton btnDec;
        public EditText edtAmount;
        /**
         * The watcher currently attached to edtAmount, or null before the holder's first bind.
         */
        private TextWatcher amountWatcher;

        public LuckyDrawFOCItemViewHolder(View v) {
            super(v);

            txtItemLabel = (TextView) v.findViewById(R.id.txtItemLabel);
            imgLuckydraw = (ImageView) v.findViewById(R.id.imgLuckydraw);
            edtAmount = (EditText) v.findViewById(R.id.edtAmount);
            btnInc = (ImageButton) v.findViewById(R.id.btnInc);
            btnDec = (ImageButton) v.findViewById(R.id.btnDec);
        }
    }
}
