/*
 * Shows a list of ProductGroup entries as rows that each display the group's name, and reports
 * taps back to the caller. The caller passes the list in the constructor and sets an ItemListener
 * through setClickListener. Each view holder registers itself as its row's click handler and
 * forwards a tap with the row's current adapter position.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.ProductGroup;

import java.util.ArrayList;

public class SurveyGroupRecyclerViewAdapter extends RecyclerView.Adapter<SurveyGroupRecyclerViewAdapter.SurveyGroupViewHolder> {

    /**
     * Held per instance, so the listener set on one adapter does not affect other instances.
     */
    private ItemListener itemListener;
    private ArrayList<ProductGroup> surveyGroups;
    private Context pContext;

    public void setClickListener(ItemListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    public SurveyGroupRecyclerViewAdapter(Context pContext, ArrayList<ProductGroup> surveyGroups) {
        this.pContext = pContext;
        this.surveyGroups = surveyGroups;
    }

    @Override
    public SurveyGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_group_item, parent, false);
        return new SurveyGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SurveyGroupViewHolder holder, int position) {
        // Reads the list passed to the constructor directly, so changes to that list appear only
        // after the caller notifies the adapter.
        ProductGroup surveyGroup = surveyGroups.get(position);
        holder.txtTitle.setText(surveyGroup.getName());
    }

    @Override
    public int getItemCount() {
        return surveyGroups.size();
    }

    public class SurveyGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtTitle;

        public SurveyGroupViewHolder(View view) {
            super(view);
            // The holder stays the row's click handler for its whole life, so rebinding it to
            // another position needs no new listener.
            view.setOnClickListener(this);

            txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        }

        @Override
        public void onClick(View view) {
            // itemListener is used without a check, so setClickListener must be called before any
            // row can be tapped. getAdapterPosition gives the position at tap time, which can be
            // RecyclerView.NO_POSITION while the row is being removed.
            itemListener.onClick(view, getAdapterPosition());
        }
    }

    public interface ItemListener {
        void onClick(View view, int position);
    }
}
