/*
 * Builds the rows of a file list from a list of FileItem with a checkbox, icon, name, modified
 * time and size, and hides each row's chevron in editing mode. The checkbox writes the selection
 * straight into its FileItem through the view tag, so the selection survives rows being rebuilt.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.graphics.Color;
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

public class FileListAdapter extends ArrayAdapter<FileItem>
{
	private final Activity context;
    private final ArrayList<FileItem> items;
    public static final int ROWTAGKEY = 1;
    /**
     * Read only inside getView, so a change through setEditting shows only in rows built after it.
     */
    private boolean editting;
    private SimpleDateFormat fileDateFormatter;

    public FileListAdapter(Activity context, ArrayList<FileItem> items, boolean editting)
    {
        super(context, R.layout.file_list_item_layout, items);
        this.context = context;
        this.items = items;
        this.editting = editting;
        
        // Same 12-hour pattern with an AM/PM marker as the chooser's adapter uses.
        fileDateFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	LayoutInflater inflator = context.getLayoutInflater();
    	
    	FileItem item = items.get(position);
    	
    	View rowView = inflator.inflate(R.layout.file_list_item_layout, parent, false);
		
		CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.checkBoxFile);
		
    	checkBox.setTag(item);
    	
    	// The checked state is restored before the listener is attached, so it does not trigger
    	// setIsSelected.
    	checkBox.setChecked(item.isSelected());
      	
    	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    	{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton,boolean b)
			{
			    FileItem p = (FileItem) compoundButton.getTag();
			    p.setIsSelected(b);
			}
    	});
    	
    	TextView nameText = (TextView) rowView.findViewById(R.id.textViewName);
    	nameText.setText(item.getName());
    	// Rows are freshly inflated, so only new items get blue text and the rest keep the
    	// layout's color.
    	if (item.isNew())
    		nameText.setTextColor(Color.BLUE);
    	
    	TextView detailsText = (TextView) rowView.findViewById(R.id.textViewFileDetails);
    	ImageView iconImage = (ImageView) rowView.findViewById(R.id.imageViewIcon);
    	
    	// Zipped items use the zip icon of their file type and the item's own modified-time
    	// string. Other items have their modified time formatted by fileDateFormatter.
    	if (item.isZipped())
    	{
    		iconImage.setImageResource(item.getFileType().zipicon());
        	detailsText.setText(item.getModifiedTimeString() + "   " + item.getFormattedSize());
    	}
    	else
    	{
    		iconImage.setImageResource(item.getFileType().icon());
    		detailsText.setText(fileDateFormatter.format(item.getModifiedTime()) + "   " + item.getFormattedSize());
    	}
      	
    	ImageView chaveron = (ImageView) rowView.findViewById(R.id.imageViewChaveron);
    	if (editting)
    	{
    		chaveron.setVisibility(View.INVISIBLE);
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
    
    public void setEditting(boolean editting)
    {
    	this.editting = editting;
    }
    
    public boolean isEditting()
    {
    	return editting;
    }
}
