/*
 * Binds a list of events to rows showing a name, a comment and a grouped value, and passes long
 * presses to one listener set by the caller. The adapter keeps the caller's list reference, so the
 * row count and the content follow that list. Each view holder reports its current adapter
 * position to the listener.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.Events;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EventsRecyclerViewAdapter extends RecyclerView.Adapter<EventsRecyclerViewAdapter.EventsViewHolder> {

    private Context pContext;
    private ArrayList<Events> events;

    /**
     * The latest setter call wins.
     */
    private ItemLongClickListener longClickListener;


    public void setOnLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }

    public EventsRecyclerViewAdapter(Context pContext, ArrayList<Events> events){
        this.pContext = pContext;
        this.events = events;
    }

    @Override
    public EventsRecyclerViewAdapter.EventsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_item, parent, false);

        return new EventsViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(EventsViewHolder holder, int position) {

        Events event = events.get(position);

        holder.txtName.setText(event.getName());
        holder.txtComment.setText(event.getComment());
        // Formats with grouping and no decimals, so 1234567 shows as "1,234,567" in an English
        // locale; a new formatter is built on each bind.
        holder.txtValue.setText(new DecimalFormat("#,###").format(event.getValue()));
    }


    @Override
    public int getItemCount() {
        return events.size();
    }

    public class EventsViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener {

        public TextView txtName, txtComment, txtValue;

        public EventsViewHolder(View view){
            super(view);

            // The holder itself handles long presses for the whole row view.
            view.setOnLongClickListener(this);

            txtName = (TextView)view.findViewById(R.id.txtName);
            txtComment = (TextView)view.findViewById(R.id.txtComment);
            txtValue =  (TextView)view.findViewById(R.id.txtValue);
        }

        @Override
        public boolean onLongClick(View v) {
            // The position is the row's current index in the adapter, and it is
            // RecyclerView.NO_POSITION while the row is being removed.
            longClickListener.onLongClick(v, getAdapterPosition());
            // Always returns true and ignores the listener's own result, so the press is consumed
            // and no normal click follows it.
            return true;
        }
    }

    /**
     * Contract for long presses; this adapter does not use the returned boolean.
     */
    public interface ItemLongClickListener{
        boolean onLongClick(View view, int position);
    }
}
