/*
 * Binds a list of maps to rows of the item_uses_list layout, filling three TextViews per row.
 * Inflated rows store their view holder in the view tag, so findViewById runs only when a row is
 * first created and recycled rows reuse it.
 */
package com.dalvevio.weswitch.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevio.weswitch.R;

import java.util.List;
import java.util.Map;

/**
 * Shows one row per map in rows. Each map needs String values under "phonemac", "phonename"
 * and "phonegride", or the casts in getView throw ClassCastException.
 */
public class MyAdapter extends BaseAdapter {

	/**
	 * This one holder field is overwritten on every getView call, so it refers only to the row
	 * most recently bound.
	 */
	private buttonViewHolder holder;
	private LayoutInflater inflater;
	private List<Map<String, Object>> rows;
	private Context mContext;
	private String[] keyString;
	private int[] valueViewID;
	private List<String> list1 = null;

	public MyAdapter(Context context, List<Map<String, Object>> data,
					 int resource) {
		inflater = LayoutInflater.from(context);
		rows = data;
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {

		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map at that position. A row's data is reached
		// through rows.get(position).
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			// Inflating with a null parent means the layout params of the row XML's root element
			// are not applied.
			convertView = inflater.inflate(R.layout.item_uses_list, null);
			holder = new buttonViewHolder();
			holder.phonemac = (TextView) convertView
					.findViewById(R.id.mac);
			holder.username = (TextView) convertView.findViewById(R.id.username);
			holder.phoneguide = (TextView) convertView.findViewById(R.id.authoritygrade);
			convertView.setTag(holder);
		}
		// Note the key-to-view pairing: "phonename" fills the username view and "phonegride" fills
		// the authoritygrade view.
		holder.phonemac.setText((String)rows.get(position).get("phonemac"));
		holder.username.setText((String)rows.get(position).get("phonename"));
		holder.phoneguide.setText((String)rows.get(position).get("phonegride"));

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class buttonViewHolder {
		TextView phonemac;
		TextView phoneguide;
		TextView username;
	}

}
