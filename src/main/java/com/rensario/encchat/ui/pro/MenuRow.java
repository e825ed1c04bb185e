/*
 * Builds one horizontal strip of menu cells from an array of item type codes. Both constructors
 * run buildItems, which adds one cell for each of the first itemCount codes: an inflated
 * icon-and-label cell from createItemView, or a blank placeholder. One-pixel vertical lines sit
 * between the cells. Every cell and placeholder gets zero width and weight 1, so the row splits
 * its width evenly. Each cell's click listener calls onItemClick with the cell's type code; that
 * method does nothing here, and TopPopRow overrides it to forward the click to its grid. Separator
 * view IDs are counted from the shared static ConversationActivity_v3.thumbnailSize.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import com.rensario.encchat.conversation.ConversationActivity_v3;

import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;

public class MenuRow {

    private Context context;
    private int[] itemTypes;
    private int itemCount;
    private LinearLayout rootLayout;
    private LayoutInflater inflater;
    private int style;

    /**
     * Builds the row immediately, so itemTypes must hold at least itemCount entries when this
     * runs.
     */
    public MenuRow(Context context, int[] itemTypes, int itemCount, int style) {
        this.context = context;
        this.itemTypes = itemTypes;
        this.itemCount = itemCount;
        this.style = style;
        buildItems();
    }

    /**
     * Same as above, plus the inflater that createItemView uses to inflate each cell layout;
     * TopPopRow builds its rows through this form.
     */
    public MenuRow(Context context, int[] itemTypes, int itemCount, LayoutInflater inflater, int style) {
        this.context = context;
        this.itemTypes = itemTypes;
        this.itemCount = itemCount;
        this.inflater = inflater;
        this.style = style;
        buildItems();
    }

    /**
     * Inflates viewRes with no parent and gives its root itemId as its view ID. The root gets zero
     * width, weight 1 and a height of dividerHeight density-independent pixels. For example, 120
     * dp on a screen with density 2.0 becomes 240 px, truncated to int. The layout must contain
     * children with the IDs icon and des. For type codes 12 to 16 those children are given fixed
     * IDs from TopPopGrid.
     */
    private LinearLayout createItemView(int viewRes, int itemId, int iconRes,
                                        int titleRes, float dividerHeight) {
        LinearLayout ll = (LinearLayout) inflater.inflate(viewRes, null);
        ll.setId(itemId);
        float divide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                                 dividerHeight,
                                                 context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) divide, 1);
        ll.setLayoutParams(params);
        // The listener carries this row and the cell's type code, so a click ends in
        // onItemClick(itemId) on this row or on an overriding subclass.
        ll.setOnClickListener(new MenuRowClickListener(this, itemId));

        ImageView icon = (ImageView) ll.findViewById(R.id.icon);
        TextView des = (TextView) ll.findViewById(R.id.des);

        // The renaming happens after the findViewById calls above, which still used the layout's
        // own icon and des IDs.
        switch (itemId) {
            case TopPopGrid.TYPE_SPECIAL_12:
                icon.setId(TopPopGrid.ID_ICON_12);
                des.setId(TopPopGrid.ID_DES_12);
                break;
            case TopPopGrid.TYPE_SPECIAL_13:
                des.setId(TopPopGrid.ID_DES_13);
                break;
            case TopPopGrid.TYPE_SPECIAL_14:
                des.setId(TopPopGrid.ID_DES_14);
                break;
            case TopPopGrid.TYPE_SPECIAL_15:
                des.setId(TopPopGrid.ID_DES_15);
                break;
            case TopPopGrid.TYPE_NOTICE:
                des.setId(TopPopGrid.ID_DES_16);
                break;
        }

        // titleRes and iconRes are resource IDs, so setText and setImageResource look them up in
        // the app's resources.
        des.setText(titleRes);
        icon.setImageResource(iconRes);
        // The free call item is shown dimmed in the LITE edition.
        if (itemId == TopPopGrid.TYPE_FREE_CALL && AppEdition.getEdition() == EditionType.LITE) {
            // At 0.3 alpha the cell is drawn at 30% opacity but keeps the click listener set
            // above.
            ll.setAlpha(0.3f);

        }

        return ll;
    }

    /**
     * Creates a new rootLayout each time, replacing any earlier one. A code of 0, or any code not
     * listed in the switch, takes the default branch and adds a blank ImageView. That placeholder
     * still has weight 1, so the remaining cells keep their columns.
     */
    private void buildItems() {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Only the top-pop style paints a row background; other styles leave it unset.
        if (style == TopPopGrid.STYLE_TOP_POP) {
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.grey));
        }

        for (int i = 0; i < itemCount; i++) {
            // The placeholder is created on every pass but is added only in the default branch.
            ImageView divider = new ImageView(context);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            divider.setLayoutParams(params2);
            divider.setBackgroundResource(R.drawable.conversation_select);
            switch (itemTypes[i]) {
                // Cell heights differ by type. Take photo, choose photo, contact card, take video,
                // choose video and free call use 120 dp. The notice cell uses 90 dp, and all the
                // others use 75 dp.
                case TopPopGrid.TYPE_TAKE_PHOTO:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_TAKE_PHOTO, R.drawable.chat_popup_takephoto, R.string.camera, 120f));
                    break;
                case TopPopGrid.TYPE_CHOOSE_PHOTO:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_CHOOSE_PHOTO, R.drawable.chat_popup_choosephoto, R.string.choose_photo, 120f));
                    break;
                // TYPE_CONTACT_CARD and TYPE_SEND_CONTACT share the value 3, so either code
                // selects this cell.
                case TopPopGrid.TYPE_CONTACT_CARD:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_CONTACT_CARD, R.drawable.cri_contact, R.string.send_contact, 120f));
                    break;
                case TopPopGrid.TYPE_SEND_AUDIO:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_SEND_AUDIO, R.drawable.cri_audio, R.string.send_audio, 75f));
                    break;
                case TopPopGrid.TYPE_TAKE_VIDEO:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_TAKE_VIDEO, R.drawable.chat_popup_takevideo, R.string.send_video, 120f));
                    break;
                case TopPopGrid.TYPE_CHOOSE_VIDEO:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_CHOOSE_VIDEO, R.drawable.chat_popup_choosevideo, R.string.choose_video, 120f));
                    break;
                case TopPopGrid.TYPE_SHARE_LOCATION:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_SHARE_LOCATION, R.drawable.chat_popup_location, R.string.share_location, 75f));
                    break;
                case TopPopGrid.TYPE_FREE_CALL:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_FREE_CALL, R.drawable.chat_popup_choose_call, R.string.free_call, 120f));
                    break;
                case TopPopGrid.TYPE_VIDEO_CALL:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_VIDEO_CALL, R.drawable.more_video_call, R.string.video_call, 75f));
                    break;
                case TopPopGrid.TYPE_ALL_MEDIA:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_ALL_MEDIA, R.drawable.more_all_media, R.string.all_media, 75f));
                    break;
                case TopPopGrid.TYPE_CHAT_SETTING:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_CHAT_SETTING, R.drawable.more_chat_setting, R.string.chat_setting, 75f));
                    break;
                case TopPopGrid.TYPE_ACTION:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_ACTION, R.drawable.one, R.string.action, 75f));
                    break;
                case TopPopGrid.TYPE_SHARE_SKETCH:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_SHARE_SKETCH, R.drawable.one, R.string.share_sketch, 75f));
                    break;
                case TopPopGrid.TYPE_SEND_REMINDER:
                    rootLayout.addView(createItemView(R.layout.item_menu, TopPopGrid.TYPE_SEND_REMINDER, R.drawable.one, R.string.send_reminder, 75f));
                    break;
                case TopPopGrid.TYPE_NOTICE:
                    // Only the notice cell uses a different layout, item_more_notice, which must
                    // also contain icon and des children.
                    rootLayout.addView(createItemView(R.layout.item_more_notice, TopPopGrid.TYPE_NOTICE, R.drawable.icon_notices, R.string.notice, 90f));
                    break;
                default:
                    // Unknown codes, and the 0 padding that TopPopGrid puts at the end of short
                    // rows, end up here as a blank cell.
                    divider.setImageResource(R.drawable.cri_blank);
                    rootLayout.addView(divider);
            }
            // Separators go only between cells: a row of 4 gets 3 of them, and a row of 1 gets
            // none.
            if (i != itemCount - 1) {
                View imageView = new View(context);
                // With STYLE_NONE or any other style the separator gets no background, so it is an
                // invisible one-pixel gap.
                if (style == TopPopGrid.STYLE_TOP_POP) {
                    imageView.setBackgroundColor(context.getResources().getColor(R.color.top_pop_line));
                } else if (style == TopPopGrid.STYLE_SUB) {
                    imageView.setBackgroundResource(R.drawable.line_sub);
                }
                // The separator is 1 px wide (pixels, not dp) and as tall as the row.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(1,
                                                           LinearLayout.LayoutParams.MATCH_PARENT));
                // IDs count up from thumbnailSize: with thumbnailSize at 100 and 4 cells, the
                // separators get 100, 101 and 102. TopPopGrid advances that static value before
                // each row, so different rows get different ranges.
                imageView.setId(ConversationActivity_v3.thumbnailSize + i);
                AppLogger.logDebug("TopPop", "Ver Line: " + (ConversationActivity_v3.thumbnailSize + i));
                rootLayout.addView(imageView);
            }
        }
    }

    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    public void setRootLayout(LinearLayout root) {
        rootLayout = root;
    }

    /**
     * MenuRowClickListener calls this with the clicked cell's type code; it does nothing here, and
     * TopPopRow overrides it.
     */
    public void onItemClick(int itemId) {
    }
}
