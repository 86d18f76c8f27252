/*
 * Shared keys, labels and codes for preferences, intent extras and zip options. Several lists line
 * up by index with the integer constants below, so a chosen list position can be stored and
 * compared as a code.
 */
package com.telvetec.izip.shared;

import java.util.ArrayList;

public class Constants {
    /**
     * Prefix that PreferenceHelper joins with the device id to form the key for secure preference
     * values.
     */
    public static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    /**
     * Name of the SharedPreferences file that PreferenceHelper opens in private mode.
     */
    public static final String PREFERENCE_FILE = "pref.dat";

    public static final String LICENSED_KEY = "is_licensed";
    public static final String LICENSED_NO  = "NO";
    public static final String LICENSED_YES = "YES";

    public static final String USE_COUNTER = "user_counter";
    public static final int FIRST_PROMPT_COUNT = 20;
    public static final int PROMPT_FREQUENCY = 10;

    public static final String ZIP_METHOD_KEY = "zip_method";
    public static final String SORTING_METHOD_KEY = "sorting_method";

    public static final String ZIP_PASSWORD_KEY = "zip_password";
    public static final String PASSWORD_METHOD_KEY = "password_method";

    public static final String TEMP_FOLDER = "temp";

    public static final String OPEN_FROM_FOLDER = "imports";

    /**
     * Passed to CkZip.UnlockComponent by ChilkatLib.getCkZip.
     */
    public static final String CHILKAT_LISCENSE = "YOUR_CHILKAT_UNLOCK_CODE";

    public static final String MOPUB_AD_ID = "YOUR_MOPUB_AD_UNIT_ID";

    public static final String[] SORTING_METHODS = {
            "By Last Modify Time",
            "By File Size",
            "By File Name",
            "By File Type"};

    /**
     * Position in this list equals the ZIP_METHOD_* code: 0 prompts, 1 no password, 2 plain
     * password, 3 AES. The double-brace form builds an anonymous ArrayList subclass; final fixes
     * only the reference, so the contents can still be changed.
     */
    public static final ArrayList<String> ZIP_METHODS =  new ArrayList<String>() {{
        add("Prompt me every time");
        add("Zip without a password");
        add("Zip with a plain password");
        add("Zip with AES Encryption");
    }};

    /**
     * Same labels as ZIP_METHODS without the prompt entry, so index i here is ZIP_METHOD code i +
     * 1; for example index 2 is ZIP_METHOD_PASSWORD_ENCRYPT.
     */
    public static final String[] ZIP_METHOD_PROMPTS = {
            "Zip without a password",
            "Zip with a plain password",
            "Zip with AES Encryption"
    };

    /**
     * Index 0 matches ZIP_PASSWORD_PROMPT and index 1 matches ZIP_DEFAULT_PASSWORD.
     */
    public static final ArrayList<String> ZIP_PASSWORD_METHOD = new ArrayList<String>() {{
        add("Prompt me every time");
        add("Use this password:");
    }};


    public static final String EXTRA_KEY_IS_SD_CARD = "is_sdcard";
    public static final String EXTRA_KEY_ROOT_DIR = "root_dir";
    public static final String EXTRA_KEY_CURRENT_DIR = "current_dir";
    public static final String EXTRA_KEY_PARENT_DIR = "parent_dir";
    public static final String EXTRA_KET_SELECTED_FOLDER = "selected_folder";
    public static final String EXTRA_KEY_OPEN_IN_FILE = "open_file_name";
    public static final String EXTRA_KEY_FILE_NAME = "file_name";
    public static final String EXTRA_KEY_FULL_FILE_PATH = "full_path";
    public static final String EXTRA_KEY_UNZIPPED = "unzipped_path";
    public static final String EXTRA_KEY_FOLDER_CHOOSER_TITLE = "folder_chooser_title";

    public static final int REQUEST_CODE_OPEN_FILE = 1000;
    /**
     * App-specific result codes; they differ from Activity.RESULT_OK (-1) and
     * Activity.RESULT_CANCELED (0).
     */
    public static final int RESULT_CANCEL = -1000;
    public static final int RESULT_FAIL = -9999;
    public static final int RESULT_OK = 9999;

    // 0: prompt me every time
    public static final int ZIP_METHOD_PROMPT = 0;
    public static final int ZIP_PASSWORD_PROMPT = 0;

    // 1: zip without password
    public static final int ZIP_METHOD_NO_PASSWORD = 1;
    public static final int ZIP_DEFAULT_PASSWORD = 1;

    // 2: zip with a plain text password
    public static final int ZIP_METHOD_PASSWORD_PLAIN = 2;

    // 3: zip with a AES Encryption
    public static final int ZIP_METHOD_PASSWORD_ENCRYPT = 3;

    /**
     * Membership is by enum value, so every extension of a listed type counts, such as .php under
     * HTML or .sql under JS.
     */
    public static final ArrayList<FileItem.FILETYPE> WEBVIEW_FILES = new ArrayList<FileItem.FILETYPE>() {{
        add(FileItem.FILETYPE.C);
        add(FileItem.FILETYPE.TXT);
        add(FileItem.FILETYPE.CPP);
        add(FileItem.FILETYPE.CSV);
        add(FileItem.FILETYPE.H);
        add(FileItem.FILETYPE.M);
        add(FileItem.FILETYPE.MM);
        add(FileItem.FILETYPE.JAVA);
        add(FileItem.FILETYPE.JS);
        add(FileItem.FILETYPE.HTML);
        add(FileItem.FILETYPE.CSS);
    }};

    /**
     * Names matched whole and case-insensitively by FileItem.isExcluded.
     */
    public static final ArrayList<String> EXCLUDED_FILES = new ArrayList<String>() {{
        add("gaClientId");
        add(".Fabric");
    }};
}
