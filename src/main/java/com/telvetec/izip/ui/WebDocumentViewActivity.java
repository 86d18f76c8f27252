/*
 * Shows one local file in a WebView and lets the user step to the previous or next viewable file
 * in the same folder, share it, or print it. onCreate reads the folder, file name and SD-card flag
 * from the launching Intent and builds filePath, and setView loads it. getFileList then lists the
 * folder, keeps only the types in Constants.WEBVIEW_FILES, sorts them by the saved sort preference
 * and returns the opened file's position as currentIndex. Next and previous move currentIndex
 * through fileItems, rebuild filePath from parentPath and the item's name, and call setView again.
 */
package com.telvetec.izip.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

@SuppressWarnings("deprecation")
public class WebDocumentViewActivity extends CommonActivity {
	
	String parentPath;
	String filePath;
	String fileName;
	boolean isSDCard;
	/**
	 * Filtered, sorted listing of parentPath; null until getFileList runs, which later calls
	 * refill in place.
	 */
	ArrayList<FileItem> fileItems;
	/**
	 * Position of the shown file in fileItems, or -1 when the name was not matched or the folder
	 * could not be listed.
	 */
	int      currentIndex = -1;
	TextView title;
	
	WebView  webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_viewer);
		
		initMoPub();
		trackView(getLocalClassName());
		
		    ActionBar actionBar = getActionBar();
	        actionBar.setCustomView(R.layout.zip_file_action_layout);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			View view = actionBar.getCustomView();
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			
			Intent intent = getIntent();
			parentPath = intent.getStringExtra(Constants.EXTRA_KEY_PARENT_DIR);
			fileName   = intent.getStringExtra(Constants.EXTRA_KEY_FILE_NAME);
			isSDCard   = intent.getBooleanExtra(Constants.EXTRA_KEY_IS_SD_CARD, false);
			filePath   = FileUtil.joinPath(parentPath, fileName);
			
			title = (TextView)view.findViewById(R.id.textViewTitle);
			
			// The file is shown before the folder is listed; the listing only serves next and
			// previous.
			setView();
			currentIndex = getFileList(fileName);

	}
	
	/**
	 * Called again on each navigation, so it sets the title and reloads the page from the current
	 * filePath.
	 */
	public void setView(){		
		title.setText(FileUtil.getLastPathElement(filePath));
		webView = (WebView)findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webView.loadUrl("file:///" + filePath, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_view, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean status = true;
		int id = item.getItemId();
		
		if (id == android.R.id.home) {
			onBackPressed();
		} else {
			if(id == R.id.action_share){
				
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				File file = new File(filePath);
				
				Uri fileUri;
				// SD-card files are shared as plain file URIs; others go through the FileProvider,
				// whose authority comes from Util.getFileProvider, with a read grant for the
				// receiving app.
				if(isSDCard){
					fileUri = Uri.fromFile(file);
				}else{
					fileUri = FileProvider.getUriForFile(WebDocumentViewActivity.this, Util.getFileProvider(this), file);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				
				shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				// A file URI has no provider to ask, so its type comes from the extension, as the
				// FileProvider's does.
				String type = isSDCard
						? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(fileName.lastIndexOf('.') + 1))
						: getContentResolver().getType(fileUri);
				shareIntent.setDataAndType(fileUri, type);
				startActivity(Intent.createChooser(shareIntent, "Share file to:"));
			}else if(id == R.id.action_next){
				// With an empty list, size() - 1 is -1 and matches currentIndex -1, so this
				// message shows; with a non-empty list and currentIndex -1, next opens index 0.
				if(currentIndex == fileItems.size() - 1){
					Toast.makeText(this, "You have reached the last file.", Toast.LENGTH_SHORT).show();
				}else{
					currentIndex++;
					FileItem fileItem = fileItems.get(currentIndex);
					fileName = fileItem.getName();
					filePath = FileUtil.joinPath(parentPath, fileName);
					setView();
				}
			}else if(id == R.id.action_previous){
				// A currentIndex of -1, the opened file not found in the list, also counts as the
				// first.
				if(currentIndex <= 0){
					Toast.makeText(this, "You have reached the first file.", Toast.LENGTH_SHORT).show();
				}else{
					currentIndex--;
					FileItem fileItem = fileItems.get(currentIndex);
					fileName = fileItem.getName();
					filePath = FileUtil.joinPath(parentPath, fileName);
					setView();
				}
			}else if (id == R.id.action_print){
				// PrintManager and WebView.createPrintDocumentAdapter need KitKat.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					Toast.makeText(this, "Printing is not supported in your Android version.", Toast.LENGTH_SHORT).show();
				}else{
					doPrint();
				}
			}
			// Every handled item except home is still passed to the superclass, and its answer is
			// returned.
			status = super.onOptionsItemSelected(item);
		}
		
		return status;
	
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
    @TargetApi (Build.VERSION_CODES.KITKAT)
	public void doPrint(){
		PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
		PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter();
		String jobName = this.getString(R.string.app_name) + " Document";
		printManager.print(jobName, adapter, new PrintAttributes.Builder().build());
	}
	
	/**
	 * Returns the index of the first item whose name equals currentFileName exactly, or -1;
	 * listFiles returns null for a missing or unreadable folder, which leaves the list empty.
	 */
	private int getFileList(String currentFileName){
		
		int index = -1;
		
		if(fileItems == null)
			fileItems = new ArrayList<FileItem>();
		else
			fileItems.clear();
			
		File dir = new File(parentPath);
		File[] files = dir.listFiles();
		
		if(files != null){			
			for (File file : files) {
				FileItem fileItem = new FileItem(file, "");
				fileItem.setParentPath(parentPath);
				if(Constants.WEBVIEW_FILES.contains(fileItem.getFileType())){
					fileItems.add(fileItem);
				}
			}
						
			// Tests the raw listing, not the filtered list; sorting an empty filtered list is
			// harmless.
			if (files.length != 0) {
				sortFiles();
			}
			
			int i = 0;
			for(FileItem fileItem : fileItems){
				if(fileItem.getName().equals(currentFileName)){
					index = i;
					break;
				}
				i++;
			}
			
			return index;
		}else{
			return -1;
		}
			
	}
	
	/**
	 * The stored value is parsed as a number: an empty value gives 0, modified time; 1 is size, 2
	 * name, 3 type; any other number leaves the listing order.
	 */
	private void sortFiles(){
		
		String currentMethod = PreferenceHelper.getValue(Constants.SORTING_METHOD_KEY);
		
		int currentSelected = 0;
		if(!currentMethod.equals(""))
			currentSelected = Integer.parseInt(currentMethod);
		
		switch(currentSelected){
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
		}
		
	}

}
