/*
 * Plain holder for one entry of the book list: BookListFragment fills icon (a drawable resource
 * id), title and description, and its adapter reads them back; id and extra are not set there.
 */
package com.garnevex.wallet.fragment;

public class BookItem {

	private int id;
	private int icon;
	private String title;
	private String description;
	private String extra;

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
