/*
 * Lists one user's own and competitor sale prices for a store and lets each price be changed in a
 * dialog. onCreateView reads the store from the fragment arguments, then loadSalePrice fetches the
 * prices, arranges them under two header rows and binds them to the list. Tapping a row opens a
 * dialog prefilled with that row's price. OK parses the text, writes it into the row, stores it
 * through the product dataset and redraws the list.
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
import com.sylarex.ctrac.adapter.SalePriceRecyclerViewAdapter;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.helper.SessionManager;
import com.sylarex.ctrac.helper.SimpleDividerItemDecoration;
import com.sylarex.ctrac.model.SalePrice;
import com.sylarex.ctrac.model.Stores;

import java.util.ArrayList;

public class SalePriceFragment extends Fragment {

    private ProductDataset dsProduct;
    private Stores storeData;

    private Context ctx;
    private SessionManager sharedPref;

    private ArrayList<SalePrice> salePrices;
    private LinearLayout linearLayout;
    private SalePriceRecyclerViewAdapter mAdapter;
    private RecyclerView recyclerView;

    private int uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sale_price_fragment_2, container, false);

        // Get store data
        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding the store under "store.data".
        storeData   = (Stores)bundle.getSerializable("store.data");
        ctx         = getContext();
        sharedPref  = new SessionManager(ctx);
        uid = sharedPref.getUID();

        dsProduct = new ProductDataset(ctx);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        loadSalePrice();

        return view;
    }

    /**
     * Flattens the source list into one list with two headers: own prices first, competitor prices
     * second, each group in source order. Example: source [A own, B competitor, C own] becomes
     * [own header, A, C, competitor header, B].
     */
    public void loadSalePrice()
    {
        // Prepare header object
        SalePrice hdrMy           = new SalePrice(); hdrMy.setIsCompititor(false);hdrMy.asHeader();
        SalePrice hdrCompititor   = new SalePrice(); hdrCompititor.setIsCompititor(true); hdrCompititor.asHeader();
        // Get data
        ArrayList<SalePrice> sourceSalePrices = dsProduct.getProductSalePrices(storeData.getStoreId(), uid);
        // Pivot data
        salePrices = new ArrayList<>();
        salePrices.add(hdrMy);
        for (SalePrice salePrice: sourceSalePrices) { if (salePrice.isCompititor()==false) salePrices.add(salePrice); }
        salePrices.add(hdrCompititor);
        for (SalePrice salePrice: sourceSalePrices) { if (salePrice.isCompititor()) salePrices.add(salePrice); }

        // Bind data
        mAdapter = new SalePriceRecyclerViewAdapter(ctx, salePrices);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(ctx));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(new SalePriceRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, final int position) {
                LayoutInflater layoutInflater = LayoutInflater.from(ctx);
                View promptsView = layoutInflater.inflate(R.layout.sale_price_input, null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                alertDialogBuilder.setView(promptsView);
                final EditText edtPrice = (EditText) promptsView.findViewById(R.id.edtPrice);
                edtPrice.setText(String.valueOf(salePrices.get(position).getPrice()));
                // set dialog message
                alertDialogBuilder
                        .setCancelable(false)
                        .setTitle("Please specify price")
                        .setIcon(R.drawable.ic_information_dialog)
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Blank input returns early: the dialog closes and the price stays
                                // as it was.
                                if (edtPrice.getText().toString().equals(""))
                                    return;

                                Double price;
                                try {
                                    // Text that is not a number, e.g. "12a", also leaves the price
                                    // unchanged; "12.5" sets 12.5.
                                    price = Double.parseDouble(edtPrice.getText().toString());
                                } catch (NumberFormatException e) {
                                    return;
                                }
                                // The in-memory row is changed before storing, so
                                // notifyDataSetChanged shows the new value without reloading from
                                // the dataset.
                                salePrices.get(position).setPrice(price);
                                dsProduct.storeProductSalePrice(salePrices.get(position));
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
