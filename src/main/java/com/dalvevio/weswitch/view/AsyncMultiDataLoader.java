package com.dalvevio.weswitch.view;

/**
 * Holds the folder for downloaded images (MenuImageAdapter2 keeps one but never loads through it).
 */
public class AsyncMultiDataLoader {
	private final String path;

	public AsyncMultiDataLoader(String path) {
		this.path = path;
	}
}
