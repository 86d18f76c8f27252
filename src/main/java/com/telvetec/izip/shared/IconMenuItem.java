package com.telvetec.izip.shared;

/**
 * One row of an icon menu: its name and its drawable.
 */
public class IconMenuItem {
	private String menuName;
	/**
	 * A drawable resource id, as in R.drawable.icon_files.
	 */
	private int menuIcon;

	public IconMenuItem(String menuName, int menuIcon) {
		this.menuName = menuName;
		this.menuIcon = menuIcon;
	}

	public String getMenuName() {
		return menuName;
	}

	public int getMenuIcon() {
		return menuIcon;
	}
}
