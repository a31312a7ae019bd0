/*
 * Fills a main menu list where each row shows a name, a description, two option texts and an icon
 * from a MainMenu entry. All rows use one layout, and getItemViewType returns 0 for every
 * position. A tap anywhere on a row sends the row view and its adapter position to the listener
 * set through setClickListener, which has to be set before the first tap.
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

public class MainMenuRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MainMenu> mDataset;
    private static String TAG = MainMenuRecyclerViewAdapter.class.getSimpleName();
    private Context tContext;
    private ItemClickListener clickListener;

    public void setClickListener(ItemClickListener itemClickListener){
        this.clickListener=itemClickListener;
    }

    public MainMenuRecyclerViewAdapter(Context tContext, ArrayList<MainMenu> myDataset) {
        this.tContext = tContext;
        mDataset = myDataset;
    }

    @Override
    public int getItemViewType(int position) {
        // All menu items share a single view type
        mDataset.get(position);
        // Because every position returns the same value, RecyclerView can reuse any row's holder
        // for any other row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_menu_item, parent, false);
        return new MainMenuRecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainMenu mainMenu = mDataset.get(position);
        // This cast holds because onCreateViewHolder only ever creates MainMenuRecyclerViewHolder.
        MainMenuRecyclerViewHolder MainMenuViewHolder = (MainMenuRecyclerViewHolder) holder;

        MainMenuViewHolder.txtName.setText(mainMenu.getName());
        MainMenuViewHolder.txtDescription.setText(mainMenu.getDescr());
        MainMenuViewHolder.txtFirstOption.setText(mainMenu.getFirstOption());
        MainMenuViewHolder.txtSecondOption.setText(mainMenu.getSecondOption());
        // getResourceIcon has to give a drawable resource id, which setImageResource loads on the
        // UI thread.
        MainMenuViewHolder.imgIcon.setImageResource(mainMenu.getResourceIcon());
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public class MainMenuRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imgIcon;
        TextView txtName;
        TextView txtDescription;
        TextView txtFirstOption;
        TextView txtSecondOption;

        public MainMenuRecyclerViewHolder(View itemView) {
            super(itemView);

            // The holder handles clicks on the whole row view and passes them on with the row's
            // position.
            itemView.setOnClickListener(this);

            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            txtName = (TextView) itemView.findViewById(R.id.txtName);
            txtDescription= (TextView) itemView.findViewById(R.id.txtDescription);
            txtFirstOption= (TextView) itemView.findViewById(R.id.txtFirstOption);
            txtSecondOption = (TextView) itemView.findViewById(R.id.txtSecondOption);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it reflects any moves since bind, or is
            // RecyclerView.NO_POSITION (-1) while a data change is pending.
            clickListener.onClick(view,getAdapterPosition());
        }
    }
}
