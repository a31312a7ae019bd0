/*
 * Lists InterestPoint entries by title and offers two taps per row: tapping the row goes to an
 * ItemClickListener, tapping the map icon goes to a ViewMapClickListener. The caller passes the
 * data list in the constructor and sets each listener separately. All rows use one layout and one
 * view holder type, and getItemViewType returns 0 for every position.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.model.InterestPoint;

import java.util.ArrayList;

public class WorkAtPointsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both listeners are per instance, so each adapter keeps its own.
     */
    private static String TAG = WorkAtPointsRecyclerViewAdapter.class.getSimpleName();
    private ArrayList<InterestPoint> mDataset;
    private ItemClickListener clickListener;
    private ViewMapClickListener viewMapClickListener;
    private Context tContext;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setViewMapClickListener(ViewMapClickListener viewMapClickListener) {
        this.viewMapClickListener = viewMapClickListener;
    }

    public WorkAtPointsRecyclerViewAdapter(Context mContext, ArrayList<InterestPoint> myDataset) {
        this.tContext = mContext;
        this.mDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        InterestPoint item = mDataset.get(position);
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.work_at_points, parent, false);
        return new WorkAtPointsRecyclerViewAdapter.WorkAtPointsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final InterestPoint point = mDataset.get(position);

        // The cast holds because onCreateViewHolder only ever creates WorkAtPointsViewHolder and
        // there is a single view type.
        final WorkAtPointsViewHolder storesViewHolder = (WorkAtPointsViewHolder) holder;
        storesViewHolder.txtTitle.setText(point.getTitle());
        // A new listener is set on every bind and captures the position given to this bind, not
        // the position at tap time; if items shift without a rebind, a map tap reports the
        // position from the last bind. The row tap in the holder reads getAdapterPosition instead.
        storesViewHolder.imgViewMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map listener is optional: with none set, the icon tap is ignored.
                if (viewMapClickListener != null)
                    viewMapClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class WorkAtPointsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle, txtSubTitle;
        ImageView imgViewMap;

        public WorkAtPointsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            this.imgViewMap = (ImageView) itemView.findViewById(R.id.imgViewMap);
        }

        @Override
        public void onClick(View v) {
            // Unlike the map tap, this needs setClickListener first, since clickListener is used
            // without a check.
            clickListener.onClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public interface ViewMapClickListener {
        void onClick(View v, int position);
    }
}
