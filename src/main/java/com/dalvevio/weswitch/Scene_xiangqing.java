/*
 * Shows and edits one scene: onCreate reads the scene's devices from table "person1" into three
 * parallel lists, and DeviceAdapter draws one row per entry with an on/off slider. Slider changes
 * and the rename dialog only change memory and the screen; the save button writes the switch
 * states back to "person1" and the name to "person", then finishes with result code 1. Removing a
 * device deletes its row at once, and devices returned from Scene_Device are inserted at once
 * before the lists are reloaded. A new picture from the camera or gallery is written to storage,
 * and its path goes straight into the scene's "pic" column.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.SlidButton;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.UDPSocketConnect;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.view.RoundImageView;
import com.dalvevio.weswitch.view.SystemSetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import util.CrashApplication;

/**
 * Detail screen for one scene. It lists the devices stored in table "person1" under this scene's
 * id, and lets the user rename the scene, change its picture, switch devices on or off, and add or
 * remove devices. scemac, scename and sceonoff are parallel lists indexed by list position, so every
 * add or remove must touch all three to keep them the same length.
 */
public class Scene_xiangqing extends Activity implements DialogInterface.OnClickListener,android.widget.AdapterView.OnItemClickListener,TCPSocketCallback_a{
	/**
	 * Folder under the external storage root that holds scene pictures; both loading and saving
	 * build paths from it.
	 */
	private static final String PATH_SD = "/weikong/Image/";
	private ImageView back;
	private TextView title;
	private TextView name;
	private Button save;
	private RoundImageView photo;
	private RelativeLayout title_name;
	private DeviceAdapter listAdapter;
	public ListView channelList;
	private ListView listView;
	private ArrayList<HashMap<String, Object>> listdata;
	private Bitmap bitmap1;
	TCPSocketConnect_a connect;
	TCPSocketConnect_a ServiceConnect;
	SceneHelper sceneHelper;
	UDPSocketConnect udp;
	private LayoutInflater mFactory;
	private String sceName;
	private Cursor mCursor;
	/**
	 * Scene key passed in the intent; it matches "sceneId" in "person1" and "_id" in "person". If
	 * the extra is missing it is 0.
	 */
	private int id;
	private String pic;
	private SharedPreferences sp;
	public WIFIAdmin wifiAdmin;
	private CrashApplication application;
	private long lastClickTime;

	private final int TAKEPHOTOS = 2;// 调用照相机返回图片文件
	private final int LOCALCHOOSE = 3;// 本地图库选择图片返回

	/**
	 * Set once in onCreate from the external storage state. It decides whether pictures go to
	 * external files or to app-private storage through openFileOutput.
	 */
	private Boolean SDexists = false;
	private int BitmapMaxWidth=220;
	private int BitmapMaxHeight=250;

	private ArrayList<String> sceonoff = new ArrayList<String>();
	private ArrayList<String> scename = new ArrayList<String>();
	private ArrayList<String> scemac = new ArrayList<String>();
	/**
	 * Filled only by onActivityResult with the statuses returned by Scene_Device, and only read by
	 * the insert loop there.
	 */
	private ArrayList<Integer> scestatus = new ArrayList<Integer>();

	/**
	 * Shared by both picture branches of onActivityResult; each one points it at a new stream
	 * before compressing into it.
	 */
	FileOutputStream outputStream = null;
	private Paint mPaint = new Paint();
	/**
	 * Index into the SystemSetting skin arrays, read from "pifu_id" in the "loginSp" preferences.
	 * 0 is used when it is unset.
	 */
	private int skin_id = 0;
	/**
	 * Builds the screen, loads this scene's devices and wires every listener. The intent must
	 * carry "name", "id" and "pic"; a missing "pic" would fail at the equals call.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scenexq_listview);
		application = (CrashApplication) getApplication();
		application.setActivity(this);
		if (bitmap1 != null) {
			bitmap1.recycle();
			bitmap1 = null;
		}
		title_name = (RelativeLayout) findViewById(R.id.title_rl);
		sp = getSharedPreferences("loginSp", 0);
		skin_id = sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		mFactory = LayoutInflater.from(this);
		save= (Button) findViewById(R.id.save);
		save.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
		name=(TextView)findViewById(R.id.name);
		title=(TextView)findViewById(R.id.title);
		listView=(ListView)findViewById(R.id.list);
		photo=(RoundImageView)findViewById(R.id.photo);

		Intent intent = getIntent();
		sceName=intent.getStringExtra("name");
		id = intent.getIntExtra("id", 0);
		pic=intent.getStringExtra("pic");

		// The literal "pic" means no custom picture. Otherwise only the file name after the last
		// '/' is kept and looked up under PATH_SD; if decoding gives null, the default background
		// is shown instead.
		if(pic.equals("pic")){
			photo.setBackgroundResource(R.drawable.background_1);
		}else{
			String pic1=pic.substring(pic.lastIndexOf("/")+1);
			Bitmap bm = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+PATH_SD+pic1);
			if(bm == null){
				photo.setBackgroundResource(R.drawable.background_1);
			}else{
				photo.setImageBitmap(bm);
			}
		}
		name.setText(sceName);

		sceneHelper = new SceneHelper(this);
		SQLiteDatabase db = sceneHelper.getWritableDatabase();
		// Every row of "person1" is read, and the rows are filtered by sceneId in Java. Row order
		// in the lists follows cursor order, and all three lists grow together.
		Cursor cursor = db.query("person1", new String[] {"devicemac","devicename","status1","sceneId"},null, null, null, null, null);
		while(cursor.moveToNext()){
			int sceneId = cursor.getInt(cursor.getColumnIndex("sceneId"));
			if(sceneId==id){
				// The shown name comes from the DeviceList built from the device cursor, not from
				// the stored "devicename" column. mCursor is replaced on each matching row and
				// closed later by the lifecycle methods.
				mCursor = Alarms.getDeviceCursor(getContentResolver() , cursor.getString(cursor.getColumnIndex("devicemac")));
				DeviceList device = new DeviceList(mCursor , 1 , 1);
				String getscemac = cursor.getString(cursor.getColumnIndex("devicemac"));
				String getscename = cursor.getString(cursor.getColumnIndex("devicename"));
				String getscestatus = cursor.getString(cursor.getColumnIndex("status1"));
				scemac.add(getscemac);
				scename.add(device.name);
				sceonoff.add(getscestatus);
			}
		}
		cursor.close();
		db.close();

		listAdapter=new DeviceAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setVerticalScrollBarEnabled(true);
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(this);		
		// Only MEDIA_MOUNTED counts as having external storage; any other state sends pictures to
		// private storage.
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			SDexists = true;
		}	
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialog();
			}
		});

		// The dialog only changes the TextView. The new name reaches the database only when save
		// is pressed, because save reads it back from this view.
		name.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				LayoutInflater li = LayoutInflater.from(Scene_xiangqing.this);
				final View myView = li.inflate(R.layout.scene_dialog,null);
				final EditText dev_name_edit = (EditText)myView.findViewById(R.id.dev_name_edit);
				dev_name_edit.setText(sceName);
				new AlertDialog.Builder(Scene_xiangqing.this)								
						.setView(myView)																								
						.setPositiveButton(R.string.ok,												
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {
										String newName = dev_name_edit.getText().toString().trim();
										name.setText(newName);																		
									}
								})
								.setNegativeButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {}
										}).show();
			}
		});

		// Save is ignored if it comes within one second of the last accepted click. A double tap
		// therefore runs the updates and the finish once.
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!isFastClick()){
					ContentValues values = new ContentValues();
					Intent intent = new Intent(Scene_xiangqing.this, SceneActivity.class);
					SQLiteDatabase db = sceneHelper.getWritableDatabase();
					// Updates one row per listed device, matched on both mac and scene id, so the
					// same device in another scene is left alone. sceonoff.get(i) must exist for
					// each scemac index.
					for(int i=0;i<scemac.size();i++){
						values.put("status1", sceonoff.get(i).toString());
						String where = "devicemac=? and sceneId=?";
						long rows = db.update("person1", values, where, new String[]{scemac.get(i).toString(), "" + id});
						Log.e("ico", ""+rows);
					}
					db.close();
					String newName = name.getText().toString().trim();
					ContentValues values2 = new ContentValues();
					SceneHelper sceneHelper = new SceneHelper(Scene_xiangqing.this);
					values2.put("name" , newName);
					SQLiteDatabase db3 = sceneHelper.getWritableDatabase();
					// Stores the trimmed name from the TextView in the scene's own row of
					// "person", keyed by _id.
					db3.update("person", values2, "_id=" + id, null);
					db3.close();

					intent = new Intent();
					// Result code 1 with an empty intent tells the caller to refresh. The pending
					// switch states and name are written only on this path; the back arrow and
					// back key discard them.
					setResult(1, intent);
					finish();
				}
			}
		});
		// Deleting a device takes effect in the database at once, without waiting for save. The
		// three in-memory lists are then shrunk so that they stay aligned before the adapter is
		// notified.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> adapter, View arg1,final  int position,
					long id) {
				new AlertDialog.Builder(Scene_xiangqing.this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.deletedev)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								SceneHelper sceneHelper = new SceneHelper(Scene_xiangqing.this);
								SQLiteDatabase db = sceneHelper.getWritableDatabase();
								db.delete("person1","sceneId=? and devicemac =?",new String[]{""+Scene_xiangqing.this.id,scemac.get(position)});
								scemac.remove(scemac.get(position));
								scename.remove(position);
								sceonoff.remove(position);
								db.close();
								listAdapter.notifyDataSetChanged();
							}
						})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Log.v("cancel", "cancel");
									}
								})
								.show();
				return true;
			}

		});
		// Wires the add button last, after the adapter exists, since its result handler refreshes
		// that adapter.
		updateLayout();
	}

	/**
	 * Skins the add button and makes it open Scene_Device with request code 1. The current mac
	 * list is sent so the picker knows which devices the scene already holds.
	 */
	private void updateLayout(){
		Button add_img=(Button)findViewById(R.id.add_img);
		add_img.setBackgroundResource(SystemSetting.SKIN_add_alarm[skin_id]);
		add_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Scene_xiangqing.this,Scene_Device.class);
				intent.putExtra("scemac", scemac);
				startActivityForResult(intent, 1);
			}
		});
		add_img.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setSelected(hasFocus);
            }
        });
	}

	/**
	 * Handles three results. Result code 1 from the device picker is checked without looking at
	 * requestCode. The camera and gallery branches need RESULT_OK, which is -1, so they never
	 * overlap with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {

			// These three lists hold only the newly picked devices and replace the fields. They
			// must be the same length, because the insert loop reads each by the same index.
			scename = data.getStringArrayListExtra("scename");
			scemac = data.getStringArrayListExtra("scemac");
			scestatus = data.getIntegerArrayListExtra("scestatus");
			SQLiteDatabase db = sceneHelper.getWritableDatabase();
			String getscemac;
			String getscename;
			int getscestatus;
			for(int i=0;i<scemac.size();i++){
				getscemac = scemac.get(i);
				getscename = scename.get(i);
				getscestatus = scestatus.get(i);
				ContentValues values_1 = new ContentValues();
				values_1.put("devicemac" , getscemac);
				values_1.put("devicename", getscename);
				values_1.put("status", getscestatus);
				// Each new device starts switched on ("1") and is tied to this scene by sceneId.
				values_1.put("status1", "1");
				values_1.put("sceneId", id);
				db.insert("person1", null, values_1);
			}
			// After inserting, the lists are cleared and rebuilt from the table, so they hold old
			// and new devices together. Names here come from the stored "devicename" column.
			Cursor cursor = db.query("person1", new String[] {"devicemac","devicename","status1","sceneId"},null, null, null, null, null);
			scemac.clear();
			scename.clear();
			sceonoff.clear();
			while(cursor.moveToNext()){
				int sceneId = cursor.getInt(cursor.getColumnIndex("sceneId"));
				if(sceneId==id){
					String getscemac1 = cursor.getString(cursor.getColumnIndex("devicemac"));
					String getscename1 = cursor.getString(cursor.getColumnIndex("devicename"));
					String getscestatus1 = cursor.getString(cursor.getColumnIndex("status1"));
					scemac.add(getscemac1);
					scename.add(getscename1);
					sceonoff.add(getscestatus1);
				}
			}
			cursor.close();
			db.close();
			listAdapter.notifyDataSetChanged();
		}

		// Camera result. With external storage, the bitmap is read from the "data" extra, which is
		// how ACTION_IMAGE_CAPTURE returns a small picture when no output URI is given; otherwise
		// the code tries the returned URI.
		if (requestCode == TAKEPHOTOS) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					DateFormat formatter = new DateFormat();
					// The file name is built from the current time as yyyyMMdd_hhmmss plus ".jpg".
					// The "hh" pattern is a 12-hour clock, so a morning time and its evening twin
					// format the same.
					String photoName = formatter.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
					String pathName = photoName;
					Bitmap bm = null;
					// Without external storage, pathName stays a bare file name, because
					// openFileOutput accepts only a name with no path separator.
					if (!SDexists) {
						Toast.makeText(this, "SD\ufffd\ufffd\ufffd\ufffd\ufffd\u00e3\ufffd", Toast.LENGTH_SHORT).show();
						bm = getBitmapFromUri(data.getData());
					} else {
						Toast.makeText(this, photoName, Toast.LENGTH_LONG).show();
						Bundle extras = data.getExtras();
						bm = extras == null ? null : (Bitmap) extras.get("data");
						File path_1 = new File(Environment.getExternalStorageDirectory()+PATH_SD);
						if(!path_1.exists()){
							path_1.mkdirs();
						}									
						pathName = Environment.getExternalStorageDirectory()+PATH_SD + photoName;
					}
					// A camera that returns no picture leaves the scene's picture as it was.
					if (bm == null) {
						return;
					}
					try {
						if (SDexists) {
							outputStream = new FileOutputStream(pathName);
						} else {
							outputStream = openFileOutput(pathName, MODE_PRIVATE);
						}
						// The JPEG is written at quality 100. The screen and the "pic" column are
						// updated even if opening the file failed, since only
						// FileNotFoundException is caught and execution goes on.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					photo.setImageBitmap(bm);
					ContentValues values = new ContentValues();
					SceneHelper sceneHelper = new SceneHelper(Scene_xiangqing.this);
					values.put("pic", pathName);
					SQLiteDatabase db = sceneHelper.getWritableDatabase();
					db.update("person", values, "_id="+id, null);
					db.close();
				}
			}
		}
		// Gallery result. With external storage, the picked URI is turned into a file path through
		// the MediaStore DATA column, and the copy goes under PATH_SD with the same file name.
		if (requestCode == LOCALCHOOSE) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String path = "";
					Bitmap bm = null;
					Uri uri = data.getData();
					if (SDexists) {
						String[] proj = {MediaStore.Images.Media.DATA};
						Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
						cursor.moveToFirst();
						String curUrl = cursor.getString(cursor
								.getColumnIndex(proj[0]));
						cursor.close();
						try {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							// inSampleSize 4 decodes at a quarter of each side; for example, a
							// 4000x3000 image becomes 1000x750, which is sixteen times fewer
							// pixels.
							opts.inSampleSize = 4;
							bm = BitmapFactory.decodeFile(curUrl,opts);
							path = curUrl.substring(curUrl.lastIndexOf("/")+1);
							path = Environment.getExternalStorageDirectory()+PATH_SD+path;
							File path_1=new File(Environment.getExternalStorageDirectory()+PATH_SD);
							path_1.mkdirs();
						} catch (Exception e) {
						}
					} else {
						// Without external storage, the full image is read through the content
						// resolver. The target is a bare name taken from the last URI segment, so
						// that openFileOutput can take it.
						bm = getBitmapFromUri(uri);
						String curUrl = uri.toString();
						path = ""+curUrl.substring(curUrl.lastIndexOf("/")+1);
					}
					// If a file already exists at the target path, its name is swapped for a
					// timestamp name in the same folder, so the copy does not overwrite it. With a
					// bare name, lastIndexOf returns -1, and the prefix becomes empty.
					File tempPic = new File(path);
					if (tempPic.exists()) {
						DateFormat formatter = new DateFormat();
						String photoName = formatter.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA)) + ".jpg";
						path = path.substring(0, path.lastIndexOf("/")+1) + photoName;

					}
					try {
						if (SDexists) {
							outputStream = new FileOutputStream(path);
						} else {
							outputStream = openFileOutput(path, MODE_PRIVATE);
						}
						bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					photo.setImageBitmap(bm);
					ContentValues values = new ContentValues();
					SceneHelper sceneHelper = new SceneHelper(Scene_xiangqing.this);
					// The stored "pic" value is the full external path or the bare private name.
					// onCreate reads back only the part after the last '/' under PATH_SD.
					values.put("pic", path);
					SQLiteDatabase db = sceneHelper.getWritableDatabase();
					db.update("person", values, "_id="+id, null);
					db.close();
				}
			}
		}
	}

	/**
	 * Offers two choices: index 0 starts the camera with TAKEPHOTOS, and index 1 starts the
	 * gallery picker with LOCALCHOOSE. Picking either closes the dialog before the result returns
	 * to onActivityResult.
	 */
	private void showDialog() {
		String s_camera = getResources().getString(R.string.xiangji);
		String s_sdphoto = getResources().getString(R.string.tuku);
		getResources().getString(R.string.xuanze);
		final String[] items = { s_camera, s_sdphoto };

		AlertDialog.Builder builder = new AlertDialog.Builder(Scene_xiangqing.this);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentPhotos = new Intent(
									android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(intentPhotos, TAKEPHOTOS);
							dialog.dismiss();
							break;
						case 1:
							Intent intentPhotosLocal = new Intent(
									Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intentPhotosLocal,
									LOCALCHOOSE);
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Loads a picture from external or private storage, depending on SDexists, and scales it to
	 * width by height, turning landscape images upright. It returns null if decoding fails.
	 */
	public Bitmap getSetBitmap(String path, int width, int height){
        Bitmap bm = null;
        if(SDexists == false){
                try{
                        bm = BitmapFactory.decodeStream(openFileInput(path));
                }catch(FileNotFoundException e){
                        e.printStackTrace();
                }
        }
        else
        {
                bm = BitmapFactory.decodeFile(path);
        }
        if (null == bm) {
                return bm;
        }
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        Matrix matrix = new Matrix();
        // For landscape, the height target is applied to the long side before a 90 degree turn.
        // For example, 1000x500 with 220x250 scales by 0.25 and 0.44 to 250x220, then becomes
        // 220x250 after rotating.
        if(bmWidth > bmHeight){
                matrix.postScale(height / (float) bmWidth, width / (float) bmHeight);
                matrix.postRotate(90);
        }
        else
        {
                // Portrait images are only stretched; for example, 500x1000 with 220x250 scales by
                // 0.44 and 0.25 to exactly 220x250.
                matrix.postScale(width / (float) bmWidth, height / (float) bmHeight);
        }
        bm = Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
        return bm;
	}

	/**
	 * Returns null and logs the URI when the resolver cannot read the image. Callers must check
	 * for null before using the result.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {  
		try {  
			//读取uri所在的图片  
			return MediaStore.Images.Media.getBitmap(getContentResolver(), uri);  
		} catch (Exception e) {  
			Log.e("[Android]", e.getMessage());  
			Log.e("[Android]", "" + uri);  
			e.printStackTrace();  
			return null;  
		}  
	}  
	public void onResume() {
		super.onResume();
	}

	/**
	 * Frees the bitmap and the device cursor. Setting each to null keeps onPause, onStop and the
	 * back key from closing the same cursor twice.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (bitmap1 != null) {
			bitmap1.recycle();
			bitmap1 = null;
		}
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	public void onPause() {
		super.onPause();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	/**
	 * Back closes the device cursor and finishes without saving. Only the first key event counts,
	 * because repeat count 0 ignores auto-repeat while the key is held.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mCursor != null) {
				mCursor.close();
				mCursor = null;
			}
			finish();
			return true;
		}
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	/**
	 * Row adapter over the parallel lists. The row count is scemac's size, so scename and sceonoff
	 * must have at least that many entries.
	 */
	class DeviceAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		ViewHolder holder;
		class ViewHolder {
			SlidButton myBtn;
			ImageView image;
			TextView sce_name;
			TextView sce_mac;
		}
		public DeviceAdapter(Context context){                   
			inflater = LayoutInflater.from(context);         
		}	

		@Override
		public int getCount() {
			return scemac.size();
		}

		/**
		 * Returns the position itself and not a row object, so item data must be read from the
		 * lists by index.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder kept in the view's tag. Every field is rebound
		 * on each call, so a recycled view never shows an older row's data.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.scenexq_listview_item, null);
				holder.myBtn = (SlidButton)convertView.findViewById(R.id.slipBtn);
				holder.sce_name = (TextView)convertView.findViewById(R.id.textView);
				holder.sce_mac = (TextView)convertView.findViewById(R.id.mac);
				holder.image = (ImageView)convertView.findViewById(R.id.icon);

				// The listener is attached only when a row view is first inflated. It reads the
				// position the row shows now from the button's tag.
				final SlidButton myBtn = holder.myBtn;
				holder.myBtn.SetOnChangedListener(new SlidButton.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						if (CheckState) {
							sceonoff.set((Integer) myBtn.getTag(), "1");
						}else {
							sceonoff.set((Integer) myBtn.getTag(), "0");
						}
					}
				});
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Set on every bind, so the slider listener created with a recycled view writes to the
			// position that row shows now.
			holder.myBtn.setTag(position);
			holder.sce_name.setText(scename.get(position));
			holder.sce_mac.setText(scemac.get(position));
			holder.image.setBackgroundResource(SystemSetting.SKIN_deng[skin_id]);
			// Only the string "1" counts as on; any other status, including "0", shows the slider
			// off.
			holder.myBtn.setswitchstate(sceonoff.get(position).toString().equals("1"));
			return convertView;
		}
	}

	/**
	 * Returns a copy of the picture in which only a circle of the width's diameter stays visible.
	 * Pixels outside it are transparent.
	 */
	private Bitmap circleBitmap(Bitmap oldBitmap) {
		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap.getWidth(), oldBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);

		Rect rect = new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());
		mPaint.setAntiAlias(true);
		canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
		mPaint.setColor(Color.BLACK);
		// The width is halved in integer math before it becomes a float; for example, width 201
		// gives radius 100. In a 200x300 image, the circle covers the top 200x200 square, and the
		// rest is cleared.
		float r = oldBitmap.getWidth() / 2;
		canvas.drawCircle(r, r, r, mPaint);

		// SRC_IN keeps the picture only where the black circle was drawn, so the circle acts as a
		// mask.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(oldBitmap, rect, rect, mPaint);
		return newBitmap;
	}

	/**
	 * Empty; the interface needs it, and dialogs here use their own anonymous listeners.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	/**
	 * The socket callbacks and the list item click are empty, so nothing here reacts to network
	 * events or plain taps.
	 */
	@Override
	public void tcp_receive(byte[] priData, boolean priIsOneCMD,
			ArrayList<RemoteUser> mIdUsers, ArrayList<TimeList> mTimes) {
	}

	@Override
	public void tcp_connected() {
	}

	@Override
	public void tcp_disconnect() {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}
	 /**
	  * Returns true when called less than 1000 ms after the last accepted call, and then leaves
	  * the timestamp unchanged. For example, calls at t, t+400 and t+1200 return false, true and
	  * false. The first call is never fast, because lastClickTime starts at 0.
	  */
	 public boolean isFastClick() {  
	        long currentTime = System.currentTimeMillis();   
	        if ( currentTime - lastClickTime < 1000) {   
	            return true;   
	        }   
	        lastClickTime = currentTime;   
	        return false;   
	    }
}
