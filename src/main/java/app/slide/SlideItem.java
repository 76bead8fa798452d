/*
 * Holds the settings SlideItemView reads to build one slide tile: size, padding, background icon,
 * image path, title and view id.
 */
package app.slide;

import java.util.ArrayList;

public class SlideItem {

	String path;
	/**
	 * Static, so each constructor call replaces the list seen through every SlideItem.
	 */
	public static ArrayList<String> photoPaths;
	private int width;
	private int height;
	private int padding;
	private int id;
	private int iconRes;
	/**
	 * The badge resources and the checked and badge flags are not set by the constructor, so they
	 * stay 0 and false, while enabled starts true.
	 */
	private int uncheckedRes;
	private int checkedRes;
	private boolean hasBadge;
	private boolean checked;
	private boolean enabled = true;
	private String title;

	public SlideItem(int width, int height, int padding, int iconRes, ArrayList<String> photoPaths, int id, String path, ArrayList<String> names, String title) {
		this.width = width;
		this.height = height;
		this.padding = padding;
		this.iconRes = iconRes;
		this.photoPaths = photoPaths;
		this.id = id;
		this.path = path;
		this.title = title;
	}
	
	public boolean isEnabled() {
		return enabled;
	}


	public int getIconRes() {
		return iconRes;
	}
	
	
	
	public int getUncheckedRes() {
		return uncheckedRes;
	}

	public int getCheckedRes() {
		return checkedRes;
	}
	
	public boolean isChecked() {
		return checked;
	}

	
	public boolean hasBadge() {
		return hasBadge;
	}

	public int getHeight() {
		return height;
	}

	public String getPath()
	{
		return path;
	}
	public int getId() {
		return id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public int getPadding() {
		return padding;
	}
	
	public int getWidth() {
		return width;
	}

}
