/*
 * Drives the screen that sends the typed Wi-Fi SSID and password to a device with SmartConfig,
 * then waits for the device to answer over UDP. Pressing the start button starts three things:
 * SmartConfig, a SendThread that broadcasts a find-switch packet every second, and a GameThread
 * that advances the progress ring and times out. The first reply with a good CRC and cmd 0, taken
 * while replyGate is 0, is stored in the device_service_state table and posted to the handler as
 * code 546, which shows success and closes the screen. A timeout or the Stop button posts code 4,
 * which shows the failure text and help instead. The background threads and the UI thread share
 * the flags sendflag, smthreadflag, smnum and replyGate, and the handler. onResume creates udp and
 * shp, which the send loop and the back key use.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.udp.SmartConfig;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.OffLineDevice;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.UDPSocketCallback;
import com.dalvevio.weswitch.network.UDPSocketConnect;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.view.RoundProgressBar;
import com.dalvevio.weswitch.view.SystemSetting;

import java.util.ArrayList;
import java.util.Locale;

import util.CrashApplication;

/**
 * Implements UDPSocketCallback so that the UDPSocketConnect created in onResume delivers each
 * parsed reply to udp_receive.
 */
public class ConfigurationActivity extends Activity implements
        UDPSocketCallback {

    private EditText ssid;
    private EditText password;
    private SmartConfig sm;
    private TextView info_text;
    private RoundProgressBar myView_ProgressBar;
    private Button save;
    private CheckBox showPassword;
    private CheckBox rememberPassword;
    private TextView info;
    private TextView info_false;
    private TextView info_error;
    private Button other_methods;
    private ImageView advice;
    private RelativeLayout advice_rel;
    private boolean smflag2 = false;
    private Handler handler;
    /**
     * This is the loop condition of GameThread. Clearing it ends the loop only after the current
     * 500 ms sleep.
     */
    private boolean smthreadflag = true;
    private GameThread smthread;
    /**
     * Counts progress ticks of 500 ms each. Tick 101 triggers the timeout, about 50.5 s after
     * start.
     */
    private int smnum = 0;
    UDPSocketConnect udp;
    private String ssid_string;
    /**
     * Holds the trimmed password from the last start. It is saved under the key "Password", which
     * is separate from the "password" key used by the remember option.
     */
    private String Password;
    private SharedPreferences sp;

    /**
     * This is the loop condition of sendBroadcast. Setting it to false stops the broadcasts after
     * at most one more 1 s sleep.
     */
    private boolean sendflag = true;
    private Thread sersend;
    private WIFIAdmin wifiAdmin;
    private CrashApplication application;
    private ArrayList<OffLineDevice> mOffLineList = new ArrayList<OffLineDevice>();
    private String WIFISSID;
    private RelativeLayout title_name;
    private SharedPreferences shp;
    /**
     * Acts as a reply gate. At 0, one device reply is accepted; at any other value, replies are
     * ignored. Start sets it to 0, the accepted reply raises it to 1, and onResume resets it to 1.
     */
    private int replyGate = 1;
    /**
     * Indexes every SystemSetting skin array. It is loaded from "pifu_id" in onResume and defaults
     * to 0.
     */
    private int skin_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_configuration);
        application = (CrashApplication) getApplication();
        ssid = (EditText) findViewById(R.id.ssid);
        password = (EditText) findViewById(R.id.password);
        showPassword = (CheckBox) findViewById(R.id.showPassword);
        rememberPassword = (CheckBox) findViewById(R.id.rememberPassword);
        myView_ProgressBar = (RoundProgressBar) findViewById(R.id.myView_ProgressBar2);
        info_text = (TextView) findViewById(R.id.info_text);
        info_false = (TextView) findViewById(R.id.info_false);
        info_error = (TextView) findViewById(R.id.info_error);
        other_methods = (Button) findViewById(R.id.other_methods);
        advice = (ImageView) findViewById(R.id.advice);
        advice_rel = (RelativeLayout) findViewById(R.id.device_rel);
        save = (Button) findViewById(R.id.save);
        info = (TextView) findViewById(R.id.info);
        // The "userInfo" preferences hold the keys rememberPassword, showpassword, password and
        // Password.
        sp = getSharedPreferences("userInfo", 0);

        myView_ProgressBar.setRoundWidth(10);
        myView_ProgressBar.setTextSize(40);
        WIFIAdmin wa = new WIFIAdmin(ConfigurationActivity.this);
        wa.Init();
        // Strips the quotes the platform puts around the SSID. The "<unknown ssid>" placeholder is
        // blanked so the field starts empty instead of showing that text.
        if (wa.GetSSID() != null) {
            WIFISSID = wa.GetSSID()
                    .replace("\"", "");
            if (WIFISSID.equals("<unknown ssid>")) {
                WIFISSID = "";
            }
        }
        ssid.setText(WIFISSID);
        // Restores both checkboxes from preferences. The saved password is filled in only when
        // remember is on.
        rememberPassword.setChecked(sp.getBoolean("rememberPassword", false));
        showPassword.setChecked(sp.getBoolean("showpassword", false));
        if (sp.getBoolean("rememberPassword", false)) {
            password.setText(sp.getString("password", ""));
        }
        if (sp.getBoolean("showpassword", false)) {
            password.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            password.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        showPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Shows or masks the password at once and persists the choice, so the next
                        // onCreate restores the same mode.
                        if (showPassword.isChecked()) {
                            password.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                            sp.edit().putBoolean("showpassword", true).commit();
                        } else {
                            password.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                            sp.edit().putBoolean("showpassword", false).commit();
                        }
                    }
                });
        rememberPassword
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only the flag is stored here. The password itself is written on start
                        // and on the back key.
                        if (rememberPassword.isChecked()) {
                            sp.edit().putBoolean("rememberPassword", true)
                                    .commit();
                        } else {
                            sp.edit().putBoolean("rememberPassword", false)
                                    .commit();
                        }
                    }
                });
        other_methods.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                advice_rel.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the advice image hides the panel and opens the system Wi-Fi settings.
        advice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                advice_rel.setVisibility(View.GONE);
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                ssid_string = ssid.getText().toString().trim();
                Password = password.getText().toString().trim();
                SharedPreferences.Editor editor = sp.edit();
                // The trimmed password is always written under "Password". The untrimmed field
                // text goes under "password" only when remember is on; the keys are case-sensitive
                // and distinct.
                editor.putString("Password", Password);
                if (sp.getBoolean("rememberPassword", false)) {
                    editor.putString("password", password.getText().toString());
                }
                editor.commit();
                info.setText("");
                myView_ProgressBar.setVisibility(View.VISIBLE);
                info_text.setVisibility(View.VISIBLE);
                info_text.setTextColor(getResources().getColor(
                        SystemSetting.SKIN_biaotilan[skin_id]));
                info_false.setVisibility(View.GONE);
                info_error.setVisibility(View.GONE);
                other_methods.setVisibility(View.GONE);
                smflag2 = true;
                // A new Handler is built on every click, on the UI thread, so messages the
                // background threads send here run their view changes on the UI thread.
                handler = new Handler() {
                    public void handleMessage(Message msg) {
                        // Code 4 is the failure and stop path, reached from the GameThread timeout
                        // and from the Stop button. It stops SmartConfig and the ticker, resets
                        // smnum, and shows the failure text and the other-methods button. It also
                        // restores the start label.
                        if (msg.what == 4) {
                            String string = getResources().getString(
                                    R.string.warmprompt6);
                            String nofind = getResources().getString(
                                    R.string.zaixianshebei);
                            smthreadflag = false;
                            smthread.interrupted();
                            smthread = null;
                            sm.StopSmartConfig();
                            myView_ProgressBar.setVisibility(View.GONE);
                            info_text.setVisibility(View.GONE);
                            smflag2 = false;
                            smnum = 0;
                            info_false.setVisibility(View.VISIBLE);
                            info_false.setText(R.string.warmprompt6);

                            info_error.setVisibility(View.VISIBLE);
                            other_methods.setVisibility(View.VISIBLE);
                            other_methods
                                    .setBackgroundResource(SystemSetting.SKIN_mathod[skin_id]);
                            info_false.setTextColor(getResources().getColor(
                                    SystemSetting.SKIN_biaotilan[skin_id]));
                            save.setText(getResources().getString(
                                    R.string.start));
                        }
                        // Code 546 comes only from udp_receive, after a device reply has been
                        // stored.
                        if (msg.what == 546) {
                            smthreadflag = false;
                            smthread.interrupted();
                            smthread = null;
                            sm.StopSmartConfig();
                            myView_ProgressBar.setVisibility(View.GONE);
                            info_text.setVisibility(View.GONE);
                            smflag2 = false;
                            smnum = 0;
                            info_false.setVisibility(View.VISIBLE);
                            info_false.setText(R.string.warmprompt7);
                            // The success text stays up for 3 s without blocking the UI thread.
                            postDelayed(new Runnable() {
                                // Sends the broadcast action so a listener can react to the new
                                // device, then closes this screen.
                                public void run() {
                                    Intent intentActivity = new Intent(
                                            "com.xiaomo.view.broadcast01");
                                    sendBroadcast(intentActivity);

                                    finish();
                                }
                            }, 3000);
                        }
                    }
                };
                final String start = getResources()
                        .getString(R.string.start);
                final String stop = getResources().getString(R.string.stop);
                // The button label is the only state that tells idle from running. If it equals
                // the start text, this click starts a run; otherwise it stops one.
                if (save.getText().toString().equals(start)) {
                    replyGate = 0;

                    // At most one SendThread runs at a time. sersend stays non-null until the back
                    // key or onPause clears it.
                    if (sersend == null) {
                        sendflag = true;
                        sersend = new SendThread();
                        sersend.start();
                    }
                    // Each run gets a new SmartConfig, kept in sm so that the code 4 path and
                    // onPause can stop it.
                    sm = new SmartConfig();
                    sm.StartSmartConfig(ssid_string, Password);
                    save.setText(stop);
                    // A ticker is started only when none is referenced. If one is still
                    // referenced, it is told to stop and cleared instead, and no new one starts.
                    if (smthread == null) {
                        smthreadflag = true;
                        smthread = new GameThread();
                        smthread.start();
                    } else

                    {
                        smthreadflag = false;
                        smthread.interrupted();
                        smthread = null;
                    }
                } else

                {
                    // Stop restores the label, then reuses the code 4 path for the cleanup. The
                    // handler was assigned earlier in this same click.
                    save.setText(start);
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = "aa";
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                }
            }

        });
    }

    /**
     * Runs on SendThread and blocks until sendflag is cleared.
     */
    public void sendBroadcast() {
        WIFIAdmin wifiAdmin = new WIFIAdmin(ConfigurationActivity.this);
        // Takes the MAC saved in "loginSp". When it is absent, is the default "1", or is the
        // all-zero MAC text, the MAC derived from the local IP is used instead.
        String mac = shp.getString("mac", "1");
        if ("00:00:00:00:00:00".equals(mac) || mac == null || "1".equals(mac)) {
            mac = GetLocalMac.getLocalMacAddressFromIp(ConfigurationActivity.this);
        }
        TDO cb = new TDO();
        // The packet is built once and resent unchanged every second to the broadcast address set
        // in onResume.
        byte[] sender = cb.SetFindSwitch(mac);
        while (sendflag) {

            udp.send(sender);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps the sleeping broadcast loop off the UI thread.
     */
    class SendThread extends Thread {
        public void run() {
            sendBroadcast();
        }
    }

    /**
     * Acts as the progress ticker. Every 500 ms it raises smnum by one and shows it on the ring.
     */
    class GameThread extends Thread implements Runnable {
        public void run() {
            TDO cb = new TDO();
            while (smthreadflag) {
                smnum = smnum + 1;
                myView_ProgressBar.setRoundWidth(10);
                myView_ProgressBar.setProgress(smnum);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The test is exact equality, so the timeout is posted once, at tick 101. The code
                // 4 handler then clears smthreadflag, which ends this loop.
                if (smnum == 101) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = "aa";
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back press, not on key repeats. It stops the broadcast loop and
        // saves the password if remember is on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log.v("keydown", "keydown");
            sendflag = false;
            sersend.interrupted();
            sersend = null;

            SharedPreferences.Editor editor = sp.edit();
            if (sp.getBoolean("rememberPassword", false)) {
                editor.putString("password", password.getText().toString());
            }
            editor.commit();
            // finish() does not return from this method, so the logout steps below still run when
            // not logged in.
            if (!application.isLogin()) {
                finish();
            }

            TDO tdo = new TDO();

            byte[] cmd_byte = null;
            // The logout command is built from the session id, the uid of the first stored Phone,
            // and the MAC as bytes. An empty phone list or a malformed MAC throws, and the catch
            // just finishes the screen.
            ArrayList<Phone> allPhone = Phone.selectAll(this);

            try {
                wifiAdmin = new WIFIAdmin(application);
                wifiAdmin.Init();
                String mac = shp.getString("mac", "1");
                if ("00:00:00:00:00:00".equals(mac) || mac == null || "1".equals(mac)) {
                    mac = GetLocalMac.getLocalMacAddressFromIp(this);
                }
                cmd_byte = tdo.getLogout_CMD_2_0(application.getSessionId(), allPhone.get(0).getUid(), getMacByte(mac));
                application.sendCMD(cmd_byte);// 通过CMD协议发送退出登录
            } catch (Exception e) {
                finish();
            } finally {
                // Runs whether or not the command was sent, so the application is always left
                // logged out and not networking.
                application.setLogin(false);
                application.setNetWorking(false);

            }
            finish();

            // 拦截返回键
            return true;
        }
        return false;
    }

    /**
     * A null MAC gives six zero bytes. Otherwise each colon-separated group is parsed as hex and
     * narrowed to a byte, so "AA:01" gives {-86, 1}. The array length equals the number of groups,
     * and a group that is not hex throws NumberFormatException.
     */
    public byte[] getMacByte(String mac) {
        if (mac == null)
            return new byte[6];
        byte[] mac_byte;
        String[] mac1 = mac.split(":");
        mac_byte = new byte[mac1.length];
        for (int i = 0; i < mac1.length; i++) {
            int intValue = Integer.parseInt(mac1[i], 16);
            mac_byte[i] = (byte) intValue;
        }
        return mac_byte;
    }

    @Override
    public void onResume() {
        super.onResume();
        application.setActivity(this);
        title_name = (RelativeLayout) findViewById(R.id.title_name);
        // shp is assigned only here, yet sendBroadcast and onKeyDown read it, so both depend on
        // onResume having run first.
        shp = getSharedPreferences("loginSp", Context.MODE_PRIVATE);
        skin_id = shp.getInt("pifu_id", 0);
        title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);// 皮肤样式
        save.setBackgroundResource(SystemSetting.SKIN_peizhi[skin_id]);// 皮肤样式
        myView_ProgressBar.setRoundProgressColor(getResources().getColor(
                SystemSetting.SKIN_biaotilan[skin_id]));// 皮肤样式
        myView_ProgressBar.setTextColor(getResources().getColor(
                SystemSetting.SKIN_biaotilan[skin_id]));// 皮肤样式
        info.setVisibility(View.VISIBLE);
        info.setText(getResources().getString(R.string.info1) + "\n"
                + getResources().getString(R.string.info2) + "\n"
                + getResources().getString(R.string.info3));
        info.setTextColor(getResources().getColor(
                SystemSetting.SKIN_biaotilan[skin_id]));// 皮肤样式
        info.setMovementMethod(ScrollingMovementMethod.getInstance());
        info_false.setTextColor(getResources().getColor(
                SystemSetting.SKIN_biaotilan[skin_id]));// 皮肤样式
        // Closes the reply gate so that answers arriving before the next start are ignored.
        replyGate = 1;
        // Creates a new UDP endpoint on every resume. It sends to the limited broadcast address on
        // port 9957, reports to this activity, and runs on its own thread. onPause stops it.
        udp = new UDPSocketConnect(this);
        udp.setSendAddress("255.255.255.255", 9957);
        udp.setUDPSocketCallback(this);
        new Thread(udp).start();
        // Resets the screen to idle, including smnum, so a resumed screen always needs start
        // pressed again.
        myView_ProgressBar.setVisibility(View.GONE);
        info_text.setVisibility(View.GONE);
        info_false.setVisibility(View.GONE);
        info_error.setVisibility(View.GONE);
        other_methods.setVisibility(View.GONE);
        advice_rel.setVisibility(View.GONE);
        smnum = 0;

        save.setText(getResources().getString(R.string.start));
        showPassword.setText(getResources().getString(R.string.ShowPassword));
        rememberPassword.setText(getResources().getString(R.string.jizhumima));
        other_methods.setTextColor(getResources().getColor(
                SystemSetting.SKIN_biaotilan[skin_id]));// 皮肤样式
        // Chooses the Chinese or the English advice image for the current skin.
        if (isZh()) {
            advice.setBackgroundResource(SystemSetting.SKIN_advice_cn[skin_id]);// 皮肤样式
        } else {
            advice.setBackgroundResource(SystemSetting.SKIN_advice_en[skin_id]);// 皮肤样式
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the UDP endpoint and the broadcast loop. If a ticker is referenced, it also stops
        // SmartConfig and the ticker and hides the ring.
        if (udp != null) {
            udp.stop();

        }
        sendflag = false;
        sersend.interrupted();
        sersend = null;
        if (smthread != null) {
            smflag2 = false;
            smnum = 0;
            sm.StopSmartConfig();
            smthreadflag = false;
            smthread.interrupted();
            smthread = null;
            myView_ProgressBar.setVisibility(View.GONE);

        }
    }

    @Override
    public void udp_receive(String sourceAdd, String sendData,
                            boolean crcIsRight, short cmd, String version, String type) {
        // Accepts only replies with a good CRC and cmd 0, and only while the gate is open after
        // start.
        if (crcIsRight == true && cmd == 0) {
            if (replyGate == 0) {
                SceneHelper sceneHelper1 = new SceneHelper(this);
                SQLiteDatabase db1 = sceneHelper1.getWritableDatabase();
                ContentValues values1 = new ContentValues();
                // Stores the device row: its source address as mac, status 1, the BSSID of the
                // current access point as wifimac, and the reported version and type.
                values1.put("mac", sourceAdd);

                values1.put("status", Integer.valueOf(1)); // 更新设备状态为 1
                values1.put("wifimac", tryGetMAC());
                values1.put("version", version);
                values1.put("type", type);

                db1.insert("device_service_state", null, values1);
                db1.close();

                Message msg = new Message();
                msg.what = 546;
                msg.obj = "aa";
                // Raising the gate to 1 makes later replies be ignored until the next start. The
                // success message is then posted.
                replyGate++;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

        }
    }

    // 获取连接的wifi热点的mac
    public String tryGetMAC() {
        WIFIAdmin wa = new WIFIAdmin(ConfigurationActivity.this);
        wa.Init();
        // Strips quotes from the BSSID the same way as the SSID. Null is returned when there is no
        // BSSID, and it is then stored as wifimac.
        if (wa.GetBSSID() != null) {
            return wa.GetBSSID()
                    .replace("\"", "");
        } else {
            return null;
        }
    }

    /**
     * Returns true when the language code ends with "zh", "tw" or "hk": "zh" gives true and "en"
     * gives false.
     */
    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh") || language.endsWith("tw") || language.endsWith("hk"))
            return true;
        else
            return false;
    }

}
