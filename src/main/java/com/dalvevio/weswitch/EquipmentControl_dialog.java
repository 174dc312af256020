package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.network.WiperSwitch;
import com.dalvevio.weswitch.tftp.TFtpServer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import util.CrashApplication;

/**
 * Silences lint for locale-less String.format and case conversion in this class, so that output
 * follows the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements TCPSocketCallback_a, AdapterView.OnItemClickListener,
        View.OnClickListener {

    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE2 = 7;

    private TDO tdo;

    TCPSocketConnect_a connect;


    private CrashApplication application;

    private String message;


    private List<ScanResult> list;

    private ProgressBar progress;

    private String status2;


    private RelativeLayout jj, kk, ll, rel, rel1, view_tftp;

    private Button power, timing, remote;

    private TextView devicename;

    private TextView date, month, shiqu;

    private TextView RT, RT1, RT2, RT3, RT4, RT5, RT6, RT7;

    private TextView TP, TP1, TP2, TP3, TP4, TP5, TP6, TP7;


    private SharedPreferences shrpre;

    private SharedPreferences shp;

    private SharedPreferences sp;


    private TextView hardware;

    private RelativeLayout title_name, config;

    private RelativeLayout Hardware_rel;



    private Button config_button;



    private TextView tetle;

    private Button save;

    private Spinner ssid;

    private EditText password;

    private URL url = null;

    private Thread ledthread;

    private boolean ledflag = true;



    View addAlarm;

    private ListView mAlarmsList;

    private AlarmTimeAdapter adapter;

    private Alarms alarms = new Alarms();

    private int[] day = {0, 0, 0, 0, 0, 0, 0, 0};


    private ImageButton lock;

    private Button admin;

    private UserAdapter useradapter;

    private ListView UserListView;


    private ImageView back;

    private ImageView device_setton;

    private ImageButton on_off_1;

    private ImageButton shuaxing;

    private WiperSwitch myBtn;


    AlertDialog.Builder alertbBuilder;

    AlertDialog.Builder alertbBuilder1;

    AlertDialog dialog;


    private Downth down_thread;

    private Handler handler;

    private TFtpServer tftp;

    private WifiAdapter wifiAdapter;

    private WIFIAdmin wifiAdmin;


    private String macs, mac, mac1, IP;

    private int status;

    private int id;

    private int version;

    int authoritydata;

    byte[] macbyte = new byte[6];

    private byte[] buffercopy;

    int defaultauthority = 65534;


    private boolean is = true;

    private boolean is1 = true;

    private String energy = "0";

    private int x = 0;

    private int y = 0;

    private int z = 0;

    private int w = 0;


    private int locked = 1;

    private int admined = 1;

    private int on_off_1ed = 1;

    private int addAlarmed = 1;

    private int myBtned = 1;

    private int flaged = 0;


    private ArrayList<RemoteUser> userList = new ArrayList<>();

    private ArrayList<TimeList> alarmList = new ArrayList<>();

    private ArrayList<RemoteUser> userList1 = new ArrayList<>();

    private ArrayList<TimeList> alarmList1 = new ArrayList<>();



    private int min_shiqu, hours_shiqu, dayweek_shiqu, hours1_shiqu, min1_shiqu;

    private int shiqu_posion, shiqu_posion_minitus;


    /**
     * Holds 34 string resource ids, so any index into it must lie in 0..33. Reordering entries
     * changes which label an existing stored index displays. The trailing comma adds no element.
     */
    private Integer[] shiqu_text = {R.string.xishierqu, R.string.xishiyiqu, R.string.xishiqu, R.string.xijiuqu,
            R.string.xibaqu, R.string.xiqiqu, R.string.xiliuqu, R.string.xiwuqu, R.string.xisidianwuqu,
            R.string.xisiqu, R.string.xisandianwuqu, R.string.xisanqu, R.string.xierqu, R.string.xiyiqu,
            R.string.zhongshiqu, R.string.dongyiqu, R.string.dongerqu, R.string.dongsanqu, R.string.dongsandianwuqu,
            R.string.dongsiqu, R.string.dongsidianwuqu, R.string.dongwuqu, R.string.dongwudianwuqu,
            R.string.dongwudiansiwuqu, R.string.dongliuqu, R.string.dongliudianwuqu, R.string.dongqiqu,
            R.string.dongbaqu, R.string.dongjiuqu, R.string.dongjiudianwuqu, R.string.dongshiqu,
            R.string.dongshiyiqu, R.string.dongshierqu, R.string.dongshisanqu,};

    private int skin_id = 0;

    private int type = -1;

    private String phoneNo = "";

    public class WifiAdapter extends BaseAdapter {
        List<ScanResult> list;

        LayoutInflater inflater;

        public WifiAdapter(Context context, List<ScanResult> list) {
            this.inflater = LayoutInflater.from(context);
            // The adapter keeps the caller's list reference without copying it. Changes made to
            // that list show up after notifyDataSetChanged, and a null list makes getCount throw.
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {

            // getItem returns the boxed position, not the ScanResult, so a caller that needs the
            // network has to index its own copy of the list.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated for every position; convertView is not reused
            View row = inflater.inflate(R.layout.item_wifi_list, null);
            // position comes from the ListView and must be below getCount, otherwise list.get
            // throws.
            ScanResult info = list.get(position);
            ((TextView) row.findViewById(R.id.textView)).setText(info.SSID);
            return row;
        }

    }

    private Boolean dialog_flug = true;


    private String service_ip = "";

    private String ssidname = "";

    private long use_click_time = 0;

    /**
     * Field handlers are built while the activity is constructed on the main thread. The
     * no-argument Handler therefore binds to the main looper, and handleMessage runs there.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Every message is discarded, because the switch has nothing but a default that
            // returns.
            switch (msg.what) {

                default:
                    return;

            }
        }

    };


    // The hardware handlers cache the latest firmware version, size and download url per device family
    Handler hardware_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 1 is acted on. Any other code falls through and is dropped.
                case 1:
                    // This first handler checks only the success flag, unlike the other family
                    // handlers, which also require a non-null version.
                    if (msg.getData().getBoolean("success") == true) {

                        // sp must already be assigned when a what-1 message arrives, because
                        // sp.edit() is called without a check.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_china", msg.getData().getString("version").toString());
                        editor.putString("service_size_china", msg.getData().getString("size").toString());
                        editor.putString("service_url_china", msg.getData().getString("url").toString());
                        // Version, size and url go into one edit, so readers see all three from
                        // the same response. commit writes synchronously and its result is
                        // ignored.
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Entries are written only when the lookup reported success and returned a
                    // version. Otherwise the values stored earlier for this family stay in place.
                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_other", msg.getData().getString("version").toString());
                        editor.putString("service_size_other", msg.getData().getString("size").toString());
                        editor.putString("service_url_other", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_s031", msg.getData().getString("version").toString());
                        editor.putString("service_size_s031", msg.getData().getString("size").toString());
                        // Keys differ per family only by suffix. A new family needs its own
                        // suffix, or it overwrites another family's cached firmware entry.
                        editor.putString("service_url_s031", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_s055", msg.getData().getString("version").toString());
                        editor.putString("service_size_s055", msg.getData().getString("size").toString());
                        editor.putString("service_url_s055", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_km01", msg.getData().getString("version").toString());
                        editor.putString("service_size_km01", msg.getData().getString("size").toString());
                        editor.putString("service_url_km01", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };

    Handler hardware_handler5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.getData().getBoolean("success") == true && msg.getData().getString("version") != null) {

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("service_version_xmx", msg.getData().getString("version").toString());
                        editor.putString("service_size_xmx", msg.getData().getString("size").toString());
                        editor.putString("service_url_xmx", msg.getData().getString("url").toString());
                        editor.commit();
                    }
                    break;
            }
        }

    };



}
