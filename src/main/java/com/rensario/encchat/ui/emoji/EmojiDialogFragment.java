/*
 * Untitled dialog that shows emoji pages in a non-swipeable pager and passes each chosen string to
 * a StringCallback controller. When no controller has been set, onCreate sets the style and adopts
 * the activity if it implements StringCallback. onCreateView inflates the layout, wires the
 * opacity overlay and builds the fragment list with one EmojiFragment that reports back to this
 * dialog. onActivityCreated then wraps that list in an adapter on the child fragment manager and
 * attaches it to the pager, so it relies on onCreateView having already set both pager and
 * fragments.
 */
package com.rensario.encchat.ui.emoji;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.encchat.adapters.FragmentListPagerAdapter;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.customui.NonSwipeableViewPager;

import java.util.ArrayList;
import java.util.List;

public class EmojiDialogFragment extends DialogFragment implements TextSelectionListener {

    FragmentListPagerAdapter adapter;
    private NonSwipeableViewPager pager;
    List<Fragment> fragments;
    private StringCallback controller;
    private View opacityView;

    public EmojiDialogFragment() {
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(EmojiFragment.newInstance(this));
    }

    /**
     * Usable only after onActivityCreated has created the adapter.
     */
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    public void setController(StringCallback controller) {
        this.controller = controller;
    }

    @Override
    public void onTextSelected(String text) {
        // The controller receives every selection, including null, before a null selection closes
        // the dialog.
        this.controller.onResult(text);
        if (text == null) {
            this.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeCustomDialog2);
        // Recreated by the system (after a rotation) without its controller.
        if (controller == null && getActivity() instanceof StringCallback) {
            controller = (StringCallback) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.sticker_emoji_view, null);
        pager = view.findViewById(R.id.pager);
        opacityView = view.findViewById(R.id.opacityview);
        opacityView.setOnClickListener(new ClearAllListener(this));
        // Color 0 is fully transparent ARGB, so only the inflated layout shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initFragments();
        return view;
    }

}
