package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.service.EquipmentControlThread;
import com.dalvevio.weswitch.view.SystemSetting;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.CrashApplication;

@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        TCPSocketCallback_a {

    private boolean ledflag = true;
    private int flaged = 0;
    private Button admin;
    private CrashApplication application;

    private WIFIAdmin wifiAdmin;

    private String ssidname = "";

    TCPSocketConnect_a connect;

    private Handler handler;
    private String mac1;

    private TDO tdo;
    private String mac;
    private int status;
    private String macs;
    private String status2;
    private String energy = "0";

    private List<ScanResult> list;
    private EditText password;

    private ArrayList<RemoteUser> userList = new ArrayList<RemoteUser>();
    private ArrayList<RemoteUser> userList1 = new ArrayList<RemoteUser>();
    private ArrayList<TimeList> alarmList1 = new ArrayList<TimeList>();

    private SharedPreferences shp;

    private SharedPreferences sp;

    private int skin_id = 0;
    private int type = -1;
    private TextView shiqu;
    private String message;

    // Downloads the firmware image matching the device type, then notifies the handler
    class Downth extends Thread {

        public void run() {
            if (type == 0) {
                String path = shp.getString("service_url_china", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_01.bin");
                    } catch (Exception e) {

                    }

                }

            }
            if (type == 1) {
                String path = shp.getString("service_url_s031", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_03.bin");
                    } catch (Exception e) {

                    }
                }
            }

            if (type == 2) {
                String path = shp.getString("service_url_other", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_02.bin");
                    } catch (Exception e) {

                    }
                }
            }
            if (type == 4) {
                String path = shp.getString("service_url_s055", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_04.bin");
                    } catch (Exception e) {

                    }

                }

            }
            if (type == 5) {
                String path = shp.getString("service_url_km01", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_05.bin");
                    } catch (Exception e) {

                    }
                }
            }
            if (type == 6) {
                String path = shp.getString("service_url_xmx", "1");

                if (!path.equals("1")) {
                    try {
                        downFile(path, "/Weconn/", "weconn_06.bin");
                    } catch (Exception e) {

                    }
                }
            }

            Message msg = new Message();
            msg.what = 8;
            if (handler != null)
                handler.sendMessage(msg);
        }
    }

    public class Callback_2 implements CrashApplication.TCPSeviceCallback {

        @Override
        public void TCPSevice_receive(byte[] buffer) {
            if (buffer[0] == 0 || buffer[0] == 1) {
                Message msg = new Message();
                msg.what = 291;
                if (buffer.length == 100 || buffer.length == 996) {

                    msg.obj = buffer;
                    ArrayList<RemoteUser> list1 = Alarms.GetUser(EquipmentControl_dialog.this,
                            EquipmentControl_dialog.this.getContentResolver(), macs);
                    ArrayList<TimeList> list2 = Alarms.GetAlarm(EquipmentControl_dialog.this,
                            EquipmentControl_dialog.this.getContentResolver(), macs);

                    if ((list1 != null) && (list1.size() != 0)) {

                        userList1 = list1;
                    }
                    if (list2 != null)
                        alarmList1 = list2;
                    if (handler != null)
                        handler.sendMessage(msg);

                } else {
                    receive_buffer(buffer);
                }

            }
        }
    }

    private int id;

    class MyListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ViewHolder holder;

        public MyListAdapter(Context context) {

            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return shiqu_text.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.shiqu_item, null);
                holder.item_title = (TextView) convertView.findViewById(R.id.shiqu);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.item_title.setText(shiqu_text[position].intValue());
            return convertView;
        }

        class ViewHolder {
            RelativeLayout item;

            Button button;
            TextView item_title;
        }
    }

    class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(EquipmentControl_dialog.this).inflate(
                        R.layout.item_uses_list, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.username);
            TextView mac = (TextView) convertView.findViewById(R.id.mac);
            TextView grade = (TextView) convertView.findViewById(R.id.authoritygrade);
            TextView status = (TextView) convertView.findViewById(R.id.user_on_off);
            for (int i = 0; i < userList.size(); i++) {
                name.setText(userList.get(position).getName());

            }
            // The current user's own entry is highlighted in the skin colour
            if (userList.get(position).getMac().equals(mac1)) {

                name.setTextColor(getResources().getColor(
                        SystemSetting.SKIN_biaotilan[skin_id]));
                mac.setTextColor(getResources()
                        .getColor(SystemSetting.SKIN_biaotilan[skin_id]));
            } else {
                name.setTextColor(getResources().getColor(R.color.black));
                mac.setTextColor(getResources().getColor(R.color.black));
            }
            mac.setText(userList.get(position).getMac());
            if (userList.get(position).getIsadmin() == 1) {
                grade.setText(R.string.admin);
            } else {
                if (userList.get(position).getIsauthority() == 1) {
                    if (userList.get(position).getGrade() == 65534) {
                        grade.setText(R.string.readwrite);

                    } else {
                        grade.setText(R.string.read);
                    }

                } else {
                    if (userList.get(position).getDefaulta() == 65534) {
                        grade.setText(R.string.readwritedefault);
                    } else {
                        grade.setText(R.string.readdefault);

                    }
                }

            }

            if (userList.get(position).getStatus() == 1) {
                status.setText(R.string.zaixian);
                status.setTextColor(Color.rgb(0, 100, 0));
            } else {
                status.setText(R.string.outline);
                status.setTextColor(Color.rgb(255, 0, 0));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView pics;
            TextView name;
            TextView mac;

        }
    }

    class connect extends Thread {

        public void run() {

            if ("".equals(EquipmentControl_dialog.this.password.getText().toString())) {
                EquipmentControl_dialog.this.wifiAdmin.Connect(ssidname, EquipmentControl_dialog.this.password
                        .getText().toString(), WIFIAdmin.WifiCipherType.WIFICIPHER_NOPASS);
            } else {
                EquipmentControl_dialog.this.wifiAdmin.Connect(ssidname, EquipmentControl_dialog.this.password
                        .getText().toString(), WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
            }

        }
    }

    // Queries the switch every 3 seconds; every 11th round reports the state to the cloud server
    class ledth extends Thread {

        public void run() {

            int flag4 = 0;

            while (ledflag) {

                try {
                    byte[] bb = tdo.WriteQuerySwitchData(status, macs, mac);
                    System.out.println("");

                    if (status == 0) {
                        if (connect.getconnect()) {

                            connect.write(bb);
                        }
                    } else {
                        application.sendCMD(bb);

                    }
                    if (flag4 == 11) {
                        String user_mac3 = sp.getString("mac", "1");

                        if ("".equals(user_mac3) || null == user_mac3 || "1".equals(user_mac3)) {
                            user_mac3 = GetLocalMac.getLocalMacAddressFromIp(EquipmentControl_dialog.this);
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("phoneMac", user_mac3);
                        map.put("devMac", macs);

                        map.put("state", status2);

                        map.put("controlState", status);
                        map.put("ipServer", "cloud.switch-server.example");
                        map.put("energy", energy);
                        new EquipmentControlThread(EquipmentControl_dialog.this, map).doStart();
                        flag4 = 0;
                    }
                    if (flag4 == 2) {
                        if (flaged == 0) {
                            if (status == 0) {
                                status = 1;
                                flaged = 0;
                            } else {
                                Message msg = new Message();
                                msg.what = 50;
                                if (handler != null)
                                    handler.sendMessage(msg);
                            }
                            flag4 = 0;
                        }
                    }
                    flag4++;
                    Thread.sleep(3000);
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }
        }
    }

    class SpinnerXMLSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ssidname = EquipmentControl_dialog.this.list.get(position).SSID;

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

}
