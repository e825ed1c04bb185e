/*
 * A ListView subclass that adds no behaviour; its three constructors only pass their arguments to
 * the matching ListView ones, so it can be inflated from layout XML.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SimpleListView extends ListView {
    public SimpleListView(Context context) {
        super(context);
    }

    public SimpleListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public SimpleListView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
