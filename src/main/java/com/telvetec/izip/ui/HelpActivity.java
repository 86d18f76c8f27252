/*
 * Shows a help menu of five icon rows built with HomeListAdapter and maps each row position to an
 * action: the FAQ screen, a support email, a feedback email, the vendor website in a browser, or a
 * dialog with the app version. getAppInfo supplies the version text used in both email subjects
 * and in the info dialog. The support email is gated on Util.isPro; other users get a dialog whose
 * Yes button calls the inherited upgradeToPro.
 */
package com.telvetec.izip.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetec.izip.shared.CommonActivity;
import com.telvetec.izip.shared.IconMenuItem;
import com.telvetec.izip.util.Util;
import com.telvetec.izipapp.R;

import java.util.ArrayList;

public class HelpActivity extends CommonActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);
		initMoPub();
		// getLocalClassName gives the class name with the package prefix removed, and trackView
		// receives that name.
		String activityTitle = this.getLocalClassName();
		trackView(activityTitle);

		ActionBar actionBar = getActionBar();

		actionBar.setCustomView(R.layout.zip_file_action_layout);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		View view = actionBar.getCustomView();
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		TextView title = (TextView) view.findViewById(R.id.textViewTitle);
		title.setText("Help");

		ListView helpList = (ListView) findViewById(R.id.helpListView);

		// Row order matters: the click switch below maps positions 0 to 4 to these entries in this
		// order, so adding or moving a row means renumbering the cases.
		ArrayList<IconMenuItem> menuItems = new ArrayList<IconMenuItem>();
		menuItems.add(new IconMenuItem("FAQ", R.drawable.icon_faq));
		menuItems.add(new IconMenuItem("Tech Support", R.drawable.icon_tech_support));
		menuItems.add(new IconMenuItem("Send Us Feedback", R.drawable.icon_send_feedback));
		menuItems.add(new IconMenuItem("Visit vendor.example", R.drawable.icon_visit_telvetec));
		menuItems.add(new IconMenuItem("iZip Info", R.drawable.icon_other_apps));

		HomeListAdapter listAdapter = new HomeListAdapter(this, menuItems);
		helpList.setAdapter(listAdapter);
		helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					startFAQ();
					break;

				case 1:
					sendTechSupport();
					break;

				case 2:
					sendFeedBack();
					break;

				case 3:
					visitTelvetec();
					break;
				case 4:
					showAppInfo();
					break;
				default:
					break;
				}

			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating any menu resource leaves the options menu with no
		// items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			handled = true;
			onBackPressed();
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void startFAQ() {
		Intent faqIntent = new Intent(this.getApplicationContext(), FAQViewActivity.class);
		startActivity(faqIntent);
	}

	protected void visitTelvetec() {
		String url = "http://www.vendor.example";
		Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(httpIntent);
	}

	public void sendTechSupport() {

		// Non-pro users get a confirmation dialog instead of the email; the No button does nothing
		// beyond dismissing it.
		if (!Util.isPro(this)) {

			new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(getResources().getString(R.string.dialog_title_info))
					.setMessage(getResources().getString(R.string.dialog_msg_upgrade_required))
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							upgradeToPro();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface, int i) {
						}
					})

					.setIcon(android.R.drawable.ic_dialog_alert).show();
		} else {
			String infoString = getAppInfo();

			// The subject and body are URI-encoded separately, so spaces and symbols in the
			// version text or the string resource stay inside their own query parameters.
			String uriText = "mailto:techsupport@vendor.example?subject=" + Uri.encode("Tech Support iZip Pro Android - " + infoString) + "&body="
					+ Uri.encode(getResources().getString(R.string.email_msg_support));

			Uri uri = Uri.parse(uriText);

			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

			sendIntent.setData(uri);
			startActivity(Intent.createChooser(sendIntent, "Send Support Email Using:"));
		}

	}

	/**
	 * Unlike tech support, feedback has no pro check and is open to every user.
	 */
	protected void sendFeedBack() {
		String infoString = getAppInfo();
		String uriText = "mailto:feedback@vendor.example?subject=" + Uri.encode("iZip Android Feedback - " + infoString) + "&body="
				+ Uri.encode(getResources().getString(R.string.email_msg_feedback));

		Uri uri = Uri.parse(uriText);

		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

		sendIntent.setData(uri);
		startActivity(Intent.createChooser(sendIntent, "Send Feedback Email Using:"));

	}

	public void showAppInfo() {
		String info = getAppInfo();

		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("App Info").setMessage(info).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setIcon(android.R.drawable.ic_dialog_info).show();
	}

	/**
	 * Builds "Version: <name> Build: <code>" from this package's PackageInfo; for example,
	 * versionName 2.1 and versionCode 15 give "Version: 2.1 Build: 15".
	 */
	public String getAppInfo() {
		String versionCode;
		String versionName;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = "" + pinfo.versionCode;
			versionName = pinfo.versionName;
		} catch (Exception ex) {

			ex.printStackTrace();
			return "";

		}

		return "Version: " + versionName + " Build: " + versionCode;
	}

}
