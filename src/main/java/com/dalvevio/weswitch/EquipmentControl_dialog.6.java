package com.dalvevio.weswitch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalvevio.weswitch.network.RemoteUser;
import com.dalvevio.weswitch.network.SetAlarm;
import com.dalvevio.weswitch.network.TCPSocketCallback_a;
import com.dalvevio.weswitch.network.TCPSocketConnect_a;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.TimeList;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.tftp.Fileutils;
import com.dalvevio.weswitch.tftp.TFtpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import util.CrashApplication;

@SuppressLint("DefaultLocale")
public class EquipmentControl_dialog extends Activity implements
        View.OnClickListener, TCPSocketCallback_a, AdapterView.OnItemClickListener {
    private String mac;
    private String macs;
    private String IP;
    private TDO tdo;
    private Handler handler;
    private ProgressBar progress;
    private byte[] buffercopy;
    private CrashApplication application;
    private SharedPreferences shp;
    TCPSocketConnect_a connect;
    private RelativeLayout view_tftp;
    private TFtpServer tftp;
    private List<ScanResult> list;
    private int addAlarmed = 1;
    private ArrayList<TimeList> alarmList = new ArrayList<TimeList>();
    private ArrayList<RemoteUser> userList1 = new ArrayList<RemoteUser>();
    private ArrayList<TimeList> alarmList1 = new ArrayList<TimeList>();
    private int type = -1;
    private int status;
    private URL url = null;
    private Boolean dialog_flug = true;

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        if (addAlarmed == 1) {
            Intent intent = new Intent(EquipmentControl_dialog.this, SetAlarm.class);
            Bundle bundle = new Bundle();

            if (status == 0) {
                bundle.putString("name", macs);
                bundle.putInt("alarm_id", alarmList.get(position).getId());
                bundle.putString("ip", IP);
                bundle.putInt("status", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            } else {
                bundle.putString("name", macs);
                bundle.putInt("alarm_id", alarmList.get(position).getId());
                bundle.putString("ip", IP);
                bundle.putInt("status", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }
        } else {
            new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.locked)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    public void tcp_connected() {
    }

    @Override
    public void tcp_receive(byte[] data, boolean isLAN, ArrayList<RemoteUser> arrayList, ArrayList<TimeList> arrayList1) {
        Message msg = new Message();
        if (arrayList != null && arrayList.size() != 0) {
            userList1 = arrayList;
        }
        if (arrayList1 != null) {
            alarmList1 = arrayList1;
        }
        if (data.length == 60 || data.length == 100) {
            msg.what = 291;
            msg.obj = data;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } else {
            receive_buffer(data);
        }


        if (isLAN) {
            byte[] cmd = tdo.SetPhoneTimeToSwitch(status, macs, mac);
            if (status == 0) {
                connect.write(cmd);
            } else {
                application.sendCMD(cmd);
            }
        }
    }

    public String concat(String str) {
        if (str.length() == 1) {
            str = "0" + str;
        }
        return str;
    }

    public int formatting(String a) {
        int result = 0;

        for (int i = 0; i < 10; i++) {
            if (a.equals(String.valueOf(i))) {
                result = i;
            }
        }

        if (a.equals("a")) {
            result = 10;
        }
        if (a.equals("b")) {
            result = 11;
        }
        if (a.equals("c")) {
            result = 12;
        }
        if (a.equals("d")) {
            result = 13;
        }
        if (a.equals("e")) {
            result = 14;
        }
        if (a.equals("f")) {
            result = 15;
        }

        return result;
    }

    public void receive_buffer(byte[] data) {
        Message msg = new Message();
        msg.what = 291;


        if (status == 0) {
            if (data.length < 6) {
                return;
            }
            int len = 0;
            byte[] data_temp = new byte[2];
            data_temp[0] = data[4];
            data_temp[1] = data[5];
            len = TDO.little_bytesToInt(data_temp);
            if (len == 956) {
                byte[] temp = new byte[956];
                if (len == data.length) {
                    msg.obj = data;

                    if (handler != null) {
                        handler.sendMessage(msg);
                    }


                } else if (data.length > 956) {
                    buffercopy = new byte[data.length - 956];
                    System.arraycopy(data, 956, buffercopy, 0, data.length - 956);
                    System.arraycopy(data, 0, temp, 0, 956);

                    msg.obj = temp;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            } else if (len == 60) {
                byte[] temp = new byte[60];
                if (len == data.length) {
                    msg.obj = data;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } else if (data.length > 60) {
                    buffercopy = new byte[data.length - 60];
                    System.arraycopy(data, 60, buffercopy, 0, data.length - 60);
                    System.arraycopy(data, 0, temp, 0, 60);
                    msg.obj = temp;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                    receive_buffer(buffercopy);
                }
            } else {
                // Continuation of a split 956-byte frame: prepend the bytes kept from before
                if (buffercopy == null || buffercopy.length + data.length > 956) {
                    return;
                }
                byte[] temp = new byte[956];
                System.arraycopy(buffercopy, 0, temp, 0, buffercopy.length);
                System.arraycopy(data, 0, temp, buffercopy.length, data.length);
                msg.obj = temp;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        } else {
            if (data.length < 38) {
                return;
            }
            int len = 0;
            byte[] data_temp = new byte[2];
            data_temp[0] = data[36];
            data_temp[1] = data[37];
            len = TDO.little_bytesToInt(data_temp);

            if (len == 996) {
                byte[] temp = new byte[996];
                if (len == data.length) {
                    msg.obj = data;

                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } else if (data.length > 996) {
                    buffercopy = new byte[data.length - 996];
                    System.arraycopy(data, 996, buffercopy, 0, data.length - 996);
                    System.arraycopy(data, 0, temp, 0, 996);
                    msg.obj = temp;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            } else if (len == 100) {
                byte[] temp = new byte[100];
                if (len == data.length) {
                    msg.obj = data;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } else if (data.length > 100) {
                    buffercopy = new byte[data.length - 100];
                    System.arraycopy(data, 100, buffercopy, 0, data.length - 100);
                    System.arraycopy(data, 0, temp, 0, 100);
                    msg.obj = temp;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                }
            }
        }


    }

    class connect extends Thread {

        public void run() {

            if ("".equals(password.getText().toString())) {

                wifiAdmin.Connect(ssidname, password.getText().toString(),
                        WIFIAdmin.WifiCipherType.WIFICIPHER_NOPASS);
            } else {
                wifiAdmin.Connect(ssidname, password.getText().toString(),
                        WIFIAdmin.WifiCipherType.WIFICIPHER_WPA);
            }
        }
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if ((language.endsWith("zh")) || (language.endsWith("tw")) || (language.endsWith("hk"))) {
            return true;
        } else {
            return false;
        }
    }


    private String intToIp(int i) {

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static double getFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        long blockSize = 0;
        try {
            blockSize = getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("\ufffd\ufffd\u0221\ufffd\u013c\ufffd\ufffd\ufffd\u0421", "\ufffd\ufffd\u0221\u02a7\ufffd\ufffd!");
            blockSize = 0;
        }
        return blockSize;
    }

    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
        } else {
            file.createNewFile();
            Log.e("\ufffd\ufffd\u0221\ufffd\u013c\ufffd\ufffd\ufffd\u0421",
                    "\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
        }
        return size;
    }

    public int downFile(String urlStr, String path, String fileName) {
        InputStream inputStream = null;
        try {

            Fileutils fileUtils = new Fileutils();

            inputStream = getInputStreamFromURL(urlStr);
            File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
            if (resultFile == null) {
                return -1;
            }


        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    public InputStream getInputStreamFromURL(String urlStr) {
        InputStream inputStream = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public void tftp_down() {


        if (type == 0) {
            int size = Integer.parseInt(shp.getString("service_size_china", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/we01.bin");   //本地 文件获取的大小
            System.out.println("size=" + size + ";" + "file_size=" + file_size);
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);

                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "we01.bin", mac);
                connect.write(command_update);
                for (int i = 0; i < command_update.length; i++) {
                    String hexString = Integer.toHexString(command_update[i] & 0xFF);
                    if (hexString.length() == 1) {
                        hexString = '0' + hexString;
                    }
                    System.out.print(hexString + " ");
                }
                System.out.println();
            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_china", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

        if (type == 1) {
            int size = Integer.parseInt(shp.getString("service_size_s031", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/we03.bin");
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "we03.bin", mac);
                connect.write(command_update);

            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_china", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

        if (type == 2) {
            int size = Integer.parseInt(shp.getString("service_size_other", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/we02.bin");
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "we02.bin", mac);
                connect.write(command_update);

            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_china", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }


        if (type == 4) {
            int size = Integer.parseInt(shp.getString("service_size_s055", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/we04.bin");
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "we04.bin", mac);
                connect.write(command_update);
            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_china", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

        if (type == 5) {
            int size = Integer.parseInt(shp.getString("service_size_km01", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/we05.bin");   //本地 文件获取的大小
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "we05.bin", mac);
                connect.write(command_update);
            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_china", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

        if (type == 6) {
            int size = Integer.parseInt(shp.getString("service_size_xmx", "1"));
            double file_size = getFileOrFilesSize("/sdcard/Weconn/we06.bin");   //本地 文件获取的大小
            WifiManager wifiManager = (WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String localPhoneIP = intToIp(wifiInfo.getIpAddress());
            if (file_size == size) {
                view_tftp.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                if (tftp == null) {
                    tftp = new TFtpServer("/sdcard/Weconn/", handler);
                    tftp.start();
                }
                byte[] command_update = tdo.update_init(localPhoneIP, 9958, 1, "we06.bin", mac);
                connect.write(command_update);
            } else {
                SharedPreferences.Editor editor = shp.edit();
                editor.putString("service_size_china", "1");
                editor.commit();

                if (dialog_flug) {
                    new AlertDialog.Builder(EquipmentControl_dialog.this).setMessage(R.string.wenjiansunhuai)
                            .setPositiveButton(R.string.ok, null).show();


                }
            }
        }

    }

    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            //不处理文件夹的情况
        }
        return;
    }

    @Override
    public void tcp_disconnect() {
    }

    public class WifiAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<ScanResult> list;

        public WifiAdapter(Context context, List<ScanResult> data) {
            this.inflater = LayoutInflater.from(context);
            this.list = data;
        }

        @Override
        public int getCount() {
            return list.size();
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
            convertView = inflater.inflate(R.layout.item_wifi_list, null);
            ScanResult scanResult = list.get(position);
            TextView textView = (TextView) convertView
                    .findViewById(R.id.textView);
            textView.setText(scanResult.SSID);
            return convertView;
        }

    }


}
