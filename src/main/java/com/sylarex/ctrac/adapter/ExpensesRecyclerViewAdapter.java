/*
 * Binds expenses to rows showing the title, an already formatted amount and the type, and passes
 * taps on a row to a single listener. The list reference is kept as given, so getItemCount and
 * each bind read the caller's current list. The view holder looks up its child views once and
 * reports the tapped row's adapter position.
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
import com.sylarex.ctrac.model.Expense;

import java.util.ArrayList;

public class ExpensesRecyclerViewAdapter extends RecyclerView.Adapter<ExpensesRecyclerViewAdapter.ExpensesViewHolder> {

    private Context pContext;
    private ArrayList<Expense> expenses;

    /**
     * Set through setClickListener; each call replaces the earlier listener.
     */
    private ItemListener itemListener;

    public void setClickListener(ItemListener itemClickListener) {
        this.itemListener = itemClickListener;
    }

    public ExpensesRecyclerViewAdapter(Context pContext, ArrayList<Expense> expenses){
        this.pContext = pContext;
        this.expenses = expenses;
    }

    @Override
    public ExpensesRecyclerViewAdapter.ExpensesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expenses_item, parent, false);

        return new ExpensesViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(ExpensesViewHolder holder, int position) {

        Expense expense = expenses.get(position);

        holder.txtTitle.setText(expense.getTitle());
        // The amount text comes already formatted from the expense, so no formatting is applied
        // here.
        holder.txtAmount.setText(expense.getAmountString());
        holder.txtType.setText(expense.getType());

    }


    @Override
    public int getItemCount() {
        return expenses.size();
    }

    public class ExpensesViewHolder extends RecyclerView.ViewHolder
                                implements View.OnClickListener {

        public TextView txtTitle, txtType, txtAmount;
        public ImageView imgType;

        public ExpensesViewHolder(View view){
            super(view);

            // The whole row view is clickable, not only its text fields.
            view.setOnClickListener(this);

            txtTitle = (TextView)view.findViewById(R.id.txtTitle);
            txtType = (TextView)view.findViewById(R.id.txtType);
            txtAmount =  (TextView)view.findViewById(R.id.txtAmount);
            imgType =  (ImageView) view.findViewById(R.id.imgType);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current index in the list, which the caller uses
            // to look up the expense.
            itemListener.onClick(view, getAdapterPosition());
        }
    }

    public interface ItemListener {
        void onClick(View view, int position);
    }
}
