/*
 * One page of the media gallery pager. The adapter's constructor copies the item's type and file
 * path. onCreate restores type, path and index from saved state only where they are still unset.
 * onCreateView inflates the page, caches its views and activity, and starts a GalleryLoadTask.
 * That task and its callbacks read and write this fragment's package-private fields directly.
 */
package com.rensario.encchat.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.ui.pro.CustomZoomImageView;
import com.rensario.encchat.ui.screen.LoadingScreen;

public class GalleryPageFragment extends Fragment {
    GalleryPagerAdapter host;
    String filePath;
    String type;
    ProgressBar progressBar;
    /**
     * -1 marks the index as unset, so onCreate restores it; a missing saved value becomes 0.
     */
    private int currentIndex = -1;
    CustomZoomImageView zoomImageView;
    /**
     * Filled by the image and video callbacks. resId is the audio fallback and stays -1 otherwise.
     */
    Bitmap bitmap = null;
    int resId = -1;
    TextView messageView;
    Activity activity;

    /**
     * With this constructor host and item stay null. Only type, filePath and currentIndex come
     * back, in onCreate.
     */
    public GalleryPageFragment() {
    }

    public GalleryPageFragment(GalleryPagerAdapter host) {
        this.host = host;
    }

    public GalleryPageFragment(GalleryPagerAdapter parent, int index, MediaItem mediaItem, OnItemClickListener l) {
        this.host = parent;
        this.currentIndex = index;
        this.type = mediaItem.type;
        this.filePath = mediaItem.filePath;
        this.item = mediaItem;

    }

    MediaItem item;



    /**
     * The loading dialog is stored on the host rather than here. The video work then runs on a new
     * plain thread, off the UI thread.
     */
    final void startLoading() {
        host.fragmentScreen = new LoadingScreen(activity);
        host.fragmentScreen.showDialog();

        Thread thread = new Thread(new GalleryLoadRunnable(this));
        thread.start();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (savedInstanceState != null) {

            if (type == null) {
                type = savedInstanceState.getString("type");

            }

            if (filePath == null) {
                filePath = savedInstanceState.getString("filePath");
            }

            if (currentIndex == -1) {
                currentIndex = savedInstanceState.getInt("currentIndex", 0);
            }






        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.activity_gallery_view_pager_detail, null);
        // Set before the task starts, because its callbacks post UI work through this activity.
        activity = getActivity();
        zoomImageView = (CustomZoomImageView) view.findViewById(R.id.theImageView);
        messageView = (TextView) view.findViewById(R.id.theTextView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_galary);

        // A new load starts each time the page's view is created.
        GalleryLoadTask task = new GalleryLoadTask(this, getActivity());
        task.execute(new Integer[0]);


        return (view);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentIndex", currentIndex);
        outState.putString("type", this.type);
        outState.putString("filePath", this.filePath);
        super.onSaveInstanceState(outState);
    }


}
