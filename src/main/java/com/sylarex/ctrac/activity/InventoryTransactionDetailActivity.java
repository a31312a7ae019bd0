/*
 * Shows one product's current stock balance and a breakdown of its quantity by transaction source.
 * onCreate reads the user id from SessionManager and the CurrentInventory passed under
 * "current.balance". It writes the formatted balance and the product name into the header, then
 * calls loadProductBalance. That method builds a fixed six-row list with zero quantities and
 * overwrites the quantities from the dataset's rows for today, this user and this product. It then
 * hands the list to the RecyclerView adapter. Any menu selection closes the screen.
 */
package com.sylarex.ctrac.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.InventoryTransactionDetailRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.InventoryTransactionDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.CurrentInventory;
import com.sylarex.ctrac.model.InventoryTransaction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class InventoryTransactionDetailActivity extends AppCompatActivity {

    private InventoryTransactionDetailRecyclerViewAdapter mAdapter;
    private InventoryTransactionDataset dsInvTransaction;
    private CurrentInventory currentInventory;
    private RecyclerView mRecyclerView;
    private SessionManager sharedPref;
    /**
     * User id from the session, used only as a filter when loadProductBalance queries the balance
     * detail.
     */
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_transaction_detail);

        // auth
        sharedPref          = new SessionManager(this);
        // Read before loadProductBalance runs, because its query needs the id.
        uid = sharedPref.getUID();
        
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        
        // bundle
        Intent extras       = getIntent();
        // Every later step reads currentInventory, so the caller must put a CurrentInventory under
        // this key.
        this.currentInventory = (CurrentInventory)extras.getExtras().getSerializable("current.balance");

        this.dsInvTransaction = new InventoryTransactionDataset(this);
        TextView txtBalanceQty = (TextView) findViewById(R.id.txtBalanceQty);
        // Grouped whole numbers with no decimals, e.g. 12345 shows as "12,345".
        DecimalFormat formatter = new DecimalFormat("#,##0");
        txtBalanceQty.setText(formatter.format(currentInventory.getBalanceQty()));

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Product Balance");
        toolbar.setSubtitle(currentInventory.getName());
        setSupportActionBar(toolbar);


        // up icon
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs last because it needs mRecyclerView, dsInvTransaction, uid and currentInventory
        // already set.
        loadProductBalance();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // The item id is not checked, so any selected item, including the up arrow, closes the
        // activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds an unsaved row carrying only source, unit and quantity, used as a display slot.
     */
    public InventoryTransaction newInventoryTransaction(String source, String unit, int qty) {
        InventoryTransaction inventoryTransaction = new InventoryTransaction();
        inventoryTransaction.setSource(source);
        inventoryTransaction.setUnit(unit);
        inventoryTransaction.setQuantity(qty);
        return inventoryTransaction;
    }

    public void loadProductBalance() {
        // Six slots in a fixed order; the switch below writes to them by index, so this order and
        // those indexes must stay in step.
        ArrayList<InventoryTransaction> inventoryTransactions = new ArrayList<>();
        inventoryTransactions.add(this.newInventoryTransaction("OPENNING", currentInventory.getUnit(), 0));
        inventoryTransactions.add(this.newInventoryTransaction("RECEIVE", currentInventory.getUnit(), 0));
        inventoryTransactions.add(this.newInventoryTransaction("ORDER.ITEM", currentInventory.getUnit(), 0));
        inventoryTransactions.add(this.newInventoryTransaction("ORDER.FREEGIFT", currentInventory.getUnit(), 0));
        inventoryTransactions.add(this.newInventoryTransaction("LUCKYDRAW.FOC", currentInventory.getUnit(), 0));
        inventoryTransactions.add(this.newInventoryTransaction("RETURN", currentInventory.getUnit(), 0));

        // Sources not in the switch are ignored, and a source returned twice keeps the later
        // quantity; e.g. rows RECEIVE 50 and RETURN 3 give quantities 0, 50, 0, 0, 0, 3.
        ArrayList<InventoryTransaction> cInventoryTransactions = dsInvTransaction.getCurrentBalanceDetail(new Date(), uid, currentInventory.getProductId());
        for (InventoryTransaction cInventoryTransaction : cInventoryTransactions) {
            switch (cInventoryTransaction.getSource()) {
                case "OPENNING":
                    inventoryTransactions.get(0).setQuantity(cInventoryTransaction.getQuantity());
                    break;
                case "RECEIVE":
                    inventoryTransactions.get(1).setQuantity(cInventoryTransaction.getQuantity());
                    break;
                case "ORDER.ITEM":
                    inventoryTransactions.get(2).setQuantity(cInventoryTransaction.getQuantity());
                    break;
                case "ORDER.FREEGIFT":
                    inventoryTransactions.get(3).setQuantity(cInventoryTransaction.getQuantity());
                    break;
                case "LUCKYDRAW.FOC":
                    inventoryTransactions.get(4).setQuantity(cInventoryTransaction.getQuantity());
                    break;
                case "RETURN":
                    inventoryTransactions.get(5).setQuantity(cInventoryTransaction.getQuantity());
                    break;
            }
        }

        // Configured here instead of in onCreate, so the list is only set up once the rows are
        // ready; each call adds another divider decoration.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new InventoryTransactionDetailRecyclerViewAdapter(this, inventoryTransactions);
        mRecyclerView.setAdapter(mAdapter);
    }
}
