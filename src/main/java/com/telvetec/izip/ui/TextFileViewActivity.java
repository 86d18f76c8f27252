/*
 * Reads the text file at the full-path extra into memory and shows it in an EditText under the
 * common action bar. A read failure shows a toast and leaves the field empty. Apart from home,
 * which goes back, every menu item is passed to the superclass handler.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.Constants;
import com.telvetec.izipapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TextFileViewActivity extends CommonActivity {
	
	String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_txt_viewer);

        initMoPub();
        trackView(this.getLocalClassName());

        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.zip_file_action_layout);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.getCustomView();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);	        
        actionBar.setDisplayShowTitleEnabled(true);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();	        
        filePath = extras.getString(Constants.EXTRA_KEY_FULL_FILE_PATH);	
        
        EditText textView = (EditText) findViewById(R.id.textView);
        // Collects the whole file before anything is shown.
        StringBuffer sb = new StringBuffer();
        String line;
        // try-with-resources closes the reader on success and on failure. Example: a file
        // containing "a\r\nb" becomes "a\nb\n", because readLine accepts \r\n as a terminator and
        // every line gets \n appended.
        try (BufferedReader br = new BufferedReader(new FileReader(new File(filePath)))) {
        	while((line = br.readLine()) != null){
        		// readLine strips the line terminator, so put it back
        		sb.append(line).append('\n');
            }
            // The text is set only after the whole file has been read, so an IOException part-way
            // through shows nothing.
            textView.setText(sb.toString());  
        }catch (IOException ioe){
            Toast.makeText(this, "Failed to open the selected file.", Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.zip_file, menu);
		return true;
	}
	
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        
    	int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }else {
        	if(id == R.id.action_unzip) {        		
        	}else if(id == R.id.action_append) {
        		
        	}
        	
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
	
	
}
