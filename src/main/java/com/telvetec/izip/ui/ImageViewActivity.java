/*
 * Shows one picture file, downscaled to the screen, and lets the user step through the other
 * pictures in the same folder, share the current one or print it. onCreate reads the folder, name
 * and SD flag from the intent, draws the image with setView, then builds the sorted picture list
 * with getFileList and records where the opened file sits in it. Next and previous move
 * currentIndex through that list and rebuild filePath before calling setView again, so fileName,
 * filePath and currentIndex must change together.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.print.PrintHelper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izip.util.Util;
import com.telvetec.izipapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ImageViewActivity extends CommonActivity {

    // file to view
    String fileName;

    //parent dir
    String parentPath;

    //full path
    String filePath;

    // if the file is in SD card
    boolean isSDCard;

    TextView title;

    // images in the parent dir and index to current file
    ArrayList<FileItem> fileItems;
    /**
     * -1 means the opened name was not found among the listed pictures, or the folder could not be
     * listed. In that state previous reports the first image, and next moves to index 0 if the
     * list has entries.
     */
    int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        initMoPub();
        trackView(getLocalClassName());

        // set custom layout
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        // Title and logo sit in a custom action bar view; setView updates textViewTitle inside it
        // for each image.
        actionBar.setCustomView(R.layout.zip_file_action_layout);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        final View customNav = actionBar.getCustomView();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        Intent intent = getIntent();
        parentPath = intent.getStringExtra(Constants.EXTRA_KEY_PARENT_DIR);
        fileName = intent.getStringExtra(Constants.EXTRA_KEY_FILE_NAME);
        isSDCard = intent.getBooleanExtra(Constants.EXTRA_KEY_IS_SD_CARD, false);
        // The extras must hold the parent folder and the file name; both are joined once here and
        // rebuilt on each next or previous.
        filePath = FileUtil.joinPath(parentPath, fileName);

        title = (TextView) customNav.findViewById(R.id.textViewTitle);
        setView();
        // The list is built after the first image is drawn, so a folder that cannot be listed
        // still shows the opened file.
        currentIndex = getFileList(fileName);
    }

    public void setView() {
        title.setText(FileUtil.getLastPathElement(filePath));

        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // set max based on screen size
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Only screens wider than 512 pixels are scaled: width is capped at 512 and height is
        // scaled by the same ratio, e.g. 1080x1920 gives 512 x (512*1920/1080) = 910 after integer
        // division. Narrower screens use their own size.
        if ( width >  512 )
        {
            width = 512;
            height = width*height/size.x;
        }

        Bitmap reducedImage = FileUtil.decodeSampledBitmapFromResource(filePath, width, height);
        imageView.setImageBitmap(reducedImage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.image_view, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.action_share) {
            // sharing the file
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            File file = new File(filePath);
            Uri fileUri;

            // Files in app-private storage cannot be read by other apps through a file path, so
            // they get a FileProvider content Uri plus a read grant; SD files are shared with a
            // plain file Uri.
            if (!isSDCard) {
                fileUri = FileProvider.getUriForFile(this, Util.getFileProvider(this), file);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else
                fileUri = Uri.fromFile(file);

            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);


            shareIntent.setType("image/*");

            startActivity(Intent.createChooser(shareIntent, "Share image to:"));
        } else if (id == R.id.action_next) {
            // next image
            if (currentIndex == fileItems.size() - 1) {
                Toast.makeText(this, "You have reached the last image.", Toast.LENGTH_SHORT).show();
            } else {
                // Reached only when currentIndex is below the last index, so after the increment
                // get stays inside the list.
                currentIndex++;
                FileItem newItem = fileItems.get(currentIndex);
                fileName = newItem.getName();
                filePath = FileUtil.joinPath(parentPath, fileName);
                setView();
            }
        } else if (id == R.id.action_previous) {
            // previous image; -1, the opened file not found, also counts as the first
            if (currentIndex <= 0) {
                Toast.makeText(this, "You have reached the first image.", Toast.LENGTH_SHORT).show();
            } else {
                currentIndex--;
                FileItem newItem = fileItems.get(currentIndex);
                fileName = newItem.getName();
                filePath = FileUtil.joinPath(parentPath, fileName);
                setView();
            }
        } else if (id == R.id.action_print) {
            doPhotoPrint();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void doPhotoPrint() {
        PrintHelper photoPrinter = new PrintHelper(this);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        // Decodes the full-size file rather than the screen-capped bitmap used for display, and
        // the scale mode above fits it to the page.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        photoPrinter.printBitmap("droids.jpg - test print", bitmap);
    }

    /**
     * Refills fileItems with the folder's picture entries, sorts them by the stored preference and
     * returns the index of the entry named file. Returns -1 when listFiles gives null or no
     * picture has that name.
     */
    private int getFileList(String file) {
        if ( fileItems == null)
            fileItems = new ArrayList<FileItem>();
        else
            fileItems.clear();

        File dir = new File(parentPath);
        File[] files = dir.listFiles();

        if ( files != null ){
            for (final File f : files) {
                FileItem item = new FileItem(f,"");
                item.setParentPath(parentPath);
                if ( item.getFileType() == FileItem.FILETYPE.PIC)
                    fileItems.add(item);
            }

            // Sorting is skipped only for an empty folder; a folder whose files are all
            // non-pictures still calls sortFiles, on an empty list.
            if ( files.length != 0 )
                sortFiles();

            int index = -1;
            int count = 0;
            for (FileItem item : fileItems ) {
                if ( item.getName().equals(file)) {
                    index = count;
                    break;
                }
                count++;
            }

            return index;
        }

        return -1;
    }

    /**
     * Reads the stored sort choice and treats an empty value as 0, modified time; values outside 0
     * to 3 return without sorting.
     */
    private void sortFiles() {
        String sortingMethod = PreferenceHelper.getValue(Constants.SORTING_METHOD_KEY);
        int current = 0;
        if ( !sortingMethod.equals("")) {
            current = Integer.parseInt(sortingMethod);
        }

        switch (current) {
            case 0: //Modified Time
                Collections.sort(fileItems, FileItem.ModifiedTimeComparator);
                break;
            case 1: //File size
                Collections.sort(fileItems, FileItem.FileSizeComparator);
                break;
            case 2: //File name
                Collections.sort(fileItems, FileItem.FileNameComparator);
                break;
            case 3: //File type
                Collections.sort(fileItems, FileItem.FileTypeComparator);
                break;
            default:
                return;
        }
        return;
    }
}
