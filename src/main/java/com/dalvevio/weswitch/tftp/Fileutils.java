package com.dalvevio.weswitch.tftp;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a downloaded firmware file on external storage, where TFtpServer serves it from.
 */
public class Fileutils {

	/**
	 * Writes input to external storage + dir + fileName (dir such as "/Weconn/"), creating the
	 * folder. Returns the file, or null if anything fails (then no partial file is left).
	 */
	public File write2SDFromInput(String dir, String fileName, InputStream input) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + dir + fileName);
		OutputStream output = null;
		try {
			file.getParentFile().mkdirs();
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
			output.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			file.delete();
			return null;
		}
	}
}
