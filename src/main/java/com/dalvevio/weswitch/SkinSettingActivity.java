/*
 * Previews and saves the app skin, chosen from a horizontal strip of thumbnails. onCreate reads
 * the stored index pifu_id, paints the title bar, marks the matching thumbnail in xuanze and shows
 * the matching preview image. Tapping thumbnails 0 to 3 changes only skin_id, the marks and the
 * preview in memory. The confirm view gou stores skin_id, repaints the title bar, sends a
 * broadcast and closes the screen. Back closes without saving.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvevio.weswitch.view.HorizontalListView;
import com.dalvevio.weswitch.view.MenuImageAdapter2;
import com.dalvevio.weswitch.view.SystemSetting;

import util.CrashApplication;

public class SkinSettingActivity extends Activity {

	private ImageView back; // 返回
	private ImageView gou; // 钩
	private ImageView skin_image;
	private HorizontalListView skin; // 皮肤设置选项
	private SharedPreferences sp; // 换肤与取肤
	private RelativeLayout title_name;

	private CrashApplication application;
	private MenuImageAdapter2 imageAdapter;
	/**
	 * There are thirteen entries, but only the first four are distinct drawables. Item clicks past
	 * index 3 are ignored.
	 */
	private Integer[] thumbnails = { R.drawable.shape2,

	R.drawable.shape3, R.drawable.shape4, R.drawable.shape5,

	R.drawable.shape1, R.drawable.shape1, R.drawable.shape1,

	R.drawable.shape1, R.drawable.shape1, R.drawable.shape1,

	R.drawable.shape1, R.drawable.shape1, R.drawable.shape1, };

	/**
	 * Parallel to thumbnails: 1 marks the highlighted thumbnail. It is rebuilt from the stored skin_id
	 * before the adapter is created.
	 */
	private Integer[] xuanze = { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	private int skin_id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skin_setting);

		application = (CrashApplication) getApplication();
		application.setActivity(this);

		skin = (HorizontalListView) findViewById(R.id.skin);
		skin_image=(ImageView) findViewById(R.id.skin_image);
		sp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);

		title_name = (RelativeLayout) findViewById(R.id.title_label);

		// The same preference key is written by the gou handler and read for the title bar on the
		// other screens.
		skin_id = sp.getInt("pifu_id", 0);

		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);

		gou = (ImageView) findViewById(R.id.gou);
		back = (ImageView) findViewById(R.id.back);

		// Only the thumbnail at the stored index is marked. For example, skin_id 2 gives
		// {0,0,1,0,...}.
		for (int i = 0; i < xuanze.length; i++) {
			if (i == skin_id) {
				xuanze[i] = 1;
			} else {
				xuanze[i] = 0;
			}
		}

		imageAdapter = new MenuImageAdapter2(this, thumbnails, xuanze);

		skin.setAdapter(imageAdapter);

		skin_image.setBackgroundResource(SystemSetting.SKIN_skin_show[skin_id]);

		skin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Only positions 0 to 3 change the selection. Taps on later thumbnails do nothing,
				// and the previous choice stays marked.
				if(position<=3){
					skin_id = position;

					for (int i = 0; i < xuanze.length; i++) {
						if (i == position) {
							xuanze[i] = 1;
						} else {
							xuanze[i] = 0;
						}
					}
					// Only the preview changes here. The title bar keeps the saved skin until gou
					// is pressed.
					skin_image.setBackgroundResource(SystemSetting.SKIN_skin_show[skin_id]);

					imageAdapter.notifyDataSetChanged();
				}
			}
		});

		gou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// commit stores the value before the broadcast below is sent.
				sp.edit().putInt("pifu_id", skin_id).commit();

				title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);

				// Announces the skin change to any receiver registered for this action.
				Intent intent = new Intent(
						"com.xiaomo.view.broadcast02");
				sendBroadcast(intent);

				SkinSettingActivity.this.finish();

			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SkinSettingActivity.this.finish();
			}

		});

	}

}
