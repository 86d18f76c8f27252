/*
 * Lists a folder once, when newInstance is called, and shows the result in a ListView. A click
 * forwards the row position to the host activity, which must implement
 * OnFragmentInteractionListener or the cast throws. FileChooserFragment also calls listFolder.
 */
package com.telvetec.izip.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvetec.izip.shared.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One folder level of the folder chooser; only its sub-folders can be opened.
 */
public class FolderChooserFragment extends Fragment {

	/**
	 * Implemented by the chooser activity; the position indexes fileItems.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentSelectedItem(int position);
	}

	public String path;
	public ArrayList<FileItem> fileItems;

	public static FolderChooserFragment newInstance(String path) {
		FolderChooserFragment fragment = new FolderChooserFragment();
		fragment.path = path;
		fragment.fileItems = listFolder(path);
		return fragment;
	}

	/**
	 * The entries of the folder, excluded names left out, sorted by name.
	 */
	static ArrayList<FileItem> listFolder(String path) {
		ArrayList<FileItem> items = new ArrayList<FileItem>();
		// listFiles gives null when the path is not a readable folder; the method then returns an
		// empty, unsorted list.
		File[] subFiles = new File(path).listFiles();
		if (subFiles != null) {
			for (File f : subFiles) {
				FileItem fileItem = new FileItem(f);
				// The parent path is set before the exclusion test and stays on every item that is
				// listed.
				fileItem.setParentPath(path);
				if (!fileItem.isExcluded())
					items.add(fileItem);
			}
			// FileNameComparator decides the order, and the positions passed to the listener index
			// this sorted list.
			Collections.sort(items, FileItem.FileNameComparator);
		}
		return items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new FolderChooserListAdapter(getActivity(), fileItems));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnFragmentInteractionListener) getActivity()).onFragmentSelectedItem(position);
			}
		});
		return listView;
	}
}
