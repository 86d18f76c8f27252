/*
 * Supplies the rows of the right-hand menu list, built from each row's position rather than from
 * the data list. Positions 0 to 3 get Settings, Recommend, Help and Upgrade, each with its own
 * icon. getCount returns 3 for pro users, which drops Upgrade, and 4 otherwise. getItem returns an
 * empty string for every position.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.izip.shared.iZipApplication;
import com.telvetec.izipapp.R;

import java.util.ArrayList;

public class RightMenuListAdapter extends ArrayAdapter<String> {

	private final Activity context;
	
	public RightMenuListAdapter(Activity context, ArrayList<String> data) {
		super(context, R.layout.right_menu_list_layout, data);
		this.context = context;		
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflator = context.getLayoutInflater();
		// Inflates a new row on every call instead of reusing the view passed in.
		View rowView = inflator.inflate(R.layout.right_menu_list_layout, parent, false);
		
		TextView txtTitle = (TextView) rowView.findViewById(R.id.textViewRightMenuItem);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.imageViewRightMenuIcon);
		switch(position) {
	        case 0:
	        	txtTitle.setText("Settings");
	        	imageView.setImageResource(R.drawable.icon_settings);
	        	break;
	        	
	        case 1:
	        	txtTitle.setText("Recommend");
	        	imageView.setImageResource(R.drawable.icon_recommend);
	        	break;
	        	
	        case 2:
	        	txtTitle.setText("Help");
	        	imageView.setImageResource(R.drawable.icon_info);
	        	break;
	        
	        case 3:
	        	txtTitle.setText("Upgrade");
	        	imageView.setImageResource(R.drawable.icon_upgrade);
	        	break;
	
	        // A position above 3 keeps the layout's own text and image.
	        default:	        	
	        	break;
		}
		
		return rowView;
	}

	@Override
	public int getCount() {
		// The row count depends on the application's pro flag, not on the size of the data list.
		iZipApplication iApp = (iZipApplication)context.getApplication();
		
		//There are 3 menu items if user upgrades to premium edition
		if(iApp.isPro()) {
			return 3;
		}else {
			return 4;
		}		
	}

	@Override
	public String getItem(int position) {
		return "";
	}
}
