/*
 * A single lazily created instance holds one list, and the synchronized getter guards its
 * creation. getSelectedFiles hands out that list itself, so a writer's changes are seen by every
 * later reader until setSelectedFiles replaces the list.
 */
package com.telvetec.izip.shared;

import java.util.ArrayList;

/**
 * Holds the files picked in FileChooserActivity until ZipFileActivity appends them.
 */
public class SharedData {
	private static SharedData instance;

	private ArrayList<FileItem> selectedFiles = new ArrayList<FileItem>();

	public static synchronized SharedData getInstance() {
		if (instance == null) {
			instance = new SharedData();
		}
		return instance;
	}

	public ArrayList<FileItem> getSelectedFiles() {
		return selectedFiles;
	}

	public void setSelectedFiles(ArrayList<FileItem> selectedFiles) {
		this.selectedFiles = selectedFiles;
	}
}
