/*
 * A list footer that inflates its own layout into itself and switches between a loading state, a
 * load-complete state with a settable message, and a hidden state. Every constructor inflates
 * before returning, so the three view fields are set before any show method runs. State changes
 * touch only visibility, and the unused view becomes INVISIBLE rather than GONE, so the footer
 * keeps its layout space.
 */
package com.rensario.encchat.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.encchat.app.R;

public class ProfileFooterView extends LinearLayout
{
    private View loadingView;
    private View loadCompleteView;
    private TextView loadCompleteText;

    public ProfileFooterView(Context context)
    {
        super(context);
        bindViews(context);
    }

    public ProfileFooterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        bindViews(context);
    }

    /**
     * Suppresses the lint API-level check for the three-argument super constructor.
     */
    @SuppressLint("NewApi")
	public ProfileFooterView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        bindViews(context);
    }

    private void bindViews(Context context)
    {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the footer layout's views children of the footer, so the
        // findViewById calls below find them.
        mInflater.inflate(R.layout.list_footer, this, true);

        loadingView = findViewById(R.id.loading_view);
        loadCompleteView = findViewById(R.id.load_complete_view);
        loadCompleteText = (TextView) findViewById(R.id.tvLoadComplete);
    }

    public void showLoading()
    {
        loadingView.setVisibility(VISIBLE);
        loadCompleteView.setVisibility(INVISIBLE);
    }

    public void showLoadComplete()
    {
        loadingView.setVisibility(INVISIBLE);
        loadCompleteView.setVisibility(VISIBLE);
    }

    /**
     * Both states hidden while the footer still occupies its space, since INVISIBLE keeps layout
     * room.
     */
    public void hideAll()
    {
        loadingView.setVisibility(INVISIBLE);
        loadCompleteView.setVisibility(INVISIBLE);
    }

    /**
     * Only changes the label; showLoadComplete must be called for it to appear.
     */
    public void setLoadCompleteMessage(String text)
    {
        loadCompleteText.setText(text);
    }
}
