package com.telvetec.izip.util;

/**
 * Shared request code and string keys for the parent directory, curInZipDir, file path and zip
 * file path.
 */
public class AppConstants {
	public static final int FIRST_REQUEST_CODE = 1;
	public static final String PARENT_DIR = "parentDir";
	public static final String CUR_IN_ZIP_DIR = "curInZipDir";
	public static final String FILE_PATH = "filePath";
	public static final String ZIP_FILE_PATH = "zipFilePath";
	
}
