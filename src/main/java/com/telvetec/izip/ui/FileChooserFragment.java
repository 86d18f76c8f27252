/*
 * Shows one folder as a list whose rows come from FolderChooserFragment.listFolder, filled when
 * newInstance runs. A row click passes its position to the hosting activity, which must implement
 * OnFragmentInteractionListener. getSelectedFiles later reads the selection flags on those same
 * FileItem objects.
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

import java.util.ArrayList;

/**
 * One folder level of the file chooser: entries are checked to be chosen, folders can be opened.
 */
public class FileChooserFragment extends Fragment {

	/**
	 * Implemented by the chooser activity; the position indexes fileItems.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentSelectedItem(int position);
	}

	public String path;
	public ArrayList<FileItem> fileItems;

	public static FileChooserFragment newInstance(String path) {
		FileChooserFragment fragment = new FileChooserFragment();
		fragment.path = path;
		// Shares listing, exclusion and sorting with the folder chooser, so both show a folder's
		// entries in the same order.
		fragment.fileItems = FolderChooserFragment.listFolder(path);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new FileChooserListAdapter(getActivity(), fileItems));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((OnFragmentInteractionListener) getActivity()).onFragmentSelectedItem(position);
			}
		});
		return listView;
	}

	/**
	 * The checked entries of this folder.
	 */
	public ArrayList<FileItem> getSelectedFiles() {
		// Builds a new list in display order; it is empty when nothing is ticked or the folder had
		// no entries.
		ArrayList<FileItem> selectedFiles = new ArrayList<FileItem>();
		for (FileItem fileItem : fileItems) {
			if (fileItem.isSelected())
				selectedFiles.add(fileItem);
		}
		return selectedFiles;
	}
}
