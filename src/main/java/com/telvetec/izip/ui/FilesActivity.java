/*
 * Lists one directory's entries and lets the user open, zip, delete, rename, move, copy, email or
 * hand off the selected ones. onCreate reads the root path, the path below it and the storage flag
 * from the launching intent, fills fileItems and binds it to the list adapter; later refreshes
 * clear and refill that same list object, so the adapter keeps showing current contents. Menu
 * actions work on selection flags kept on each FileItem. Zip, save and move run in AsyncTask
 * subclasses that report the outcome and hide the busy indicator; save and move first go through a
 * folder chooser answered in onActivityResult.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chilkatsoft.CkZip;
import com.telvetec.izip.shared.ChilkatLib;
import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izip.util.Util;
import com.telvetec.izipapp.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Relies on CommonActivity for the view tracking, use counter, license check and review prompt
 * helpers called below; the isEditing flag decides whether a row tap opens an item or is ignored.
 */
public class FilesActivity extends CommonActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: UNZIP for
     * the archive screen, the other two for the folder chooser when saving copies or moving.
     */
    public static final int UNZIP = 1;
    public static final int SAVE_PICK_FOLDER = 2;

    public static final int MOVE_PICK_FOLDER = 3;

    /**
     * Storage root this screen was opened under; opening a folder passes it unchanged to the next
     * FilesActivity.
     */
    private String rootDir = "";
    /**
     * Path of this directory relative to rootDir, empty at the root; opening a folder appends that
     * folder's name to it for the child screen.
     */
    private String parentDir = "";
    /**
     * rootDir joined with parentDir once in onCreate; this is the directory that is listed and
     * where new folders are created.
     */
    private String currentAbsoluteDir = "";
    /**
     * Name shown in the title; an empty value means the root, which shows a fixed label instead.
     */
    private String currentName = "";

    /**
     * Decides how files are handed to other apps: plain file URIs when true, FileProvider content
     * URIs with a read grant when false.
     */
    private boolean isSDCard;

    /**
     * Created once and afterwards only cleared and refilled, because the adapter holds this same
     * list object; assigning a new list would leave the adapter showing the old rows.
     */
    private ArrayList<FileItem> fileItems;

    private FileListAdapter listAdapter;
    private ListView fileListView;

    private ImageButton editButton;
    private Menu optionsMenu;

    /**
     * isEditing decides whether row taps open items; allSelected records which way the next
     * select-all press flips every item and is reset on each refresh.
     */
    private boolean isEditing;
    private boolean allSelected;

    private TextView noFilesText;
    private ProgressBar busyIndicator;

    /**
     * Both are set on the UI thread before zipFiles and read by compressFiles on the worker
     * thread; -1 means no method chosen yet, and the password only matters for the two password
     * methods.
     */
    private int selectedZipMethod = -1;
    private String zipPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_files_layout);

        initMoPub();
        trackView(getLocalClassName());

        // The action bar shows a custom view holding the title text and the edit and refresh
        // buttons, which are looked up from that view below.
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.files_action_button_layout);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        View view = actionBar.getCustomView();

        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        TextView titleText = (TextView)view.findViewById(R.id.textViewTitle);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        // The parent-dir extra is optional and becomes empty at the root; it is joined with the
        // root-dir extra to give the path that gets listed.
        parentDir = bundle.getString(Constants.EXTRA_KEY_PARENT_DIR);
        if(parentDir == null)
            parentDir = "";

        rootDir = bundle.getString(Constants.EXTRA_KEY_ROOT_DIR);
        currentAbsoluteDir = FileUtil.joinPath(rootDir, parentDir);
        isSDCard = bundle.getBoolean(Constants.EXTRA_KEY_IS_SD_CARD, false);

        // Optional name of an entry to highlight once the list is built; it becomes empty when
        // absent, which skips the scroll at the end of onCreate.
        String fileName = bundle.getString(Constants.EXTRA_KEY_OPEN_IN_FILE);
        if(fileName == null)
            fileName = "";

        currentName = bundle.getString(Constants.EXTRA_KEY_CURRENT_DIR);
        String title = currentName;
        if(currentName.equals(""))
        {
            // Show SDCard in title
            if(isSDCard)
                title = "SD Card";
            else
                title = "Files";
        }
        titleText.setText(title);

        editButton = (ImageButton)view.findViewById(R.id.action_edit);
        // Each press toggles edit mode through changeMenu, swapping both the icon and the options
        // menu.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMenu();
            }
        });

        ImageButton refreshButton = (ImageButton)view.findViewById(R.id.action_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name reloads the list without highlighting any row.
                refreshFileList("");
            }
        });

        // Editing starts off, so the adapter is built in normal mode and row taps open items.
        isEditing = false;
        allSelected = false;

        // The list has to be filled before the adapter is built, because the adapter is handed
        // this list object and shows whatever it holds.
        getFileList(fileName);

        noFilesText = (TextView) findViewById(R.id.textViewNoFiles);

        // Here the empty-folder text is only switched on; refreshFileList later switches it both
        // ways.
        if(fileItems.size() == 0)
            noFilesText.setVisibility(View.VISIBLE);

        fileListView = (ListView) findViewById(R.id.filesListView);
        listAdapter = new FileListAdapter(this, fileItems, isEditing);
        fileListView.setAdapter(listAdapter);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // In edit mode taps do nothing here; otherwise the tapped position indexes
                // straight into fileItems.
                if(!isEditing)
                {
                    FileItem fileItem = fileItems.get(position);
                    openFile(fileItem);
                }
            }   // OnItemClick
        }); // setOnItemClickListener

        // Assigned after the first listing; refreshFileList and the async tasks use it, so they
        // must not run before this point.
        busyIndicator = (ProgressBar)findViewById(R.id.busyIndicator);

        // Scrolls to the requested entry only after the list view and adapter exist.
        if(!fileName.equals(""))
            scrollAndHighlightRow(fileName);
    }   // onCreate()

    /**
     * Toggles edit mode: swaps the edit button icon, replaces the options menu with the edit or
     * normal menu and makes the adapter redraw its rows in the new mode. It clears optionsMenu, so
     * onCreateOptionsMenu must already have stored the menu.
     */
    public void changeMenu()
    {
        optionsMenu.clear();

        if (isEditing)
        {
            editButton.setImageResource(R.drawable.button_white_edit);
            getMenuInflater().inflate(R.menu.files_normal, optionsMenu);
            isEditing = false;
            listAdapter.setEditting(false);
            listAdapter.notifyDataSetChanged();

        }
        else
        {
            editButton.setImageResource(R.drawable.button_white_done);
            getMenuInflater().inflate(R.menu.files_edit, optionsMenu);
            isEditing = true;
            listAdapter.setEditting(true);
            listAdapter.notifyDataSetChanged();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.files_normal, menu);
        // Kept so changeMenu can clear and re-inflate the menu when edit mode toggles.
        optionsMenu = menu;

        return true;
    } // onCreateOptionsMenu()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = false;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        else if (id == R.id.action_select_all) {
            // Sets every item to the opposite of allSelected: the first press selects all, the
            // next clears all, whatever was picked by hand in between.
            for (FileItem f : fileItems) {
                f.setIsSelected(!allSelected);
            }
            allSelected = !allSelected;
            listAdapter.notifyDataSetChanged();
            result = true;
        }
        else if (id == R.id.action_delete) {
            // Check to see if any file is selected
            int nSelected = getSelectedCount();
            if(nSelected == 0)
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_no_file_selected))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }

            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(R.string.dialog_title_alert))
                    .setMessage(getResources().getString(R.string.dialog_msg_file_deletion_warning))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteFiles();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }   // R.id.action_delete
        else if(id == R.id.action_zip)
        {
            int nSelected = getSelectedCount();
            if(nSelected == 0)
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_no_file_selected))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }

            // 1 = no encryption, 2 = password protected, 3 = AES encrypted
            int defaultZipMethod = Constants.ZIP_METHOD_NO_PASSWORD;
            // A missing or non-numeric preference makes parseInt throw NumberFormatException,
            // which is swallowed so the no-password default stands.
            try {
                defaultZipMethod = Integer.parseInt(PreferenceHelper.getValue(Constants.ZIP_METHOD_KEY));
            }
            catch (NumberFormatException nfe) {
            }

            // No password zips right away; a password method reuses the saved password or asks for
            // one; any other stored value makes the user pick a method each time.
            if(defaultZipMethod == Constants.ZIP_METHOD_NO_PASSWORD) {
                selectedZipMethod = defaultZipMethod;
                zipFiles();
            }
            else if(defaultZipMethod == Constants.ZIP_METHOD_PASSWORD_PLAIN ||
                    defaultZipMethod == Constants.ZIP_METHOD_PASSWORD_ENCRYPT) {
                selectedZipMethod = defaultZipMethod;

                int passwordMethod = Constants.ZIP_PASSWORD_PROMPT;
                try {
                    passwordMethod = Integer.parseInt(PreferenceHelper.getValue(Constants.PASSWORD_METHOD_KEY));
                }
                catch (NumberFormatException nfe) {
                }

                // 1 = use the saved default password, when one is saved
                String defaultPassword = PreferenceHelper.getSecureValue(Constants.ZIP_PASSWORD_KEY, this);
                // The saved password is used only when the password preference selects it and the
                // stored value is non-empty; otherwise the prompt's OK handler sets zipPassword
                // and calls zipFiles.
                if(passwordMethod == Constants.ZIP_DEFAULT_PASSWORD && defaultPassword.length() != 0) {
                    zipPassword = defaultPassword;
                    zipFiles();
                }
                else
                {
                    promptForPassword();
                }

            }
            else {
                // Let user choose the zip method
                promptForZipMethod();
            }
        }
        else if(id == R.id.action_rename)
        {
            int nSelected = getSelectedCount();
            // Renaming needs exactly one selected item, so both zero and several selections stop
            // here with a dialog.
            if(nSelected != 1)
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_select_one_file))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }

            renameFile();
        }
        else if (id == R.id.action_add_folder) {
            addFolder();
        }
        else if (id == R.id.action_email) {
            ArrayList<FileItem> files = getSelectedFiles();
            if(files.size() == 0)
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_no_file_selected))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }

            // Folders cannot be attached; if any selected item is a folder nothing is sent and the
            // user is told to zip the folders first.
            boolean includeDir = false;
            for(FileItem f : files)
            {
                if(f.isDirectory())
                {
                    includeDir = true;
                    break;
                }
            }

            if(!includeDir)
                emailFiles(files);
            else {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_zip_selected_folders))
                        .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }  // Email
        else if (id == R.id.action_open_in) {
            ArrayList<FileItem> files = getSelectedFiles();
            // Open In needs exactly one selected item and it must be a file; each failed check
            // shows its own dialog and returns false.
            if(files.size() == 0)
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_select_one_file_for_openin))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }
            else if(files.size() > 1)
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_select_no_more_than_one_file_for_openin))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }

            if(files.get(0).isDirectory())
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_select_only_file_for_openin))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }

            openUnsupportedFile(files.get(0));
        }   // Open In
        else if (id == R.id.action_save) {
            int nSelected = getSelectedCount();
            if(nSelected == 0)
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_no_file_selected))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }

            // The copy itself starts in onActivityResult once the chooser returns a folder under
            // SAVE_PICK_FOLDER.
            Intent intent = new Intent(getApplicationContext(), FolderChooserActivity.class);
            intent.putExtra(Constants.EXTRA_KEY_FOLDER_CHOOSER_TITLE, "Save to");
            startActivityForResult(intent, SAVE_PICK_FOLDER);
        }   // Save To
        else if(id == R.id.action_sort) {
            // The stored index, 0 when unset, preselects the current choice; the list index is the
            // same number sortFiles switches on.
            int selected = 0;
            String selectedStr = PreferenceHelper.getValue(Constants.SORTING_METHOD_KEY);
            if(!selectedStr.equals(""))
                selected = Integer.parseInt(selectedStr);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle("Set Sorting Method");
            builder.setSingleChoiceItems(Constants.SORTING_METHODS, selected, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The dialog closes only when the choice differs from the stored one, so
                    // tapping the current method leaves it open.
                    if(changeSortingMethod(i))
                        dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.create().show();
        }   // Set Sorting Method
        else if(id == R.id.action_move) {
            int nSelected = getSelectedCount();
            if(nSelected == 0)
            {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_no_file_selected))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                return false;
            }

            // The move itself starts in onActivityResult once the chooser returns a folder under
            // MOVE_PICK_FOLDER.
            Intent intent = new Intent(getApplicationContext(), FolderChooserActivity.class);
            intent.putExtra(Constants.EXTRA_KEY_FOLDER_CHOOSER_TITLE, "Move to");
            startActivityForResult(intent, MOVE_PICK_FOLDER);
        }   // Move To

        if(!result)
            result = super.onOptionsItemSelected(item);

        return result;
    }   // onOptionsItemSelected()

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For pro builds the license is checked on every resume once the use counter exceeds 20,
        // for example from the 21st counted use on; CompressAsyncTask raises the counter after
        // each successful zip.
        if(Util.isPro(this) && getUseCounter() > 20)
        {
            checkLicense();
        }
    }

    /**
     * Asks for a zip password in a masked single-line field; a non-empty entry is stored in
     * zipPassword and the flow continues to zipFiles, which asks for the archive name.
     */
    private void promptForPassword()
    {
        final EditText passwordText = new EditText(this);
        passwordText.setSingleLine(true);
        passwordText.requestFocus();
        passwordText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        builder.setMessage(getResources().getString(R.string.dialog_msg_password));
        builder.setView(passwordText);
        // These empty listeners only make the buttons appear; the positive button's real handler
        // is attached after show().
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Override the listener to NOT close the window by default
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = passwordText.getText().toString();
                        if (password == null || password.length() == 0) {
                            passwordText.setText("");
                            Toast.makeText(FilesActivity.this, "Invalid password. Please enter a valid password.",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            zipPassword = password;
                            zipFiles();
                        }
                    }   // onClick()
                }); // setOnClickListener

    } // promptForPassword()

    /**
     * Offers the zip methods as a single-choice list with the first entry preselected; tapping an
     * entry acts at once and then dismisses the dialog.
     */
    private void promptForZipMethod()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("Select Zip Method");
        builder.setSingleChoiceItems(Constants.ZIP_METHOD_PROMPTS, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // List index 0 means no password, 1 plain password protection, anything higher AES
                // encryption; the password methods then follow the same saved-or-prompt rule as
                // the zip menu action.
                if(i == 0)
                {
                    selectedZipMethod = Constants.ZIP_METHOD_NO_PASSWORD;
                    zipFiles();
                }
                else {
                    int zipType = Constants.ZIP_METHOD_PASSWORD_PLAIN;
                    if(i == 1)
                        zipType = Constants.ZIP_METHOD_PASSWORD_PLAIN;
                    else
                        zipType = Constants.ZIP_METHOD_PASSWORD_ENCRYPT;

                    selectedZipMethod = zipType;

                    int passwordMethod = Constants.ZIP_PASSWORD_PROMPT;
                    try {
                        passwordMethod = Integer.parseInt(PreferenceHelper.getValue(Constants.PASSWORD_METHOD_KEY));
                    }
                    catch (NumberFormatException nfe) {
                    }

                    String defaultPassword = PreferenceHelper.getSecureValue(Constants.ZIP_PASSWORD_KEY, FilesActivity.this);
                    // Unlike the menu handler, this check also tolerates a null saved password
                    // before falling back to the prompt.
                    if(passwordMethod == Constants.ZIP_DEFAULT_PASSWORD && defaultPassword != null &&
                            !defaultPassword.equals(""))
                    {
                        zipPassword = defaultPassword;
                        zipFiles();
                    }
                    else {
                        promptForPassword();
                    }
                }
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Default to no encryption
                if(i <= 0) {
                    selectedZipMethod = Constants.ZIP_METHOD_NO_PASSWORD;
                    zipFiles();
                }
                else {
                    int zipType = Constants.ZIP_METHOD_PASSWORD_PLAIN;
                    if(i == 1)
                        zipType = Constants.ZIP_METHOD_PASSWORD_PLAIN;
                    else
                        zipType = Constants.ZIP_METHOD_PASSWORD_ENCRYPT;

                    selectedZipMethod = zipType;
                    promptForPassword();
                }   // else
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    } // promptForZipMethod()

    /**
     * Saves the chosen index and reloads the list only when it differs from the stored one,
     * returning whether it changed; for example stored 2 and selected 2 returns false with no
     * reload.
     */
    private boolean changeSortingMethod(int selected)
    {
        int current = 0;
        String currentStr = PreferenceHelper.getValue(Constants.SORTING_METHOD_KEY);
        if(!currentStr.equals(""))
            current = Integer.parseInt(currentStr);

        if(current != selected)
        {
            PreferenceHelper.setValue(Constants.SORTING_METHOD_KEY, ""+selected);
            refreshFileList("");
            return true;
        }

        return false;
    }   // changeSortingMethod()

    /**
     * Rebuilds fileItems in place from the current directory. selectedFile is handed to each
     * FileItem, each item gets the current directory as parent path, and items reporting
     * isExcluded are dropped.
     */
    private void getFileList(String selectedFile)
    {
        if(fileItems == null)
            fileItems = new ArrayList<FileItem>();
        else
            fileItems.clear();

        File dir = new File(currentAbsoluteDir);
        File[] subFiles = dir.listFiles();
        // listFiles yields null when the path cannot be listed, which leaves the list empty.
        if (subFiles != null) {
            for (File f : subFiles) {
                FileItem fileItem = new FileItem(f, selectedFile);
                fileItem.setParentPath(currentAbsoluteDir);
                if(!fileItem.isExcluded()) {
                    fileItems.add(fileItem);
                }
            }

            // Sorting is skipped when the directory has no entries at all.
            if (subFiles.length != 0)
                sortFiles();
        }

    }   // getFileList()

    private void sortFiles()
    {
        // 0 = modified time, 1 = file size, 2 = file name, 3 = file type
        int sortingMethod = 0;
        // An unset preference means 0; a stored value outside 0 to 3 matches no case and keeps the
        // listFiles order.
        String sortingMethodStr = PreferenceHelper.getValue(Constants.SORTING_METHOD_KEY);
        if(!sortingMethodStr.equals(""))
            sortingMethod = Integer.parseInt(sortingMethodStr);

        switch(sortingMethod)
        {
            case 0:
                Collections.sort(fileItems, FileItem.ModifiedTimeComparator);
                break;
            case 1:
                Collections.sort(fileItems, FileItem.FileSizeComparator);
                break;
            case 2:
                Collections.sort(fileItems, FileItem.FileNameComparator);
                break;
            case 3:
                Collections.sort(fileItems, FileItem.FileTypeComparator);
                break;
        } // switch
    }   // sortFiles()

    private int getSelectedCount()
    {
        int selectedCount = 0;
        for(FileItem f : fileItems)
        {
            if (f.isSelected())
                selectedCount++;
        }
        return selectedCount;
    }

    /**
     * Deletes each selected item, folders included, through FileUtil; the delete call comes before
     * && status so one failure does not short-circuit the remaining deletions.
     */
    private void deleteFiles()
    {
        boolean status = true;
        for(FileItem f : fileItems) {
            if(f.isSelected())
            {
                File file = f.getFile();
                status = FileUtil.deleteFileOrDirectory(file) && status;
            }
        } // for

        // status is false if any deletion failed, which picks the error message; the list is
        // reloaded before the toast in both cases.
        int message = R.string.dialog_msg_files_deleted;
        if(!status)
            message = R.string.dialog_msg_files_deleted_with_error;

        refreshFileList("");
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    } // deleteFiles()

    /**
     * Routes a tapped item by type: archives open for a result under UNZIP so the list can reload
     * afterwards, folders open another FilesActivity one level down, known media and text types
     * open their viewer, APKs go to the installer and anything else goes to an external app
     * chooser.
     */
    private void openFile(FileItem fileItem)
    {
        switch(fileItem.getFileType())
        {
            case ZIP: {
                Intent intent = new Intent(getApplicationContext(), ZipFileActivity.class);
                intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, fileItem.getParentPath());
                intent.putExtra(Constants.EXTRA_KEY_FILE_NAME, fileItem.getName());
                startActivityForResult(intent, UNZIP);
            }   // zip
            break;

            case FOLDER:
                {
                    Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
                    intent.putExtra(Constants.EXTRA_KEY_ROOT_DIR, rootDir);
                    intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, isSDCard);
                    intent.putExtra(Constants.EXTRA_KEY_CURRENT_DIR, fileItem.getName());
                    // The child's relative path is this path plus the tapped name: at the root,
                    // folder docs gives docs; inside docs, folder img gives FileUtil.joinPath of
                    // docs and img.
                    if(parentDir == null || parentDir.length() == 0)
                        intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, fileItem.getName());
                    else
                        intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, FileUtil.joinPath(parentDir, fileItem.getName()));
                    startActivity(intent);
                } // dir
                break;

            case PIC:
                {
                    Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
                    intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, fileItem.getParentPath());
                    intent.putExtra(Constants.EXTRA_KEY_FILE_NAME, fileItem.getName());
                    intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, isSDCard);
                    startActivity(intent);
                } // pic
                break;

            case TXT:
            case CSV:
            case JAVA:
            case JS:
            case CSS:
            case HTML:
            case C:
            case CPP:
            case M:
            case MM:
            case H:
            {
                Intent intent = new Intent(getApplicationContext(), WebDocumentViewActivity.class);
                intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, fileItem.getParentPath());
                intent.putExtra(Constants.EXTRA_KEY_FILE_NAME, fileItem.getName());
                intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, isSDCard);
                startActivity(intent);
            } // document
            break;

            case PDF:
            {
                Intent intent = new Intent(getApplicationContext(), PDFDocumentViewActivity.class);
                intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, fileItem.getParentPath());
                intent.putExtra(Constants.EXTRA_KEY_FILE_NAME, fileItem.getName());
                intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, isSDCard);
                startActivity(intent);
            } // pdf document
            break;

            case VIDEO:
            {
                Intent intent = new Intent(getApplicationContext(), VideoViewActivity.class);
                intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, fileItem.getParentPath());
                intent.putExtra(Constants.EXTRA_KEY_FILE_NAME, fileItem.getName());
                intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, isSDCard);
                startActivity(intent);
            } // video
            break;

            case MUSIC:
            {
                Intent intent = new Intent(getApplicationContext(), AudioViewActivity.class);
                intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, fileItem.getParentPath());
                intent.putExtra(Constants.EXTRA_KEY_FILE_NAME, fileItem.getName());
                intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, isSDCard);
                startActivity(intent);
            } // audio
            break;

            case APK:
            {
                // Let user install the APK file
                openAPKFile(fileItem);
            } // apk file
            break;

            default:
                openUnsupportedFile(fileItem);
                break;
        } // switch
    }   // openFile()

    /**
     * Asks for the archive name and starts CompressAsyncTask. The suggested name is Archive, or
     * the item's name without extension when exactly one item is selected, so photo.jpg suggests
     * photo.
     */
    private void zipFiles()
    {
        // Get the first compress file name as the default file name
        ArrayList<FileItem> selectedFiles = getSelectedFiles();

        String name = "Archive";
        if(selectedFiles.size() == 1)
        {
            FileItem item = selectedFiles.get(0);
            name = item.getNameWithoutExtension();
        }

        final EditText fileNameText = new EditText(this);
        fileNameText.setText(name);
        fileNameText.setSingleLine(true);
        fileNameText.requestFocus();
        fileNameText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("")
                .setMessage(getResources().getString(R.string.dialog_msg_zip_file_name))
                .setView(fileNameText)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = fileNameText.getText().toString();
                        if (name == null || name.length() == 0) {
                            Toast.makeText(FilesActivity.this, "Invalid Zip file name. Please retry.", Toast.LENGTH_SHORT).show();
                        } else {
                            busyIndicator.setVisibility(View.VISIBLE);

                            // The .zip suffix is added here and the name is passed through
                            // FileUtil.getNextAvailableName for the current directory; the task
                            // gets that result, and the busy indicator shown above is hidden in
                            // onPostExecute.
                            String parentDirPath = FileUtil.joinPath(rootDir, parentDir);
                            name += ".zip";
                            name = FileUtil.getNextAvailableName(parentDirPath, name);
                            CompressAsyncTask task = new CompressAsyncTask();
                            task.execute(name);
                        } // no error
                    } // onClick()
                }) // setPositiveButton
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }   // zipFiles()

    private void zipThenEmailFiles(ArrayList<FileItem> selectedFiles)
    {

    }   // zipThenEmailFiles()

    /**
     * Runs on the CompressAsyncTask worker thread. Builds the archive with the given name inside
     * the current directory from the items selected at that moment, using selectedZipMethod and
     * zipPassword; the no-password method makes no password settings at all.
     */
    private Boolean compressFiles(String newFile)
    {
        ArrayList<FileItem> files = getSelectedFiles();
        String parentDirPath = FileUtil.joinPath(rootDir, parentDir);
        String newFullPath = FileUtil.joinPath(parentDirPath, newFile);

        boolean status = false;
        boolean allAppended = true;
        // ChilkatLib supplies the CkZip instance, and NewZip starts a new archive for the target
        // path that WriteZipAndClose writes at the end.
        CkZip ckZip = ChilkatLib.getCkZip();
        ckZip.NewZip(newFullPath);

        if(selectedZipMethod == Constants.ZIP_METHOD_PASSWORD_ENCRYPT)
        {
            // 4 == AES method
            ckZip.put_Encryption(4);
            // A 256-bit key is used and the archive is encrypted under zipPassword.
            ckZip.put_EncryptKeyLength(256);
            ckZip.put_EncryptPassword(zipPassword);
        }
        else if(selectedZipMethod == Constants.ZIP_METHOD_PASSWORD_PLAIN)
        {
            // Plain password protection sets the zip password without any of the AES settings.
            ckZip.put_PasswordProtect(true);
            ckZip.SetPassword(zipPassword);
        }
        ckZip.put_VerboseLogging(true);
        // The current directory is set as the base directory for the appends below.
        ckZip.put_AppendFromDir(parentDirPath);

        // Each item, file or folder, is appended by absolute path with the recursive flag; a
        // failure is logged with the library's last error text and recorded in allAppended, and
        // later items are still tried.
        for (FileItem f : files)
        {
            if(f.getFileType() == FileItem.FILETYPE.FOLDER) {
                status = ckZip.AppendFiles(f.getAbsolutePath(), true);
            }
            else {
                status = ckZip.AppendFiles(f.getAbsolutePath(), true);
            }

            if (status == false)
            {
                allAppended = false;
                Log.e("Compress Error", ckZip.lastErrorText());
            }
        }

        // The archive is good only when every item was appended and it was written.
        status = ckZip.WriteZipAndClose() && allAppended && status;
        return status;
    } // compressFiles()

    /**
     * Uses the first selected item, which the menu handler has ensured is the only one; the dialog
     * rejects an empty name and rename checks for a clash.
     */
    private void renameFile()
    {
        int index = -1;
        for(int i = 0; i < fileItems.size(); i++) {
            FileItem fileItem = fileItems.get(i);
            if(fileItem.isSelected()) {
                index = i;
                break;
            }
        }

        if(index != -1) {
            final FileItem fileItem = fileItems.get(index);

            final EditText fileNameText = new EditText(this);
            fileNameText.setText(fileItem.getName());
            fileNameText.setSingleLine(true);
            fileNameText.requestFocus();
            fileNameText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("")
                    .setMessage(getResources().getString(R.string.dialog_msg_new_file_name))
                    .setView(fileNameText)
                    .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name = fileNameText.getText().toString();
                            if (name == null || name.length() == 0) {
                                Toast.makeText(FilesActivity.this, "Invalid file name. Please retry.", Toast.LENGTH_SHORT).show();
                            } else {
                                rename(fileItem, name);
                            } // no error
                        } // onClick()
                    }) // setPositiveButton
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

        }
    }   // renameFile()

    /**
     * Renames within the item's own directory. If the target exists it asks again with the
     * clashing name prefilled and calls itself with the new entry, repeating until a free name is
     * given or the user cancels; on success the list reloads with the new name passed through, on
     * failure an error dialog appears.
     */
    private void rename(final FileItem fileItem, String name)
    {
        String newFullName = FileUtil.joinPath(fileItem.getParentPath(), name);
        if(FileUtil.fileExists(newFullName))
        {
            final EditText fileNameText = new EditText(this);
            fileNameText.setSingleLine(true);
            fileNameText.requestFocus();
            fileNameText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            fileNameText.setText(name);

            final FileItem oldFile = fileItem;

            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("")
                    .setMessage("File " + name + " already exists. Please enter another name.")
                    .setView(fileNameText)
                    .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String newName = fileNameText.getText().toString();
                            if (newName == null || newName.length() == 0) {
                                Toast.makeText(FilesActivity.this, "Invalid file name. Please retry.", Toast.LENGTH_SHORT).show();
                            } else {
                                rename(oldFile, newName);
                            } // no error
                        } // onClick()
                    }) // setPositiveButton
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else {
            if(FileUtil.rename(fileItem.getAbsolutePath(), newFullName))
            {
                refreshFileList(name);
            }
            else {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_error))
                        .setMessage(getResources().getString(R.string.dialog_msg_failed_to_rename))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }   // else rename
    }   // rename()

    /**
     * Asks for a folder name; an empty entry only shows a toast, and any other entry goes to
     * createFolder in the current directory.
     */
    private void addFolder()
    {
        final EditText fileNameText = new EditText(this);
        fileNameText.setSingleLine(true);
        fileNameText.requestFocus();
        fileNameText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("")
                .setMessage(getResources().getString(R.string.dialog_msg_new_folder_name))
                .setView(fileNameText)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = fileNameText.getText().toString();
                        if (name == null || name.length() == 0) {
                            Toast.makeText(FilesActivity.this, "Invalid folder name. Please retry.", Toast.LENGTH_SHORT).show();
                        } else {
                            createFolder(name);
                        } // no error
                    } // onClick()
                }) // setPositiveButton
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }   // addFolder()

    /**
     * Same retry pattern as rename: an existing name reopens the prompt with that name prefilled
     * and calls itself again; on success the list reloads with the new folder's name passed
     * through, on failure an error dialog appears.
     */
    private void createFolder(String name)
    {
        String newFullName = FileUtil.joinPath(currentAbsoluteDir, name);
        if(FileUtil.fileExists(newFullName))
        {
            final EditText fileNameText = new EditText(this);
            fileNameText.setSingleLine(true);
            fileNameText.requestFocus();
            fileNameText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            fileNameText.setText(name);

            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("")
                    .setMessage("File " + name + " already exists. Please enter another name.")
                    .setView(fileNameText)
                    .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String name = fileNameText.getText().toString();
                            if (name == null || name.length() == 0) {
                                Toast.makeText(FilesActivity.this, "Invalid folder name. Please retry.", Toast.LENGTH_SHORT).show();
                            } else {
                                createFolder(name);
                            } // no error
                        } // onClick()
                    }) // setPositiveButton
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
        else {
            if(FileUtil.createFolder(newFullName))
            {
                refreshFileList(name);
            }
            else {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_error))
                        .setMessage(getResources().getString(R.string.dialog_msg_failed_to_create_folder))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }   // else
    }   // createFolder()

    /**
     * Sends all given files in one multi-attachment intent through a chooser; the only caller
     * passes files and never folders.
     */
    private void emailFiles(ArrayList<FileItem> files)
    {
        // Email All Files
        Intent send_intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        send_intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_sub_send_file));
        send_intent.putExtra(Intent.EXTRA_TEXT, "Files are sent to you using iZip, the best way to zip or unzip files on your mobile devices. You can get iZip Free here: http://apps.example/izip/install.html");

        ArrayList<Uri> uris = new ArrayList<Uri>();
        File file;
        Uri uri;

        // SD card files get plain file URIs; internal files need FileProvider content URIs plus a
        // read grant so the receiving app can open them.
        if(isSDCard)
        {
            for(FileItem fileItem : files) {
                file = new File(fileItem.getAbsolutePath());
                uri = Uri.fromFile(file);
                uris.add(uri);
            }
        } // if SD Card
        else
        {
            final String AUTHORITY_STRING = Util.getFileProvider(this);

            // Internal Memory
            for(FileItem fileItem : files) {
                file = new File(fileItem.getAbsolutePath());
                uri = FileProvider.getUriForFile(this, AUTHORITY_STRING, file);
                uris.add(uri);
            }
            send_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        send_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The message/rfc822 type limits the chooser to apps registered for email messages.
        send_intent.setType("message/rfc822");

        startActivity(Intent.createChooser(send_intent, "Send Mail"));

    } // emailFiles()

    /**
     * Hands one file to an external app picked by the user, typed by its extension; serves both
     * types this app cannot show and the Open In action.
     */
    private void openUnsupportedFile(FileItem fileItem)
    {
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri;

            File file = new File(fileItem.getAbsolutePath());
            if(isSDCard)
            {
                uri = Uri.fromFile(file);
            } // if SD Card
            else
            {
                final String AUTHORITY_STRING = Util.getFileProvider(this);

                uri = FileProvider.getUriForFile(this, AUTHORITY_STRING, file);
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // The extension is stored with its leading dot, so .docx becomes docx before the MIME
            // lookup; an empty or null extension finds no MIME type and the intent goes out with a
            // null type.
            String ext = fileItem.getFileExtension();
            if(ext != null && ext.length() != 0)
                ext = ext.substring(1); // Remove the dot because MimeTypeMap doesn't need it
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);

            myIntent.setDataAndType(uri, mimeType);
            // The chooser opens only when some app resolves the intent; otherwise an info dialog
            // says no other app can open the file.
            if(Util.canBeOpenedByOtherApps(this, myIntent)) {
                Intent chooser = Intent.createChooser(myIntent, "Open with");
                startActivity(chooser);
            }
            else {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_no_other_app_can_open))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        }
        catch (IllegalArgumentException iae)
        {
            // FileProvider.getUriForFile throws IllegalArgumentException for a path outside the
            // provider's configured roots; that case is only logged and the user sees nothing.
            iae.printStackTrace();
        }
        catch (ActivityNotFoundException e)
        {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(R.string.dialog_title_info))
                    .setMessage(getResources().getString(R.string.dialog_msg_no_other_app_can_open))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }


    } // openUnsupportedFile()

    /**
     * Starts the platform package installer activity by explicit component with the APK's URI and
     * the APK MIME type; if that activity is absent, ActivityNotFoundException shows the no-app
     * dialog.
     */
    private void openAPKFile(FileItem fileItem)
    {
        try {
            Intent myIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            Uri uri = null;

            File file = new File(fileItem.getAbsolutePath());
            if(isSDCard)
            {
                uri = Uri.fromFile(file);
            } // if SD Card
            else
            {
                // Internal Memory: grant the installer read access through the FileProvider
                final String AUTHORITY_STRING = Util.getFileProvider(this);

                uri = FileProvider.getUriForFile(this, AUTHORITY_STRING, file);
                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // Package File Installer
            ComponentName comp = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
            myIntent.setComponent(comp);

            myIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            this.startActivity(myIntent);
        } // try
        catch (IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }
        catch (ActivityNotFoundException e)
        {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(R.string.dialog_title_info))
                    .setMessage(getResources().getString(R.string.dialog_msg_no_other_app_can_open))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    } // openAPKFile()

    private String getLastPathElement()
    {
        String result = "";
        int index = parentDir.lastIndexOf('/');
        if(index > -1)
        {
            result = parentDir.substring(index);
        }
        return result;
    }   // getLastPathElement()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the three request codes; any other request or result code does nothing here.
        // After unzipping, the list reloads with the returned unzipped name passed through and
        // scrolled to; save and move show the busy indicator and start their task with the chosen
        // folder path.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case UNZIP:
                if (resultCode == Constants.RESULT_OK) {

                    String unzippedDir = data.getExtras().getString(Constants.EXTRA_KEY_UNZIPPED);
                    refreshFileList(unzippedDir);
                    scrollAndHighlightRow(unzippedDir);

                    checkReviewRecommendPrompt();
                }   // if RESULT_OK
                break;

            case SAVE_PICK_FOLDER:
                if (resultCode == Constants.RESULT_OK) {

                    String newPath = data.getExtras().getString(Constants.EXTRA_KET_SELECTED_FOLDER);
                    busyIndicator.setVisibility(View.VISIBLE);
                    SaveAsyncTask task = new SaveAsyncTask();
                    task.execute(newPath);
                }   // if RESULT_OK
                break;

            case MOVE_PICK_FOLDER:
                if (resultCode == Constants.RESULT_OK) {

                    String newPath = data.getExtras().getString(Constants.EXTRA_KET_SELECTED_FOLDER);
                    busyIndicator.setVisibility(View.VISIBLE);
                    MoveAsyncTask task = new MoveAsyncTask();
                    task.execute(newPath);
                }   // if RESULT_OK
                break;


        } // switch
    }

    /**
     * Runs on the SaveAsyncTask worker thread. Copies each selected item through
     * FileUtil.recursiveCopy into newPath under its own name; a failed copy is logged and makes
     * the result false, while the remaining items are still copied.
     */
    public boolean saveFilesTo(String newPath)
    {
        ArrayList<FileItem> files = getSelectedFiles();

        boolean status = true;
        for(FileItem f : files)
        {
            String newFilePath = FileUtil.joinPath(newPath, f.getName());
            File src = new File(f.getAbsolutePath());
            File dst = new File(newFilePath);
            try {
                FileUtil.recursiveCopy(src, dst);
            }
            catch (IOException ex)
            {
                status = false;
                ex.printStackTrace();
            }
        }

        return status;
    }   // saveFilesTo()

    /**
     * Copy then delete, per item: the source is deleted only after its copy succeeded, so a failed
     * copy leaves the original in place. The returned status reflects copy failures only, as the
     * delete result is not checked.
     */
    public boolean moveFilesTo(String newPath)
    {
        ArrayList<FileItem> files = getSelectedFiles();

        boolean status = true;
        for(FileItem f : files)
        {
            String newFilePath = FileUtil.joinPath(newPath, f.getName());
            File src = new File(f.getAbsolutePath());
            File dst = new File(newFilePath);
            try {
                FileUtil.recursiveCopy(src, dst);
            }
            catch (IOException ex)
            {
                status = false;
                ex.printStackTrace();
                continue;
            }

            FileUtil.deleteFileOrDirectory(src);
        }

        return status;
    }   // moveFilesTo()

    // UI Update Functions

    private void refreshFileList(String selectedFile)
    {
        // Reloads synchronously on the UI thread, so the indicator is shown and hidden within this
        // one call; the adapter is notified because the list it holds was refilled in place, and
        // allSelected resets so the next select-all selects everything.
        busyIndicator.setVisibility(View.VISIBLE);

        getFileList(selectedFile);
        listAdapter.notifyDataSetChanged();

        if(fileItems.size() == 0)
            noFilesText.setVisibility(View.VISIBLE);
        else
            noFilesText.setVisibility(View.INVISIBLE);

        allSelected = false;
        busyIndicator.setVisibility(View.INVISIBLE);
    }   // refreshFileList()

    /**
     * Finds the first row whose name equals fileName exactly; when nothing matches it does
     * nothing.
     */
    private void scrollAndHighlightRow(String fileName)
    {
        // Highlight the row with the given file name
        int index = -1;
        for(int i = 0; i < fileItems.size(); i++) {
            FileItem fileItem = fileItems.get(i);
            if(fileName.equals(fileItem.getName())) {
                index = i;
                break;
            }
        }

        if(index > -1) {
            // Scrolls so the row ends up 100 pixels below the top over 1000 milliseconds, then
            // setSelection makes it the selected row.
            fileListView.smoothScrollToPositionFromTop(index, 100, 1000);
            fileListView.setSelection(index);
        }
    }   // scrollAndHighlightRow()

    /**
     * Builds a new list on each call, in display order, from the items currently flagged as
     * selected.
     */
    private ArrayList<FileItem> getSelectedFiles()
    {
        ArrayList<FileItem> selectedFiles = new ArrayList<FileItem>();
        for(FileItem f : fileItems)
        {
            if(f.isSelected())
                selectedFiles.add(f);
        }
        return selectedFiles;
    }   // getSelectedFiles()

    // AsyncTask Subclasses

    private class CompressAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * The archive name is kept from doInBackground for the refresh, highlight and messages in
         * onPostExecute.
         */
        String name;
        @Override
        protected Boolean doInBackground(String... values) {
            name = values[0];
            return compressFiles(values[0]);
        }

        /**
         * Runs on the UI thread: reloads and scrolls to the archive name whatever the outcome; on
         * success shows a toast, raises the use counter checked in onResume and may show the
         * review prompt, otherwise shows an error dialog. The busy indicator shown in zipFiles is
         * hidden last.
         */
        protected void onPostExecute(Boolean status)
        {
            refreshFileList(name);
            scrollAndHighlightRow(name);

            if(status == true)
            {
                Toast.makeText(FilesActivity.this, name + " is created successfully", Toast.LENGTH_LONG).show();

                // Increment Use Counter
                incrementUseCounter();

                checkReviewRecommendPrompt();
            }
            else
            {
                new AlertDialog.Builder(FilesActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_error))
                        .setMessage(getResources().getString(R.string.dialog_msg_zip_file_with_error))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

            busyIndicator.setVisibility(View.INVISIBLE);

        } // onPostExecute()

    } // CompressAsyncTask


    private class SaveAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Destination folder kept for the success toast; this task does not reload the current
         * list afterwards.
         */
        String path;
        @Override
        protected Boolean doInBackground(String... values) {
            path = values[0];
            return saveFilesTo(values[0]);
        }

        protected void onPostExecute(Boolean status)
        {
            if(status == false)
            {
                new AlertDialog.Builder(FilesActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_error))
                        .setMessage(getResources().getString(R.string.dialog_msg_save_file_with_error))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
            else {
                Toast.makeText(FilesActivity.this, "The selected files are saved to " + path, Toast.LENGTH_SHORT).show();
            }

            busyIndicator.setVisibility(View.INVISIBLE);

        } // onPostExecute()
    } // SaveAsyncTask

    private class MoveAsyncTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Destination folder kept for the success toast; unlike saving, a successful move reloads
         * the list because the moved sources are gone from this directory.
         */
        String path;
        @Override
        protected Boolean doInBackground(String... values) {
            path = values[0];
            return moveFilesTo(values[0]);
        }

        protected void onPostExecute(Boolean status)
        {
            if(status == false)
            {
                new AlertDialog.Builder(FilesActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_error))
                        .setMessage(getResources().getString(R.string.dialog_msg_move_file_with_error))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                refreshFileList("");
                Toast.makeText(FilesActivity.this, "The selected files are moved to " + path, Toast.LENGTH_SHORT).show();
            }
            busyIndicator.setVisibility(View.INVISIBLE);
        }   // onPostExecute()
    }   // MoveAsyncTask
}   // FilesActivity
