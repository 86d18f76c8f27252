/*
 * Turns a list of FileItem entries into rows showing the name, a type icon, the modification time
 * and the size. Directories keep their chevron, while every other item is shown with the chevron
 * hidden and the row disabled.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.izip.shared.FileItem;
import com.telvetec.izipapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Builds a list of files.
 */

public class FolderChooserListAdapter extends ArrayAdapter<FileItem> {
	private final Activity context;

	private final ArrayList<FileItem> items;
	private SimpleDateFormat fileDateFormatter;

	public FolderChooserListAdapter(Activity context, ArrayList<FileItem> items) {
		super(context, R.layout.folder_chooser_list_item_layout, items);
		this.context = context;
		this.items = items;
		// 12-hour hh with its marker, so afternoon times show e.g. "02:05:00 PM"; uses the default
		// locale.
		fileDateFormatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflator = context.getLayoutInflater();
		final FileItem item = items.get(position);

		final View rowView = inflator.inflate(R.layout.folder_chooser_list_item_layout, parent, false);
		TextView nameText = (TextView) rowView.findViewById(R.id.textViewName);
		nameText.setText(item.getName());
		TextView detailsText = (TextView) rowView.findViewById(R.id.textViewFileDetails);

		ImageView iconImage = (ImageView) rowView.findViewById(R.id.imageViewIcon);
		iconImage.setImageResource(item.getFileType().icon());

		// The details line joins the formatted modification time and FileItem's formatted size
		// with three spaces.
		detailsText.setText(fileDateFormatter.format(item.getModifiedTime()) + "   " + item.getFormattedSize());

		ImageView chaveron = (ImageView) rowView.findViewById(R.id.imageViewChaveron);

		// For a non-directory row, the chevron is hidden, the row is disabled, and any click
		// listener set on the row view is cleared.
		if (!item.isDirectory()) {
			chaveron.setVisibility(View.INVISIBLE);
			rowView.setEnabled(false);
			rowView.setOnClickListener(null);
		}

		return rowView;
	}

	/**
	 * The count and items come from the list passed to the constructor, which is also the list
	 * handed to the superclass.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public FileItem getItem(int position) {
		return items.get(position);
	}

}
