/*
 * Binds interest points to rows showing a title and a note, and reports both taps and long presses
 * to a single listener object. That listener implements both callbacks of ItemListener. The view
 * holder sends each gesture to the matching method along with the row's current adapter position.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.InterestPoint;

import java.util.ArrayList;

public class InterestPointRecyclerViewAdapter extends RecyclerView.Adapter<InterestPointRecyclerViewAdapter.InterestPointViewHolder> {

    private Context pContext;
    private ArrayList<InterestPoint> interestPoints;

    /**
     * One field serves both gestures: setLongClickListener and setClickListener both write it, so
     * whichever is called last handles taps and long presses alike.
     */
    private ItemListener itemListener;



    /**
     * Has the same effect as setClickListener, since both assign the one shared field.
     */
    public void setLongClickListener(ItemListener itemLongClickListener) {
        this.itemListener = itemLongClickListener;
    }

    public void setClickListener(ItemListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    public InterestPointRecyclerViewAdapter(Context pContext, ArrayList<InterestPoint> interestPoints){
        this.pContext = pContext;
        this.interestPoints = interestPoints;
    }

    @Override
    public InterestPointRecyclerViewAdapter.InterestPointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.interest_point_item, parent, false);

        return new InterestPointViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(InterestPointViewHolder holder, int position) {

        InterestPoint interestPoint = interestPoints.get(position);

        holder.txtTitle.setText(interestPoint.getTitle());
        holder.txtNote.setText(interestPoint.getNote());
    }


    @Override
    public int getItemCount() {
        return interestPoints.size();
    }

    public class InterestPointViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public TextView txtTitle, txtNote;

        public InterestPointViewHolder(View view){
            super(view);

            // The row view reports both taps and long presses.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            txtTitle = (TextView)view.findViewById(R.id.txtTitle);
            txtNote = (TextView)view.findViewById(R.id.txtNote);
        }

        public boolean onLongClick(View view) {
            // The listener's boolean is returned to the view system, so returning false lets a tap
            // be reported after the long press.
            return itemListener.onLongClick(view, getAdapterPosition());
        }

        @Override
        public void onClick(View view) {
            // Taps always reach the same listener object as long presses.
            itemListener.onClick(view,getAdapterPosition());
        }
    }

    /**
     * Implementers must provide both callbacks, because one instance receives every gesture from
     * the rows.
     */
    public interface ItemListener {
        void onClick(View view, int position);
        boolean onLongClick(View view, int position);
    }
}
