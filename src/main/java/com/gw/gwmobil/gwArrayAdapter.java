/*
 * Supplies rows for several list screens from one BaseAdapter. The constructor chosen by the
 * caller's type stores that screen's lists or maps and sets the currentAdapter tag. getView then
 * branches on the tag to inflate the matching layout and fill a row from the values at the same
 * position in each collection. The collections are held by reference, so a screen that changes
 * them and calls notifyDataSetChanged gets redrawn rows. setSelectedPosition redraws in the same
 * way to move the highlight on the values screen.
 */
package com.gw.gwmobil;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class gwArrayAdapter extends BaseAdapter implements View.OnClickListener {
	public static final String PACKAGE_NAME = "com.gw.gwmobil";
	public static final String internDBPath =
			new StringBuilder()
			.append(Environment.getDataDirectory().getAbsolutePath()).append("/data/")
			.append(PACKAGE_NAME).append("/databases/").toString();
	public static final String externDBPath = Environment.getExternalStorageDirectory().getAbsolutePath();


	private LayoutInflater mInflater;
	/**
	 * list is the main collection: getCount and getItem read only it, so the other lists a layout
	 * uses must be at least as long.
	 */
	private List<String> list, list2, list3, list4, list5;
	/**
	 * Set by the constructor used, so each adapter keeps the layout of the screen that built it.
	 */
	String currentAdapter = "";
	private Map<Integer, String> a_Path, f_Date;
	/**
	 * -1 matches no row position, so nothing is highlighted until a position is set.
	 */
	private int selectedPos = -1;

	public gwArrayAdapter(Context context, ArrayList<String> lItems,
			Map<Integer, String> aPath) {
		mInflater = LayoutInflater.from(context);
		list = lItems;
		a_Path = aPath;
		currentAdapter = "";
	}
	
	/**
	 * Restore rows show the file name, the date from fDate under the same position key, and always
	 * the SD icon.
	 */
	public gwArrayAdapter(depr_gwRestoreDB context, ArrayList<String> lItems,
			Map<Integer, String> aPath, Map<Integer, String> fDate) {
		mInflater = LayoutInflater.from(context);
		list = lItems;
		a_Path = aPath;
		f_Date = fDate;
		currentAdapter = "gwRestoreDB";
	}
	
	/**
	 * Shares the values-screen tag, so to-do rows use the same layout and columns as
	 * gwValuesForWell.
	 */
	public gwArrayAdapter(gwToDoList context, ArrayList<String> lLevelVal,
			ArrayList<String> lLevelDate, ArrayList<String> lQuality, ArrayList<String> lLevelAttribute){
		mInflater = LayoutInflater.from(context);
		list = lLevelVal;
		list2 = lLevelDate;
		list3 = lQuality;
		list4 = lLevelAttribute;
		currentAdapter = "gwValuesForWell";
	}
	public gwArrayAdapter(gwValuesForWell context, ArrayList<String> lLevelVal,
			ArrayList<String> lLevelDate, ArrayList<String> lQuality, ArrayList<String> lLevelAttribute){
		mInflater = LayoutInflater.from(context);
		list = lLevelVal;
		list2 = lLevelDate;
		list3 = lQuality;
		list4 = lLevelAttribute;
		currentAdapter = "gwValuesForWell";
	}
	/**
	 * Well numbers drive the row count, list4 holds the checked flags, and pos is stored in
	 * selectedPos.
	 */
	public gwArrayAdapter(gwWells context, ArrayList<String> listWell_Checked,
			ArrayList<String> listWell_No, ArrayList<String> listWell_No2, 
			ArrayList<String>listLocation, ArrayList<String>listWell_Name, int pos) {
		mInflater = LayoutInflater.from(context);
		list = listWell_No;
		list2 = listWell_No2;
		list3 = listLocation;
		list4 = listWell_Checked;
		list5 = listWell_Name;
		currentAdapter = "gwWells";
		selectedPos = pos;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txtDBname, txtFileDate, txtWells, txtLocation, txtLevelDate,
				txtLevelVal, txtLevelQuality;
		CheckBox chkWells;
		ImageView imgDBsource;

		// the row layout depends on the screen that created the adapter
		if (currentAdapter == "gwChooseDB") {		
			// Recycled rows are reused as they are; only a null convertView is inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list, parent, false);
			}
	
			txtDBname = (TextView) convertView.findViewById(R.id.txtDBname);
			txtFileDate = (TextView) convertView.findViewById(R.id.txtFileDate);
			imgDBsource = (ImageView) convertView.findViewById(R.id.imgDBsource);
	
			txtDBname.setText(list.get(position));
			txtFileDate.setText("Zuletzt bearbeitet:  " + (f_Date.get(position)));
			
			
			// Paths under the external storage root get the SD icon, and all others get the data
			// icon.
			if (a_Path.get(position).contains(externDBPath)){
				imgDBsource.setImageResource(R.drawable.sd);
			} else {
				imgDBsource.setImageResource(R.drawable.data);
			}
		} else if (currentAdapter == "gwRestoreDB"){
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list, parent, false);
			}
			txtDBname = (TextView) convertView.findViewById(R.id.txtDBname);
			txtFileDate = (TextView) convertView.findViewById(R.id.txtFileDate);
			imgDBsource = (ImageView) convertView.findViewById(R.id.imgDBsource);
			
			txtDBname.setText(list.get(position));
			// f_Date uses the same position keys as list, so the date belongs to the file named in
			// the row.
			txtFileDate.setText("Backup vom:  " + (f_Date.get(position)));
			imgDBsource.setImageResource(R.drawable.sd);
			
		}else if (currentAdapter == "gwWells") {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_wells, parent, false);
			}

			chkWells = (CheckBox) convertView.findViewById(R.id.chkWells);
			txtWells = (TextView) convertView.findViewById(R.id.txtWells);
			txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);

			txtWells.setText(list.get(position));
			txtLocation.setText(list3.get(position));
			
			// The checkbox is ticked only for the exact value "1".
			if (list4.get(position).equals("1")) {
				chkWells.setChecked(true);
			} else {
				chkWells.setChecked(false);
			}
			
			// Even and odd rows get different backgrounds so that they alternate.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(1);
			} else {
				convertView.setBackgroundColor(Color.argb(100, 231, 243, 250));
			}

		} else if (currentAdapter == "gwValuesForWell") {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_values, parent, false);
			}

			txtLevelDate = (TextView) convertView.findViewById(R.id.txtLevelDate);
			txtLevelVal = (TextView) convertView.findViewById(R.id.txtLevelVal);
			txtLevelQuality = (TextView) convertView.findViewById(R.id.txtLevelQuality);

			txtLevelDate.setText(list2.get(position));
			txtLevelVal.setText(list.get(position));
			txtLevelQuality.setText(list3.get(position));
			

			// Both branches set every color because recycled views keep the colors of the row they
			// showed before; without the else, an old highlight would reappear on other rows.
			if (position == selectedPos){
				convertView.setBackgroundColor(Color.GRAY);
				txtLevelDate.setTextColor(Color.WHITE);
				txtLevelVal.setTextColor(Color.WHITE);
				txtLevelQuality.setTextColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);

				txtLevelDate.setTextColor(Color.BLACK);
				txtLevelVal.setTextColor(Color.BLACK);
				txtLevelQuality.setTextColor(Color.BLACK);
			}
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Stores the position and calls notifyDataSetChanged so the visible rows redraw with the new
	 * highlight.
	 */
	public void setSelectedPosition(int position){
		selectedPos = position;
		notifyDataSetChanged();
	}
	
}
