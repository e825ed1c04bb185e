/*
 * Lays out a grid of menu cells inside the view's top_pop_layout container: one TopPopRow per
 * group of itemsPerRow type codes, with one-pixel horizontal lines between rows. The constructor
 * builds the rows and refresh rebuilds them. Each build advances the shared static
 * ConversationActivity_v3.thumbnailSize, which MenuRow uses as the base for separator view IDs.
 * Clicks in any row reach onItemClick here through TopPopRow.
 */
package com.rensario.encchat.ui.pro;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import com.rensario.encchat.conversation.ConversationActivity_v3;

public class TopPopGrid {


    LinearLayout container;
    private Activity activity;
    private View view;
    private int itemsPerRow;
    private int[] itemTypes;
    private int style;

    /**
     * Type codes for the cells MenuRow can draw; 0 and unlisted values draw a blank cell.
     */
    public static final int TYPE_TAKE_PHOTO = 1;
    public static final int TYPE_CHOOSE_PHOTO = 2;
    public static final int TYPE_SEND_CONTACT = 3;

    /**
     * Same value as TYPE_SEND_CONTACT.
     */
    public static final int TYPE_CONTACT_CARD = 3;

    public static final int TYPE_SEND_AUDIO = 4;
    public static final int TYPE_TAKE_VIDEO = 5;
    public static final int TYPE_SHARE_LOCATION = 6;

    public static final int TYPE_UNUSED_7 = 7;


    /**
     * Fixed view IDs that MenuRow gives to the label of cells with types 12 to 16, and to the icon
     * of type 12.
     */
    public static final int ID_DES_12 = 121;
    public static final int ID_DES_13 = 131;
    public static final int ID_DES_14 = 141;
    public static final int ID_DES_15 = 151;
    public static final int ID_DES_16 = 161;

    public static final int ID_ICON_12 = 122;


    public static final int TYPE_FREE_CALL = 8;
    public static final int TYPE_VIDEO_CALL = 9;
    public static final int TYPE_ALL_MEDIA = 10;
    public static final int TYPE_CHAT_SETTING = 11;

    public static final int TYPE_SPECIAL_12 = 12;
    public static final int TYPE_SPECIAL_13 = 13;
    public static final int TYPE_SPECIAL_14 = 14;
    public static final int TYPE_SPECIAL_15 = 15;
    public static final int TYPE_NOTICE = 16;
    public static final int TYPE_UNUSED_17 = 17;



    public static final int TYPE_CHOOSE_VIDEO = 18;

    public static final int TYPE_ACTION = 21;
    public static final int TYPE_SHARE_SKETCH = 22;
    public static final int TYPE_SEND_REMINDER = 23;


    /**
     * The styles change only the background and separator colours.
     */
    public final static int STYLE_NONE = 0;
    public final static int STYLE_TOP_POP = 1;
    public final static int STYLE_SUB = 2;


    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }


    /**
     * Builds immediately, so view must already contain top_pop_layout and itemsPerRow must be
     * above zero.
     */
    public TopPopGrid(Activity activity, View view, int[] itemTypes, int itemsPerRow, int style) {
        this.activity = activity;
        this.view = view;
        this.itemsPerRow = itemsPerRow;
        this.itemTypes = itemTypes;
        this.style = style;
        buildRows();
    }

    /**
     * Slices row rowNum out of itemTypes and pads the end with 0. With 6 codes at 4 per row, row 1
     * holds codes 4 and 5 followed by 0, 0, which MenuRow draws as blank cells.
     */
    private int[] getRowTypes(int rowNum) {
        int[] types = new int[itemsPerRow];
        for (int j = 0; j < itemsPerRow; j++) {
            if (itemsPerRow * rowNum + j < itemTypes.length) {
                types[j] = itemTypes[itemsPerRow * rowNum + j];
            } else {
                types[j] = 0;
            }
        }
        return types;
    }

    private void buildRows() {
        container = (LinearLayout) view.findViewById(R.id.top_pop_layout);
        // The row count is itemTypes.length divided by itemsPerRow, rounded up. For 4 per row, 6
        // codes give 1 + 1 = 2 rows, 8 codes give 2, and an empty array gives none.
        int len = itemTypes.length / itemsPerRow;
        int ceil = itemTypes.length % itemsPerRow == 0 ? 0 : 1;
        int total = len + ceil;

        for (int i = 0; i < total; i++) {
            //set base id of hori line
            ConversationActivity_v3.thumbnailSize = ConversationActivity_v3.thumbnailSize + itemsPerRow * i;

            // The activity's inflater is the one MenuRow needs to inflate each cell.
            MenuRow topPopRow = new TopPopRow(this, activity, getRowTypes(i), itemsPerRow,
                                              activity.getLayoutInflater(), style);
            container.addView(topPopRow.getRootLayout());
            // Lines go only between rows, so there is one fewer line than rows.
            if (i != total - 1) {
                View imageView = new View(activity);
                if (style == STYLE_TOP_POP) {
                    imageView.setBackgroundColor(activity.getResources().getColor(R.color.top_pop_line));
                } else if (style == STYLE_SUB) {
                    imageView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                }
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                // The ID base + itemsPerRow - 1 is the slot just after this row's vertical
                // separators, which use base to base + itemsPerRow - 2.
                imageView.setId(ConversationActivity_v3.thumbnailSize + itemsPerRow - 1);
                AppLogger.logDebug("TopPop","Hoz Line: "+(ConversationActivity_v3.thumbnailSize + itemsPerRow - 1));
                container.addView(imageView);
            }
        }
        // Leaves the shared base at the last row's final slot, and the next build by any grid
        // starts from that value.
        ConversationActivity_v3.thumbnailSize = ConversationActivity_v3.thumbnailSize + itemsPerRow - 1;
        AppLogger.logDebug("TopPop","lineVerId: "+ConversationActivity_v3.thumbnailSize);
    }

    /**
     * Clears the container and builds again; thumbnailSize keeps advancing, so the new separators
     * get new IDs.
     */
    public void refresh() {
        container.removeAllViews();
        buildRows();
    }

    /**
     * Receives the type code of every clicked cell and only logs it here.
     */
    public void onItemClick(int itemId) {
        AppLogger.logInfo("CustomTopPop", "onItemClick:" + itemId);
    }

}
