/*
 * Shows a PDF from a directory and lets the user step through the other PDFs in that directory,
 * share the current one or print it. onCreate reads the parent directory, the file name and the
 * SD-card flag from the launching Intent, builds filePath and calls setView to load it. It then
 * calls getFileList, which builds the sorted list of PDF siblings and finds where the opened file
 * sits in it. The next and previous actions move currentIndex through that list, rewrite fileName
 * and filePath, and call setView again. filePath is therefore the shared state read by setView,
 * the share action and the print adapter. Each load failure shows a dialog whose OK button leaves
 * the activity.
 */
package com.telvetec.izip.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.Constants;
import com.telvetec.izip.shared.FileItem;
import com.telvetec.izip.shared.PreferenceHelper;
import com.telvetec.izip.util.FileUtil;
import com.telvetec.izip.util.Util;
import com.telvetec.izipapp.R;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.exception.FileNotFoundException;
import com.joanzapata.pdfview.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class PDFDocumentViewActivity extends CommonActivity implements OnLoadCompleteListener {

	TextView title;
	String filePath;
	String fileName;
	String parentPath;
	/**
	 * Picks the kind of URI used when sharing: a plain file URI when true, otherwise a
	 * FileProvider content URI.
	 */
	boolean isSDCard;
	PDFView pdfView;
	/**
	 * PDFs of parentPath in the sorting order from preferences; getFileList fills it and
	 * currentIndex indexes it.
	 */
	ArrayList<FileItem> fileItems;
	/**
	 * Stays -1 when getFileList cannot find the opened file by name in the list.
	 */
	int currentIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf_viewer);

        initMoPub();
        trackView(this.getLocalClassName());

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.zip_file_action_layout);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        View contentView = actionBar.getCustomView();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);	        
        actionBar.setDisplayShowTitleEnabled(true);
        
		Intent intent = getIntent();	
        parentPath = intent.getStringExtra(Constants.EXTRA_KEY_PARENT_DIR);
        fileName = intent.getStringExtra(Constants.EXTRA_KEY_FILE_NAME);
        isSDCard = intent.getBooleanExtra(Constants.EXTRA_KEY_IS_SD_CARD, false);
        filePath = FileUtil.joinPath(parentPath, fileName);
        title = (TextView)contentView.findViewById(R.id.textViewTitle);
        
        // setView runs before the list is built, so the first file is shown even when the
        // directory listing fails. getFileList always leaves fileItems non-null, so next and
        // previous never see a null list.
        setView();
        currentIndex = getFileList(fileName);
	}

	/**
	 * Shows the file name of filePath in the title, then loads filePath starting at page 1, with
	 * minimap and swipe, and registers this activity for loadComplete. A false status after load()
	 * and a FileNotFoundException each get their own error message, and OK on either dialog calls
	 * onBackPressed, closing the viewer.
	 */
	public void setView() {
		title.setText(FileUtil.getLastPathElement(filePath));	
		pdfView = (PDFView)findViewById(R.id.pdfView);
		
		try {
			pdfView.fromFile(new File(filePath))
		    .defaultPage(1)
		    .showMinimap(true)
		    .enableSwipe(true)
		    .onDraw(null)
		    .onLoad(this)
		    .onPageChange(null)
		    .load();
			
			
			if(pdfView.status == false) {	    	
		    	new AlertDialog.Builder(this,
		    			AlertDialog.THEME_HOLO_LIGHT)
		        .setTitle(getResources().getString(R.string.dialog_title_error))
		        .setMessage(getResources().getString(R.string.dialog_msg_failed_open_pdf))
		        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                PDFDocumentViewActivity.this.onBackPressed();
		            }
		         })
		         .setIcon(android.R.drawable.ic_dialog_alert).show();
		    }
		} catch (FileNotFoundException e1) {
			new AlertDialog.Builder(this,
	    			AlertDialog.THEME_HOLO_LIGHT)
	        .setTitle(getResources().getString(R.string.dialog_title_error))
	        .setMessage(getResources().getString(R.string.dialog_msg_failed_pdf_file_name))
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                PDFDocumentViewActivity.this.onBackPressed();
	            }
	         })
	         .setIcon(android.R.drawable.ic_dialog_alert).show();			
		}	    
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web_view, menu);
        return true;
	}
	
    /**
     * Handles the item's own action first. For every id except home, it then returns whatever the
     * superclass handler returns; for home it returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        
    	int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }else if(id == R.id.action_share) {
        	Intent shareIntent = new Intent();
        	shareIntent.setAction(Intent.ACTION_SEND);
        	File requestFile = new File(filePath);
        	Uri u;
        	//Special case when share file located in SD card
        	if(isSDCard == true) {
        		u = Uri.fromFile(requestFile);
        	}else {
        		u = FileProvider.getUriForFile(this, 
        				Util.getFileProvider(this), 
        				requestFile);
        		// The read grant lets the receiving app open the content URI; the file-URI branch
        		// adds no grant.
        		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	}
        	
        	shareIntent.putExtra(Intent.EXTRA_STREAM, u);        	
        	// Only PDFs are shown here; a file URI of the SD card has no resolver type to ask for.
        	shareIntent.setDataAndType(u, "application/pdf");
        	startActivity(Intent.createChooser(shareIntent, "Share file to:"));
        }else if(id == R.id.action_next) {
        	// Example: with 3 PDFs and currentIndex 1, it moves to index 2; at index 2, size()-1
        	// is 2 and a toast is shown instead. If the list is empty and currentIndex is -1,
        	// size()-1 is also -1, so a toast is shown. With -1 and a non-empty list, next opens
        	// index 0.
        	if(currentIndex == fileItems.size()-1) {
        		Toast.makeText(this, "You have reached the last file.", Toast.LENGTH_SHORT).show();
        	}else {
        		currentIndex += 1;
        		FileItem fi = fileItems.get(currentIndex);
        		fileName = fi.getName();
        		filePath = FileUtil.joinPath(parentPath, fileName);
        		setView();
        	}
        }else if(id == R.id.action_previous) {
        	// A currentIndex of -1, the opened file not found, also counts as the first.
        	if(currentIndex <= 0) {
        		Toast.makeText(this, "You have reached the first file.", Toast.LENGTH_SHORT).show();
        	}else {
        		currentIndex -= 1;
        		FileItem fi = fileItems.get(currentIndex);
        		fileName = fi.getName();
        		filePath = FileUtil.joinPath(parentPath, fileName);
        		setView();
        	}
        }else if(id == R.id.action_print) {
        	// PrintManager exists only from API 19 (KITKAT), which is why doPrint carries the
        	// TargetApi annotation.
        	if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.KITKAT) {
        		Toast.makeText(this, "Printing is not supported in your Android version.", Toast.LENGTH_SHORT).show();
        	}else {
        		doPrint();
        	}
        }
        
        if (id != android.R.id.home) {
        	result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * Hands the current file to the system print framework through an adapter that reports a
     * document layout and then copies the file's bytes unchanged. The job name is the app name
     * followed by " Document". Passing null attributes to print lets the framework use its
     * defaults.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void doPrint() {
    	PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
    	String jobName = this.getString(R.string.app_name) + " Document";    	 
    	PrintDocumentAdapter pda = new PrintDocumentAdapter() {
    			       
    	@Override
    		    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, 
    		    		CancellationSignal cancellationSignal, WriteResultCallback callback) {
    		    	// Copies filePath to the destination descriptor in 1 KB chunks and then
    		    	// reports ALL_PAGES as written, whatever pages were requested. Any exception
    		    	// is reported through onWriteFailed with its message, and both streams are
    		    	// closed in finally.
    		    	InputStream input = null;
    		        OutputStream output = null;
    		    	    		            
    		        try {
    		                input = new FileInputStream(filePath);                 
    		                output = new FileOutputStream(destination.getFileDescriptor());
    		                 			
    		                byte[] buf = new byte[1024];
    		                int bytesRead;
    		                
    		                // read returns -1 at end of file, which ends the loop.
    		                while ((bytesRead = input.read(buf)) > 0) {
    		                    output.write(buf, 0, bytesRead);
    		                }                  
    		                
    		                callback.onWriteFinished(new PageRange[] {PageRange.ALL_PAGES});

    		            } catch (IOException e) {
    		                callback.onWriteFailed(e.getMessage());
    		            } catch (Exception e) {
    		                callback.onWriteFailed(e.getMessage());
    		            } finally {
    		               
    		            	try {
    		                    if (input != null) input.close();
    		                    if (output != null) output.close();
    		                } catch (IOException e) {
    		                    e.printStackTrace();
    		                } 
    		            	
    		            }
    		    		
    		    }
    		    			    
    		    @Override
    		    public void onLayout(PrintAttributes oldAttributes,
    		        PrintAttributes newAttributes, CancellationSignal cancellationSignal,
    		        LayoutResultCallback callback, Bundle metadata) {    		        
    		    	// Reports cancellation when asked. Otherwise it reports a document-type info
    		    	// with a fixed name, and true tells the framework the content changed, so it
    		    	// requests a write.
    		    	if (cancellationSignal.isCanceled()) {
    		            callback.onLayoutCancelled();    		            
    		        } else {
    		        	PrintDocumentInfo pdi = new PrintDocumentInfo
                                .Builder("Name of file")
                                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)                                
                                .build();

    		       
    		        	callback.onLayoutFinished(pdi, true);    		            
    		        }
    		    }
    		};
    		     
    		    printManager.print(jobName, pda, null);    	
    }

	/**
	 * PDFView calls this after a load. A page count of zero or less gets the same open-failure
	 * dialog used in setView.
	 */
	@Override
	public void loadComplete(int nbPages) {
		if(nbPages <= 0) {
			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
	        .setTitle(getResources().getString(R.string.dialog_title_error))
	        .setMessage(getResources().getString(R.string.dialog_msg_failed_open_pdf))
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                PDFDocumentViewActivity.this.onBackPressed();
	            }
	         })
	         .setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}
	
	/**
	 * Rebuilds fileItems from a listing of parentPath, keeping only PDFs, sorts them, and returns
	 * the index of the entry named currentFileName, or -1. Example: a directory with b.pdf, a.txt
	 * and a.pdf, sorted by name, gives [a.pdf, b.pdf], and asking for b.pdf returns 1. When
	 * listFiles returns null, the list stays empty and the result is -1.
	 */
	private int getFileList(String currentFileName) {
		int result = -1;
		if(fileItems == null) {
			fileItems = new ArrayList<FileItem>();
		}else {
			fileItems.clear();
		}

		File path = new File(parentPath);	
		File[] files = path.listFiles();
		if(files != null) {			

			//Sort files depends on the value in sharePref		
			for(File file : files) {
				FileItem fileItem = new FileItem(file, "");
				fileItem.setParentPath(parentPath);
				if(fileItem.getFileType() == FileItem.FILETYPE.PDF) {
					fileItems.add(fileItem);
				}
			}
			
			// This tests the raw listing, not fileItems, so sortFiles can run on an empty list,
			// where sorting has no effect.
			if(files.length != 0) {
				sortFiles();
			}
			int index = 0;
			for(FileItem fileItem : fileItems) {
				if(fileItem.getName().equals(currentFileName)) {
					result = index;
					break;
				}
				index++;
			}
		}
		
		return result;
	}
	
	/**
	 * An empty preference string means method 0, modified time. Values 0 to 3 choose a FileItem
	 * comparator, and any other number leaves the list in directory-listing order.
	 */
	private void sortFiles() {		
		String sortingMethod = PreferenceHelper.getValue(Constants.SORTING_METHOD_KEY);
		int selectedMethod = 0;
		if(!sortingMethod.equals("")) {
			selectedMethod = Integer.parseInt(sortingMethod);
		}
		
        switch(selectedMethod) {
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
        	default:
        		break;
        }
    }
	
}
