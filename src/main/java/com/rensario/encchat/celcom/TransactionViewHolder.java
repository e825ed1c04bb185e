/*
 * Caches the five text views of one transaction row, so TransactionAdapter can rebind the row
 * without looking them up again.
 */
package com.rensario.encchat.celcom;

import android.widget.TextView;

class TransactionViewHolder {
    final TransactionAdapter adapter;
    TextView methodView;
    TextView dateView;
    TextView statusView;
    TextView amountView;
    TextView serviceView;

    TransactionViewHolder(TransactionAdapter adapter) {
        this.adapter = adapter;
    }
}
