/*
 * Shows a swipeable Gallery of six guide images, choosing one drawable set when the locale
 * language matches a Chinese code and another set for everything else. The adapter serves the
 * images by position. Only the image at position 5, the last one, gets a click handler that marks
 * first use as over in the user preferences, opens MainActivity and closes the guide.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dalvevio.weswitch.service.RequestSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 进入的引导页
 */
public class FirstGuideActivity extends Activity{
	private Gallery gallery;
	private List<Integer> guideImages;
	/**
	 * True when the locale language ends in "zh", "tw" or "hk", and picks which drawable list
	 * fills guideImages.
	 */
	private boolean countryFlag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_guide);
		gallery = (Gallery) findViewById(R.id.gallery);
		guideImages = new ArrayList<Integer>();
		
		countryFlag = isZh();
		if(countryFlag){
			guideImages.add(R.drawable.main_guide0);
			guideImages.add(R.drawable.main_guide1);
			guideImages.add(R.drawable.main_guide2);
			guideImages.add(R.drawable.main_guide3);
			guideImages.add(R.drawable.main_guide4);
			guideImages.add(R.drawable.main_guide5);
		}else{
			guideImages.add(R.drawable.guide00);
			guideImages.add(R.drawable.guide66);
			guideImages.add(R.drawable.guide22);
			guideImages.add(R.drawable.guide33);
			guideImages.add(R.drawable.guide44);
			guideImages.add(R.drawable.guide55);
		}
		ListAdapter adapter = new ListAdapter(FirstGuideActivity.this);
		gallery.setAdapter(adapter);
	}
	/**
	 * Both lists hold exactly six entries, so getCount returns 6 and positions run from 0 to 5.
	 */
	class ListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		public ListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return guideImages.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the view the Gallery hands back and inflates a new firstguide_item only when
			// none is supplied.
			if (view == null) {
				view = inflater.inflate(R.layout.firstguide_item, null);
			}
			ImageView imageview = (ImageView) view.findViewById(R.id.product);
			imageview.setBackgroundResource(guideImages.get(position));
			// Position 5 is the last of the six images; the tap stores ISFIRSTUSE as the string
			// "false" before starting MainActivity, and finish then removes the guide from the
			// back stack.
			if(position==5){
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor editor = getSharedPreferences(RequestSetting.SPPara.USER_PREFERENCES_NAME, 0).edit();
						editor.putString(RequestSetting.SPPara.ISFIRSTUSE, "false");
						editor.commit();
					    Intent intent = new Intent(FirstGuideActivity.this,MainActivity.class);
					    startActivity(intent);
					    finish();
					  }
			    });
			}
			return view;
		}
	}
	/**
	 * Only the language part of the locale is compared, so "zh" returns true and "en" returns
	 * false.
	 */
	private boolean isZh() { 
		Locale locale = getResources().getConfiguration().locale; 
		String language = locale.getLanguage(); 
		if(language.endsWith("zh") || language.endsWith("tw") || language.endsWith("hk")){
			return true;
		}else{ 
			return false; 
		}
	} 
}
