/*
 * Renders a mixed store-inventory list in which each entry is tagged SECTION, EXCHANGE or
 * INVENTORY and carries a matching model object. The rows are section headers, product exchange
 * pairs and stock rows. getItemViewType returns the position itself, so onCreateViewHolder uses
 * viewType as an index to read the entry's tag and choose the layout and holder. onBindViewHolder
 * then reads the same tag again to cast both the model and the holder. Exchange and inventory
 * images are loaded asynchronously with Glide, and inventory rows find their image URL through a
 * ProductDataset lookup. All three holder types send taps to the single listener set on the
 * adapter.
 */
package com.sylarex.ctrac.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylarex.ctrac.R;
import com.sylarex.ctrac.dataset.ProductDataset;
import com.sylarex.ctrac.model.ExchangeItem;
import com.sylarex.ctrac.model.Inventory;
import com.sylarex.ctrac.model.Products;
import com.sylarex.ctrac.model.Section;
import com.sylarex.ctrac.model.StoreInventoryList;

import java.text.DecimalFormat;
import java.util.List;

public class StoreInventoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context pContext;
    private List<String> sections;
    private List<ExchangeItem> exchange_items;
    /**
     * This is the backing list for every adapter callback. An entry's tag must not change while
     * the adapter shows it, because the holder is created from the tag and later cast according to
     * it.
     */
    private List<StoreInventoryList> inventories;
    /**
     * Held by this adapter; all three holder types call it, so it must be set before
     * any row is clicked.
     */
    private ItemClickListener clickListener;

    public void setOnClickListener(ItemClickListener myItemClickListener) {
        this.clickListener = myItemClickListener;
    }

    public StoreInventoryRecyclerViewAdapter(Context context, List<StoreInventoryList> inventories) {
        pContext = context;
        this.inventories = inventories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This stays null if the tag matches none of the three cases, and that null is what the
        // method then returns.
        RecyclerView.ViewHolder viewHolder = null;
        // view type is the position, so look up the row's kind
        StoreInventoryList storeInventoryList = inventories.get(viewType);
        switch (storeInventoryList.getType()) {
            case "SECTION":
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_item, parent, false);
                viewHolder = new SectionViewHolder(view1);
                break;
            case "EXCHANGE":
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.exchange_item, parent, false);
                viewHolder = new ExchangeItemViewHolder(view2);
                break;
            case "INVENTORY":
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_inv_item, parent, false);
                viewHolder = new StoreInventoryViewHolder(view3);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreInventoryList storeInventoryList = inventories.get(position);

        // The casts below assume each tag's model type: SECTION holds a Section, EXCHANGE an
        // ExchangeItem and INVENTORY an Inventory. A mismatch, or a holder built for another tag,
        // throws ClassCastException.
        switch (storeInventoryList.getType()) {
            case "SECTION":
                Section section = (Section) storeInventoryList.getCustomObject();
                SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
                sectionViewHolder.txtSectionTitle.setText(section.getSectionName());
                break;
            case "EXCHANGE":
                // Quantities are shown as whole numbers with thousands grouping, so 1500 becomes
                // 1,500 and any fraction is rounded away.
                DecimalFormat decFormat = new DecimalFormat("#,###");
                ExchangeItem exchangeItem = (ExchangeItem) storeInventoryList.getCustomObject();
                ExchangeItemViewHolder exchangeItemViewHolder = (ExchangeItemViewHolder) holder;
                exchangeItemViewHolder.txtFromProductName.setText(exchangeItem.getFromProduct().getName());
                exchangeItemViewHolder.txtToProductName.setText(exchangeItem.getToProduct().getName());
                exchangeItemViewHolder.txtFromQtyUnit.setText(decFormat.format(exchangeItem.getFromQty())+" "+exchangeItem.getFromUnit());
                exchangeItemViewHolder.txtToQtyUnit.setText(decFormat.format(exchangeItem.getToQty())+" "+exchangeItem.getToUnit());

                // fitCenter scales the whole image to fit inside the view, and crossFade fades it
                // in once the load finishes; both product images load independently.
                Glide.with(pContext).load(exchangeItem.getFromProduct().getImageUrl())
                        .fitCenter()
                        .crossFade()
                        .into(exchangeItemViewHolder.imgFromItem);
                Glide.with(pContext).load(exchangeItem.getToProduct().getImageUrl())
                        .fitCenter()
                        .crossFade()
                        .into(exchangeItemViewHolder.imgToItem);

                break;
            case "INVENTORY":
                Inventory inventory = (Inventory) storeInventoryList.getCustomObject();

                // A new dataset object is created on every bind of an inventory row and is used
                // only for the image lookup below.
                ProductDataset dsProduct = new ProductDataset(pContext);
                StoreInventoryViewHolder storeInvenViewHolder = (StoreInventoryViewHolder) holder;
                storeInvenViewHolder.txtProdName.setText(inventory.getName());
                storeInvenViewHolder.txtUnit.setText(inventory.getUnit());
                storeInvenViewHolder.txtQty.setText(new DecimalFormat("#,###").format(inventory.getQty()));

                // Rows without a positive product id skip the image load and leave the image view
                // as it was.
                if(inventory.getProductId() > 0) {
                    Products prod = dsProduct.getProductById(inventory.getProductId());

                    Glide.with(pContext).load(prod.getImageUrl())
                            .fitCenter()
                            .crossFade()
                            .into(storeInvenViewHolder.imgItem);
                }

                break;
        }
    }

    /**
     * Returning the position makes every row its own view type. A holder is therefore only reused
     * for the same position, which is what lets onCreateViewHolder treat viewType as an index into
     * inventories.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return inventories.size();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtSectionTitle;

        public SectionViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            txtSectionTitle = (TextView) view.findViewById(R.id.txtSectionTitle);
        }

        @Override
        public void onClick(View v) {
            // Section headers are clickable too. The listener receives the header's position and
            // has to check the entry's tag if it only wants item rows.
            clickListener.onClick(v, getAdapterPosition());
        }
    }

    public class StoreInventoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imgItem;
        public TextView txtProdName;
        public TextView txtUnit;
        public TextView txtQty;

        public StoreInventoryViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            txtProdName = (TextView) view.findViewById(R.id.txtLabel);
            txtUnit = (TextView) view.findViewById(R.id.txtUnit);
            txtQty = (TextView) view.findViewById(R.id.txtQty);
            imgItem = (ImageView) view.findViewById(R.id.imgItem);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it reflects any inserts or removals made after
            // the row was bound.
            clickListener.onClick(v, getAdapterPosition());
        }
    }

    public class ExchangeItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtFromProductName;
        public TextView txtToProductName;
        public TextView txtFromQtyUnit;
        public TextView txtToQtyUnit;
        public ImageView imgFromItem;
        public ImageView imgToItem;

        public ExchangeItemViewHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            txtFromProductName = (TextView) view.findViewById(R.id.txtFromProductName);
            txtToProductName = (TextView) view.findViewById(R.id.txtToProductName);
            txtFromQtyUnit = (TextView) view.findViewById(R.id.txtFromQtyUnit);
            txtToQtyUnit = (TextView) view.findViewById(R.id.txtToQtyUnit);
            imgFromItem = (ImageView) view.findViewById(R.id.imgFromProduct);
            imgToItem = (ImageView) view.findViewById(R.id.imgToProduct);
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
}
