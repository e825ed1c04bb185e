/*
 * Default listener installed by BaseContactAdapter; each data change becomes a
 * notifyDataSetChanged call on that adapter.
 */
package com.rensario.encchat.adapters;

class DataChangeNotifier implements OnDataChangedListener
{
    final BaseContactAdapter adapter;

    DataChangeNotifier(BaseContactAdapter adapter)
    {
        this.adapter=adapter;
    }

    @Override
    public void onDataChanged()
    {
        adapter.notifyDataSetChanged();
    }
}
