/*
 * Shows the store's menu entries, each with an icon, name, description and two option lines, all
 * in one row layout, and reports row taps to a listener. The dataset list is held by reference, so
 * changes to it only appear after a notify call. Every row uses the same view type, so any holder
 * can be recycled for any entry. Binding sets all five views every time, which keeps a recycled
 * row from showing the previous entry's values.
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
import com.sylarex.ctrac.model.MainMenu;

import java.util.ArrayList;

public class StoreMenuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = MainMenuRecyclerViewAdapter.class.getSimpleName();

    /**
     * The last setClickListener call receives the clicks.
     */
    private ItemClickListener clickListener;

    private Context tContext;
    private ArrayList<MainMenu> mDataset;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    public StoreMenuRecyclerViewAdapter(Context context, ArrayList<MainMenu> myDataset) {
        tContext = context;
        mDataset = myDataset;
    }

    /**
     * Every entry maps to view type 0, so onCreateViewHolder ignores viewType and always inflates
     * the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        mDataset.get(position);
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_menu_item, parent, false);

        return new StoreMainMenuRecyclerViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The entry is fetched by the bind position, which has to stay a valid index into mDataset
        // until the list is notified of changes.
        final MainMenu mainMenu = mDataset.get(position);

        StoreMainMenuRecyclerViewHolder MainMenuViewHolder = (StoreMainMenuRecyclerViewHolder) holder;
        MainMenuViewHolder.txtName.setText(mainMenu.getName());
        MainMenuViewHolder.txtDescription.setText(mainMenu.getDescr());
        MainMenuViewHolder.txtFirstOption.setText(mainMenu.getFirstOption());
        MainMenuViewHolder.txtSecondOption.setText(mainMenu.getSecondOption());
        // getResourceIcon has to return a drawable resource id; setImageResource decodes it on the
        // UI thread during binding.
        MainMenuViewHolder.imgIcon.setImageResource(mainMenu.getResourceIcon());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class StoreMainMenuRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgIcon;
        TextView txtName;
        TextView txtDescription;
        TextView txtFirstOption;
        TextView txtSecondOption;
        public StoreMainMenuRecyclerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            txtName = (TextView) itemView.findViewById(R.id.txtName);


            txtDescription = (TextView) itemView.findViewById(R.id.txtDescription);
            txtFirstOption = (TextView) itemView.findViewById(R.id.txtFirstOption);
            txtSecondOption = (TextView) itemView.findViewById(R.id.txtSecondOption);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so the listener receives the row's
            // current index in mDataset rather than the index it was bound with.
            clickListener.onClick(v, getAdapterPosition());
        }

    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

}
