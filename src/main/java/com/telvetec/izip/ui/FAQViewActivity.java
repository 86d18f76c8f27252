/*
 * Shows a bundled help page in a WebView under an "FAQ" title in a custom action bar, and treats
 * the action bar's home button as back.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izipapp.R;

public class FAQViewActivity extends CommonActivity
{
	String filePath = "android_asset/help/iZipHelp.html";
	TextView title;
	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_viewer);
		
		initMoPub();
		
		trackView(getLocalClassName());
		
		//build action bar
		ActionBar actionBar = getActionBar();
		//set title text
		actionBar.setCustomView(R.layout.zip_file_action_layout);
		//set home as up
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		
		View v = actionBar.getCustomView();
		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		
		title = ((TextView)v.findViewById(R.id.textViewTitle));
		
	    setView();
	}
	
	public void setView()
	{
		title.setText("FAQ");
		
		webView = (WebView) findViewById(R.id.webView);
		
		// File access, universal access from file URLs and JavaScript are all set before loadUrl,
		// so the page loads with them in effect.
		WebSettings mWebSettings = webView.getSettings();
		
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAllowUniversalAccessFromFileURLs(true);
		mWebSettings.setJavaScriptEnabled(true);
		
		webView.loadUrl("file:///"+filePath,null);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        // Handle item selection
		if (item.getItemId() == android.R.id.home)
		{ //back pressed
			onBackPressed();
			return true;
		}
        
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() 
	{
		// nothing to save
		
	    super.onBackPressed();
	}
   
	@Override
	protected void onResume()
	{
	    super.onResume();
	}
}
