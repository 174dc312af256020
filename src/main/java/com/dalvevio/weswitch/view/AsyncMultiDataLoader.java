package com.dalvevio.weswitch.view;

/**
 * The loader MenuImageAdapter2 makes with the folder for downloaded images; it never loads
 * through it.
 */
public class AsyncMultiDataLoader {
	public AsyncMultiDataLoader(String path) {
	}
}
