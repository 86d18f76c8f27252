/*
 * Builds a fixed two-row menu each time its view is created. It reports the clicked row's position
 * to the host activity, which must implement OnFragmentInteractionListener.
 */
package com.telvetec.izip.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvetec.izip.shared.IconMenuItem;
import com.telvetec.izipapp.R;

import java.util.ArrayList;

/**
 * First level of the choosers: the app's Files or the SD Card.
 */
public class FolderChooserRootFragment extends Fragment {

	/**
	 * Implemented by the chooser activity; position 0 is Files, 1 is SD Card.
	 */
	public interface OnFragmentInteractionListener {
		public void onRootFragmentSelectedItem(int position);
	}

	public static FolderChooserRootFragment newInstance() {
		// Takes no arguments, and the fragment keeps no state of its own.
		return new FolderChooserRootFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<IconMenuItem> menuItems = new ArrayList<IconMenuItem>();
		// Adding a row or changing this order shifts the positions that the host maps to roots.
		menuItems.add(new IconMenuItem("Files", R.drawable.icon_files));
		menuItems.add(new IconMenuItem("SD Card", R.drawable.icon_sd));

		ListView listView = new ListView(getActivity());
		// HomeListAdapter draws each row from the IconMenuItem's name and drawable.
		listView.setAdapter(new HomeListAdapter(getActivity(), menuItems));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnFragmentInteractionListener) getActivity()).onRootFragmentSelectedItem(position);
			}
		});
		return listView;
	}
}
