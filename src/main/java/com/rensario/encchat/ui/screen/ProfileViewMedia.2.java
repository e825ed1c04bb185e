/*
 * Activity that lists a chat's media in dated sections and opens the gallery pager for a tapped
 * item. onCreate reads the chat and session JIDs from the intent, creates a three-thread executor,
 * wires the views and starts a MediaGroupLoader. A MediaReceiver registered for MEDIA broadcasts
 * starts a new loader on each one. Loaders and thumbnail tasks share the static lastRefreshTime
 * stamp, and thumbnails are queued on the executor through backgroundThumbnailLoad.
 */
package com.rensario.encchat.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model2.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProfileViewMedia extends BaseActivity {
    /**
     * Created in initImageLoader and shared with MediaThumbnailLoader and MediaThumbnailTask. It
     * is shut down in onDestroy or by a loader run with shutdownWhenDone.
     */
    public ExecutorService executor;
    LoadingScreen progressDialog;
    Intent i;
    Button selectButton;
    RelativeLayout selectLayout;
    private ImageButton backButton;
    public GridView galleryGrid;
    LinearLayout galleryLayout;

    public String jid;

    boolean isGroup = false;
    public String myJid;
    String header;
    String logTag = ProfileViewMedia.class.getSimpleName();
    /**
     * Header views and section views are kept at matching indexes; MediaRemoveRunnable removes
     * both entries at an index together.
     */
    ArrayList<View> sectionHeaders = new ArrayList();
    ArrayList<ViewSectionHolder> sectionAdapters = new ArrayList();
    /**
     * Each MediaGroupLoader constructor writes the current time here. A loader or task is current
     * only while its saved copy equals this value.
     */
    public static long lastRefreshTime = 0;
    NetworkReceiver nwr;
    MediaReceiver mr;
    OnClickListener onIncomingSelect;

    public ProfileViewMedia() {
    }

    private void onBackPressedAction() {
        this.finish();
    }

    /**
     * Order matters: initImageLoader must create the executor before any thumbnail work, and
     * initViews must find galleryGrid before initListeners uses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.media_gallery);
        this.i = this.getIntent();
        this.isGroup = this.i.getBooleanExtra("IS_GROUP", false);
        this.myJid = this.i.getStringExtra("SessionDevicePrimaryKey");
        this.jid = this.i.getStringExtra(EncChatIntentFactory.EXTRA_CHAT_JID);
        this.initImageLoader(this.getApplicationContext());
        this.initViews();
        this.initListeners();
        (new MediaGroupLoader(this, this.getApplicationContext(), this.jid)).execute(new Void[]{null});
        this.nwr = new NetworkReceiver();
        // Both receivers are paired with the unregister calls in onDestroy, which skip a receiver
        // that was never created.
        this.registerReceiver(this.nwr, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        this.mr = new MediaReceiver(this);
        // Any broadcast with the MEDIA action triggers a full regroup through MediaReceiver.
        this.registerReceiver(this.mr, new IntentFilter("MEDIA"));
    }

    protected void onDestroy() {
        // Resetting the stamp to 0 means outstanding loaders and thumbnail tasks no longer match
        // it, so they skip their work.
        lastRefreshTime = 0;
        if(this.executor != null) {
            // shutdown lets thumbnail work already queued finish but accepts no new tasks.
            this.executor.shutdown();
        }

        if(this.nwr != null) {
            this.unregisterReceiver(this.nwr);
        }

        if(this.mr != null) {
            this.unregisterReceiver(this.mr);
        }

        super.onDestroy();
    }

    protected void onPause() {
        this.onPauseAction();
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        this.onResumeAction();
    }

    private void initViews() {
        this.selectLayout = (RelativeLayout)this.findViewById(R.id.selectLayout);
        // The select bar appears only for group chats.
        if(this.isGroup) {
            this.selectLayout.setVisibility(View.VISIBLE);
        } else {
            this.selectLayout.setVisibility(View.GONE);
        }

        this.galleryGrid = (GridView)this.findViewById(R.id.galleryGrid);
        this.selectButton = (Button)this.findViewById(R.id.btnSelect);
        // Opens FilesActivity for the same chat JID.
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent filesActivity = new Intent(getApplicationContext(), FilesActivity.class);
                filesActivity.putExtra(EncChatIntentFactory.EXTRA_CHAT_JID, jid);
                startActivity(filesActivity);
            }
        });
        this.galleryLayout = (LinearLayout)this.findViewById(R.id.galleryLayout);
        this.backButton = (ImageButton)this.findViewById(R.id.btnBackContactInfo);
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ProfileViewMedia.this.onBackPressedAction();
            }
        });
    }

    private void initListeners() {
        // Grid taps open the pager at the tapped position. Unlike MediaClickListener, they pass no
        // file name. The result is awaited with request code 1.
        this.galleryGrid.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProfileViewMedia.this, GalleryViewPagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("JID", ProfileViewMedia.this.jid);
                bundle.putInt("currentIndex", position);
                intent.putExtras(bundle);
                ProfileViewMedia.this.startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Returns RESULT_OK (-1) to the caller with the JID and a CLEART marker, then closes the
     * screen.
     */
    public void emptySelect() {
        this.i = new Intent();
        this.i.putExtra("JID", this.jid);
        this.i.putExtra("result", "CLEART");
        this.setResult(-1, this.i);
        this.finish();
    }

    public void renderSections(HashMap<Integer, ArrayList<MediaItem>> groups, ArrayList<Integer> groupKeys) {
    }

    /**
     * Returns null when no section has that key.
     */
    public ArrayList<MediaItem> getMediaGroup(HashMap<Integer, ArrayList<MediaItem>> groups, int key) {
        return groups.get(Integer.valueOf(key));
    }

    /**
     * The executor must not be shut down yet, or submit throws RejectedExecutionException.
     */
    public void backgroundThumbnailLoad(ArrayList<MediaItem> items, ArrayList<View> views, boolean shutdownWhenDone) {
        this.executor.submit(new MediaThumbnailLoader(this, items, views, shutdownWhenDone));
    }

    /**
     * The pool is created only on the first call, so later calls keep the same executor. Each call
     * then sets up the shared avatar image loader.
     */
    public void initImageLoader(Context context) {
        if(this.executor == null) {
            this.executor = Executors.newFixedThreadPool(3);
        }

        AvatarImageLoader.initImageLoader(this.getApplicationContext());
    }
}
