/*
 * Shows a list of four text rows and forwards the clicked position to the host activity. If setUp
 * has been called, a click first closes the drawer. setUp links the fragment to the DrawerLayout
 * and to its own container view. Before setUp, isDrawerOpen reports false and clicks are only
 * forwarded.
 */
package com.telvetec.izip.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The right-hand drawer of the home screen: Settings, Recommend, Help (and Upgrade outside Pro).
 */
public class NavigationDrawerFragmentRight extends Fragment {

	/**
	 * Implemented by the activity that holds the drawer.
	 */
	public static interface NavigationDrawerCallbacks {
		void onRightNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement NavigationDrawerCallbacks, or attaching throws
		// ClassCastException.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView drawerListView = new ListView(getActivity());
		drawerListView.setBackgroundColor(Color.WHITE);
		drawerListView.setAdapter(new RightMenuListAdapter(getActivity(),
				new ArrayList<String>(Arrays.asList("Settings", "Recommend", "Help", "Upgrade"))));
		drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mDrawerLayout != null) {
					mDrawerLayout.closeDrawer(mFragmentContainerView);
				}
				mCallbacks.onRightNavigationDrawerItemSelected(position);
			}
		});
		return drawerListView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Looks the view up in the activity, so this must run after the activity has set its
		// content view.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}
}
