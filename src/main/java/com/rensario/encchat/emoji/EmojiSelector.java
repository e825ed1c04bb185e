package com.rensario.encchat.emoji;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.adapters.ThumbnailAdapter;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;

import java.util.ArrayList;

/*
 * A simple utility class to help with emoji selection 
 * for emoji box views.
 */
public class EmojiSelector {
	
	/**
	 * Tab ids go to ChatContext.getTabItems and getTabCodes and are matched in updateTabHighlight,
	 * so they must stay distinct.
	 */
	public final static int TAB_RECENT 		= 700;
	public final static int TAB_EMOTICONS 	= 701;
	public final static int TAB_TRANSPORT 	= 702;
	public final static int TAB_MISC 		= 703;
    public final static int TAB_MISC2       = 704;
	
	Activity activity;
	private View rootView;
	/**
	 * Static, so a new selector reopens whichever tab was last shown.
	 */
	static int currentTab = TAB_RECENT;
	final static private int RECENT_LIMIT 		= 35; // recent list holds at most 35 + 1 entries
	
	/**
	 * Set only by the constructor; until a selector exists, saveRecentToStorage does nothing.
	 */
	private static AppPreferences storage = null;
	
	private boolean compact = false;
	
	private GridView gridView;
	private ThumbnailAdapter adapter;
	
	public EmojiSelector(Activity act, View v){
		this(act, v, false);
	}
	
	/*
	 * Constructor, handle all your preliminary
	 * setups and overall emoji box parameters
	 */
	public EmojiSelector(Activity act, View v, boolean isCompact){
		this.activity = act;
		this.rootView = v;
		this.compact = isCompact;
		
		// Initialize preferences
		storage  = AppPreferences.initInstance(act);
		
		setupClickListeners();
		// Runs after the listeners are attached. If Recent is empty it falls back to Emoticons
		// without a toast.
		selectTab(currentTab);
	}

    /**
     * Returns the first matching position, or -1 for a null array or a missing value.
     */
    private static int indexOf(int word, int []array)
    {
        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                if (array[i] == word)
                {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Joins values with commas, e.g. {3,7,9} gives "3,7,9". A null or empty array gives null.
     */
    private static String intArrayToString(int[] data)
    {
        String output = null;
        try
        {
            if (data != null && data.length > 0)
            {
                output = "";
                for (int i = 0; i < data.length-1; i++)
                {
                    output += data[i] + ",";
                }

                output += data[data.length-1];
            }
        }
        catch(Exception e)
        {
            AppLogger.logError("EmojiSelectorHelper", "parseIntArrToString:"+e);
        }

        return output;
    }

    /**
     * Codes and indexes are stored as two strings in that order; loadRecentFromStorage reads them
     * back as data[0] and data[1].
     */
    public static void saveRecentToStorage()
    {
        try
        {
            if(storage != null)
            {
                storage.saveRecentEmoticons(intArrayToString(ChatContext.recentCodes), intArrayToString(ChatContext.recentIndexes));
            }
        }
        catch(Exception e)
        {
            AppLogger.logError("EmojiSelectorHelper", "setDatToStorage:e:"+e);
        }
    }

	
	/*
	 * Overloading the selectTab method, used internally
	 * to allow developers to decide when to provide a
	 * call-back on tab switches
	 */
	private void selectTab(int which){
		changeTab(which, false);
	}
	
	/*
	 * Switches from one tab to another, based on the
	 * user's tab click action
	 */
	private void changeTab(int which, boolean hasClicked){
        AppLogger.logInfo("EmojiSelectorhelper", "changeTab:"+which+hasClicked);
		// Update pointer
		int previousTab = currentTab;
		currentTab = which;
		
		// Handle special case - "Recent"
		if(which == TAB_RECENT && !prepareRecentEmoticons(activity)){
			// Falls back to Emoticons; a failed click on Recent restores the previous tab before
			// the early return below.
			currentTab = TAB_EMOTICONS;

			// Only a user click gets the toast; it returns before the highlight or grid change.
			// The toast is posted with runOnUiThread.
			if (hasClicked)
			{
				currentTab = previousTab;
				activity.runOnUiThread(new RecentErrorToast(this));
				return;
			}
		}
		
		// Update tab highlight
		updateTabHighlight(currentTab);
		
		// Do the actual swap
		gridView = (GridView) rootView.findViewById(R.id.theGridView);
		int [] items = ChatContext.getTabItems(currentTab);
        AppLogger.logInfo("EmojiSelectorHelper", "changeTab.length:"+items.length);
		
		if(items != null){
			adapter = new ThumbnailAdapter(activity, items);
			gridView.setAdapter(adapter);
			// Tab grids read currentTab at click time to map the position back to a code.
			gridView.setOnItemClickListener(new GridItemClickListener(this));
			rootView.invalidate();
		}
	}
	
	/*
	 * Retrieves the "Recently Used" emoticons from storage
	 */
	public static boolean prepareRecentEmoticons(Context base){
		// Try pull from storage
		loadRecentFromStorage(base);
		AppLogger.logInfo("EmojiSelectorHelpder", "prepareRecentEmoticons:"+ChatContext.recentIndexes);
        // Only a non-null index array counts. A failed or empty load leaves it null and returns
        // false.
        return ChatContext.recentIndexes != null;

	}

    //insert int at front of array
    private static int[] appendIntInFront(int newInt, int []array, int maxSize, int appendAt)
    {
        AppLogger.logInfo("EmojiSelectorHelper", "appendIntInfrontArray:"+newInt+":"+array+":"+appendAt);
        // The appendAt >= 0 test comes first, so a null array with -1 never reaches array.length.
        // A code already present moves to the front and the length stays the same, e.g. {4,5,6,7}
        // with 6 at 2 gives {6,4,5,7}.
        if (appendAt >= 0 && appendAt < array.length)
        {
            //if recents already in list
            int [] busdstop = new int[array.length];
            busdstop[0] = newInt;
            System.arraycopy(array, 0, busdstop, 1, appendAt);
            System.arraycopy(array, appendAt+1, busdstop, appendAt+1, busdstop.length - appendAt-1);
            return busdstop;
        }
        else if (array == null || array.length == 0)
        {
            //first emoticon being recent
            return new int[]{newInt};
        }
        else
        {
            //list already has entries, keep at most maxSize of them behind the new one
            try
            {

                // With maxSize 35: 10 entries grow to 11, 35 grow to 36, and 36 stay at 36 by
                // dropping the last one.
                int [] busdstop = new int[array.length <= maxSize ? array.length+1 : maxSize+1];
                busdstop[0] = newInt;
                System.arraycopy(array, 0, busdstop, 1, busdstop.length - 1);
                return busdstop;
            }
            catch (Exception e)
            {
                AppLogger.logError("EmojiSelector", "appendIntInfrontArray:e:"+e);
            }
        }

        // Reached only when the copy throws; the input comes back unchanged.
        return array;

    }
	
	
	
	/*
	 * Changes each tab's highlight, this
	 * method takes the ID for the tab to 
	 * be activated
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) // API 16
	private void resetTabIcon(int which){
		// Cache view
		ImageView view = (ImageView) rootView.findViewById(which);
		
		// Reset tab icon
		if(which == R.id.ivRecent){
            view.setImageResource(R.drawable.recent_grey);
		}else if(which == R.id.ivEmoticons){
            view.setImageResource(R.drawable.emojirepicon_emiley);
		}else if(which == R.id.ivTransport){
            view.setImageResource(R.drawable.emojirepicon_transport);
		}else if(which == R.id.ivMisc){
            view.setImageResource(R.drawable.emojirepicon_misc1);
		}else if(which == R.id.ivMisc2){
            view.setImageResource(R.drawable.emojirepicon_misc2);
        }
		
		
		
		// Check SDK's current version
		if(Build.VERSION.SDK_INT < 16){
			// setBackground exists only from API 16 on.
			view.setBackgroundDrawable(null);
		}else{
			view.setBackground(null);
		}
	}
	
	
	/*
	 * Loads up previously stored recently used
	 * emoticons indexes, if there are any
	 */
	public static void loadRecentFromStorage(Context base){
		// An in-memory list always wins; storage is read only while the indexes are still null.
		if(ChatContext.recentIndexes == null){
			try{
				// Initialize preferences
				AppPreferences storage  = AppPreferences.initInstance(base);
				String [] data = storage.getRecentEmoticons();
				
				// Any other shape is ignored. If parsing the indexes throws, the codes may already
				// be set while the indexes stay null.
				if(data != null && data.length == 2){
					ChatContext.recentCodes = parseIntArray(data[0]);
					ChatContext.recentIndexes = parseIntArray(data[1]);
				}
			}catch(Exception e){
				AppLogger.logError("EmojiSelectorHelper", "loadDataFromStorage:e:"+e);
			}
		}
	}

	
	/*
	 * Parses a comma-delimited string into
	 * a usable integer array, and making
	 * sure to filter out duplicate values
	 */
	private static int [] parseIntArray(String data){
        AppLogger.logInfo("EmojiSelectorHelper", "parseTheStringIntoIntArr:"+data);

		// Variables
		ArrayList<Integer> theList = new ArrayList<>();

        // Stays null for null input.
        int []results = null;

		// Checks
		if(data != null){
            //split the stored values
        	String [] list = data.split(",");
			// Fill list
			for(String item : list){
				// Throws on an empty or non-numeric piece, including an empty string; callers
				// catch it.
				theList.add(Integer.parseInt(item));
			}
			
			//filter and remove duplicates
			ArrayList<Integer>replacementlist = new ArrayList<>();
			for (int i = 0; i < theList.size(); i++)
			{
				// Keeps the first occurrence in order, e.g. "3,5,3,8" gives {3,5,8}.
				if (!replacementlist.contains(theList.get(i)))
				{
					replacementlist.add(theList.get(i));
				}
			}
			
			// Copy back to integer array
			results = new int[replacementlist.size()];
			for(int ctr=0; ctr<results.length; ctr++){
				results[ctr] = replacementlist.get(ctr);
			}
			
		}
		
		// Return
		return results;
	}
	
	/*
	 * We're now preparing and setting up our
	 * click listeners to allow users to freely
	 * switch tabs via UI actions
	 */
	private void setupClickListeners()
	{
        // Recent list
		((ImageView) rootView.findViewById(R.id.ivRecent)).setOnClickListener(new RecentTabClickListener(this));
		// Emoticons
		((ImageView) rootView.findViewById(R.id.ivEmoticons)).setOnClickListener(new EmoticonsTabClickListener(this));
		// Transport
		((ImageView) rootView.findViewById(R.id.ivTransport)).setOnClickListener(new TransportTabClickListener(this));
		// Misc 1
		((ImageView) rootView.findViewById(R.id.ivMisc)).setOnClickListener(new MiscTabClickListener(this));
		// Misc 2
		((ImageView) rootView.findViewById(R.id.ivMisc2)).setOnClickListener(new Misc2TabClickListener(this));
		// Close
		((ImageView) rootView.findViewById(R.id.ivClose)).setOnClickListener(new CloseClickListener(this));
	}
	
	
	/*
	 * Event handler for user's tab click actions,
	 * this will activate the proper tab based on
	 * user input
	 */
	final void switchTab(int which)
	{
		// hasClicked is true, so an empty Recent tab shows the toast.
		changeTab(which, true);
	}
	
	/**
	 * Used by the close icon; reports a null code to onEmoticonChosen.
	 */
	final void resetSelection()
	{
		onEmoticonChosen(null);
	}

	
	/*
	 * Updates that respective tab's highlight based
	 * on tab input
	 */
	private void updateTabHighlight(int which)
	{
		{
		// Reset icons function (each panel's tab image)
			resetTabIcon(R.id.ivRecent);
			resetTabIcon(R.id.ivEmoticons);
			resetTabIcon(R.id.ivTransport);
			resetTabIcon(R.id.ivMisc);
			resetTabIcon(R.id.ivMisc2);

		}

		// All five icons were reset to idle above, so only the selected tab shows its tapped
		// image. An unknown id leaves every tab idle.
		ImageView view = null;

		// Switch the images for the selected tab
		switch(which){
			case TAB_RECENT :
				// Update image resource
				view = (ImageView) rootView.findViewById(R.id.ivRecent);
				view.setImageResource(R.drawable.recent_orange);
			break;
			case TAB_EMOTICONS :
				// Update image resource
				view = (ImageView) rootView.findViewById(R.id.ivEmoticons);
                view.setImageResource(R.drawable.emojirepicon_emileytap);
			break;
			case TAB_TRANSPORT :
				// Update image resource
				view = (ImageView) rootView.findViewById(R.id.ivTransport);
                view.setImageResource(R.drawable.emojirepicon_transporttap);
			break;
			case TAB_MISC :
				// Update image resource
				view = (ImageView) rootView.findViewById(R.id.ivMisc);
                view.setImageResource(R.drawable.emojirepicon_misc1tap);
			break;
			case TAB_MISC2 :
				// Update image resource
				view = (ImageView) rootView.findViewById(R.id.ivMisc2);
                view.setImageResource(R.drawable.emojirepicon_misc2tap);
			break;
		}
	}
	
 /* Call these methods to retrieve the user's actions
  *   on the emoticons box - to handle clicks and touches
  *   manually
  */
	
	// User's item selection actions
	public void selectEmoticon(int position, int tabNumber)
	{
		// Call-back the selection
		onEmoticonChosen(ChatContext.getEmoticonText(position, tabNumber));

		// Runs after the callback. position refers to the grid as it was before this choice
		// reorders the recent list.
		recordRecent(position, tabNumber);
	}
	
	/*
	 * Handles the retrieval of the user's item selection
	 * clicks, manage emoticon selections actions here
	 */
	public void onEmoticonChosen(String code){
		// Override this to access the selected emoticon's code
	}

    public void recordRecent(int position, int tabNumber)
    {
        AppLogger.logInfo("EmojiSelectorHelper", "setRecentEmoticons:"+position+":"+tabNumber);
        // position must lie within this tab's code array; an out-of-range value is not caught
        // here.
        final int code = ChatContext.getTabCodes(tabNumber)[position];

        final int originalIndex = indexOf(code, ChatContext.recentCodes);
        ChatContext.recentCodes = appendIntInFront(code, ChatContext.recentCodes, RECENT_LIMIT, originalIndex);

        // Rebuilt in the same order as the codes, one index per code.
        ChatContext.recentIndexes = new int[ChatContext.recentCodes.length];

        try
        {
            if (ChatContext.recentCodes != null)
            {
                for (int i = 0; i < ChatContext.recentCodes.length; i++)
                {
                    int item = ChatContext.recentCodes[i];
                    // If a lookup throws, the remaining entries stay 0.
                    ChatContext.recentIndexes[i] = ChatContext.getEmoticonIndex(item);
                }
            }
        }
        catch (Exception e) {
            // ignored
        }

        // Only a visible Recent grid is rebuilt, so the moved item shows at once.
        if (currentTab == EmojiSelector.TAB_RECENT)
        {
            final int[] items = ChatContext.getTabItems(currentTab);
            adapter = new ThumbnailAdapter(activity, items);


            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new RecentGridItemClickListener(this));
            rootView.invalidate();
        }

        // Persists after every selection.
        saveRecentToStorage();
    }
}
