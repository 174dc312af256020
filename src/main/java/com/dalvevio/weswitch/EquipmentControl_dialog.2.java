package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.UserList;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.network.WiperSwitch;
import com.dalvevio.weswitch.view.SystemSetting;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import util.CrashApplication;

@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements OnClickListener,OnItemClickListener,TCPSocketCallback_a{
	private Handler handler;
	AlertDialog dialog;
	int authoritydata;
	AlertDialog.Builder alertbBuilder;
	AlertDialog.Builder alertbBuilder1;
	TCPSocketConnect_a connect;
	private int id;
	private String macs;
	private String message;
	private List<ScanResult> list;
	//更新
	private RelativeLayout view_tftp,title_name;
	private RelativeLayout rel1;
	private ProgressBar progress;
	//相关状态
	private Button power,timing;
	private ImageButton on_off_1;
	private RelativeLayout rel,ll,kk,jj,config;
	private ImageButton lock;
	private ImageButton shuaxing;
	private String IP;
	private TextView devicename;
	private String mac;
	private Thread ledthread;
	private Button remote,config_button;
	private TextView TP,TP1,TP2,TP3,TP4,TP5,TP6,TP7;
	private TextView RT,RT1,RT2,RT3,RT4,RT5,RT6,RT7;
	private boolean is = true;
	private String energy = "0";
	// 定时器
	private ListView mAlarmsList;
	private boolean is1=true;
	/**
	 * Cleared to stop the LED thread.
	 */
	private boolean ledflag = true;
	private int x = 0;
	private int y = 0;
	private int z = 0;
	private int w = 0;
	private int locked = 1;
	private int admined=1;
	private int on_off_1ed = 1;
	private int addAlarmed =1;
	private ListView UserListView;
	private int myBtned=1;
	private WiperSwitch myBtn;
	private int flaged = 0;
	private int status;
	private String status2;
	private ArrayList<RemoteUser> userList=new ArrayList<RemoteUser>();
	private ArrayList<TimeList> alarmList=new ArrayList<TimeList>();
	private ArrayList<RemoteUser> userList1 = new ArrayList<RemoteUser>();
	private ArrayList<TimeList> alarmList1 = new ArrayList<TimeList>();
	private UserAdapter useradapter;
	private int skin_id = 0;
	private SharedPreferences shrpre;
	private SharedPreferences sp;
	private SharedPreferences shp;
	private AlarmTimeAdapter adapter;
	private TDO tdo;
	private CrashApplication application;
	View addAlarm;
	private Button admin;
	private String service_ip = "";
	private long use_click_time=0;

	/**
	 * Joins ssidname using the text in password: an empty password connects as an open network,
	 * anything else as WPA. It is started from the handler just before finish(), so the join runs
	 * on after the screen closes.
	 */
	class connect extends Thread {
		public void run() {
			if("".equals(password.getText().toString())){
				wifiAdmin.Connect(ssidname, password.getText().toString(), WIFIAdmin.WifiCipherType.WIFICIPHER_NOPASS);
			}
			else {
				wifiAdmin.Connect(ssidname, password.getText().toString(), WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipmentcontrol_dialog);
		shrpre = getSharedPreferences("shiquInfo", 0);
		application=(CrashApplication)getApplication();
		title_name=(RelativeLayout) findViewById(R.id.title_rl);
		sp=getSharedPreferences("loginSp", 0);
		shp=getSharedPreferences("loginSp", MODE_PRIVATE);
		// skin_id indexes the SystemSetting skin arrays, so a stored pifu_id outside their range
		// throws here and in every later lookup.
		skin_id=sp.getInt("pifu_id", 0);
		title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
// 得到传入的参数
		Bundle extras = getIntent().getExtras();
		IP = extras.getString("ips");
		id= extras.getInt("ids");
		macs=extras.getString("macs");
		status=extras.getInt("status");
		status2=extras.getString("status2");
		// Status 2 is treated the same as 1. Below this point only 0 (direct LAN socket) versus
		// non-zero (application.sendCMD) matters.
		if(status==2){
			status=1;
		}
		service_ip = extras.getString("service_ip");
		// A missing service_ip becomes "", so later string use never meets null.
		if(service_ip==null) service_ip="";
		
		
		// The listeners below dereference remote, timing, power, config_button, mAlarmsList and
		// UserListView, so InitView must have assigned them by this point.
		InitView();
		
		getcurrenttime();

		remote.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				remote.setBackgroundResource(SystemSetting.SKIN_yuan[skin_id]);
// 根据当前选项卡的内容页面,切换两种布局
				if (x==0) {
					ll.setVisibility(View.VISIBLE);
					kk.setVisibility(View.GONE);
					jj.setVisibility(View.GONE);
					config.setVisibility(View.GONE);
					x=1;
					y=0;
					z=0;
					w=0;
					timing.setBackgroundResource(R.drawable.dingshi_bg);
					power.setBackgroundResource(R.drawable.dingshi_bg);
					remote.setBackgroundResource(SystemSetting.SKIN_yuan[skin_id]);
					config_button.setBackgroundResource(R.drawable.qunxian_bg);
				}
			}
		});
		
		timing.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if (y==0) {
					ll.setVisibility(View.GONE);
					kk.setVisibility(View.VISIBLE);
					jj.setVisibility(View.GONE);
					config.setVisibility(View.GONE);
					x=0;
					y=1;
					z=0;
					w=0;
					
					timing.setBackgroundResource(SystemSetting.SKIN_dingshi[skin_id]);
					power.setBackgroundResource(R.drawable.dingshi_bg);
					remote.setBackgroundResource(R.drawable.yuan_bg);
					config_button.setBackgroundResource(R.drawable.qunxian_bg);
				}
				
			}
		});
		
		power.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				if(z==0){
					ll.setVisibility(View.GONE);
					kk.setVisibility(View.GONE);
					jj.setVisibility(View.VISIBLE);
					config.setVisibility(View.GONE);
					x=0;
					y=0;
					z=1;
					w=0;
					power.setBackgroundResource(SystemSetting.SKIN_dingshi[skin_id]);
					timing.setBackgroundResource(R.drawable.dingshi_bg);
					remote.setBackgroundResource(R.drawable.yuan_bg);
					config_button.setBackgroundResource(R.drawable.qunxian_bg);
				}
			}
		});
		
		config_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(w==0){
					ll.setVisibility(View.GONE);
					kk.setVisibility(View.GONE);
					jj.setVisibility(View.GONE);
					config.setVisibility(View.VISIBLE);
					x=0;
					y=0;
					z=0;
					w=1;
					power.setBackgroundResource(R.drawable.dingshi_bg);
					timing.setBackgroundResource(R.drawable.dingshi_bg);
					remote.setBackgroundResource(R.drawable.yuan_bg);
					config_button.setBackgroundResource(SystemSetting.SKIN_quanxian[skin_id]);
				}
			}
		});

		// Message codes: 8 starts tftp_down, 50 ends the wait with the lianjiechaoshi dialog, 1, 2
		// and 3 drive the download progress, and 291 carries a device frame in msg.obj as a
		// byte[]. Each check is a separate if, so a message runs only its own block.
		handler = new Handler() {
			@SuppressLint("ResourceAsColor")
			public void handleMessage(Message msg) {
			
			if(msg.what == 8){
				tftp_down();
			}
			if(msg.what==50){
				rel.setVisibility(View.GONE);
				if (ledthread != null) {
					/**
					 * If this thread runs, stop it.
					 */
					ledflag = false;
					ledthread.interrupted();
					ledthread = null;
				}
				// The device row is stored with status 1 before the dialog is shown. The cursor is
				// closed once DeviceList has read it.
				Cursor cursor=Alarms.getDevicesaaCursor(getContentResolver(),macs);
				DeviceList devicelist=new DeviceList(cursor, 1, 1);
				devicelist.status=1;
				Alarms.setDevice22(EquipmentControl_dialog.this, devicelist);
			cursor.close();
			Intent intent=new Intent();
	        intent.setClassName("com.dalvevio.weswitch", "EquipmentControl_dialog");
	        // The dialog is shown only when an activity resolves for this class name. Its button
	        // drops the LAN socket if there is one and closes the screen.
	        ResolveInfo resolveInfo = intent.resolveActivity(getPackageManager());
	        if (resolveInfo != null) {
	        alertbBuilder = new AlertDialog.Builder(EquipmentControl_dialog.this);
			alertbBuilder.setTitle(R.string.lianjiechaoshi).setMessage(R.string.qingxuanzenixiangyao).setPositiveButton(R.string.fanhui, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (connect != null) {
						connect.disconnect();
						}
					finish();
					}
				}).create();
		     if (alertbBuilder != null) {
		        dialog = alertbBuilder.show();
			    }
	         }
			}
			/**
			 * 初始化一个更新的文件的界面
			 */
			if (msg.what == 1) {
				System.out.println("---------");
				rel1.setVisibility(View.GONE);
				// msg.obj carries the maximum, and later the progress, as decimal strings. A
				// non-numeric string makes Integer.parseInt throw on the UI thread.
				String max = (String) msg.obj;
				System.out.println("max=" + max);
				progress.setMax(Integer.parseInt(max));
			}
			if (msg.what == 2) {
				String curProgress = (String) msg.obj;
				System.out.println("pro=" + Integer.parseInt(curProgress));
				progress.setProgress(Integer.parseInt(curProgress));
			}
			// When the download completes, the update view and the bar are hidden, and the
			// dialog's OK closes the screen. As in the timeout case, the dialog is shown only when
			// the activity resolves.
			if (msg.what == 3) {
				view_tftp.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				alertbBuilder1 = new AlertDialog.Builder(EquipmentControl_dialog.this);
				alertbBuilder1.setMessage(R.string.download_complete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
				Intent intent=new Intent();
		        intent.setClassName("com.dalvevio.weswitch", "EquipmentControl_dialog");
		        ResolveInfo resolveInfo = intent.resolveActivity(getPackageManager());
		        if (resolveInfo != null) {
				if (alertbBuilder1 != null) {
			        dialog = alertbBuilder1.show();
				    }
		        }
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
			
			if(msg.what==291){
				
				byte[]  bufff =  new byte[4];
				byte[]  buff1 =  new byte[4];
				byte[]  timer =  new byte[4];
				byte[]  timer1 = new byte[8];
				Object obj = msg.obj;
				byte[] b=(byte[]) obj;
				// The adapters' lists are swapped for userList1 and alarmList1. Users are swapped
				// whenever the replacement is non-empty. Alarms are swapped only when more than
				// 2000 ms have passed since use_click_time, so a list edited moments ago is not
				// overwritten.
				if(userList1!=null&&userList1.size()!=0){
					userList=userList1;
				}
				if(alarmList1!=null&&System.currentTimeMillis()-use_click_time>2000){
					alarmList=alarmList1;
				}
				useradapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				
				if (status==0) {
					// Frames of exactly 60 bytes count as short status pushes only once flaged is
					// 1. Until then, or at any other length, the full-frame branch below runs and
					// sets flaged at its end. The long-press delete resets flaged to 0, so the
					// next reply is parsed in full.
					if (b.length == 60&&flaged==1) {
						String statusData = "";
						// Bytes 56–59 are joined as signed decimals with no separator: bytes -17,
						// -40, -1, -1 give "-17-40-1-1". The comparisons below depend on this
						// exact text, minus signs included.
						for (int i = 0; i < 4; i++) {
							statusData += (int) b[56 + i];
						}
						// Each of these codes shows its message, drops the LAN socket if there is
						// one and closes the screen. finish() does not return early, so the rest
						// of this handler call still runs.
						if (statusData.equals("-17-40-1-1")) {
							Toast.makeText(EquipmentControl_dialog.this,
									R.string.shebei_suoding, 0).show();
							if (connect != null) {
								connect.disconnect();
							}
							finish();
						}
						if (statusData.equals("-25-40-1-1")) {
							Toast.makeText(EquipmentControl_dialog.this,
									R.string.yingjiangengxin_error, 0).show();
							if (connect != null) {
								connect.disconnect();
							}
							finish();
						}

						// 判断接收到的状态数据，改变开关图标的状态
						if (b[2] == 1 && ((b[56] | 1) == b[56])) {
							on_off_1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.seton));
							is = false;
						}

						if (b[2] == 1 && ((b[56] | 1) != b[56])) {
							on_off_1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.setoff));
							is = true;

						}
						// Type byte 2 stores the device row with status 1, closes the socket and
						// starts the connect thread before the screen closes. This path needs
						// connect to be non-null.
						if (b[2] == 2) {
							Cursor cursor=Alarms.getDevicesaaCursor(getContentResolver(),macs);
							DeviceList devicelist=new DeviceList(cursor, 1, 1);
							devicelist.status=1;
							Alarms.setDevice22(EquipmentControl_dialog.this, devicelist);
							cursor.close();
							Toast.makeText(EquipmentControl_dialog.this,R.string.config_send, Toast.LENGTH_SHORT).show();
							connect.disconnect();
							new connect().start();
							finish();
						}
						

					} 
					else{
						admin.setEnabled(true);
						on_off_1.setEnabled(true);
						lock.setEnabled(true);
						addAlarm.setEnabled(true);
					
					// A full LAN frame needs at least 60 bytes and the marker backslash, 'l',
					// backslash, 'l' at bytes 12–15. Type byte 2 then selects the branch: 1, 7 or
					// 3.
					if (b.length >= 60 && b[2] == 1 && b[12] == '\\' && b[13] == 'l' && b[14] == '\\'
							&& b[15] == 'l') {
						
							new TDO();
							if ((b[56] | 1) == b[56]) {
								on_off_1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.seton));

								ll.setBackgroundColor(Color.rgb(255,
										255, 255));// 白色

								is = false;
							} else {
								on_off_1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.setoff));
								
								ll.setBackgroundColor(Color.rgb(255,
										255, 255));// 白色

								// While the switch is off, the reading shown is the fixed
								// "0000.000". The check below therefore always finds '.' at index
								// 4 and never exceeds 2300. The digits go one per TextView, RT to
								// RT7.
								String power = "0000.000";

								SpannableString builder1 = new SpannableString(
										power);
								builder1.setSpan(new AbsoluteSizeSpan(30),
										power.length() - 1, power.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								String qianwei;
								// DecimalFormat follows the default locale, which may use ',' as
								// the decimal separator. When index 4 holds ',', the text is
								// rebuilt with '.' so Double.parseDouble can read it.
								if (("" + builder1.charAt(4)).equals(",")) {
									qianwei = ""
											+ builder1.charAt(0)
											+ builder1.charAt(1)
											+ builder1.charAt(2)
											+ builder1.charAt(3)
											+ "."
											+ builder1.charAt(5)
											+ builder1.charAt(6)
											+ builder1.charAt(7);

								} else {
									qianwei = ""
											+ builder1.charAt(0)
											+ builder1.charAt(1)
											+ builder1.charAt(2)
											+ builder1.charAt(3)
											+ builder1.charAt(4)
											+ builder1.charAt(5)
											+ builder1.charAt(6)
											+ builder1.charAt(7);

								}
								// Readings above 2300.000 are drawn red, and anything at or below
								// uses the skin colour from SKIN_biaotilan. For example,
								// "2300.000" keeps the skin colour and "2300.001" turns red.
								if (Double.parseDouble(qianwei.replace(",",
										".")) > 2300.000) {
									for (int j = 0; j < builder1.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
										if (j == 0) {
											RT.setText(""
													+ builder1.charAt(j));

											RT.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 1) {
											RT1.setText(""
													+ builder1.charAt(j));

											RT1.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 2) {
											RT2.setText(""
													+ builder1.charAt(j));

											RT2.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 3) {
											RT3.setText(""
													+ builder1.charAt(j));

											RT3.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 4) {
											RT4.setText(""
													+ builder1.charAt(j));

											RT4.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 5) {
											RT5.setText(""
													+ builder1.charAt(j));

											RT5.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 6) {
											RT6.setText(""
													+ builder1.charAt(j));

											RT6.setTextColor(getResources().getColor(R.color.red));
										} else if (j == 7) {
											RT7.setText(""
													+ builder1.charAt(j));

											RT7.setTextColor(getResources().getColor(R.color.red));
										}
									}
								} else {
									for (int j = 0; j < builder1.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
										if (j == 0) {
											RT.setText(""
													+ builder1.charAt(j));

											RT.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 1) {
											RT1.setText(""
													+ builder1.charAt(j));

											RT1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 2) {
											RT2.setText(""
													+ builder1.charAt(j));

											RT2.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 3) {
											RT3.setText(""
													+ builder1.charAt(j));

											RT3.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 4) {
											RT4.setText(""
													+ builder1.charAt(j));

											RT4.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 5) {
											RT5.setText(""
													+ builder1.charAt(j));

											RT5.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 6) {
											RT6.setText(""
													+ builder1.charAt(j));

											RT6.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										} else if (j == 7) {
											RT7.setText(""
													+ builder1.charAt(j));

											RT7.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
										}
									}
								}

								is = true;
							}

						}

						else if (b.length >= 60 && b[2] == 7 && b[12] == '\\' && b[13] == 'l'
								&& b[14] == '\\' && b[15] == 'l') {
							
							for (int i = 0; i < 4; i++) {
								buff1[i] = b[56 + i];
							}
							new TDO();
							TDO.little_bytesToInt(bufff);
						} else if (b.length >= 60 && b[2] == 3 && b[12] == '\\' && b[13] == 'l'
								&& b[14] == '\\' && b[15] == 'l') {

							if ((b[56] | 1) == b[56]) {
								on_off_1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.seton));
								is = false;
								ll.setBackgroundColor(Color.rgb(255,
										255, 255));
							} else {
								on_off_1.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.setoff));
								is = true;
								ll.setBackgroundColor(Color.rgb(255,
										255, 255));
							}
							// Any non-zero byte among 60–67 marks the lock as set (icon c002, is1
							// false). Frames shorter than 68 bytes read as unlocked.
							boolean led = false;
							if(b.length >= 68){
								for (int i = 0; i < 8; i++) {
									if (b[ 60 + i] != 0) {
										led = true;
										break;
									}
								 }
							}
							
							if (led) {
								lock.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.c002));
								is1=false;
							} else {
								lock.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.c001));
								is1=true;
							}

							// 历史电流、电量信息开始位置
							if (b.length >= 956) {
								for (int i = 0; i < 4; i++) {
									
									timer[i] = b[952 + i];

								}
								for (int i = 0; i < 8; i++) {
									
									timer1[i] = b[944 + i];

								}
								new TDO();
								int savetime = TDO.little_bytesToInt(timer);
								long savelenght = TDO.byteToLong(timer1);
								// The "0000.000" pattern pads to four integer and three fraction
								// digits, which is exactly eight characters for values below
								// 10000. The per-character loops and the charAt(4) check rely on
								// that length. A value of 10000 or more adds a character and moves
								// the separator to index 5.
								DecimalFormat myFormatter = new DecimalFormat(
										"0000.000");
								DecimalFormat myFormatter1 = new DecimalFormat(
										"0000.000");
								// savetime is divided by 1000 for display: 230500 becomes
								// "0230.500".
								String savetime1 = myFormatter
										.format(savetime / 1000.0f);
								// savelenght is divided by 3,600,000 and then by 1000:
								// 7,200,000,000 becomes 2.0, shown as "0002.000". The division is
								// done in float, so totals keep only about seven significant
								// digits.
								String savelenght1 = myFormatter1
										.format((savelenght / 3600000.0f) / 1000.0f);
								SpannableString builder = new SpannableString(
										savetime1);
								SpannableString builder1 = new SpannableString(
										savelenght1);
								builder.setSpan(new AbsoluteSizeSpan(50),
										savetime1.length() - 1,
										savetime1.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								builder1.setSpan(new AbsoluteSizeSpan(50),
										savelenght1.length() - 3,
										savelenght1.length(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// When the switch is on (is false), both the reading in RT and the
								// energy total in TP are shown. When it is off, RT is forced to
								// zeros and only TP shows the stored total. energy keeps the
								// eight-character total in both cases.
								if (!is) {

									energy = "" + builder1.charAt(0)
											+ builder1.charAt(1)
											+ builder1.charAt(2)
											+ builder1.charAt(3)
											+ builder1.charAt(4)
											+ builder1.charAt(5)
											+ builder1.charAt(6)
											+ builder1.charAt(7);
									String qianwei;
									if (("" + builder.charAt(4)).equals(",")) {
										qianwei = ""
												+ builder.charAt(0)
												+ builder.charAt(1)
												+ builder.charAt(2)
												+ builder.charAt(3)
												+ "."
												+ builder.charAt(5)
												+ builder.charAt(6)
												+ builder.charAt(7);

									} else {
										qianwei = ""
												+ builder.charAt(0)
												+ builder.charAt(1)
												+ builder.charAt(2)
												+ builder.charAt(3)
												+ builder.charAt(4)
												+ builder.charAt(5)
												+ builder.charAt(6)
												+ builder.charAt(7);

									}
									if (Double.parseDouble(qianwei.replace(",",
											".")) > 2300.000) {
										for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
											if (j == 0) {
												RT.setText(""
														+ builder.charAt(j));
												TP.setText(""
														+ builder1.charAt(j));
												RT.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 1) {
												RT1.setText(""
														+ builder.charAt(j));
												TP1.setText(""
														+ builder1.charAt(j));
												RT1.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 2) {
												RT2.setText(""
														+ builder.charAt(j));
												TP2.setText(""
														+ builder1.charAt(j));
												RT2.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 3) {
												RT3.setText(""
														+ builder.charAt(j));
												TP3.setText(""
														+ builder1.charAt(j));
												RT3.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 4) {
												// Index 4 is the separator slot and is always
												// written as ".", so the display never shows ','
												// whatever the locale.
												RT4.setText(".");
												TP4.setText(".");

												RT4.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 5) {
												RT5.setText(""
														+ builder.charAt(j));
												TP5.setText(""
														+ builder1.charAt(j));
												RT5.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 6) {
												RT6.setText(""
														+ builder.charAt(j));
												TP6.setText(""
														+ builder1.charAt(j));
												RT6.setTextColor(getResources().getColor(R.color.red));
											} else if (j == 7) {
												RT7.setText(""
														+ builder.charAt(j));
												TP7.setText(""
														+ builder1.charAt(j));
												RT7.setTextColor(getResources().getColor(R.color.red));
											}
										}
									} else {
										for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
											if (j == 0) {
												RT.setText(""
														+ builder.charAt(j));
												TP.setText(""
														+ builder1.charAt(j));

												RT.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 1) {
												RT1.setText(""
														+ builder.charAt(j));
												TP1.setText(""
														+ builder1.charAt(j));

												RT1.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 2) {
												RT2.setText(""
														+ builder.charAt(j));
												TP2.setText(""
														+ builder1.charAt(j));

												RT2.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 3) {
												RT3.setText(""
														+ builder.charAt(j));
												TP3.setText(""
														+ builder1.charAt(j));

												RT3.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 4) {
												RT4.setText(".");
												TP4.setText(".");

												RT4.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 5) {
												RT5.setText(""
														+ builder.charAt(j));
												TP5.setText(""
														+ builder1.charAt(j));

												RT5.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 6) {
												RT6.setText(""
														+ builder.charAt(j));
												TP6.setText(""
														+ builder1.charAt(j));

												RT6.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											} else if (j == 7) {
												RT7.setText(""
														+ builder.charAt(j));
												TP7.setText(""
														+ builder1.charAt(j));

												RT7.setTextColor(getResources()
														.getColor(
																SystemSetting.SKIN_biaotilan[skin_id]));

											}
										}
									}
								} else {
									energy = "" + builder1.charAt(0)
											+ builder1.charAt(1)
											+ builder1.charAt(2)
											+ builder1.charAt(3)
											+ builder1.charAt(4)
											+ builder1.charAt(5)
											+ builder1.charAt(6)
											+ builder1.charAt(7);
									for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
										if (j == 0) {
											RT.setText("0");

											TP.setText(""
													+ builder1.charAt(j));
											RT
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 1) {
											RT1.setText("0");
											TP1.setText(""
													+ builder1.charAt(j));

											RT1
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 2) {
											RT2.setText("0");
											TP2.setText(""
													+ builder1.charAt(j));

											RT2
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 3) {
											RT3.setText("0");
											TP3.setText(""
													+ builder1.charAt(j));

											RT3
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 4) {
											RT4.setText(".");
											TP4.setText(".");

											RT4
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 5) {
											RT5.setText("0");
											TP5.setText(""
													+ builder1.charAt(j));

											RT5
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 6) {
											RT6.setText("0");
											TP6.setText(""
													+ builder1.charAt(j));

											RT6
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										} else if (j == 7) {
											RT7.setText("0");
											TP7.setText(""
													+ builder1.charAt(j));

											RT7
													.setTextColor(getResources()
															.getColor(
																	SystemSetting.SKIN_biaotilan[skin_id]));

										}
									}
								}
							}
							//管理权限
							boolean	isadminexists=Alarms.isadminexists(getContentResolver(),1,macs);	//判断有没有管理员
									if(isadminexists){
										RemoteUser remoteuser=null;
										for(int temp=0;temp<userList.size();temp++){
											String mac1=userList.get(temp).getMac();
											if(mac1.equals(mac)){
												remoteuser=userList.get(temp);
											}
										}
											if(remoteuser!=null){
												// A value of 1 enables a control and 0 disables it.
												// Admins get everything. Other users get switching
												// and alarms only when their grade (if isauthority
												// is 1) or their defaulta (otherwise) is exactly
												// 65534. Non-admins never get admin or lock.
												if(remoteuser.isadmin==1){//用户为管理员
													admined=1;
													on_off_1ed=1;
													locked=1;
													addAlarmed=1;
													if(myBtn!=null){
													myBtned=1;
													}
												}else if(remoteuser.isauthority==1){
													if(remoteuser.grade==65534){
														admined=0;
														on_off_1ed=1;
														locked=0;
														addAlarmed=1;
														if(myBtn!=null){
														myBtned=1;
														}
													}else{
														admined=0;
														on_off_1ed=0;
														locked=0;
														addAlarmed=0;
														if(myBtn!=null){
														myBtned=0;
														}
													}
												}else{
													if(remoteuser.defaulta==65534){
														admined=0;
														on_off_1ed=1;
														locked=0;
														addAlarmed=1;
														if(myBtn!=null){
														myBtned=1;
														}
													}else{
														admined=0;
														on_off_1ed=0;
														locked=0;
														addAlarmed=0;
														if(myBtn!=null){
														myBtned=0;
														}
													}
												}
											}
									}else{
										admined=1;
										on_off_1ed=1;
										locked=1;
										addAlarmed=1;
										if(myBtn!=null){
										myBtned=1;
										}
								}
						}
					}
					
					
					// Every frame that reaches here marks the first full status as seen. It also
					// hides the overlay and re-enables the controls that the long-press delete
					// disabled.
					flaged=1;
					rel.setVisibility(View.GONE);
					timing.setEnabled(true);
					power.setEnabled(true);
					remote.setEnabled(true);
					config_button.setEnabled(true);
					admin.setEnabled(true);
					on_off_1.setEnabled(true);
					devicename.setEnabled(true);
					lock.setEnabled(true);
					shuaxing.setEnabled(true);
					addAlarm.setEnabled(true);
					mAlarmsList.setEnabled(true);
				} else {//广域网
					// WAN frames carry the same fields 40 bytes later than LAN frames. The type is
					// at 42 instead of 2, the marker at 52–55 instead of 12–15 and the state at 96
					// instead of 56. The lock bytes are at 100–107 instead of 60–67, and the
					// history at 984/992 instead of 944/952. Short WAN pushes are exactly 100
					// bytes.
					if(b.length==100&&flaged==1){
						// Bytes 88–93 are rendered as colon-separated hex and compared with macs,
						// so the lock and upgrade codes act only on frames for this device. The
						// on/off update that follows does not check the address.
						String statusData1=concat(Integer.toHexString(b[88] & 0xFF));
						String statusData2=concat(Integer.toHexString(b[89] & 0xFF));
						String statusData3=concat(Integer.toHexString(b[90] & 0xFF));
						String statusData4=concat(Integer.toHexString(b[91] & 0xFF));
						String statusData5=concat(Integer.toHexString(b[92] & 0xFF));
						String statusData6=concat(Integer.toHexString(b[93] & 0xFF));
						if(statusData1.length()==1){
							statusData1="0"+statusData1;
						}
						String statusData=statusData1+":"+statusData2+":"+statusData3+":"+statusData4+":"+statusData5+":"+statusData6;
						String statusData7="";
						for (int i = 0; i < 4; i++) {
							statusData7 += (int) b[96 + i];
						}
						if(macs.equals(statusData)){
							if(statusData7.equals("-17-40-1-1")){
								 Toast.makeText(EquipmentControl_dialog.this, R.string.shebei_suoding, 0).show();
								if (connect != null) {
									connect.disconnect();
								}
								finish();
							}
							if(statusData7.equals("-25-40-1-1")){
								 Toast.makeText(EquipmentControl_dialog.this, R.string.yingjiangengxin_error, 0).show();
									if (connect != null) {
										connect.disconnect();
									}
								finish();
							}
						}

						// 判断接收到的状态数据，改变开关图标的状态
						if (b[42] == 1 && ((b[96] | 1) == b[96])) {
							on_off_1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.seton));
							is = false;
						}

						if (b[42] == 1 && ((b[96] | 1) != b[96])) {
							on_off_1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.setoff));
							is = true;
						}

					} 
					else {
						admin.setEnabled(true);
						on_off_1.setEnabled(true);
						lock.setEnabled(true);
						addAlarm.setEnabled(true);
							
							byte[] b2=new byte[4];
							if (b.length >= 36) {
							 for (int i=0;i<4;i++) {
								 b2[i]=b[32+i];
							}
							}
							// b2 stays all zero when the frame is shorter than 36 bytes, which
							// gives time 0. Only a value of exactly 100 in bytes 32–35 skips the
							// whole status parse.
							int time = TDO.little_bytesToInt(b2);
							if(time!=100){
								// The full WAN status needs at least 100 bytes. In the off case,
								// the fixed "0000.000" is displayed and the icon is set to off
								// after the digits are written.
								if(b.length >= 100){
									if (b[42] == 1 && (b[52] == '\\' && b[53] == 'l')
											&& (b[54] == '\\' && b[55] == 'l')) {
										new TDO();
										if ((b[96] | 1) == b[96]) {
											on_off_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.seton));
											is = false;
											ll.setBackgroundColor(Color.rgb(255,255, 255));
										} else {
											ll.setBackgroundColor(Color.rgb(255,255, 255));// 白色

											String power = "0000.000";

											SpannableString builder1 = new SpannableString(power);
											builder1.setSpan(new AbsoluteSizeSpan(30),power.length() - 1, power.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											String qianwei;
											if (("" + builder1.charAt(4)).equals(",")) {
												qianwei = ""
														+ builder1.charAt(0)
														+ builder1.charAt(1)
														+ builder1.charAt(2)
														+ builder1.charAt(3)
														+ "."
														+ builder1.charAt(5)
														+ builder1.charAt(6)
														+ builder1.charAt(7);

											} else {
												qianwei = ""
														+ builder1.charAt(0)
														+ builder1.charAt(1)
														+ builder1.charAt(2)
														+ builder1.charAt(3)
														+ builder1.charAt(4)
														+ builder1.charAt(5)
														+ builder1.charAt(6)
														+ builder1.charAt(7);

											}
											if (Double.parseDouble(qianwei.replace(",",".")) > 2300.000) {
												for (int j = 0; j < builder1.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
													if (j == 0) {
														RT.setText(""+ builder1.charAt(j));

														RT.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 1) {
														RT1.setText(""+ builder1.charAt(j));

														RT1.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 2) {
														RT2.setText(""+ builder1.charAt(j));

														RT2.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 3) {
														RT3.setText(""+ builder1.charAt(j));

														RT3.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 4) {
														RT4.setText(""+ builder1.charAt(j));

														RT4.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 5) {
														RT5.setText(""+ builder1.charAt(j));

														RT5.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 6) {
														RT6.setText(""+ builder1.charAt(j));

														RT6.setTextColor(getResources().getColor(R.color.red));
													} else if (j == 7) {
														RT7.setText(""+ builder1.charAt(j));

														RT7.setTextColor(getResources().getColor(R.color.red));
													}
												}
											} else {
												for (int j = 0; j < builder1
														.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
													if (j == 0) {
														RT.setText(""
																+ builder1
																		.charAt(j));

														RT.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 1) {
														RT1.setText(""
																+ builder1
																		.charAt(j));

														RT1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 2) {
														RT2.setText(""
																+ builder1
																		.charAt(j));

														RT2.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 3) {
														RT3.setText(""
																+ builder1
																		.charAt(j));

														RT3.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 4) {
														RT4.setText(""
																+ builder1
																		.charAt(j));

														RT4.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 5) {
														RT5.setText(""
																+ builder1
																		.charAt(j));

														RT5.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 6) {
														RT6.setText(""
																+ builder1
																		.charAt(j));

														RT6.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													} else if (j == 7) {
														RT7.setText(""
																+ builder1
																		.charAt(j));

														RT7.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id]));
													}
												}
											}

											on_off_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.setoff));
											
											
											is = true;
											ll.setBackgroundColor(Color.rgb(255, 255, 255));
										}

									} 
									else if (b[42] == 7 && b[52] == '\\'&& b[53] == 'l' && b[54] == '\\'&& b[55] == 'l') {
										
										for (int i = 0; i < 4; i++) {
											
											buff1[i] = b[96 + i];
										}
										new TDO();
										TDO.little_bytesToInt(bufff);

									} else if (b[42] == 3 && b[52] == '\\'&& b[53] == 'l' && b[54] == '\\'&& b[55] == 'l') {

										if ((b[96] | 1) == b[96]) {
											on_off_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.seton));
											is = false;
											ll.setBackgroundColor(Color.rgb(255, 255, 255));
										} else {
											on_off_1.setBackgroundDrawable(getResources().getDrawable(R.drawable.setoff));
											is = true;
											ll.setBackgroundColor(Color.rgb(255,255,255));// 白色
										}
										boolean led = false;
										// The lock bytes are 100–107; frames shorter than 108
										// bytes read as unlocked.
										if(b.length >= 108){
											for (int i = 0; i < 8; i++) {
												if (b[100 + i] != 0) {
													led = true;
													break;
												}
											}
										}
										
										if (led) {
											lock.setBackgroundDrawable(getResources()
													.getDrawable(R.drawable.c002));
											is1=false;
										} else {
											lock.setBackgroundDrawable(getResources()
													.getDrawable(R.drawable.c001));
											is1=true;
										}

										// 历史电流、电量信息开始位置
										if (b.length >= 996) {
											for (int i = 0; i < 4; i++) {
												
												timer[i] = b[992 + i];

											}
											for (int i = 0; i < 8; i++) {
												
												timer1[i] = b[984 + i];

											}
											new TDO();
											int savetime = TDO.little_bytesToInt(timer);
											long savelenght = TDO.byteToLong(timer1);
											DecimalFormat myFormatter = new DecimalFormat("0000.000");
											DecimalFormat myFormatter1 = new DecimalFormat("0000.000");
											String savetime1 = myFormatter.format(savetime / 1000.0f);
											String savelenght1 = myFormatter1.format((savelenght / 3600000.0f) / 1000.0f);
											SpannableString builder = new SpannableString(savetime1);
											SpannableString builder1 = new SpannableString(savelenght1);
											builder.setSpan(new AbsoluteSizeSpan(50),
													savetime1.length() - 1,
													savetime1.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											builder1.setSpan(
													new AbsoluteSizeSpan(50),
													savelenght1.length() - 3,
													savelenght1.length(),
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

											// This is the same on/off split as the LAN history: RT
											// shows the reading only while the switch is on.
											if (!is) {

												energy = ""+ builder1.charAt(0)
														+ builder1.charAt(1)
														+ builder1.charAt(2)
														+ builder1.charAt(3)
														+ builder1.charAt(4)
														+ builder1.charAt(5)
														+ builder1.charAt(6)
														+ builder1.charAt(7);
												String qianwei;
												if (("" + builder.charAt(4)).equals(",")) {
													qianwei = ""
															+ builder.charAt(0)
															+ builder.charAt(1)
															+ builder.charAt(2)
															+ builder.charAt(3)
															+ "."
															+ builder.charAt(5)
															+ builder.charAt(6)
															+ builder.charAt(7);

												} else {
													qianwei = ""
															+ builder.charAt(0)
															+ builder.charAt(1)
															+ builder.charAt(2)
															+ builder.charAt(3)
															+ builder.charAt(4)
															+ builder.charAt(5)
															+ builder.charAt(6)
															+ builder.charAt(7);

												}
												if (Double.parseDouble(qianwei.replace(",",".")) > 2300.000) {
													for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
														if (j == 0) {
															RT.setText(""+ builder.charAt(j));
															TP.setText("" + builder1.charAt(j));
															RT.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 1) {
															RT1.setText(""+ builder.charAt(j));
															TP1.setText("" + builder1.charAt(j));
															RT1.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 2) {
															RT2.setText(""+ builder.charAt(j));
															TP2.setText("" + builder1.charAt(j));
															RT2.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 3) {
															RT3.setText(""+ builder.charAt(j));
															TP3.setText("" + builder1.charAt(j));
															RT3.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 4) {
															RT4.setText(".");
															TP4.setText(".");
															
															RT4.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 5) {
															RT5.setText(""+ builder.charAt(j));
															TP5.setText(""+ builder1.charAt(j));
															
															RT5.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 6) {
															RT6.setText(""+ builder.charAt(j));
															TP6.setText(""+ builder1.charAt(j));
															
															RT6.setTextColor(getResources().getColor(R.color.red));
														} else if (j == 7) {
															RT7.setText(""+ builder.charAt(j));
															TP7.setText(""+ builder1.charAt(j));
															
															RT7.setTextColor(getResources().getColor(R.color.red));
														}
													}
												} else {
													for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
														if (j == 0) {
															RT.setText(""+ builder.charAt(j));
															TP.setText("" + builder1.charAt(j));

															RT.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 1) {
															RT1.setText(""+ builder.charAt(j));
															TP1.setText(""+ builder1.charAt(j));
															
															RT1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 2) {
															RT2.setText(""+ builder.charAt(j));
															TP2.setText(""+ builder1.charAt(j));
															
															RT2.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 3) {
															RT3.setText(""+ builder.charAt(j));
															TP3.setText(""+ builder1.charAt(j));

															RT3.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 4) {
															RT4.setText(".");
															TP4.setText(".");

															RT4.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 5) {
															RT5.setText(""+ builder.charAt(j));
															TP5.setText("" + builder1.charAt(j));
															
															RT5.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 6) {
															RT6.setText(""+ builder.charAt(j));
															TP6.setText(""+ builder1.charAt(j));
															
															RT6.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														} else if (j == 7) {
															RT7.setText("" + builder.charAt(j));
															TP7.setText(""+ builder1.charAt(j));
															
															RT7.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																	);

														}
													}
												}
											} else {
												energy = ""+ builder1.charAt(0) + builder1.charAt(1)
														  + builder1.charAt(2) + builder1.charAt(3)
														  + builder1.charAt(4) + builder1.charAt(5)
														  + builder1.charAt(6) + builder1.charAt(7);
												for (int j = 0; j < builder.length(); j++) {// 循环得到每一位的数据放到每一个TextView中
													if (j == 0) {
														RT.setText("0");

														TP.setText(""+ builder1.charAt(j));
														RT.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 1) {
														RT1.setText("0");
														TP1.setText(""+ builder1.charAt(j));

														RT1.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 2) {
														RT2.setText("0");
														TP2.setText(""+ builder1.charAt(j));

														RT2.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 3) {
														RT3.setText("0");
														TP3.setText("" + builder1.charAt(j));

														RT3.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 4) {
														RT4.setText(".");
														TP4.setText(".");

														RT4.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 5) {
														RT5.setText("0");
														TP5.setText(""+ builder1.charAt(j));

														RT5.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 6) {
														RT6.setText("0");
														TP6.setText(""+ builder1.charAt(j));

														RT6.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													} else if (j == 7) {
														RT7.setText("0");
														TP7.setText(""+ builder1.charAt(j));

														RT7.setTextColor(getResources().getColor(SystemSetting.SKIN_biaotilan[skin_id])
																			);

													}
												}
											}
										}
										//管理权限
										boolean	isadminexists=Alarms.isadminexists(getContentResolver(),1,macs);	//判断有没有管理员
										// The same rights rules as the LAN branch apply here.
										if(isadminexists){
											RemoteUser remoteuser=null;
													for(int temp=0;temp<userList.size();temp++){
														String mac1=userList.get(temp).getMac();
														if(mac1.equals(mac)){
															remoteuser=userList.get(temp);
														}
													}
													if(remoteuser!=null){
														if(remoteuser.isadmin==1){//用户为管理员
															admined=1;
															on_off_1ed=1;
															locked=1;
															addAlarmed=1;
															if(myBtn!=null){
															myBtned=1;
															}
														}else if(remoteuser.isauthority==1){
															if(remoteuser.grade==65534){
																admined=0;
																on_off_1ed=1;
																locked=0;
																addAlarmed=1;
																if(myBtn!=null){
																myBtned=1;
																}
															}else{
																admined=0;
																on_off_1ed=0;
																locked=0;
																addAlarmed=0;
																if(myBtn!=null){
																myBtned=0;
																}
															}
														}else{
															if(remoteuser.defaulta==65534){
																admined=0;
																on_off_1ed=1;
																locked=0;
																addAlarmed=1;
																if(myBtn!=null){
																myBtned=1;
																}
															}else{
																admined=0;
																on_off_1ed=0;
																locked=0;
																addAlarmed=0;
																if(myBtn!=null){
																myBtned=0;
																}
															}
														}
													}
										}else{
													admined=1;
													on_off_1ed=1;
													locked=1;
													addAlarmed=1;
													if(myBtn!=null){
													myBtned=1;
													}
										}
									  }
								}
							}
					
					}
					
					
					// This is the same completion step as the LAN branch, so WAN replies also end
					// the delete overlay.
					flaged=1;
					rel.setVisibility(View.GONE);
					timing.setEnabled(true);
					power.setEnabled(true);
					remote.setEnabled(true);
					config_button.setEnabled(true);
					admin.setEnabled(true);
					on_off_1.setEnabled(true);
					devicename.setEnabled(true);
					lock.setEnabled(true);
					shuaxing.setEnabled(true);
					addAlarm.setEnabled(true);
					mAlarmsList.setEnabled(true);
				}
			}
			
		 }
		};

		// 长按删除定时规则
		mAlarmsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				// Deletion needs addAlarmed to be 1, which the rights logic in the handler sets;
				// otherwise only the locked notice is shown. Returning true consumes the long
				// press so no item click follows.
				if(addAlarmed==1){
				new AlertDialog.Builder(
							EquipmentControl_dialog.this)
							.setMessage(
									getString(R.string.delete_alarm_confirm))
							.setPositiveButton(R.string.shi,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											
											TDO builder = new TDO();
											// position is checked against the current size because
											// a 291 frame may have replaced alarmList while the
											// dialog was open. The query is sent even when no
											// delete was sent.
											if(alarmList.size()>position){
												byte[] temp = builder
														.DeleteTimingControlData(
																(alarmList
																		.get(position))
																		.getIdnumber(),status,macs,mac);
												if (status==0) {
													connect.write(temp);
												}
												else {
													application.sendCMD(temp);
												}
											}
											byte[] bf=builder.WriteQuerySwitchData(status,macs,mac);
											if (status==0) {
												connect.write(bf);
											}
											else {
												application.sendCMD(bf);
											}
											// The overlay stays visible and these controls stay
											// disabled until a 291 frame reaches the end of its
											// branch, which hides rel and re-enables them.
											rel.setVisibility(View.VISIBLE);
											mAlarmsList.setEnabled(false);
											addAlarm.setEnabled(false);
											remote.setEnabled(false);
											power.setEnabled(false);
											if(alarmList.size()>position){
												alarmList.remove(alarmList
												.get(position));
											}
											adapter.notifyDataSetChanged();

										}
									}).setNegativeButton(R.string.fou, null)
							.show();

				// flaged is cleared when the confirm dialog is shown, not when it is confirmed.
				// The next incoming frame is therefore parsed in full even if the user cancels.
				flaged=0;
				} 			
				else{
					new AlertDialog.Builder(
							EquipmentControl_dialog.this).setMessage(R.string.locked).setPositiveButton(R.string.ok, null).show();
					}
				return true;
			}
		});

		// 点击用户：重命名，管理员可设置读写权限
		UserListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				boolean isadminexists=Alarms.isadminexists(getContentResolver(),1,macs);
				Cursor cursor=null;
				if(isadminexists){
					UserList userInfo;
					try {
						cursor=Alarms.getUserCursor(getContentResolver(), mac, macs);
						userInfo=new UserList(cursor, 1, 1);
					} catch (Exception e) {
						userInfo=null;
					} finally {
						if(cursor!=null){
							cursor.close();
						}
					}
					// Only an admin may change another user's rights. An admin clicking on another
					// admin, and every non-admin, get only the rename dialog.
					if(userInfo.isadmin==1){
						Alarms.getaaUser(getContentResolver(), id);
						if(userList.get(position).getIsadmin()==1){
							View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_7, null);
							final EditText dev_name_edit=(EditText) view2.findViewById(R.id.dev_name_edit);
							dev_name_edit.setText(userList.get(position).getName());
							new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String name=dev_name_edit.getText().toString().trim();
									RemoteUser current=userList.get(position);
									RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
											current.getStatus(), current.getIsadmin(), current.getIsauthority(),
											current.getGrade(), current.getDefaulta(), current.getId());
									userList.set(position, user);
									// The rename is written to the user table keyed by the user's
									// mac. The list entry is replaced by a new RemoteUser that
									// copies every other field unchanged.
									SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
									ContentValues values=new ContentValues();
									values.put("name", name);
									db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
									db.close();
									useradapter.notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}else if(Alarms.isauthoritynum(getContentResolver(),1)<=8){
							View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_6, null);
							final EditText nameedit=(EditText) view2.findViewById(R.id.nameedit);
							RadioGroup group=(RadioGroup) view2.findViewById(R.id.rg);
							RadioButton readwrite=(RadioButton) view2.findViewById(R.id.readwrite);
							RadioButton read=(RadioButton) view2.findViewById(R.id.read);
							nameedit.setText(userList.get(position).getName());
							// Only a grade of exactly 65534 opens with read-write selected; any
							// other grade opens as read-only. authoritydata changes with the radio
							// selection and is sent only on OK.
							if(userList.get(position).getGrade()==65534){
								readwrite.setChecked(true);
								read.setChecked(false);
								authoritydata=65534;
							}else{
								readwrite.setChecked(false);
								read.setChecked(true);
								authoritydata=520;
							}
							group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
									// Read low byte first, {-2, -1, 0, 0} is 0xFFFE = 65534 and
									// {8, 2, 0, 0} is 8 + 2·256 = 520. These are the same values
									// assigned above from the stored grade.
									if(checkedId==R.id.readwrite){
										// 读写权限
										byte[] grade=new byte[]{-2, -1, 0, 0};
										authoritydata=TDO.little_bytesToInt(grade);
									}else{
										// 只读权限
										byte[] grade=new byte[]{8, 2, 0, 0};
										authoritydata=TDO.little_bytesToInt(grade);
									}
								}
							});
							new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String name=nameedit.getText().toString().trim();
									RemoteUser current=userList.get(position);
									RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
											current.getStatus(), current.getIsadmin(), current.getIsauthority(),
											current.getGrade(), current.getDefaulta(), current.getId());
									userList.set(position, user);
									SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
									ContentValues values=new ContentValues();
									values.put("name", name);
									db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
									db.close();
									// The rights change is sent after the local rename is stored.
									// With status 0 it goes over the LAN socket; otherwise it goes
									// through the application's sendCMD.
									byte[] bt=tdo.SetAuthorityData(authoritydata, 1, status, macs, mac,
											userList.get(position).getMac());
									if(status==0){
										connect.write(bt);
									}else{
										application.sendCMD(bt);
									}
									useradapter.notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
						}else{
							View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_7, null);
							final EditText dev_name_edit=(EditText) view2.findViewById(R.id.dev_name_edit);
							dev_name_edit.setText(userList.get(position).getName());
							new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String name=dev_name_edit.getText().toString().trim();
									RemoteUser current=userList.get(position);
									RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
											current.getStatus(), current.getIsadmin(), current.getIsauthority(),
											current.getGrade(), current.getDefaulta(), current.getId());
									userList.set(position, user);
									SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
									ContentValues values=new ContentValues();
									values.put("name", name);
									db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
									db.close();
									useradapter.notifyDataSetChanged();
								}
							}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
							new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.warmprompt1)
							.setPositiveButton(R.string.ok, null).show();
						}
					}else{
						View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_7, null);
						final EditText dev_name_edit=(EditText) view2.findViewById(R.id.dev_name_edit);
						dev_name_edit.setText(userList.get(position).getName());
						new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String name=dev_name_edit.getText().toString().trim();
								RemoteUser current=userList.get(position);
								RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
										current.getStatus(), current.getIsadmin(), current.getIsauthority(),
										current.getGrade(), current.getDefaulta(), current.getId());
								userList.set(position, user);
								SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
								ContentValues values=new ContentValues();
								values.put("name", name);
								db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
								db.close();
								useradapter.notifyDataSetChanged();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
					}
				}else{
					View view2=LayoutInflater.from(EquipmentControl_dialog.this).inflate(R.layout.dialog_7, null);
					final EditText dev_name_edit=(EditText) view2.findViewById(R.id.dev_name_edit);
					dev_name_edit.setText(userList.get(position).getName());
					new AlertDialog.Builder(EquipmentControl_dialog.this).setView(view2)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name=dev_name_edit.getText().toString().trim();
							RemoteUser current=userList.get(position);
							RemoteUser user=new RemoteUser(current.getMac(), current.getRemotemac(), name,
									current.getStatus(), current.getIsadmin(), current.getIsauthority(),
									current.getGrade(), current.getDefaulta(), current.getId());
							userList.set(position, user);
							SQLiteDatabase db=new SceneHelper(EquipmentControl_dialog.this).getWritableDatabase();
							ContentValues values=new ContentValues();
							values.put("name", name);
							db.update("user", values, "mac=?", new String[]{userList.get(position).getMac()});
							db.close();
							useradapter.notifyDataSetChanged();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			}
		});

		UserListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves Back to the default handling.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					event.getRepeatCount();
				}
				return false;
			}
		});

		updateLayout();
		ClickAction();
	}
}
