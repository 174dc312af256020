/*
 * Shows a settings-style menu of nine entries and runs the action for each one, from help screens
 * to a backup that requires login. onCreate fills the icon list. onResume builds a MyListAdapter
 * that pairs each string id in xiangqing with the drawable at the same index in gengduo, styled by
 * the skin_id read from the "loginSp" preferences; ListSet then maps click positions to actions. A
 * backup runs through showDialog, data and BackUpThread, and handler shows one dialog per result
 * code. The back key sends a logout command and clears the application's login flags before
 * closing.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.OffLineDevice;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.SceneData;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.service.BackUpThread;
import com.dalvevio.weswitch.view.SystemSetting;
import com.dalvevio.weswitch.view.YListView;

import java.util.ArrayList;
import java.util.Locale;

import util.CrashApplication;

public class MoreActivity extends Activity {

    private static final double versionNumber = 25.1d;

    /**
     * Serves one row per entry of xiangqing, and getView reads the icon from gengduo at the same
     * position, so gengduo must hold at least as many items as xiangqing (nine each, set up in the
     * field initializer and onCreate).
     */
    class MyListAdapter extends BaseAdapter {
        /**
         * One holder field shared by every row; getView overwrites it on each call, so it only
         * refers to the row currently being bound.
         */
        ViewHolder holder;
        private LayoutInflater inflater;

        public MyListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count comes from the string array, not from gengduo.
            return MoreActivity.this.xiangqing.length;
        }

        @Override
        public Object getItem(int position) {
            // Rows have no data object behind them, so the item is just the boxed position.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and caches child views only when there is no recycled row; otherwise it
            // reuses the holder stored in the view's tag.
            if (convertView == null) {
                this.holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.moredata_list, null);
                this.holder.image = (ImageView) convertView.findViewById(R.id.img_xq);
                this.holder.item_title = (TextView) convertView.findViewById(R.id.name_xq);
                this.holder.jiantou = (ImageView) convertView.findViewById(R.id.jiantou);
                this.holder.view1 = convertView.findViewById(R.id.view1);
                this.holder.view2 = convertView.findViewById(R.id.view2);
                convertView.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) convertView.getTag();
            }
            // Text, icon and skin are set again on every bind because a recycled row may still
            // show another position's content or an older skin.
            this.holder.item_title.setText(MoreActivity.this.xiangqing[position].intValue());
            this.holder.image.setImageResource(MoreActivity.this.gengduo.get(position).intValue());
            // skin_id indexes the SystemSetting skin arrays, so it must be within their length;
            // onResume sets it from "pifu_id" before creating the adapter.
            this.holder.jiantou.setBackgroundResource(SystemSetting.SKIN_jiantou[MoreActivity.this.skin_id]);
            this.holder.item_title.setTextColor(MoreActivity.this.getResources().getColor(SystemSetting.SKIN_black[MoreActivity.this.skin_id]));
            this.holder.view1.setBackgroundResource(SystemSetting.SKIN_biaotilan[MoreActivity.this.skin_id]);
            this.holder.view2.setBackgroundResource(SystemSetting.SKIN_biaotilan[MoreActivity.this.skin_id]);
            return convertView;
        }

        /**
         * Caches a row's child views so findViewById runs once per inflated row instead of on
         * every bind.
         */
        class ViewHolder {
            ImageView image;
            TextView item_title;
            ImageView jiantou;
            TextView options;
            TextView tv;
            View view1;
            View view2;

            ViewHolder() {
            }
        }
    }

    public static final int SO_TIMEOUT = 30000;
    public static final int TIMEOUT = 20000;
    public static final int UpdateVersion = 1;
    public static final int UpdateVersion1 = 1;
    public static final int VersionDown = 2;
    private CrashApplication application;
    private String backName;
    private boolean countryFlag;
    private int downLoadFileSize;
    private Dialog downloadDialog;
    private int fileSize;
    /**
     * Drawable ids filled in onCreate; index i is the icon for xiangqing[i].
     */
    private ArrayList<Integer> gengduo = new ArrayList();
    private ImageView headImage;
    private YListView listView;
    private MyListAdapter myAdapter;
    private ProgressBar pb;
    private ImageView skin_set;
    private SharedPreferences sp;
    private RelativeLayout title_name;
    private TextView tv;
    /**
     * The order of this array defines click positions 0 to 8 in ListSet, so reordering it means
     * also reordering gengduo and the position checks there.
     */
    private Integer[] xiangqing = new Integer[]{
            R.string.userguide,
            R.string.nowwifistatus,
            R.string.about,
            R.string.FAQ,
            R.string.wentifankui,
            R.string.yonghubeifen,
            R.string.yonghuhuanyuan,
            R.string.banbenhao,
            R.string.xiugaifuwuqiip};

    public WIFIAdmin wifiAdmin;
    private ProgressDialog pdDialog = null;
    private String updateurl = "";
    private String versionName = "";
    private boolean interceptFlag = false;
    /**
     * Index into the SystemSetting skin arrays; it stays 0 until onResume reads "pifu_id".
     */
    private int skin_id = 0;


    /**
     * Created while the activity is constructed, so it uses the main thread's looper. It receives
     * the codes handled below from the BackUpThread started in data(); codes other than 1 to 4 are
     * ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // getBoolean defaults to false, so a message without a "success" key shows the
                    // failure dialog.
                    Boolean success = msg.getData().getBoolean("success");
                    if (success) {
                        new AlertDialog.Builder(MoreActivity.this)
                                .setMessage(R.string.beifenchenggong)
                                .setPositiveButton(R.string.ok, null).show();
                    } else {
                        new AlertDialog.Builder(MoreActivity.this)
                                .setMessage(R.string.beifenshibai)
                                .setPositiveButton(R.string.ok, null).show();
                    }
                    break;
                case 2:
                    new AlertDialog.Builder(MoreActivity.this)
                            .setMessage(R.string.wangluolianjiechaoshi)
                            .setPositiveButton(R.string.ok, null).show();

                    break;
                case 3:
                    new AlertDialog.Builder(MoreActivity.this)
                            .setMessage(R.string.wangluolianjieshibai)
                            .setPositiveButton(R.string.ok, null).show();
                    break;
                case 4:
                    new AlertDialog.Builder(MoreActivity.this)
                            .setMessage(R.string.wangluolianjiecanshu)
                            .setPositiveButton(R.string.ok, null).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        application = (CrashApplication) getApplication();
        sp = getSharedPreferences("loginSp", MODE_PRIVATE);
        // Views looked up here are used later by onResume and onStart, which run after onCreate.
        skin_set = (ImageView) findViewById(R.id.skin_set);
        listView = (YListView) findViewById(R.id.list);
        title_name = (RelativeLayout) findViewById(R.id.title_name);
        headImage = (ImageView) findViewById(R.id.head_image);
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The order must match xiangqing: the ninth drawable goes with the ninth string, and so
        // on.
        gengduo.add(R.drawable.more0);
        gengduo.add(R.drawable.more2);
        gengduo.add(R.drawable.more3);
        gengduo.add(R.drawable.more4);
        gengduo.add(R.drawable.more5);
        gengduo.add(R.drawable.more7);
        gengduo.add(R.drawable.more8);
        gengduo.add(R.drawable.more6);
        gengduo.add(R.drawable.service_coin);
        // After SkinSettingActivity returns, onResume re-reads "pifu_id" and rebuilds the adapter,
        // so the new skin appears without restarting this activity.
        skin_set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, SkinSettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the text for the Wi-Fi status dialog. RSSI buckets are: -50 or above gives
     * R.string.qiang; -51 to -70 gives R.string.zhong (-70 has its own branch); below -70 gives
     * R.string.ruo. For example, -65 and -70 both map to zhong, and -71 maps to ruo.
     */
    private String getwifiInfo() {
        String info = "";

        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

        int wifiRssi = wifiInfo.getRssi();//获取wifi信号强度
        String strength = null;
        if (wifiRssi > -50 || wifiRssi == -50) {

            strength = getResources().getString(R.string.qiang);

        } else if (wifiRssi < -50 && wifiRssi > -70) {

            strength = getResources().getString(R.string.zhong);

        } else if (wifiRssi == -70) {

            strength = getResources().getString(R.string.zhong);

        } else if (wifiRssi < -70) {

            strength = getResources().getString(R.string.ruo);

        }
        String ssid = null;
        // The platform reports the SSID in double quotes, so "\"Home\"" becomes Home.
        if (wifiInfo.getSSID() != null) {
            ssid = wifiInfo.getSSID().replace("\"", "");
        }
        if (ssid == null) {
            info = getResources().getString(R.string.wu);
        } else if (ssid.equals("<unknown ssid>")) {
            info = "WiFi:" + getResources().getString(R.string.weilianjie) + "\n" +
                    getResources().getString(R.string.wu)
                    + strength;
        } else {
            info = "WiFi:" + ssid + "\n" + getResources().getString(R.string.xinhaoqiangdu) + ":" + strength;
        }

        return info;

    }

    //  判断语言 是否是中文
    private boolean isZh() {
        // getLanguage returns only the language part, so zh_TW yields "zh" and passes the first
        // check.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh") || language.endsWith("tw") || language.endsWith("hk")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("devActivity\ufffd\u05bb\ufffd\ufffd\u01f3\ufffd---\ufffd\ufffd", "\ufffd\u05bb\ufffd\ufffd\u01f3\ufffd");
        // Only the first back-key event counts (repeat count 0). Other keys and repeated events
        // return false, which leaves them to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // finish() only schedules closing, so the logout attempt below still runs for a user
            // who is not logged in.
            if (!application.isLogin()) {
                finish();
            }
            TDO tdo = new TDO();
            ArrayList<Phone> phones = Phone.selectAll(MoreActivity.this);
            byte[] logout;
            try {
                wifiAdmin = new WIFIAdmin(application);
                wifiAdmin.Init();
                String mac = sp.getString("mac", "1");
                // "1" is the default for a missing key; an all-zero or missing stored MAC is
                // replaced by the result of GetLocalMac.getLocalMacAddressFromIp.
                if ("00:00:00:00:00:00".equals(mac) || mac == null || "1".equals(mac)) {
                    mac = GetLocalMac.getLocalMacAddressFromIp(MoreActivity.this);
                }
                // phones.get(0) throws when no Phone rows exist, and the catch then finishes the
                // activity. The finally block clears the login and networking flags on every path.
                logout = tdo.getLogout_CMD_2_0(application.getSessionId(), phones.get(0).getUid(), getMacByte(mac));
                application.sendCMD(logout);

            } catch (Exception e) {
                finish();
            } finally {

                application.setLogin(false);

                application.setNetWorking(false);
            }

            // Returning true consumes the key, so the default back handling does not run a second
            // time after finish().
            finish();
            return true;

        }
        return false;

    }

    /**
     * Splits on colons and parses each part as hex. For example, "AC:1F:6B:00:00:0A" gives
     * {0xAC,0x1F,0x6B,0,0,0x0A}, and 0xAC becomes -84 after the byte cast. A null input gives six
     * zero bytes; otherwise the length equals the number of parts. A non-hex part throws
     * NumberFormatException, which onKeyDown catches before finishing.
     */
    public byte[] getMacByte(String tempString) {
        if (tempString == null) {
            return new byte[6];
        }
        String temp[] = tempString.split(":");
        byte[] result = new byte[temp.length];

        for (int i = 0; i < temp.length; i++) {
            result[i] = (byte) Integer.parseInt(temp[i], 16);
        }
        return result;
    }


    /**
     * Called from onResume right after a new adapter is set, because it calls myAdapter, which is
     * null before the first onResume. The click listener is replaced on each resume.
     */
    public void ListSet() {
        myAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Each position is the index of the entry in xiangqing.
                if (position == 0) {
                    Intent intent = new Intent(MoreActivity.this, YonghushouceActivity.class);
                    startActivity(intent);

                } else if (position == 1) {

                    new AlertDialog.Builder(MoreActivity.this)
                            .setTitle(R.string.nowwifistatus)
                            .setMessage(getwifiInfo())
                            .setPositiveButton(R.string.ok, null).show();

                } else if (position == 2) {
                    Intent intent = new Intent(MoreActivity.this, AboutweikongActivity.class);
                    startActivity(intent);

                } else if (position == 3) {
                    Intent intent = new Intent(MoreActivity.this, FAQActivity.class);
                    startActivity(intent);

                } else if (position == 4) {
                    // Entries 4 to 6 check the "isLogin" preference, not application.isLogin().
                    // When it is false, a dialog offers to open LoginActivity.
                    if (sp.getBoolean("isLogin", false)) {
                        Intent intent = new Intent(MoreActivity.this, FeedbackActivity.class);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
                        builder.setTitle(R.string.ninhaimeiy);
                        builder.setMessage(getResources().getString(R.string.shifoudengl));
                        builder.setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MoreActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.fou, null).show();

                    }
                } else if (position == 5) {
                    if (sp.getBoolean("isLogin", false)) {

                        // A backup starts with the name dialog; data() runs only after a non-empty
                        // name is entered.
                        showDialog();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
                        builder.setTitle(R.string.ninhaimeiy);
                        builder.setMessage(getResources().getString(R.string.shifoudengl));
                        builder.setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MoreActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.fou, null).show();

                    }

                } else if (position == 6) {
                    if (sp.getBoolean("isLogin", false)) {
                        Intent intent = new Intent(MoreActivity.this, RestoreActivity.class);
                        startActivity(intent);

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
                        builder.setTitle(R.string.ninhaimeiy);
                        builder.setMessage(getResources().getString(R.string.shifoudengl));
                        builder.setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(MoreActivity.this,
                                        LoginActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.fou, null).show();
                    }
                } else if (position == 7) {
                    String banben = getResources().getString(R.string.banbenhao);


                    // The message appends the fixed text ":5.1" to the version label.
                    AlertDialog alert = new AlertDialog.Builder(MoreActivity.this)
                            .setMessage(banben + ":5.1")
                            .setPositiveButton(R.string.ok, null).show();
                } else if (position == 8) {
                    // Position 8 is the last entry of xiangqing.
                    Intent intent = new Intent(MoreActivity.this, ServerChooseActivity.class);
                    startActivity(intent);
                }

            }

        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume so a skin chosen in SkinSettingActivity takes effect when the user
        // returns.
        skin_id = sp.getInt("pifu_id", 0);
        title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);
        headImage.setBackgroundResource(SystemSetting.SKIN_gm[skin_id]);

        // A new adapter is created on each resume so rows pick up the current skin_id; ListSet
        // must come after it.
        myAdapter = new MyListAdapter(MoreActivity.this);
        listView.setAdapter(myAdapter);
        ListSet();
        application.setActivity(MoreActivity.this);
    }

    @Override
    protected void onStart() {
        // The head-image action is chosen from "isLogin" on every start, so logging in or out
        // elsewhere takes effect on return. While this activity stays started, the listener does
        // not change, even after a logout through it.
        if (sp.getBoolean("isLogin", false)) {
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder build = new AlertDialog.Builder(MoreActivity.this);
                    build.setMessage(R.string.shifouzhuxiao);
                    build.setPositiveButton(R.string.shi, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putBoolean("isLogin", false);
                            // commit writes synchronously, so the flag is already cleared when
                            // LoginActivity starts.
                            ed.commit();
                            headImage.setBackgroundResource(SystemSetting.SKIN_gm[skin_id]);
                            Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.fou, null).show();
                }
            });
        } else {
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MoreActivity.this, LoginActivity.class);
                    startActivity(intent);

                }
            });
        }
        super.onStart();
    }

    /**
     * The OK handler stores the entered text in the backName field, which data() later passes to
     * BackUpThread. An empty name only shows a prompt, and no backup is sent.
     */
    private void showDialog() {
        LayoutInflater inflater = getLayoutInflater();
        final LinearLayout lay = (LinearLayout) inflater.inflate(R.layout.backup, null);
        final EditText backNameEt = (EditText) lay.findViewById(R.id.backName);
        new AlertDialog.Builder(MoreActivity.this).setTitle(R.string.yonghubeifen).setView(lay)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backName = backNameEt.getText().toString();
                        if (backName.equals("")) {
                            new AlertDialog.Builder(MoreActivity.this)
                                    .setMessage(R.string.beifenwenjianmingc)
                                    .setPositiveButton(R.string.ok, null).show();
                        } else {
                            data();


                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();

    }

    /**
     * Builds the backup payload and starts BackUpThread. Devices come from Alarms.GetONLineDevice
     * for arguments 0, 1 and 2, and scenes come from the SQLite tables person and person1.
     */
    private void data() {
        String mac1 = sp.getString("mac", "1");
        if ("00:00:00:00:00:00".equals(mac1) || mac1 == null || "1".equals(mac1)) {
            GetLocalMac.getLocalMacAddressFromIp(MoreActivity.this);
        }
        // The user id from preferences is sent as the token; it is "" when missing.
        String tokenCode = sp.getString("userId", "");
        ArrayList<String> devicemac = new ArrayList<>();
        ArrayList<SceneData> clientsecnces = new ArrayList<>();
        ArrayList<String> scenesName = new ArrayList<>();
        ArrayList<OffLineDevice> dd = Alarms.GetONLineDevice(getContentResolver(),
                0);
        ArrayList<OffLineDevice> ds1 = Alarms.GetONLineDevice(getContentResolver(),
                1);
        ArrayList<OffLineDevice> ds2 = Alarms.GetONLineDevice(getContentResolver(),
                2);
        // Each of the three lists may be null, and the branches merge the non-null ones. Each
        // entry is "name;mac", for example "Lamp;AC:1F:6B:00:00:0A". When all three are null,
        // devicemac stays empty.
        if (dd != null) {
            if (ds1 != null)
                dd.addAll(ds1);
            if (ds2 != null)
                dd.addAll(ds2);
            for (int i = 0; i < dd.size(); i++) {
                devicemac
                        .add(Alarms
                                .getDevice(getContentResolver(),
                                        dd.get(i).getMac().toString()).name
                                + ";"
                                + dd.get(i).getMac().toString());
            }
        } else if (ds1 != null && ds2 != null) {
            // ds2 is appended into ds1 itself rather than into a copy.
            ds1.addAll(ds2);
            for (int i = 0; i < ds1.size(); i++) {
                devicemac
                        .add(Alarms
                                .getDevice(getContentResolver(),
                                        ds1.get(i).getMac().toString()).name
                                + ";" + ds1.get(i).getMac().toString());
            }
        } else if (ds1 != null && ds2 == null) {
            for (int i = 0; i < ds1.size(); i++) {
                devicemac
                        .add(Alarms
                                .getDevice(getContentResolver(),
                                        ds1.get(i).getMac().toString()).name
                                + ";" + ds1.get(i).getMac().toString());
            }
        } else if (ds1 == null && ds2 != null) {
            for (int i = 0; i < ds2.size(); i++) {
                devicemac
                        .add(Alarms
                                .getDevice(getContentResolver(),
                                        ds2.get(i).getMac().toString()).name
                                + ";" + ds2.get(i).getMac().toString());
            }
        }
        // Each person row is one scene. Its devices are the person1 rows whose sceneId equals that
        // row's _id, gathered into lists in which the same index refers to the same device.
        SceneHelper sh = new SceneHelper(MoreActivity.this);
        SQLiteDatabase dbs = sh.getReadableDatabase();
        // 查询person表
        Cursor cursor = dbs.query("person", new String[]{"name", "_id"}, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            SceneData sce = new SceneData();
            ArrayList<String> deviceMac = new ArrayList<>();
            ArrayList<String> deviceStatus = new ArrayList<>();
            ArrayList<String> deviceName = new ArrayList<>();
            sce.setName(cursor.getString(cursor.getColumnIndex("name")));
            // _id is read as a string because it is passed as the selection argument for sceneId.
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            // 查询person1表
            Cursor personCursor = dbs.query("person1", new String[]{"devicemac",
                    "status1", "devicename"}, "sceneId=?", new String[]{id}, null,
                    null, null);
            while (personCursor.moveToNext()) {
                String dMac = personCursor.getString(personCursor
                        .getColumnIndex("devicemac"));
                String status = personCursor.getString(personCursor
                        .getColumnIndex("status1"));
                String dName = personCursor.getString(personCursor
                        .getColumnIndex("devicename"));
                deviceName.add(dName);
                deviceMac.add(dMac);
                deviceStatus.add(status);
            }
            sce.setDevsMac(deviceMac);
            sce.setDevsStatus(deviceStatus);
            sce.setDevsName(deviceName);
            clientsecnces.add(sce);
            // Each inner cursor is closed before the next scene is read; the outer cursor and the
            // database are closed after the loop.
            personCursor.close();
        }
        cursor.close();
        dbs.close();
        // Payload format: within a scene, devices are "name;mac" joined by "||", and scenes are
        // separated by ",". For example, scene A with Lamp/AA and Fan/BB plus scene B with Tv/CC
        // gives "Lamp;AA||Fan;BB,Tv;CC". A scene with no devices adds an empty part.
        StringBuilder sceneBuilder = new StringBuilder();
        // 组装场景数据
        for (int i = 0; i < clientsecnces.size(); i++) {
            SceneData scene = clientsecnces.get(i);
            // 获取场景的名称
            String sceneName = scene.getName();
            StringBuilder devicesBuilder = new StringBuilder();
            // 遍历取得改场景中每个设备的数据拼接成规范数据
            for (int j = 0; j < scene.getDevsMac().size(); j++) {
                String dev = scene.getDevsMac().get(j);
                String devName = scene.getDevsName().get(j);
                devicesBuilder
                        .append(j == scene.getDevsMac().size() - 1 ? devName
                                + ";" + dev : devName + ";" + dev + "||");
            }

            sceneBuilder.append(devicesBuilder);
            // A comma goes only between scenes, never after the last one.
            if (i == clientsecnces.size() - 1) {
                sceneBuilder.append("");
            } else {

                sceneBuilder.append(",");
            }
            // scenesName[i] names the i-th comma-separated part of scenesData.
            scenesName.add(sceneName);
        }
        String scenesData = sceneBuilder.toString();
        // The handler created above is passed along, and its handleMessage shows the dialogs for
        // codes 1 to 4.
        BackUpThread bt = new BackUpThread(MoreActivity.this, handler, tokenCode,
                backName, devicemac, scenesName, scenesData);
        bt.doStart();
    }
}
