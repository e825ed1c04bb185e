/*
 * List adapter that shows a TransactionList, one row per Transaction, using the
 * transaction_history_block layout. A new row inflates the layout and caches its five text views
 * in a TransactionViewHolder stored as the view's tag. A reused row gets that holder back, so
 * findViewById runs once per row. setTransactions must be called before the list asks for
 * getCount.
 */
package com.rensario.encchat.celcom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensario.encchat.app.R;

class TransactionAdapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private TransactionList transactions;
    /**
     * Holds the holder of the row being bound; every getView call overwrites it, so it only
     * matters within that call.
     */
    private TransactionViewHolder holder;
    
    public TransactionAdapter(TransactionHistory activity) {
        this.inflater = activity.getLayoutInflater();
    }
    
    public Transaction getTransaction(int pos) {
        return this.transactions.get(pos);
    }
    
    public void setTransactions(TransactionList transactions) {
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getTransaction(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not stay the same when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.transaction_history_block, parent, false);
            holder = new TransactionViewHolder(this);
            holder.amountView = (TextView) view.findViewById(R.id.tvAmount);
            holder.serviceView = (TextView) view.findViewById(R.id.tvService);
            holder.statusView = (TextView) view.findViewById(R.id.tvStatus);
            holder.dateView = (TextView) view.findViewById(R.id.tvTransactionDate);
            holder.methodView = (TextView) view.findViewById(R.id.tvTransactionMethod);
            view.setTag(holder);
        }
        else {
            holder = (TransactionViewHolder) view.getTag();
        }
        
        Transaction tran = getTransaction(position);
        holder.methodView.setText(tran.transactionMethod);
        holder.dateView.setText(tran.transactionDate);
        holder.statusView.setText(tran.status);
        holder.amountView.setText(tran.amount);
        holder.serviceView.setText(tran.service);
        
        return view;
    }
}
