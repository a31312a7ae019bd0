/*
 * Lists products in a RecyclerView with a name, a comment and an image, and forwards taps along
 * with the row position. Rows inflate product_item and hold two text views and an ImageView.
 * onBindViewHolder sets the texts and has Glide load the product's image URL into the image view.
 * The tap listener is stored per instance through setClickListener.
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
import com.sylarex.ctrac.model.Products;

import java.util.List;

public class ProductsRecyclerViewAdapter extends
        RecyclerView.Adapter<ProductsRecyclerViewAdapter.ProductsViewHolder> {


    public class ProductsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtProdName;
        public TextView txtProdComment;
        public ImageView imgProduct;

        public ProductsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // The product name goes into the view whose id is txtPoNo in product_item.
            txtProdName = (TextView) itemView.findViewById(R.id.txtPoNo);
            txtProdComment = (TextView) itemView.findViewById(R.id.txtProdComment);
            imgProduct = (ImageView) itemView.findViewById(R.id.imgProduct);
        }

        @Override
        public void onClick(View v) {
            // The position is taken from getAdapterPosition when the tap happens.
            ClickListener.onClick(v, getAdapterPosition());
        }
    }

    private List<Products> products;
    private Context pContext;

    /**
     * The last setter call wins.
     */
    private ItemClickListener ClickListener;


    public void setClickListener(ItemClickListener clickListener){
        ClickListener = clickListener;
    }

    /**
     * The context, used only for Glide, and the list are both kept by reference.
     */
    public ProductsRecyclerViewAdapter(Context context, List<Products> products) {
        this.pContext = context;
        this.products = products;
    }

    @Override
    public ProductsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.product_item, parent, false);

        ProductsViewHolder viewHolder = new ProductsViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ProductsViewHolder holder, int position) {

        Products product = products.get(position);
        holder.txtProdName.setText(product.getName());
        holder.txtProdComment.setText(product.getComment());
        // fitCenter scales the whole image to fit inside the view without cropping, unlike the
        // centerCrop used for photo thumbnails.
        Glide.with(pContext)
                .load(product.getImageUrl())
                .fitCenter()
                .crossFade()
                .into(holder.imgProduct);

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

}
