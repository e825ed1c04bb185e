/*
 * Activity that receives content shared into the app and offers two tabs, chats and contacts, kept
 * in step with a two-page ViewPager. It initialises SharingManager and stores its launching intent
 * in a static field that both fragments read when building their views. For ACTION_SEND with a
 * stream extra it also stores the URI and opens and closes it once as a check.
 */
package com.rensario.encchat.main.sharingapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

@SuppressLint("NewApi")
public class SharingApplication  extends SherlockFragmentActivity implements ActionBar.TabListener{
    private ViewPager pager;
    private SharingPagerAdapter pagerAdapter;
    ActionBar actionBar;
    /**
     * Static so the fragments can read them without a reference to this activity; each launch
     * overwrites them.
     */
    public static Intent sharedIntent;
    public static Uri sharedUri;
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);     
	        setContentView(R.layout.sharing_app);
	       
	        pager = (ViewPager) findViewById(R.id.pager);
	        actionBar = getActionBar();
	    
	        pagerAdapter = new SharingPagerAdapter(getSupportFragmentManager());
	        pager.setAdapter(pagerAdapter);
	        actionBar.setHomeButtonEnabled(false);
	      
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        actionBar.setDisplayShowHomeEnabled(false);
	        actionBar.setDisplayShowTitleEnabled(false);
	        
	        // Tabs are added in pager order, chats then contacts, so a tab's position is also its
	        // page index in SharingPagerAdapter.
	        ActionBar.Tab tab = actionBar.newTab()
	                .setIcon(R.drawable.side_menu_chat_pressed)
	                .setText(R.string.action_bar_chat)
	                .setTabListener(this);
	         
	        actionBar.addTab(tab);
	      
	         
	        tab = actionBar.newTab()
	                .setIcon(R.drawable.side_menu_contact_pressed)
	                .setText(R.string.title_contact)
	                .setTabListener(this);
	         
	        actionBar.addTab(tab);
	 
	       
	        // Must run before any item tap, since shareToConversation goes through getInstance,
	        // which throws if no instance exists.
	        SharingManager.initInstance(this);
	        // Page swipes select the matching tab, and onTabSelected moves the pager, keeping the
	        // two in step both ways.
	        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	            @Override
	            public void onPageSelected(int position) {
	               
	                actionBar.setSelectedNavigationItem(position);
	            }
	            @Override
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	            }
	             
	            @Override
	            public void onPageScrollStateChanged(int state) {
	            }
	        });
	        sharedIntent = getIntent();
	        Bundle bundle = sharedIntent.getExtras();
	        String action = sharedIntent.getAction();
	        if (Intent.ACTION_SEND.equals(action)) {
	            if (bundle.containsKey(Intent.EXTRA_STREAM)) {
	                final Uri uri;
	                try {
	                    uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
	                    // Stored before the stream is opened, so a URI that fails to open is still
	                    // kept; the failure is only logged.
	                    sharedUri = uri;
	                    getContentResolver().openInputStream(uri).close();
	                }
	                catch (Exception e) {
	                    AppLogger.logInfo(getClass().getName(), e.toString());
	                }
	            }
	            else {
	                if (bundle.containsKey(Intent.EXTRA_TEXT)) {
	                }
	            }
	        }
	       
	    }
	 

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		  pager.setCurrentItem(tab.getPosition());
	}
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
}
