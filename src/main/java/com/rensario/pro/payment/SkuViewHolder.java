package com.rensario.pro.payment;

import android.widget.Button;
import android.widget.TextView;

/**
 * Caches one row's label and purchase button so that recycled rows skip findViewById.
 */
public class SkuViewHolder {
    public TextView label;
    public Button purchaseButton;
}
