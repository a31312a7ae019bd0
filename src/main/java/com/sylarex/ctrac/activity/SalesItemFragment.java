/*
 * Lists one user's own and competitor sale volumes for a store and lets each quantity be changed
 * in a dialog. onCreateView reads the store from the fragment arguments, then loadSaleItem fetches
 * the items, arranges them under two header rows and binds them. Tapping a row opens the
 * price-input layout, titled for volume and prefilled with that row's quantity. OK parses the text
 * to a whole number, writes it into the row, stores it through the product dataset and redraws the
 * list.
 */
package com.sylarex.ctrac.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylarex.ctrac.R;
import com.sylarex.ctrac.adapter.SaleItemRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.SaleItem;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;

public class SalesItemFragment extends Fragment {

    private ProductDataset dsProduct;
    private Stores storeData;

    private Context ctx;
    private SessionManager sharedPref;

    private ArrayList<SaleItem> SaleItems;
    private LinearLayout linearLayout;
    private SaleItemRecyclerViewAdapter mAdapter;
    private RecyclerView recyclerView;

    private int uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sales_item_fragment, container, false);

        // Get store data
        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding the store under "store.data".
        storeData   = (Stores)bundle.getSerializable("store.data");
        ctx         = getContext();
        sharedPref  = new SessionManager(ctx);
        uid = sharedPref.getUID();

        dsProduct = new ProductDataset(ctx);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        loadSaleItem();

        return view;
    }

    /**
     * Flattens the source list into one list with two headers: own items first, competitor items
     * second, each group in source order. Example: source [A own, B competitor, C own] becomes
     * [own header, A, C, competitor header, B].
     */
    public void loadSaleItem()
    {
        // Prepare header object
        SaleItem hdrMy           = new SaleItem(); hdrMy.setIsCompititor(false);hdrMy.asHeader();
        SaleItem hdrCompititor   = new SaleItem(); hdrCompititor.setIsCompititor(true); hdrCompititor.asHeader();
        // Get data
        ArrayList<SaleItem> sourceSaleItems = dsProduct.getProductSaleItems(storeData.getStoreId(), uid);
        // Pivot data
        SaleItems = new ArrayList<>();
        SaleItems.add(hdrMy);
        for (SaleItem SaleItem: sourceSaleItems) { if (SaleItem.isCompititor()==false) SaleItems.add(SaleItem); }
        SaleItems.add(hdrCompititor);
        for (SaleItem SaleItem: sourceSaleItems) { if (SaleItem.isCompititor()) SaleItems.add(SaleItem); }

        // Bind data
        mAdapter = new SaleItemRecyclerViewAdapter(ctx, SaleItems);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(ctx));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(new SaleItemRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                LayoutInflater layoutInflater = LayoutInflater.from(ctx);
                View promptsView = layoutInflater.inflate(R.layout.sale_price_input, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setView(promptsView);
                final EditText edtPrice = (EditText) promptsView.findViewById(R.id.edtPrice);
                // Reuses the price-input layout and its edtPrice field to enter a quantity.
                edtPrice.setText(String.valueOf(SaleItems.get(position).getQty()));
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle("Please specify volume")
                        .setIcon(R.drawable.ic_information_dialog)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Blank input returns early: the dialog closes and the quantity
                                // stays as it was.
                                if (edtPrice.getText().toString().equals(""))
                                    return;

                                // The field is pre-filled from a double ("5.0"), so the text is
                                // parsed as a double and kept as a whole number.
                                int qty;
                                try {
                                    // The cast truncates toward zero, so "7.9" stores 7 and "-2.5"
                                    // stores -2; text that is not a number leaves the quantity
                                    // unchanged.
                                    qty = (int) Double.parseDouble(edtPrice.getText().toString());
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // The in-memory row is changed before storing, so
                                // notifyDataSetChanged shows the new value without reloading from
                                // the dataset.
                                SaleItems.get(position).setQty(qty);
                                dsProduct.storeProductSaleItem(SaleItems.get(position));
                                mAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });
        // Finish bind data
    }
}
