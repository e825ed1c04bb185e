/*
 * List adapter that shows one row per Sku, with the Sku's name as the label and its currency and
 * price on a purchase button. Each button carries its row position as its view id. A shared
 * SkuClickListener maps that id back to the Sku and calls onSkuClicked, which does nothing here
 * and is overridden by ActivationSkuAdapter.
 */
package com.rensario.pro.payment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

public class SkuAdapter extends ArrayAdapter {
    /**
     * Static, so every adapter instance shares the inflater set by the most recently constructed
     * one.
     */
    private static LayoutInflater inflater;
    /**
     * Holder of the row most recently bound by getView, replaced on every call.
     */
    public SkuViewHolder holder;
    View.OnClickListener clickListener;
    Sku[] items;

    public SkuAdapter(Activity activity, Sku[]skuList) {
        super(activity.getApplicationContext(), R.layout.activity_activation_item);
        this.clickListener = new SkuClickListener(this);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = skuList;
    }

    public Sku getSku(int index) {
        if (this.items != null) {
            return this.items[index];
        } else {
            return null;
        }
    }

    public void onSkuClicked(Sku sku) {
    }

    public int getCount() {
        if (this.items != null) {
            return this.items.length;
        }
        return 0;
    }

    public Object getItem(int position) {
        return getSku(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppLogger.logInfo("ActivationIAPObject", "getView:position:" + position + ":" + convertView + ":" + this.holder);
        // Read before the try block, so a position outside items is not caught by the handler
        // below.
        Sku skuObj = this.items[position];
        View view = convertView;
        try {
            if (convertView == null) {
                view = inflater.inflate(R.layout.activity_activation_item, null);
                this.holder = new SkuViewHolder();
                this.holder.label = (TextView) view.findViewById(R.id.label);
                this.holder.purchaseButton = (Button) view.findViewById(R.id.btnpurchase);
                // The position doubles as the button's view id, and the click listener reads it
                // back to find the Sku. A recycled row must therefore get the id again for its new
                // position.
                this.holder.purchaseButton.setId(position);
                this.holder.purchaseButton.setOnClickListener(this.clickListener);
                view.setTag(this.holder);
            } else {
                this.holder = (SkuViewHolder) view.getTag();
                this.holder.purchaseButton.setId(position);
                this.holder.purchaseButton.setOnClickListener(this.clickListener);
            }
            this.holder.label.setText(skuObj.name);
            this.holder.purchaseButton.setText(skuObj.currency + " " + skuObj.price);
        } catch (Exception e) {
            AppLogger.logError("JuzCoinsAdapter", "getView:e:" + e);
        }
        return view;
    }
}
