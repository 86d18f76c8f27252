/*
 * Serves as the app's start screen: a five-entry list opens FilesActivity rooted at internal
 * storage, external storage, DCIM or Music, or launches the system document picker, and a
 * right-hand drawer leads to settings, rating, help and upgrade. When started with a data Uri,
 * onCreate copies that content into the files directory and opens it in FilesActivity. Picker
 * results come back through onActivityResult and are copied into the import folder by
 * ImportFileAsyncTask, which calls importFile and getContentName on a worker thread. initDemoFile
 * runs in onCreate so the demo zip and the import folder exist before any browsing or import.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.IconMenuItem;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izip.util.Util;
import com.telvetec.izipapp.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements the drawer callbacks so that NavigationDrawerFragmentRight reports its selections to
 * onRightNavigationDrawerItemSelected.
 */
public class HomeActivity extends CommonActivity
        implements NavigationDrawerFragmentRight.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragmentRight mNavigationDrawerFragmentRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the crash reporting kit first, before any view setup runs.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_home);
        initMoPub();
        trackView(getLocalClassName());

        // The drawer fragment is declared in activity_home, so it can only be found after
        // setContentView; setUp binds it to the DrawerLayout that onOptionsItemSelected later
        // toggles.
        mNavigationDrawerFragmentRight = (NavigationDrawerFragmentRight)
                getFragmentManager().findFragmentById(R.id.navigation_drawer_right);

        // Set up the drawer.
        mNavigationDrawerFragmentRight.setUp(
                R.id.navigation_drawer_right,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Remove the home action for the Home Activity
        getActionBar().setDisplayHomeAsUpEnabled(false);

        ListView homeList = (ListView) findViewById(R.id.homeListView);
        // The click switch below depends on this order: positions 0 to 4 map to Files, SD Card,
        // Photos, Audios and Import Files, so inserting or reordering items means updating the
        // switch as well.
        final ArrayList<IconMenuItem> menuItems = new ArrayList<IconMenuItem>();
        menuItems.add(new IconMenuItem("Files", R.drawable.icon_files));
        menuItems.add(new IconMenuItem("SD Card", R.drawable.icon_sd));
        menuItems.add(new IconMenuItem("Photos", R.drawable.icon_photos));
        menuItems.add(new IconMenuItem("Audios", R.drawable.icon_music));
        menuItems.add(new IconMenuItem("Import Files", R.drawable.icon_googledrive));

        HomeListAdapter listAdapter = new HomeListAdapter(this, menuItems);
        homeList.setAdapter(listAdapter);
        // Set listener for each entry
        homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    // Passing null means no file is opened on arrival, because startFilesIntent
                    // adds the open-in extra only for a non-empty name.
                    case 0:
                        // Files
                        startFilesIntent(null);
                        break;
                    case 1:
                        startSDCardIntent();
                        // SDCard
                        break;
                    case 2:
                        // Photos
                        startPhotosIntent();
                        break;
                    case 3:
                        startMusicIntent();
                        // Audios
                        break;
                    case 4:
                        // Import Files
                        openFilesFrom();
                        break;
                }
            }
        });

        // copy the demo zip file if it is missing
        initDemoFile();
        // A non-null data Uri means another app asked this activity to open a document; a normal
        // launcher start carries none and skips the copy.
        final Intent intent = getIntent();
        Uri zipUri = intent.getData(); // Gets intent Uri path

        if (zipUri != null) {
            String fileName = null;
            try {
                // If the provider denies access, the SecurityException leaves fileName null, so
                // after the dialog the copy below is skipped.
                fileName = getContentName(getContentResolver(), zipUri);
            } catch (SecurityException se) {
                // display info
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getResources().getString(R.string.dialog_title_info))
                        .setMessage(getResources().getString(R.string.dialog_msg_access_denied))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

            // check if have previous import with the same name
            if ( fileName != null ) {
                boolean status = true;
                // Incoming files land in the root of the files directory, not in the import folder
                // used by importFile; the name goes through getNextAvailableName for that
                // directory before anything is written.
                fileName = FileUtil.getNextAvailableName(getFilesDir().getAbsolutePath(), fileName);
                try {
                    // This copy runs on the main thread, unlike picker imports, which go through
                    // ImportFileAsyncTask.
                    InputStream ins = getContentResolver().openInputStream(zipUri);
                    FileUtil.copy(ins, FileUtil.joinPath(getFilesDir().getAbsolutePath(), fileName));
                } catch (IOException ex)
                {
                    // status stays true only when the copy finished without an IOException; on
                    // failure the dialog is shown and FilesActivity is not started.
                    status = false;
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(getResources().getString(R.string.dialog_title_info))
                            .setMessage(getResources().getString(R.string.dialog_msg_openfile_failed))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

                // start file activity
                if (status)
                    startFilesIntent(fileName);
            }
        }

        // Everything above ran synchronously, including any incoming copy, so by this point the
        // busy indicator can be hidden.
        ProgressBar pg = (ProgressBar) findViewById(R.id.busyIndicator);
        pg.setVisibility(View.INVISIBLE);

        // Pro installs never see the upgrade prompt; other installs see it on each onCreate once
        // getUseCounter returns more than 20, e.g. 21 shows it and 20 does not.
        if (!Util.isPro(this) && getUseCounter() > 20) {
            showUpgrade();
        }
    }

    @Override
    public void onRightNavigationDrawerItemSelected(int position) {
        // Positions follow the right drawer's item order: 0 settings, 1 rate, 2 help, 3 upgrade;
        // any other position does nothing.
        switch (position) {
            case 0:
                // Settings activity
                startSettings();
                break;
            case 1:
                showRateRecommend();
                break;
            case 2:
                showHelp();
                break;
            case 3:
                upgradeToPro();
                break;
        }
    }

    /**
     * Empty callback; nothing in this activity reacts to a section being attached.
     */
    public void onSectionAttached(int number) {

    }

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int id = item.getItemId();
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The settings item does not start settings directly. It toggles the right drawer, whose
        // first entry starts ZipSettingsActivity. The open state is read from the fragment, while
        // opening and closing go through the DrawerLayout on the END edge, where the drawer sits.
        if (id == R.id.action_settings) {
            // Toggle Navigation panel
            if (mNavigationDrawerFragmentRight.isDrawerOpen()) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Writes a fixed line to standard output and does nothing else.
     */
    public void onFragmentInteractionInvoiceDetails() {
        System.out.println("Test");
    }

    /**
     * With an empty body the back key is swallowed, so it never finishes this start screen.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each browser entry starts FilesActivity with empty parent and current dirs, so browsing
     * begins at the given root; here the root is the app's private files directory and the SD flag
     * is false.
     */
    private void startFilesIntent(String openInFile) {
        Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
        intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, "");
        intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, false);
        intent.putExtra(Constants.EXTRA_KEY_ROOT_DIR, getFilesDir().getAbsolutePath());
        intent.putExtra(Constants.EXTRA_KEY_CURRENT_DIR, "");
        // openInFile is the name of a file already copied into that root, passed on under
        // EXTRA_KEY_OPEN_IN_FILE; null or empty leaves the extra out.
        if ( openInFile != null && openInFile.length() != 0 )
            intent.putExtra(Constants.EXTRA_KEY_OPEN_IN_FILE, openInFile);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void startSDCardIntent() {
        // External storage must be writable before the SD Card root is offered; otherwise only an
        // info dialog is shown and nothing starts.
        if (!Util.isExternalStorageWritable()) {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(getResources().getString(R.string.dialog_title_info))
                    .setMessage(getResources().getString(R.string.dialog_msg_no_sd_card))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
            intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, "");
            intent.putExtra(Constants.EXTRA_KEY_ROOT_DIR, Environment.getExternalStorageDirectory().getAbsolutePath());
            intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, true);
            intent.putExtra(Constants.EXTRA_KEY_CURRENT_DIR, "");
            startActivity(intent);
        }
    }

    /**
     * Roots the browser at the public DCIM directory and marks it as SD storage; unlike
     * startSDCardIntent, there is no writability check.
     */
    public void startPhotosIntent() {
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
        intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, "");
        intent.putExtra(Constants.EXTRA_KEY_ROOT_DIR, path.getAbsolutePath());
        intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, true);
        intent.putExtra(Constants.EXTRA_KEY_CURRENT_DIR, "");
        startActivity(intent);
    }

    /**
     * Same as startPhotosIntent, but rooted at the public Music directory.
     */
    public void startMusicIntent() {
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC);
        Intent intent = new Intent(getApplicationContext(), FilesActivity.class);
        intent.putExtra(Constants.EXTRA_KEY_PARENT_DIR, "");
        intent.putExtra(Constants.EXTRA_KEY_ROOT_DIR, path.getAbsolutePath());
        intent.putExtra(Constants.EXTRA_KEY_IS_SD_CARD, true);
        intent.putExtra(Constants.EXTRA_KEY_CURRENT_DIR, "");
        startActivity(intent);
    }

    public void startSettings() {
        Intent intent = new Intent(getApplicationContext(), ZipSettingsActivity.class);
        startActivity(intent);
    }



    /**
     * Fires an intent to spin up the "file chooser" UI and select a file.
     */
    public void openFilesFrom() {
        // ACTION_OPEN_DOCUMENT exists only from KitKat (API 19) onward, so older devices just get
        // a short toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.dialog_msg_import_not_supported),
                    Toast.LENGTH_SHORT);
            toast.show();

        } else {
            // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
            // browser.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            // Accept documents of any type
            intent.setType("*/*");

            // The chosen document comes back in onActivityResult, matched by this request code.
            startActivityForResult(intent, Constants.REQUEST_CODE_OPEN_FILE);
        }
    }



    /**
     * Runs on each onCreate but writes only what is missing, so repeated launches leave an
     * existing demo zip and import folder untouched.
     */
    private void initDemoFile() {

        // zip file
        String destPath = FileUtil.joinPath(getFilesDir().getAbsolutePath(), "Example.zip");
        if (!FileUtil.fileExists(destPath)) {
            AssetManager manager;

            try {
                try {
                    manager = getAssets();
                    // The asset is copied through getFileStreamPath, which resolves to the same
                    // files directory as destPath; a failed copy is printed and swallowed, so
                    // startup continues without the demo file.
                    InputStream ins = manager.open("Example.zip");
                    FileUtil.copy(ins, getFileStreamPath("Example.zip").getAbsolutePath());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } catch (Exception e) {

            }
        }

        // importFile writes into this folder, so it must exist before the first picker import.
        String importFolder = FileUtil.joinPath(getFilesDir().getAbsolutePath(), Constants.OPEN_FROM_FOLDER);
        if (!FileUtil.fileExists(importFolder))
            FileUtil.createFolder(importFolder);
    }


    /**
     * Results with other request codes, a cancelled picker or a null result intent are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only handle the result of the ACTION_OPEN_DOCUMENT request (code 1000).

        if (requestCode == Constants.REQUEST_CODE_OPEN_FILE && resultCode == Activity.RESULT_OK) {
            // The URI of the selected document is contained in the return intent.
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                Log.i("receiving file:", "Uri: " + uri.toString());
                Toast toast = Toast.makeText(this, "Starting to import the file.", Toast.LENGTH_LONG);
                toast.show();
                // The copy can be slow for large or remote documents, so it runs in
                // ImportFileAsyncTask, and the toast above is the only feedback until it ends.
                new ImportFileAsyncTask().execute(uri);
            }
        }
    }


    /**
     * doInBackground does the copy on a worker thread; onPostExecute runs on the UI thread and
     * reports the path that importFile returned, or a failure when that path is null.
     */
    private class ImportFileAsyncTask extends AsyncTask<Uri, Void, String> {

        @Override
        protected String doInBackground(Uri... params) {
            // Only the first Uri is imported; the single execute call in onActivityResult passes
            // exactly one.
            return importFile(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                Toast toast = Toast.makeText(HomeActivity.this,
                        "File is imported successfully. You can find it at " + result,
                        Toast.LENGTH_LONG);
                toast.show();
            } else {

                Toast toast = Toast.makeText(HomeActivity.this,
                        "Failed to imported the file. Please try again.",
                        Toast.LENGTH_SHORT);
                toast.show();
            }

        }
    }

    /**
     * Reads the provider's DISPLAY_NAME column from the first row and reduces it to a bare file
     * name; a missing column gives null. SecurityException is rethrown so callers can report
     * denied access. Any other failure, such as a null cursor or a row-less result, falls back to
     * the last element of the Uri path.
     */
    public static String getContentName(ContentResolver resolver, Uri uri) throws SecurityException {
        Cursor cursor = null;

        try {
            cursor = resolver.query(uri, null, null, null, null);
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (nameIndex >= 0) {
                return lastNameElement(cursor.getString(nameIndex));
            } else {
                return null;
            }
        } catch (SecurityException se)
        {
            throw se;
        }catch (Exception ex) {
            String path = uri.getPath();
            if (path != null) {
                return lastNameElement(path);
            }
        } finally {
            // The cursor is closed on every path, including the rethrow and the early returns.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Keeps only the last path segment, e.g. /storage/docs/archive.zip gives archive.zip; null, an
     * empty segment, "." and ".." all give null, so callers never receive a bare directory
     * reference.
     */
    private static String lastNameElement(String name) {
        if (name == null)
            return null;
        String base = new File(name).getName();
        if (base.length() == 0 || base.equals(".") || base.equals(".."))
            return null;
        return base;
    }

    /**
     * Runs on ImportFileAsyncTask's worker thread. The display name is made unique within the
     * import folder before copying. The returned imports/<name> string only feeds the success
     * toast, and null signals that opening or copying failed.
     */
    public String importFile(Uri uri) {
        String fileName = getContentName(getContentResolver(), uri);

        // import folder
        String importFolder = FileUtil.joinPath(getFilesDir().getAbsolutePath(), Constants.OPEN_FROM_FOLDER);

        // iterate name until we get an unused name
        String nextFileName = FileUtil.getNextAvailableName(importFolder, fileName);
        String nextFullPath = FileUtil.joinPath(importFolder, nextFileName);
        // The relative form shown to the user is built before the copy and is cleared to null only
        // when the copy throws IOException.
        String nextRelativePath = "imports/"+nextFileName;
        try {
                InputStream ins = getContentResolver().openInputStream(uri);
                FileUtil.copy(ins,nextFullPath);
        }catch (IOException ex)
        {
            nextRelativePath = null;
        }

        return nextRelativePath;
    }

}
