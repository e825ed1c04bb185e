/*
 * Hosts one ProfileFragment under the tag "PROFILE" and forwards image-picker results to it.
 * onCreate sets the layout and the action bar and reads the optional PhoneNumber extra. onResume
 * then adds the fragment with that number as its argument, but only when no fragment with the tag
 * exists yet. openGallery and openCamera start the pickers with request codes 3 and 1, and
 * onActivityResult hands every result to the fragment. The back key walks the fragment back stack
 * and finishes at its last entry; OfflineManager is told of each resume and pause.
 */
package com.rensario.encchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact2.ProfileFragment;
import com.rensario.encchat.settings.AppSettings;

public class ProfileViewActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {
    /**
     * Request codes for openGallery and openCamera; results for them reach the fragment with these
     * same values.
     */
    public static final int REQUEST_PICK_IMAGE = 3;
    public static final int REQUEST_CAPTURE_IMAGE = 1;
    public AppSettings profileData;
    private boolean editMode = false;
    private String fragmentTag = "PROFILE";
    private String profileAvatarUrl;
    private String profileEmail;
    private String profileName;
    private String profileStatus;
    private String phoneNumber;
    private String profileTitle;

    private void resetState() {
    }
  
    /**
     * Runs from onCreate, so phoneNumber is read before onResume passes it to the fragment;
     * without extras it stays null.
     */
    public void setupActionBar() {
    	Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.phoneNumber = extras.getString("PhoneNumber");
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.profile_settings));
    }

    public void openGallery() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void openCamera() {
        startActivityForResult(new Intent("android.media.action.IMAGE_CAPTURE"), REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Forwards every result, with the request code the fragment gave (FragmentActivity marks a
     * fragment's own requests in the high 16 bits). This assumes the tagged fragment is already attached.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ((ProfileFragment) getSupportFragmentManager().findFragmentByTag(this.fragmentTag)).onActivityResult(requestCode & 0xffff, resultCode, intent);
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        AppUtils.enableSecureWindow(this);
        setContentView(R.layout.profilehome);
        setupActionBar();
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // 4 is the back key. It pops the back stack while it has entries above the profile fragment
        // and finishes when only that entry is left, and it always returns false.
        if (keyCode == 4) {
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                finish();
            } else {
                getSupportFragmentManager().popBackStack();
                resetState();
            }
        } else {
            handled = super.onKeyDown(keyCode, keyEvent);
        }
        return handled;
    }

    /**
     * 16908332 finishes the activity; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 16908332:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * onActivityEnd pairs with onActivityStart in onResume.
     */
    protected void onPause() {
        super.onPause();
        OfflineManager.getInstance(this).onActivityEnd();
    }

    protected void onResume() {
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();
        // The tag lookup stops each resume, such as the one after returning from a picker, from
        // adding a second fragment; an existing fragment keeps its original arguments.
        if (((ProfileFragment) getSupportFragmentManager().findFragmentByTag(this.fragmentTag)) == null) {
        	ProfileFragment profileFragment = new ProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putString("PhoneNumber", this.phoneNumber);
            profileFragment.setArguments(bundle);
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.replace(R.id.profile, profileFragment, this.fragmentTag);
            // The fragment itself is on the back stack, so onKeyDown finishes when it is the only entry.
            beginTransaction.addToBackStack(this.fragmentTag);
            beginTransaction.commit();
        }
    }
}
