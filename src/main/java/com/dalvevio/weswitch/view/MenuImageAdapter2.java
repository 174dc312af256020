/*
 * Supplies the item views for an Android adapter-backed list or grid. Each position shows the
 * drawable resource at the same index of urlList as its background, and shows or hides a second
 * image by the flag at that index of xuanze. The row count comes only from urlList, so xuanze must
 * be at least as long. A separate static helper fetches and decodes a bitmap over HTTP.
 */
package com.dalvevio.weswitch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvevio.weswitch.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MenuImageAdapter2 extends BaseAdapter {
	LayoutInflater inflater;
	Context context;
	Integer[] urlList;
	Integer[] xuanze;
	String[] strings;
	int mScreenWidth;

	public MenuImageAdapter2(Context context, Integer[] urlList,
							 Integer[] xuanzegou) {
		this.context = context;
		this.urlList = urlList;
		this.xuanze = xuanzegou;
		this.strings = strings;
		
	
		inflater = LayoutInflater.from(context);
		asyncLoader = new AsyncMultiDataLoader(path);
		
		
	}

	public Context getContext() {
		return context;
	}

	public int getCount() {
		return urlList.length;
	}

	public Object getItem(int position) {
		return urlList.length;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; a new row is inflated only when none is passed.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_image_item, null);
		}
		ImageView itemImg = (ImageView) convertView
				.findViewById(R.id.item_img);
		ImageView xuanzegou = (ImageView) convertView
				.findViewById(R.id.xuanzegou);
		// The entry is used as a drawable resource id, not as a URL.
		itemImg.setBackgroundResource(urlList[position]);
		// Only the exact value 1 shows the overlay, and any other value hides it. INVISIBLE keeps
		// the image's space in the layout, so rows stay the same size either way.
		if (xuanze[position] == 1) {
			xuanzegou.setVisibility(View.VISIBLE);
		} else {
			xuanzegou.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Opens the connection, then decodes the response stream into a bitmap. An IOException is
	 * printed and gives null. The call blocks on the network, so it must not run on Android's main
	 * thread.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			// A zero timeout makes the connect wait without limit.
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	private static final String path = "/ResourceBank/DownLoad/Image/";
	private AsyncMultiDataLoader asyncLoader;

}
