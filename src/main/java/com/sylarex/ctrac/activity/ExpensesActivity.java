/*
 * Lists the current user's expenses with a running total, and lets the user add, edit or delete
 * them through dialogs. Each dialog inflates activity_expense, the layout of ExpenseActivity, as a
 * detached form. Its Save button writes through ExpenseDataset and then calls loadExpenseItems.
 * loadExpenseItems is the single refresh path: it re-reads the user's expenses, recomputes the
 * total, and fits a new adapter whose item clicks open the edit or delete actions. The expense
 * list each adapter shows is the same list its click handler indexes into.
 */
package com.sylarex.ctrac.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.satsuware.usefulviews.LabelledSpinner;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.ExpensesRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.ExpenseDataset;
import com.sylarex.ctrac.dataset.OrderDataset;
import com.sylarex.ctrac.dataset.SQLiteHandler;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.Expense;
import com.sylarex.ctrac.utilities.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ExpensesActivity extends AppCompatActivity {

    private static String TAG = ExpensesActivity.class.getSimpleName();
    private SessionManager sharedPref;
    private SQLiteHandler dsUser;
    private ExpenseDataset dsExpense;

    private OrderDataset dsOrder;
    private TextView txtTotalBalance, txtTotalSales, txtTotalExpenses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expenses);

        sharedPref = new SessionManager(this);
        dsUser = new SQLiteHandler(this);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle("Expenses");
        mToolbar.setSubtitle("Expense Management");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dsExpense = new ExpenseDataset(this);
        txtTotalBalance = (TextView) findViewById(R.id.txtTotalBalance);
        // A placeholder that loadExpenseItems replaces right away with the formatted total.
        txtTotalBalance.setText("0.00");

        loadExpenseItems();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Any item other than the new-expense action finishes the activity, which covers the
        // toolbar up arrow.
        switch (item.getItemId()) {
            default:
                finish();
                break;

            case R.id.miNewExpense:


                LayoutInflater li = LayoutInflater.from(this);
                // A fresh copy of the form is inflated each time the menu is used, so the dialog
                // always starts with empty fields.
                View promptsView = li.inflate(R.layout.activity_expense, null);

                final TextInputEditText txtTitle = (TextInputEditText) promptsView.findViewById(R.id.txtTitle);
                final TextInputEditText txtAmount = (TextInputEditText) promptsView.findViewById(R.id.txtAmount);
                final TextInputEditText txtDescription = (TextInputEditText) promptsView.findViewById(R.id.txtDescription);

                final LabelledSpinner spnType = (LabelledSpinner) promptsView.findViewById(R.id.spnType);
                // Same order as in ExpenseActivity and in the edit mapping below, so spinner
                // positions mean the same type everywhere.
                CharSequence[] types = {"Gasoline", "Hotel", "Cash Deposit"};
                spnType.setItemsArray(types);

                // Use an AlertDialog.Builder to show an alert dialog that will display the input form.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Ctrac_AlertDialog);
                alertDialogBuilder.setView(promptsView);
                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle("New Expense Item")
                        .setPositiveButton("Save",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // An empty title shows a warning and saves nothing.
                                        if (txtTitle.getText().toString().equals("")) {
                                            CommonUtils.MessageDialog(ExpensesActivity.this, "Warning", "Please enter title.");
                                            return;
                                        }

                                        //Save to Database
                                        Expense expense = new Expense();
                                        // The new expense belongs to the user id reported by
                                        // dsUser, the same id loadExpenseItems filters by.
                                        expense.setUserId(dsUser.getUserId());
                                        expense.setTitle(txtTitle.getText().toString());
                                        expense.setType(spnType.getSpinner().getSelectedItem().toString());
                                        expense.setAmount(CommonUtils.strToDouble(txtAmount.getText().toString()));
                                        expense.setNote(txtDescription.getText().toString());

                                        dsExpense.newExpense(expense);

                                        // Reloads so the new item and the new total appear at
                                        // once.
                                        loadExpenseItems();

                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();


                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.expense_menu, menu);
        return true;
    }

    /**
     * Fetches the user's expenses from ExpenseDataset, sums their amounts into the balance label,
     * and rebuilds the RecyclerView adapter. It is called after every add, edit and delete, so
     * each change is shown from a fresh read.
     */
    public void loadExpenseItems() {

        final ArrayList<Expense> expenses = dsExpense.getExpense(dsUser.getUserId());

        double totalBalance = 0;

        for (Expense expense : expenses) {
            // Amounts are summed as doubles in list order.
            totalBalance += expense.getAmount();
        }

        // The pattern puts a literal "K " before a grouped, two-decimal number. For example,
        // 1234.5 is shown as "K 1,234.50", and an empty list shows "K 0.00".
        DecimalFormat df = new DecimalFormat("K #,##0.00");
        txtTotalBalance.setText(df.format(totalBalance));

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        //add ItemDecoration
        if (mRecyclerView.getItemDecorationCount() == 0) mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        //default item animations
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //new LinearLayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //new RecyclerView Adapter
        final ExpensesRecyclerViewAdapter mAdapter = new ExpensesRecyclerViewAdapter(this, expenses);
        mRecyclerView.setAdapter(mAdapter);

        //Notify Adapter
        mAdapter.notifyDataSetChanged();

        //handle clicks on the adapter's items
        mAdapter.setClickListener(new ExpensesRecyclerViewAdapter.ItemListener() {
            @Override
            public void onClick(View view, final int position) {

                // position indexes the same list this adapter was built from, so it points at the
                // tapped row's Expense.
                final Expense expense = expenses.get(position);

                // Index 0 edits, 1 deletes, and 2 has no case, so it just lets the item dialog
                // close.
                final CharSequence[] colors = {"Edit", "Delete", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(ExpensesActivity.this);
                builder.setTitle("Item Action");

                builder.setItems(colors, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:


                                LayoutInflater li = LayoutInflater.from(ExpensesActivity.this);
                                View promptsView = li.inflate(R.layout.activity_expense, null);

                                final TextInputEditText txtTitle = (TextInputEditText) promptsView.findViewById(R.id.txtTitle);
                                final TextInputEditText txtAmount = (TextInputEditText) promptsView.findViewById(R.id.txtAmount);
                                final TextInputEditText txtDescription = (TextInputEditText) promptsView.findViewById(R.id.txtDescription);

                                final LabelledSpinner spnType = (LabelledSpinner) promptsView.findViewById(R.id.spnType);

                                txtTitle.setText(expense.getTitle());
                                txtDescription.setText(expense.getNote());
                                // The amount goes back in as its plain number text, for example
                                // 12.5 becomes "12.5", with no currency prefix.
                                txtAmount.setText(expense.getAmount().toString());

                                int spnPosition = 0;

                                // Maps the stored type text back to a spinner position. Any text
                                // not listed keeps position 0, Gasoline.
                                switch (expense.getType()) {

                                    case "Gasoline":
                                        spnPosition = 0;
                                        break;

                                    case "Hotel":
                                        spnPosition = 1;
                                        break;

                                    case "Cash Deposit":
                                        spnPosition = 2;
                                        break;
                                }

                                CharSequence[] types = {"Gasoline", "Hotel", "Cash Deposit"};
                                spnType.setItemsArray(types);

                                //set to spinner
                                spnType.setSelection(spnPosition);


                                // Use an AlertDialog.Builder to show an alert dialog that will display the input form.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ExpensesActivity.this, R.style.Ctrac_AlertDialog);
                                alertDialogBuilder.setView(promptsView);
                                alertDialogBuilder
                                        .setCancelable(false)
                                        .setTitle("Edit Expense Item")
                                        .setPositiveButton("Save",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {

                                                        if (txtTitle.getText().toString().equals("")) {
                                                            CommonUtils.MessageDialog(ExpensesActivity.this, "Warning", "Please enter title.");
                                                            return;
                                                        }

                                                        //Save to Database
                                                        expense.setTitle(txtTitle.getText().toString());
                                                        expense.setType(spnType.getSpinner().getSelectedItem().toString());
                                                        expense.setAmount(CommonUtils.strToDouble(txtAmount.getText().toString()));
                                                        expense.setNote(txtDescription.getText().toString());

                                                        dsExpense.updateExpense(expense);

                                                        loadExpenseItems();

                                                    }
                                                })
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                // create alert dialog
                                AlertDialog alertDialog = alertDialogBuilder.create();

                                // show it
                                alertDialog.show();

                                break;

                            case 1:

                                // Asks before deleting. The No button has no listener and only
                                // closes the dialog.
                                new AlertDialog.Builder(ExpensesActivity.this, R.style.Ctrac_AlertDialog).setTitle("Confirmation")
                                        .setIcon(R.drawable.ic_question_dialog)
                                        .setMessage("Do you really want to delete expense item ?")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {

                                                // Deletes the tapped expense, then reloads so the
                                                // list and total drop it.
                                                dsExpense.deleteExpense(expense);

                                                loadExpenseItems();

                                            }
                                        }).setNegativeButton(android.R.string.no, null).show();


                                break;
                        }

                    }
                });

                builder.show();

            }
        });
    }
}
