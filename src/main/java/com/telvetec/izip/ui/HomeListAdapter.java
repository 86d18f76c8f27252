/*
 * Turns the home screen's IconMenuItem list into rows of home_list_item_layout, each showing the
 * item's name and icon.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetec.izip.shared.IconMenuItem;
import com.telvetec.izipapp.R;

import java.util.ArrayList;

public class HomeListAdapter extends ArrayAdapter<IconMenuItem> {

    private final Activity context;
    private final ArrayList<IconMenuItem> items;

    public HomeListAdapter(Activity context, ArrayList<IconMenuItem> items) {
        super(context, R.layout.home_list_item_layout, items);

        this.context = context;
        this.items = items;
    }

    /**
     * Inflates a fresh row on each call without using the recycled view, then fills the text and
     * icon from the item at position.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflator = context.getLayoutInflater();
        IconMenuItem item = items.get(position);
        View rowView = inflator.inflate(R.layout.home_list_item_layout, parent, false);
        TextView text = (TextView) rowView.findViewById(R.id.textViewName);
        text.setText(item.getMenuName());
        ImageView image = (ImageView) rowView.findViewById(R.id.imageViewIcon);
        image.setImageResource(item.getMenuIcon());
        return rowView;
    }

    /**
     * Count and item lookup read the same list passed to the constructor, so changes to that list
     * show up here.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IconMenuItem getItem(int position) {

        return items.get(position);
    }
}
