/*
 * Binds a list of note maps, each holding "TITLE" and "TIMESTAMP" string entries, to rows inflated
 * from notelist_view_item. getView reuses recycled rows through a ViewHolder stored as the row's
 * tag, styles the title and timestamp text, and fills them from the map at that position.
 * formatTimestamp turns the millisecond timestamp into a time of day for notes from today, or a
 * full date and time otherwise.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class NoteListAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<HashMap<String, String>> items; 
	
	private LayoutInflater inflater = null;
	/**
	 * Shared holder overwritten on every getView call; it only refers to the row currently being
	 * bound.
	 */
	public ViewHolder holder;
	private HashMap<String, String> currentItem = null;
	private String TAG = "NoteListViewAdapter";
	
	/**
	 * Both dates are formatted as yyyy-MM-dd in the device's default time zone, so "today" means
	 * the same calendar day there. A note from earlier today renders like "9:05 AM"; any other day
	 * gets the abbreviated month, two-digit day, year and time. A null or non-numeric string makes
	 * parseLong throw NumberFormatException.
	 */
	private String formatTimestamp(String timestamp){
		
		long now = Long.parseLong(timestamp);		
		String today = new SimpleDateFormat("yyyy-MM-dd", TimeStampFormatter.LOCALE_US).format(new Date());
		
		String tmDate = new SimpleDateFormat("yyyy-MM-dd", TimeStampFormatter.LOCALE_US).format(new Date(now));
		
		String newTimestamp = "";
		
		if(today.equalsIgnoreCase(tmDate)){
			SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", TimeStampFormatter.LOCALE_US);
			newTimestamp = timeFormat.format(new Date(now));					
		}else{
			Calendar todayCalendar = Calendar.getInstance();
			Calendar noteCalendar = Calendar.getInstance();
			todayCalendar.setTime(new Date());
			noteCalendar.setTime(new Date(now));
			
			boolean sameDate = todayCalendar.get(Calendar.YEAR) == noteCalendar.get(Calendar.YEAR);
			
			SimpleDateFormat dateFormat;
			
			dateFormat = new SimpleDateFormat("MMM dd, yyyy h:mm a", TimeStampFormatter.LOCALE_US);
			newTimestamp = dateFormat.format(new Date(now));
			
		}
		
		return newTimestamp;
	}
	
	public NoteListAdapter(Activity act, ArrayList<HashMap<String, String>> itms) {
			
		this.activity = act;
		this.items = itms;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the backing list without refreshing; the caller must call notifyDataSetChanged for
	 * the list to redraw.
	 */
	public void setItems(ArrayList<HashMap<String, String>> itms) {
		this.items = itms;
	}

	public int getCount() {
		// A null list counts as empty.
		return items!= null? items.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
			
		View itemView = convertView;
		// Only a new row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			
			itemView = inflater.inflate(R.layout.notelist_view_item, null);
			
			holder = new ViewHolder();

			holder.titleView = (TextView) itemView.findViewById(R.id.title_name);
			holder.timestampView = (TextView) itemView.findViewById(R.id.txt_timestamp);					
						
			itemView.setTag(holder);
		}else{
			holder = (ViewHolder)itemView.getTag();
		}
		
		currentItem = items.get(position);
		if(currentItem!=null){
			// A failure here, such as an unparsable timestamp, is printed, and the row keeps
			// whatever text it had before.
			try {							
				String title = currentItem.get("TITLE");
				String newTimestamp = formatTimestamp( currentItem.get("TIMESTAMP") );
				
				boolean decryptOption = PreferenceManager
						.getDefaultSharedPreferences(
								this.activity.getBaseContext()).getBoolean(
								"decrpyt_flag", false);				
					
				// Sizes are in scaled pixels, so they follow the user's font-size setting.
				holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				holder.titleView.setTextColor(Color.BLACK);					
				holder.timestampView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				holder.timestampView.setTextColor( this.activity.getResources().getColor(R.color.color_BABABA));					
				
				holder.titleView.setText(title);
				holder.timestampView.setText(newTimestamp);					
								
			} catch (Exception e) {
				e.printStackTrace();
			}							
		}

		return itemView;
	}

}
