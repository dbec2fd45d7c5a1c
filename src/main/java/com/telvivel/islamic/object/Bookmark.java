package com.telvivel.islamic.object;

/**
 * A named bookmark. The index is the 0-based page that it marks.
 */
public class Bookmark {
	private int index;
	private String name;

	public Bookmark(int index, String name) {
		this.index = index;
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
