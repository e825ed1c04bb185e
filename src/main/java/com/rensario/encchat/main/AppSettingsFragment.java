/*
 * Shows the settings screen as a ViewPager of child pages with three text tabs above it (general,
 * emails, QR), and keeps the highlighted tab in step with the pager. Tab clicks go through
 * GeneralTabClickListener, EmailsTabClickListener and QrTabClickListener, which set the tabs'
 * selected flags or call selectTab and then move the pager. When a pager scroll settles, selectTab
 * sets the flags and restyles the tabs through updateTabStyles. In the lite edition the emails tab
 * and its separator are hidden, so pager index 1 stands for the QR tab. The tab and pager fields
 * exist only after onCreateView, so every other method assumes it has run.
 */
package com.rensario.encchat.main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.encchat.app.R;

import java.lang.reflect.Field;

import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;

public class AppSettingsFragment extends MainFragment {
    /**
     * Package-private so the tab click listeners can read and toggle the selected flags directly.
     */
    TextView emailsTab;
    TextView generalTab;
    TextView qrTab;
    ViewPager pager;
    ChatPagerAdapter pagerAdapter;
    private View rootView;

    /**
     * Maps a pager index to a highlighted tab: 0 is general, 1 is emails, 2 is QR. In the lite
     * edition 1 is turned into 2 because the emails tab is hidden there, so pager page 1
     * highlights QR. Any other index leaves the tabs as they are.
     */
    final void selectTab(int index) {
        boolean isLite = AppEdition.getEdition() == EditionType.LITE;
        if (isLite && index == 1) {
            index = 2;
        }
        switch (index) {
            case 0:
                generalTab.setSelected(true);
                emailsTab.setSelected(false);
                qrTab.setSelected(false);
                updateTabStyles();
                break;
            case 1:
                emailsTab.setSelected(true);
                generalTab.setSelected(false);
                qrTab.setSelected(false);
                updateTabStyles();
                break;
            case 2:
                emailsTab.setSelected(false);
                generalTab.setSelected(false);
                qrTab.setSelected(true);
                updateTabStyles();
                break;
        }
    }

    /**
     * Hides the emails tab and the tv_split_dot view in the lite edition only; in the full edition
     * the layout's own visibility stays.
     */
    private void updateLiteVisibility() {
        boolean isLite = AppEdition.getEdition() == EditionType.LITE;
        if (isLite) {
            emailsTab.setVisibility(View.GONE);
            rootView.findViewById(R.id.tv_split_dot).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every label from its string resource on each call and styles it from the tab's
     * selected flag. A selected tab is underlined and bold, in the color_3093d5 resource for
     * general and emails but black for QR; an unselected tab is normal weight in color_808080. It
     * reads only the flags, so callers must set those first.
     */
    public void updateTabStyles() {
        if (generalTab.isSelected()) {
            String text = getResources().getString(R.string.global_setting_text_1);
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new UnderlineSpan(), 0, styled.length(), 0);
            styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), 0);
            generalTab.setText(styled);
            generalTab.setTextColor(getResources().getColor(R.color.color_3093d5));
        } else {
            String text = getResources().getString(R.string.global_setting_text_1);
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new StyleSpan(Typeface.NORMAL), 0, styled.length(), 0);
            generalTab.setText(styled);
            generalTab.setTextColor(getResources().getColor(R.color.color_808080));
        }
        if (emailsTab.isSelected()) {
            String text = getResources().getString(R.string.global_setting_text_2);
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new UnderlineSpan(), 0, styled.length(), 0);
            styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), 0);
            emailsTab.setText(styled);
            emailsTab.setTextColor(getResources().getColor(R.color.color_3093d5));
        } else {
            String text = getResources().getString(R.string.global_setting_text_2);
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new StyleSpan(Typeface.NORMAL), 0, styled.length(), 0);
            emailsTab.setText(styled);
            emailsTab.setTextColor(getResources().getColor(R.color.color_808080));
        }
        if (qrTab.isSelected()) {
            String text = getResources().getString(R.string.global_setting_qr_code);
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new UnderlineSpan(), 0, styled.length(), 0);
            styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), 0);
            qrTab.setText(styled);
            qrTab.setTextColor(Color.BLACK);
        } else {
            String text = getResources().getString(R.string.global_setting_qr_code);
            SpannableString styled = new SpannableString(text);
            styled.setSpan(new StyleSpan(Typeface.NORMAL), 0, styled.length(), 0);
            qrTab.setText(styled);
            qrTab.setTextColor(getResources().getColor(R.color.color_808080));
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure in the setup below is rethrown unchecked, so the fragment fails to show
        // instead of carrying on with null tab or pager fields.
        try {
            com.actionbarsherlock.app.ActionBar leonids = getSherlockActivity().getSupportActionBar();
            leonids.setDisplayHomeAsUpEnabled(true);
            leonids.setDisplayShowHomeEnabled(true);
            leonids.setDisplayShowTitleEnabled(true);
            leonids.setTitle(getResources().getString(R.string.setting));
            setHasOptionsMenu(true);
            // Kept in a field because updateLiteVisibility looks up the separator in it after this
            // block.
            rootView = inflater.inflate(R.layout.layout_app_settings, container, false);
            this.generalTab = (TextView) rootView.findViewById(R.id.textview_setting_general);
            this.emailsTab = (TextView) rootView.findViewById(R.id.textview_setting_emails);
            this.qrTab = (TextView) rootView.findViewById(R.id.txt_qr_setting);
            pager = (ViewPager) rootView.findViewById(R.id.content_settings_pager);
            // The pages live in the child fragment manager, which onDetach clears by reflection.
            pagerAdapter = new ChatPagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(0);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The highlight is synced only once a scroll settles, not in onPageSelected. A
                    // tab click that moves the pager also ends here and re-selects the same tab.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        int index = pager.getCurrentItem();
                        selectTab(index);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                }
            });

            // Starts with no tab highlighted; the general highlight appears when onResume calls
            // selectTab with the pager's index 0.
            generalTab.setSelected(false);
            generalTab.setSelected(false);
            updateTabStyles();
            this.generalTab.setOnClickListener(new GeneralTabClickListener(this));
            this.emailsTab.setOnClickListener(new EmailsTabClickListener(this));
            this.qrTab.setOnClickListener(new QrTabClickListener(this));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // This is outside the try and runs once the whole view setup has succeeded.
        updateLiteVisibility();
        return rootView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Nulls the support Fragment's private child fragment manager after detaching, so
            // getChildFragmentManager builds a new one on the next attach instead of reusing one
            // bound to the previous host. If the field is missing or inaccessible, detaching
            // throws.
            Field e = Fragment.class.getDeclaredField("mChildFragmentManager");
            e.setAccessible(true);
            e.set(this, null);
        } catch (NoSuchFieldException ex) {
            throw new RuntimeException(ex);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the tab highlight with the page the pager shows each time the screen resumes;
        // pager must already exist from onCreateView.
        selectTab(pager.getCurrentItem());
    }
}
