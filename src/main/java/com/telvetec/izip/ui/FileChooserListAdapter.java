/*
 * Builds the rows of the file chooser's list from a list of FileItem, one row per item with a
 * checkbox, icon, name, modified time and size. Ticking a row's checkbox writes the choice into
 * that FileItem, so the selection lives in the items and not in the views.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.izip.shared.FileItem;
import com.telvetec.izipapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class FileChooserListAdapter  extends ArrayAdapter<FileItem>
{
	private final Activity context;
    private final ArrayList<FileItem> items;
    public static final int ROWTAGKEY = 1;
    
    private SimpleDateFormat fileDateFormatter;

    public FileChooserListAdapter(Activity context, ArrayList<FileItem> items)
    {
        super(context, R.layout.file_list_item_layout, items);
        this.context = context;
        this.items = items;
        
        // 12-hour hh with its marker, for example "Mar 05, 2021 02:30:00 PM".
        fileDateFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	LayoutInflater inflator = context.getLayoutInflater();
    	
    	FileItem item = items.get(position);
    	
    	// A new row is inflated on every call and convertView is not used, so each row starts with
    	// no listener and with the layout's default look.
    	View rowView = inflator.inflate(R.layout.file_list_item_layout, parent, false);
		
		CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.checkBoxFile);
		
    	checkBox.setTag(item);
    	
    	// The checked state is set before the listener is attached, so restoring it does not call
    	// setIsSelected.
    	checkBox.setChecked(item.isSelected());
      	
    	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    	{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,boolean b)
			{
			    // The tag set above ties each checkbox to its own item, so the listener updates
			    // the right FileItem.
			    FileItem p = (FileItem) compoundButton.getTag();
			    p.setIsSelected(b);
			}
    	});
    	
    	TextView nameText = (TextView) rowView.findViewById(R.id.textViewName);
    	nameText.setText(item.getName());
    	
    	TextView detailsText = (TextView) rowView.findViewById(R.id.textViewFileDetails);
    	ImageView iconImage = (ImageView) rowView.findViewById(R.id.imageViewIcon);
    	
    	iconImage.setImageResource(item.getFileType().icon());
		detailsText.setText(fileDateFormatter.format(item.getModifiedTime()) + "   " + item.getFormattedSize());
      	
    	ImageView chaveron = (ImageView) rowView.findViewById(R.id.imageViewChaveron);
    	// only folders can be opened
    	if (!item.isDirectory())
    	{
    		// For a file, the chevron is hidden and the row is disabled with no click listener.
    		// Folder rows keep the layout's defaults.
    		chaveron.setVisibility(View.INVISIBLE);
    		rowView.setEnabled(false);
    		rowView.setOnClickListener(null);
    	}
    	
    	return rowView;
    }

    public int getCount()
    {
        return items.size();
    }

    public FileItem getItem(int position)
    {
        return items.get(position);
    }
}
