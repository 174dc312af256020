/*
 * Shows monthly electricity use for the user's devices as a bar chart and as a list with a cost
 * per month. onCreate builds the device MAC list, lets a stored selection replace it, and splits
 * the MACs into two groups by the version read from the device_service_state table. It then starts
 * one or two request threads, which post their results to handler. Message 1 merges each reply
 * into getlist1 by year and month; once the last expected reply arrives, it fills listdata,
 * listdata1, month and power and redraws the chart through initView and xychar. The price dialog
 * and the device picker write to the loginSp preferences, which onResume reads back, and
 * onActivityResult repeats the requests for a new selection.
 */
package com.dalvevio.weswitch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvevio.weswitch.network.Alarms;
import com.dalvevio.weswitch.network.DeviceList;
import com.dalvevio.weswitch.network.GetLocalMac;
import com.dalvevio.weswitch.network.OffLineDevice;
import com.dalvevio.weswitch.network.Phone;
import com.dalvevio.weswitch.network.SceneHelper;
import com.dalvevio.weswitch.network.TDO;
import com.dalvevio.weswitch.network.WIFIAdmin;
import com.dalvevio.weswitch.service.ElectricityOneVersionThread;
import com.dalvevio.weswitch.service.ElectricityThread;
import com.dalvevio.weswitch.service.RequestSetting.HttpHandleAddress;
import com.dalvevio.weswitch.view.DollorWheelAdapter;
import com.dalvevio.weswitch.view.ElectWheelView;
import com.dalvevio.weswitch.view.NumericWheelAdapter;
import com.dalvevio.weswitch.view.OnElectWheelChangedListener;
import com.dalvevio.weswitch.view.SystemSetting;
import com.dalvevio.weswitch.view.YListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import util.CrashApplication;

/****
 * 用电量统计
 *
 */
public class ElectricityActivity extends Activity {
    private TextView equipment, month_tv, data_tv, nodata, totaltext;
    private LinearLayout image_layout;
    private MyListAdapter myAdapter;
    private YListView list;
    private TextView save, cancel;
    private ImageView edit;
    private RelativeLayout dialog, title_name;
    private ElectWheelView dollor;
    private ElectWheelView yuan;
    private ElectWheelView jiao;
    /**
     * listdata holds every merged month from the last reply that was drawn; listdata1 holds its
     * tail from currentMonthIndex on and backs MyListAdapter, whose first row is a total.
     */
    private ArrayList<HashMap<String, Object>> listdata;
    private ArrayList<HashMap<String, Object>> listdata1;
    private CrashApplication application;
    /** 设备列表 */
    private ArrayList<OffLineDevice> devs;
    /**
     * devs1 and devs2 hold the device lists queried with arguments 1 and 2, and onCreate appends
     * them to devs.
     */
    private ArrayList<OffLineDevice> devs1;
    private ArrayList<OffLineDevice> devs2;
    /**
     * macs is the device set used when nothing has been chosen on this screen; a non-empty stored
     * "macs" preference replaces it in onCreate and onResume.
     */
    private ArrayList<String> macs = new ArrayList<String>();
    /**
     * Filled in step with macs in onCreate, one name per device in devs, before any stored
     * selection replaces macs.
     */
    ArrayList<String> devsName = new ArrayList<String>();
    /**
     * one_macs gets the MACs whose version row is below 512 and two_macs those at 512 or above;
     * onActivityResult clears and rebuilds both.
     */
    private ArrayList<String> one_macs = new ArrayList<String>();
    private ArrayList<String> two_macs = new ArrayList<String>();
    /**
     * 设备选择
     */
    private ArrayList<String> selectedMacs;
    /**
     * The loginSp store, holding macs, unit, yuan, jiao, mac and pifu_id for this screen.
     */
    private SharedPreferences sp;
    /**
     * 请求次数
     */
    private int replyCount = 0;
    /**
     * 是否我一代版本
     */
    private boolean isone = true;
    /**
     * 月份列表
     */
    private ArrayList<Integer> months;
    /**
     * 存储数据
     */
    private ArrayList<Double> powers;
    /**
     * 月份列表
     */
    private int month[];
    /**
     * 电量列表
     */
    private double power[];
    /**
     * 数据列表1
     */
    private ArrayList<HashMap<String, Object>> getlist;
    /**
     * 总的数据列表
     */
    private ArrayList<HashMap<String, Object>> getlist1 = new ArrayList<HashMap<String, Object>>();
    /**
     * 当前月份的下标
     */
    private int currentMonthIndex = 0;
    /**
     * Index into SystemSetting.SKIN_biaotilan, read in onResume.
     */
    private int skin_id = 0;
    /**
     * Caches the last isZh() result taken while building a list row.
     */
    private boolean countryFlag;
    /**
     * 网络防止崩溃
     */
    private Boolean httpflag = true;
    /**
     * 货币
     */
    private String[] dollorlist = {"￥", "$", "€", "£", "zł"};
    /**
     * Runs parallel to dollorlist: the wheel index picks the symbol from one array and, from the
     * other, the unit name that is stored in unit.
     */
    private String[] dollor1list = {"元", "dollars", "euros", "pounds",
            "zł" + "ote"};
    /**
     * 电费
     */
    private String price = "0";
    /**
     * 货币类型
     */
    private String unit = "元";
    /**
     * Created and initialised only on the back-key logout path.
     */
    public WIFIAdmin wifiAdmin;
    /**
     * Holds the first stored Phone row once one exists; its service IP chooses the server for
     * version-2 requests.
     */
    Phone phone = new Phone();

    /**
     * Receives the request threads' results on the thread that created the activity. Message 1
     * carries a list of year, month and power maps under "list"; 2 to 4 report timeout, failure
     * and bad parameters. Each of 2 to 4 shows a dialog only while the activity is resumed, then
     * redraws the chart from whatever month and power already hold.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // getlist may be null; then nothing is merged and only the accumulated
                    // getlist1 is shown.
                    getlist = ((ArrayList<HashMap<String, Object>>) msg.getData()
                            .getSerializable("list"));

                    if (getlist != null) {
                        // Merges by year and month. A matching entry gets the two powers summed
                        // and stored back as a string, e.g. "1.5" plus "2.0" becomes "3.5". An
                        // entry with no match is appended after the last comparison, and appended
                        // entries take part in later comparisons of the same reply.
                        for (int i = 0; i < getlist.size(); i++) {
                            for (int j = 0; j < getlist1.size(); j++) {
                                if (getlist.get(i).get("year")
                                        .equals(getlist1.get(j).get("year"))
                                        && getlist.get(i).get("month")
                                        .equals(getlist1.get(j).get("month"))) {
                                    System.out.println("power1="
                                            + Double.parseDouble(getlist1.get(j)
                                            .get("power").toString()));
                                    System.out.println("power="
                                            + Double.parseDouble(getlist.get(i)
                                            .get("power").toString()));
                                    getlist1.get(j)
                                            .put("power",
                                                    Double.parseDouble(getlist1.get(j)
                                                            .get("power").toString())
                                                            + Double.parseDouble(getlist
                                                            .get(i).get("power")
                                                            .toString())
                                                            + "");
                                    break;

                                } else if (j == getlist1.size() - 1) {
                                    getlist1.add(getlist.get(i));
                                    break;
                                }

                            }
                        }
                        // The inner loop never runs while getlist1 is empty, so the first reply of
                        // a round is copied in whole here; getlist1 itself is never null.
                        if (getlist1 == null || getlist1.size() == 0) {
                            getlist1.addAll(getlist);
                        }

                    }

                    // The chart and list are rebuilt only when a single request is pending, or on
                    // the second reply of a two-request round (replyCount already 1). On the first of two
                    // replies, the 1.0 results wait in getlist1 while the 2.0 request is sent
                    // below.
                    if (isone == true || (isone == false && replyCount == 1)) {
                        if (getlist1.size() > 0) {

                            // Both lists are cleared so that the previous result is replaced
                            // rather than extended.
                            if (listdata != null) {

                                listdata.clear();
                                listdata1.clear();

                            }

                            listdata.addAll(getlist1);
                            myAdapter.notifyDataSetChanged();

                            // month_date is the current month as two digits, taken from characters
                            // 5 and 6 of the formatted timestamp, e.g. "03".
                            String date = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss").format(new Date(
                                    System.currentTimeMillis()));
                            String month_date = date.substring(5, 7);
                            // Reads at most the first 12 entries. Months arrive without a leading
                            // zero, which is why values below 10 get one before the comparison. If
                            // nothing matches, currentMonthIndex keeps its earlier value.
                            for (int month = 0; month < 12 && month < listdata.size(); month++) {
                                if (Integer.parseInt(listdata.get(month)
                                        .get("month").toString()) < 10) {
                                    if (("0" + listdata.get(month).get("month")
                                            .toString()).equals(month_date)) {
                                        currentMonthIndex = month;
                                        break;
                                    }
                                } else {
                                    if (listdata.get(month).get("month")
                                            .toString().equals(month_date)) {
                                        currentMonthIndex = month;
                                        break;
                                    }
                                }
                            }
                            // listdata1 keeps the current month and every entry after it; earlier
                            // entries appear neither in the list nor in the total row.
                            for (int i = currentMonthIndex; i < listdata.size(); i++) {
                                listdata1.add(listdata.get(i));
                            }

                            // months gets one label per bar: with more than 10 entries, up to 10
                            // of them starting at currentMonthIndex; otherwise every entry from
                            // currentMonthIndex on, plus zero padding.
                            months = new ArrayList<Integer>();
                            // 将底部轴线赋值月份
                            if (listdata.size() > 10) {

                                for (int i = currentMonthIndex; i < currentMonthIndex + 10 && i < listdata.size(); i++) {

                                    months.add(Integer.parseInt(""
                                            + listdata.get(i).get("month")));

                                }
                            } else {
                                for (int i = currentMonthIndex; i < listdata.size(); i++) {
                                    months.add(Integer.parseInt(""
                                            + listdata.get(i).get("month")));
                                }
                                // Padding runs i from listdata.size() to 10 minus that size, so 3
                                // entries add 5 zero months (i = 3 to 7), while 6 or more entries
                                // add none.
                                for (int i = listdata.size(); i <= 10
                                        - listdata.size(); i++) {
                                    months.add(0);
                                }

                            }

                            // Combined with the reversed indexing in xychar, listdata.get(currentMonthIndex) ends
                            // up on bar 1. month and power must stay the same length.
                            Collections.reverse(months);

                            // int array copy that xychar reads as its x labels.
                            month = new int[months.size()];
                            for (int i = 0; i < months.size(); i++) {
                                month[i] = months.get(i);
                            }

                            powers = new ArrayList<Double>();
                            // 将轴线赋值电量数值
                            if (listdata.size() > 10) {

                                for (int i = currentMonthIndex; i < currentMonthIndex + 10 && i < listdata.size(); i++) {

                                    // Commas become dots before parsing and after formatting
                                    // because String.format follows the default locale, which may
                                    // use a decimal comma; e.g. 1.23456 formats as "1,235" there
                                    // and parses back as 1.235.
                                    powers.add(Double.parseDouble(String.format(
                                            "%.3f",

                                            Double.parseDouble((""
                                                    + listdata.get(i)
                                                    .get("power"))
                                                    .replaceAll(",", ".")))
                                            .replaceAll(",", ".")));

                                }
                            } else {
                                for (int i = currentMonthIndex; i < listdata.size(); i++) {
                                    powers.add(Double.parseDouble(String.format(
                                            "%.3f",
                                            Double.parseDouble((""
                                                    + listdata.get(i)
                                                    .get("power"))
                                                    .replaceAll(",", ".")))
                                            .replaceAll(",", ".")));
                                }
                                for (int i = listdata.size(); i <= 10
                                        - listdata.size(); i++) {
                                    powers.add(0.0);
                                }

                            }

                            // Reversed in step with months, so each value stays at the same index
                            // as its label.
                            Collections.reverse(powers);

                            power = new double[powers.size()];
                            for (int i = 0; i < powers.size(); i++) {
                                power[i] = powers.get(i);
                            }

                            initView();
                        } else {
                            // No merged data: the no-data dialog appears only while resumed, and
                            // the chart is redrawn from the month and power arrays of the previous
                            // draw.
                            if (httpflag) {
                                new AlertDialog.Builder(ElectricityActivity.this)
                                        .setMessage(
                                                getResources().getString(
                                                        R.string.zanwushuju))
                                        .setPositiveButton(R.string.ok, null)
                                        .show();
                            }
                            month_tv.setVisibility(View.VISIBLE);
                            data_tv.setVisibility(View.VISIBLE);
                            initView();
                        }

                        // Resets the round so that the next request round, e.g. one started from
                        // onActivityResult, begins with an empty accumulator.
                        replyCount = 0;
                        getlist1.clear();

                    } else {
                        // First reply of a two-request round: replyCount becomes 1 so the next reply is
                        // displayed. The server for 2.0 devices is chosen by locale when no Phone
                        // row exists, and by the stored phone's service IP otherwise.
                        replyCount++;
                        // Sends the 2.0 request of the same round; its reply comes back to this
                        // handler with replyCount at 1 and is merged with the 1.0 data already in
                        // getlist1.
                        ArrayList<Phone> phones = Phone
                                .selectAll(ElectricityActivity.this);
                        if (phones.size() > 0) {
                            phone = phones.get(0);
                        }
                        if (phones.size() == 0) {
                            if (two_macs.size() > 0) {// 统计2.0设备用电量
                                if (isZh()) {
                                    new ElectricityThread(
                                            ElectricityActivity.this, handler,
                                            HttpHandleAddress.POWER, two_macs,
                                            "203.0.113.10").doStart();

                                } else {
                                    new ElectricityThread(
                                            ElectricityActivity.this, handler,
                                            HttpHandleAddress.POWER2, two_macs,
                                            "203.0.113.20").doStart();

                                }
                            }
                        } else {
                            if (two_macs.size() > 0) {// 统计2.0设备用电量
                                if (phone.getSevice().getIp()
                                        .equals("203.0.113.10")) {
                                    new ElectricityThread(
                                            ElectricityActivity.this, handler,
                                            HttpHandleAddress.POWER, two_macs,
                                            phone.getSevice().getIp())
                                            .doStart();
                                } else {
                                    new ElectricityThread(
                                            ElectricityActivity.this, handler,
                                            HttpHandleAddress.POWER2, two_macs,
                                            phone.getSevice().getIp())
                                            .doStart();
                                }
                            }
                        }
                    }
                    break;
                case 2:// 超时
                    // httpflag is false between onPause and onResume, so no dialog is built while
                    // the screen is not in front.
                    if (httpflag) {
                        new AlertDialog.Builder(ElectricityActivity.this)
                                .setMessage(R.string.wangluolianjiechaoshi)
                                .setPositiveButton(R.string.ok, null).show();
                    }
                    month_tv.setVisibility(View.VISIBLE);
                    data_tv.setVisibility(View.VISIBLE);
                    initView();
                    break;
                case 3:// 失败
                    if (httpflag) {
                        new AlertDialog.Builder(ElectricityActivity.this)
                                .setMessage(R.string.wangluolianjieshibai)
                                .setPositiveButton(R.string.ok, null).show();
                    }
                    month_tv.setVisibility(View.VISIBLE);
                    data_tv.setVisibility(View.VISIBLE);
                    initView();
                    break;
                case 4:// 参数
                    if (httpflag) {
                        new AlertDialog.Builder(ElectricityActivity.this)
                                .setMessage(R.string.wangluolianjiecanshu)
                                .setPositiveButton(R.string.ok, null).show();
                    }
                    month_tv.setVisibility(View.VISIBLE);
                    data_tv.setVisibility(View.VISIBLE);
                    initView();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Binds the views, builds the device lists and the placeholder chart data, starts the first
     * request round, and wires the device, currency, save and edit controls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.electricity);
        application = (CrashApplication) getApplication();
        // Mode 0 is private to the app; onResume reads the same store again.
        sp = getSharedPreferences("loginSp", 0);
        equipment = (TextView) findViewById(R.id.equipment);

        image_layout = (LinearLayout) findViewById(R.id.image_layout);
        month_tv = (TextView) findViewById(R.id.month);
        data_tv = (TextView) findViewById(R.id.data);
        nodata = (TextView) findViewById(R.id.nodata);

        list = (YListView) findViewById(R.id.list);
        totaltext = (TextView) findViewById(R.id.texttotal);

        cancel = (TextView) findViewById(R.id.cancel);
        save = (TextView) findViewById(R.id.save);
        edit = (ImageView) findViewById(R.id.edit);
        dialog = (RelativeLayout) findViewById(R.id.dialog);
        dollor = (ElectWheelView) findViewById(R.id.dollor);
        // The currency wheel lists the symbols; its index also selects the unit name from
        // dollor1list.
        dollor.setAdapter(new DollorWheelAdapter(dollorlist));

        yuan = (ElectWheelView) findViewById(R.id.yuan);
        // yuan and jiao each run from 0 to 99 as two digits and wrap around; together they form a
        // price per kWh such as 0.56.
        yuan.setAdapter(new NumericWheelAdapter(0, 99, "%02d"));
        yuan.setLabel(".");
        yuan.setCyclic(true);

        jiao = (ElectWheelView) findViewById(R.id.jiao);
        jiao.setAdapter(new NumericWheelAdapter(0, 99, "%02d"));
        jiao.setLabel("元/kWh");
        jiao.setCyclic(true);

        // Created before any handler reply can arrive, since message 1 adds to both lists.
        listdata = new ArrayList<HashMap<String, Object>>();
        listdata1 = new ArrayList<HashMap<String, Object>>();

        myAdapter = new MyListAdapter();
        list.setAdapter(myAdapter);

        // The three device lists, queried with arguments 0, 1 and 2, are joined into devs; a null
        // list for 1 or 2 is skipped.
        devs = Alarms.GetONLineDevice(getContentResolver(), 0);
        devs1 = Alarms.GetONLineDevice(getContentResolver(), 1);
        devs2 = Alarms.GetONLineDevice(getContentResolver(), 2);
        if (devs == null) {
            devs = new ArrayList<OffLineDevice>();
        }
        if (devs1 != null && devs != null) {
            devs.addAll(devs1);
        }
        if (devs2 != null && devs != null) {
            devs.addAll(devs2);
        }

        // For each device, the name from its DeviceList row and its MAC are added in the same
        // order.
        if (devs != null) {
            for (int i = 0; i < devs.size(); i++) {

                DeviceList dev = Alarms.getDevice(
                        getContentResolver(), devs.get(i).getMac().toString());

                devsName.add(dev.name);
                macs.add(devs.get(i).getMac().toString());
            }

        }

        // A non-empty stored selection replaces the MACs derived from devices; onActivityResult
        // writes it as comma-terminated text.
        String sharedmacs = sp.getString("macs", "");
        // String.split drops trailing empty strings, so a stored "a,b," yields [a, b]. An unset
        // value "" keeps the default device list built above.
        String[] allmacs = sharedmacs.split(",");

        if (sharedmacs.length() != 0) {
            macs.clear();
            for (int i = 0; i < allmacs.length; i++) {
                macs.add(allmacs[i]);
            }
        }

        // Each stored device row whose MAC is in macs goes into one group by version, as the
        // inline comment gives. A MAC with no row lands in neither group and is not requested, and
        // a MAC listed twice in macs is added twice.
        SceneHelper helper = new SceneHelper(ElectricityActivity.this);
        SQLiteDatabase dataBase = helper.getWritableDatabase();
        Cursor cursor = dataBase.query("device_service_state", new String[]{
                        "mac", "version", "type"}, null, null, null, null,
                null);
        while (cursor.moveToNext()) {
            String mac = cursor.getString(cursor.getColumnIndex("mac"));
            int version = Integer.parseInt(cursor.getString(cursor
                    .getColumnIndex("version")));
            for (int i = 0; i < macs.size(); i++) {
                if (mac.equals(macs.get(i))) {
                    if (version >= 512) {// 判断次版本，我一使用0~511；我二使用512~
                        two_macs.add(macs.get(i));
                    } else {
                        one_macs.add(macs.get(i));
                    }
                }
            }
        }
        cursor.close();
        dataBase.close();

        // Before any reply, power and month each hold a single 0, so initView and getMaxNum have
        // an element to read and the y axis gets its 0 to 10 default.
        powers = new ArrayList<Double>();

        for (int i = 0; i < 1; i++) {
            powers.add(Double.parseDouble("0"));

        }

        Collections.reverse(powers);

        power = new double[powers.size()];
        for (int i = 0; i < powers.size(); i++) {
            power[i] = powers.get(i);
        }

        months = new ArrayList<Integer>();
        for (int i = 0; i < 1; i++) {

            months.add(Integer.parseInt("0"));
        }

        Collections.reverse(months);

        month = new int[months.size()];
        for (int i = 0; i < months.size(); i++) {
            month[i] = months.get(i);
        }

        // The first stored Phone, if any, decides which server receives the 2.0 request.
        ArrayList<Phone> phones = Phone.selectAll(ElectricityActivity.this);
        if (phones.size() > 0) {
            phone = phones.get(0);
        }
        // With at most one group non-empty, the needed request starts now and isone stays true, so
        // each reply is drawn when it arrives. With both groups present, only the 1.0 request
        // starts here, and the handler sends the 2.0 request after the first reply.
        if (one_macs.size() == 0 || two_macs.size() == 0) {// 我一版本或者我二版本
            if (one_macs.size() > 0) {// 统计1.0设备用电量
                new ElectricityOneVersionThread(this, handler, one_macs)
                        .doStart();
            }
            // Without a stored Phone the server is picked by language: when isZh() is true, the
            // first address is used with POWER; otherwise the second address is used with POWER2.
            if (phones.size() == 0) {
                if (two_macs.size() > 0) {// 统计2.0设备用电量
                    if (isZh()) {
                        new ElectricityThread(this, handler,
                                HttpHandleAddress.POWER, two_macs,
                                "203.0.113.10").doStart();
                    } else {
                        new ElectricityThread(this, handler,
                                HttpHandleAddress.POWER2, two_macs,
                                "203.0.113.20").doStart();
                    }
                }
            } else {
                // With a stored Phone its service IP is used directly; POWER goes with it only
                // when it equals the first address, and POWER2 with any other.
                if (two_macs.size() > 0) {// 统计2.0设备用电量
                    if (phone.getSevice().getIp().equals("203.0.113.10")) {
                        new ElectricityThread(this, handler,
                                HttpHandleAddress.POWER, two_macs,
                                phone.getSevice().getIp()).doStart();

                    } else {
                        new ElectricityThread(this, handler,
                                HttpHandleAddress.POWER2, two_macs,
                                phone.getSevice().getIp()).doStart();

                    }
                }
            }
            // 没有设备时也发起一次请求
            if (one_macs.size() == 0 && two_macs.size() == 0) {
                new ElectricityOneVersionThread(this, handler, one_macs)
                        .doStart();
            }
        } else {
            isone = false;// 需要两次请求
            new ElectricityOneVersionThread(this, handler, one_macs).doStart();
        }

        // Opens ElectricityDevice with the current choice, or with the default macs before any
        // choice is made; the result comes back in onActivityResult with request code 0.
        equipment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(ElectricityActivity.this,
                        ElectricityDevice.class);
                if (selectedMacs == null) {
                    intent.putExtra("scemac", macs);
                } else {
                    intent.putExtra("scemac", selectedMacs);
                }
                startActivityForResult(intent, 0);
            }
        });
        // On a currency change, the unit name and the jiao label follow the new index, and both
        // number wheels get fresh adapters.
        dollor.addChangingListener(new OnElectWheelChangedListener() {

            @Override
            public void onChanged(ElectWheelView wheel, int oldValue,
                                  int newValue) {

                System.out.println("dollor="
                        + dollorlist[dollor.getCurrentItem()]);
                unit = dollor1list[dollor.getCurrentItem()];
                yuan.setAdapter(new NumericWheelAdapter(0, 99, "%02d"));
                jiao.setAdapter(new NumericWheelAdapter(0, 99, "%02d"));
                jiao.setLabel(dollor1list[dollor.getCurrentItem()] + "/kWh");

            }
        });
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.GONE);
            }
        });
        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // jiao is zero-padded as its wheel shows it, so yuan 1 and jiao 5 give "1.05".
                // The same string is rebuilt in onResume.
                price = yuan.getCurrentItem() + "." + String.format("%02d", jiao.getCurrentItem());
                // The parts are stored separately so that the edit button can put the wheels back
                // and onResume can rebuild price; notifyDataSetChanged then recomputes every fee
                // with the new price and unit.
                Editor editor = sp.edit();
                editor.putString("unit", unit);
                editor.putString("yuan", yuan.getCurrentItem() + "");
                editor.putString("jiao", String.format("%02d", jiao.getCurrentItem()));
                editor.commit();
                dialog.setVisibility(View.GONE);
                myAdapter.notifyDataSetChanged();

            }
        });
        // Shows the price dialog with the currency whose unit name equals unit selected, and the
        // wheels set to the stored yuan and jiao; a stored "05" parses to 5.
        edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.setVisibility(View.VISIBLE);
                for (int i = 0; i < dollorlist.length; i++) {
                    if (dollor1list[i].equals(unit)) {
                        dollor.setCurrentItem(i);
                    }
                }

                yuan.setCurrentItem(Integer.parseInt(sp.getString("yuan", "0")));
                jiao.setCurrentItem(Integer.parseInt(sp.getString("jiao", "0")));
            }
        });
    }

    /**
     * Runs before onResume. A result code other than 0, or a null Intent, returns early and leaves
     * the selection and chart as they were; only isone and phone have been changed by then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<Phone> phones = Phone.selectAll(ElectricityActivity.this);
        if (phones.size() > 0) {
            phone = phones.get(0);
        }

        isone = true;
        if (resultCode == 0 && data != null) {
            selectedMacs = data.getStringArrayListExtra("macs");

            // Stored as comma-terminated text, e.g. the list [a, b] becomes "a,b,", which the
            // split in onCreate and onResume reads back as a and b.
            String macs_ids = "";

            for (int i = 0; i < selectedMacs.size(); i++) {
                macs_ids += selectedMacs.get(i).toString() + ",";
            }

            sp.edit().putString("macs", macs_ids).commit();

            // Both groups are rebuilt from the new selection only, using the same version split as
            // onCreate.
            one_macs.clear();
            two_macs.clear();
            SceneHelper helper = new SceneHelper(ElectricityActivity.this);
            SQLiteDatabase dataBase = helper.getWritableDatabase();
            Cursor cursor = dataBase.query("device_service_state", new String[]{
                            "mac", "version", "type"}, null, null, null, null,
                    null);
            while (cursor.moveToNext()) {
                String mac = cursor.getString(cursor.getColumnIndex("mac"));
                int version = Integer.parseInt(cursor.getString(cursor
                        .getColumnIndex("version")));
                for (int i = 0; i < selectedMacs.size(); i++) {
                    if (mac.equals(selectedMacs.get(i))) {
                        if (version >= 512) {// 判断次版本，我一使用0~511；我二使用512~
                            two_macs.add(selectedMacs.get(i));
                        } else {
                            one_macs.add(selectedMacs.get(i));
                        }
                    }
                }
            }
            cursor.close();
            dataBase.close();
        } else {
            return;
        }

        // Same dispatch as in onCreate, now for the selected devices; the chart and list are
        // replaced when the last reply of the round arrives.
        if (one_macs.size() == 0 || two_macs.size() == 0) {// 我一版本或者我二版本
            if (one_macs.size() > 0) {// 统计1.0设备用电量
                new ElectricityOneVersionThread(this, handler, one_macs)
                        .doStart();
            }
            if (phones.size() == 0) {
                if (two_macs.size() > 0) {// 统计2.0设备用电量
                    if (isZh()) {
                        new ElectricityThread(this, handler,
                                HttpHandleAddress.POWER, two_macs,
                                "203.0.113.10").doStart();
                    } else {
                        new ElectricityThread(this, handler,
                                HttpHandleAddress.POWER2, two_macs,
                                "203.0.113.20").doStart();
                    }
                }
            } else {
                if (two_macs.size() > 0) {// 统计2.0设备用电量
                    if (phone.getSevice().getIp().equals("203.0.113.10")) {

                        new ElectricityThread(this, handler,
                                HttpHandleAddress.POWER, two_macs,
                                phone.getSevice().getIp()).doStart();

                    } else {
                        new ElectricityThread(this, handler,
                                HttpHandleAddress.POWER2, two_macs,
                                phone.getSevice().getIp()).doStart();

                    }
                }
            }
            // 没有设备时也发起一次请求
            if (one_macs.size() == 0 && two_macs.size() == 0) {
                new ElectricityOneVersionThread(this, handler, one_macs)
                        .doStart();
            }

        } else {
            isone = false;// 需要两次请求
            new ElectricityOneVersionThread(this, handler, one_macs).doStart();
        }

    }

    /**
     * Replaces whatever chart image_layout holds with a new bar chart drawn from the current power
     * and month arrays, then shows the month and data headers.
     */
    private void initView() {
        String titlestring = getResources().getString(R.string.meishigeyue);
        if (image_layout.getChildCount() != 0) {
            image_layout.removeAllViews();
        }
        // power and month must be the same length here, because xychar indexes both with x.length.
        image_layout.addView(xychar(titlestring, power, Color.GREEN, month,
                "每月用电量", true), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        image_layout.setEnabled(false);
        image_layout.setFocusable(false);

        month_tv.setVisibility(View.VISIBLE);
        data_tv.setVisibility(View.VISIBLE);

    }

    /**
     * 柱状图
     *
     * @param seriesTitle 标题
     * @param y           Y轴数据
     * @param colo        颜色
     * @param x           X轴Lable
     * @param Type        类型
     * @param marks       是否显示数值
     * @return 图表视图
     */
    public GraphicalView xychar(String seriesTitle, double[] y, int colo,
                                int[] x, String Type, boolean marks) {


        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();//新建一个多点线
        XYMultipleSeriesDataset seriesDataset = new XYMultipleSeriesDataset(); //添加一个序列数据集


        // X,Y的值
        XYSeries xySeries = new XYSeries(seriesTitle);//新建一个点集
        // With y = [0, 5, 3] and x of the same length, position 1 gets 3, position 2 gets 5 and
        // position 3 gets 0; y.length bounds the loop but x.length does the indexing.
        for (int i = 1; i <= y.length; i++) { //循环把数据倒序放进去
            xySeries.add(i, y[x.length - i]);
        }
        seriesDataset.addSeries(xySeries);//把该点集添加进总的序列化数据集里

        XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
        xyRenderer.setColor(colo);//设置颜色
        xyRenderer.setPointStyle(PointStyle.SQUARE);//设置点的样式

        renderer.addSeriesRenderer(xyRenderer);//将刚才的线的样式保存到多点线中
        renderer.setXLabels(0); // 不显示默认X标签，使用下面的文本标签

        //利用for将月份放进x标签里面
        for (int i = 1; i <= x.length; i++) {
            // Labels use the same reversed indexing as the values, so each bar carries its own
            // month; a padded month shows as "0".
            renderer.addXTextLabel(i, "" + x[x.length - i]);
        }

        renderer.setYLabels(5);//设置y标签数量
        renderer.setAxesColor(Color.BLACK);//设置坐标轴颜色
        renderer.setXLabelsAlign(Align.CENTER);
        renderer.setYLabelsAlign(Align.RIGHT);
        renderer.setShowGrid(true);
        renderer.setShowAxes(true);//设置是否显示坐标轴
        renderer.setBarSpacing(0.2f);//设置柱子间隔的宽度
        renderer.setBarWidth(20.0f);//设置柱子的宽度
        renderer.setInScroll(true);
        renderer.setPanEnabled(false, false);//禁止平移
        renderer.setClickEnabled(false); // 禁用点击
        renderer.setZoomEnabled(false, false);//禁止缩放
        renderer.setXLabelsColor(Color.RED);//设置X轴标签的字体颜色
        renderer.setYLabelsColor(0, Color.RED);// 设置Y轴标签的字体颜色
        // Only one series renderer was added above, so length is 1 and the loop below styles that
        // single series.
        int length = renderer.getSeriesRendererCount();//获得序列渲染器的总数目
        renderer.setLabelsTextSize(12);
        renderer.setLegendTextSize(26);//设置图例文字大小
        // Bars sit at positions 1 to x.length; the extra half keeps the last bar inside the plot.
        renderer.setXAxisMax(x.length + .5);//设置x坐标轴的最大值
        renderer.setXAxisMin(0);
        // getMaxNum reads the power field, which initView passes as y. A largest value of 0 gives
        // an axis of 0 to 10, a value below 0.005 gives 0 to 0.005, and any larger value, e.g.
        // 42.5, becomes the axis maximum.
        if (getMaxNum() == 0) {
            renderer.setYAxisMax(10);//最大值为0时，否则y坐标无标签显示
        } else {
            if (getMaxNum() < 0.005) {
                renderer.setYAxisMax(0.005);//设置小一点
            } else {
                renderer.setYAxisMax(getMaxNum());
            }
        }
        renderer.setYAxisMin(0);
        renderer.setMarginsColor(0x888888);//设置边距的颜色

        for (int i = 0; i < length; i++) {
            SimpleSeriesRenderer ren = renderer.getSeriesRendererAt(i);
            ren.setChartValuesTextAlign(Align.CENTER);//设置每个点的显示位置
            ren.setChartValuesTextSize(12);
            ren.setDisplayChartValues(marks);//是否显示数值
        }

        // The chart view is built on the application context rather than the activity.
        return ChartFactory.getBarChartView(
                getApplicationContext(), seriesDataset, renderer,
                BarChart.Type.DEFAULT);

    }

    /**
     * 获取最大值
     *
     * @return
     */
    public double getMaxNum() {
        // Scans for the index of the largest element, keeping the first on ties, and returns that
        // value; power must hold at least one element, because power[0] is always read.
        int max = 0;
        for (int i = 0; i < power.length; i++) {
            if (power[i] > power[max]) {
                max = i;
            }
        }
        return power[max];
    }

    /**
     * 判断国家是否中文
     *
     * @return
     */
    private boolean isZh() {
        // Looks only at the language code of the current configuration and is true when that code
        // ends with zh, tw or hk.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh") || language.endsWith("tw")
                || language.endsWith("hk"))
            return true;
        else
            return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.i("devActivity手机登出---》", "手机登出");
        // Back, when it is not a repeat, sends a logout command and closes the screen; other keys
        // return false so that the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            // finish() only marks the activity to close, so the logout below still runs.
            if (!application.isLogin()) {
                finish();
            }
            TDO sCmd = new TDO();
            // phone.get(0) throws when no Phone is stored; that and any other exception skip the
            // send and go to finish.
            ArrayList<Phone> phone = Phone.selectAll(this);
            try {
                wifiAdmin = new WIFIAdmin(application);
                wifiAdmin.Init();
                // A stored mac equal to the default "1" or to the all-zero address is replaced by
                // the address looked up from the local IP.
                String mac = sp.getString("mac", "1");

                if ("00:00:00:00:00:00".equals(mac) || mac == null
                        || "1".equals(mac)) {
                    mac = GetLocalMac.getLocalMacAddressFromIp(this);
                }

                byte[] logout = sCmd.getLogout_CMD_2_0(
                        application.getSessionId(), phone.get(0).getUid(),
                        getMacByte(mac));

                application.sendCMD(logout);
            } catch (Exception e) {

                finish();
            } finally {// 保证登录状态一定被重置
                application.setLogin(false);
                application.setNetWorking(false);
            }
            finish();
            return true;
        }
        return false;
    }

    /**
     * Turns a colon-separated hex MAC into one byte per part, e.g. "AB:01" gives -85 and 1. A null
     * string gives six zero bytes, and a part that is not hex throws NumberFormatException.
     */
    public byte[] getMacByte(String m) {
        if (m == null) {
            return new byte[6];
        }
        String mStrings[] = m.split(":");

        byte[] mByte = new byte[mStrings.length];

        for (int i = 0; i < mStrings.length; i++) {
            // 16进制转byte
            int mInt = Integer.parseInt(mStrings[i], 16);

            // Values above 127 wrap to negative bytes that keep the same bit pattern.
            mByte[i] = (byte) mInt;

        }
        return mByte;
    }

    /**
     * Rereads everything the picker and the price dialog may have changed (the title skin, unit,
     * price and stored MAC selection), then turns httpflag back on so handler dialogs show again.
     */
    @Override
    public void onResume() {
        super.onResume();
        sp = getSharedPreferences("loginSp", 0);
        title_name = (RelativeLayout) findViewById(R.id.title_name);
        skin_id = sp.getInt("pifu_id", 0);
        title_name.setBackgroundResource(SystemSetting.SKIN_biaotilan[skin_id]);

        String sharedmacs = sp.getString("macs", "");
        unit = sp.getString("unit", "元");
        // The save button stores jiao zero-padded, so "1" and "05" give "1.05"; with nothing
        // stored, the price is "0.0".
        price = sp.getString("yuan", "0") + "." + sp.getString("jiao", "0");
        String[] allmacs = sharedmacs.split(",");

        if (sharedmacs.length() != 0) {
            macs.clear();
            for (int i = 0; i < allmacs.length; i++) {
                macs.add(allmacs[i]);
            }
        }

        application.setActivity(this);
        httpflag = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until onResume, the handler skips its dialogs but still updates the data and
        // the chart.
        httpflag = false;
    }

    /**
     * Row 0 is the total over all of listdata1, and row n shows listdata1 entry n − 1, so getCount
     * is one more than the data size.
     */
    class MyListAdapter extends BaseAdapter {

        /**
         * A single holder field is reused for whichever row getView is handling at the moment.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return listdata1.size() + 1;
        }

        @Override
        public Object getItem(int item) {
            return listdata1.get(item);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ElectricityActivity.this)
                        .inflate(R.layout.electricity_list_item, null);
                holder.month = (TextView) convertView.findViewById(R.id.month);
                holder.data = (TextView) convertView.findViewById(R.id.data);
                holder.fee = (TextView) convertView.findViewById(R.id.fee);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Total row: sums every power in listdata1, shows the sum with three decimals and the
            // du unit both in the row and in totaltext, and multiplies it by price for the fee.
            if (position == 0) {
                holder.month.setText(R.string.zongdianl);
                double total = 0;
                for (int i = 0; i < listdata1.size(); i++) {
                    total += Double.parseDouble(""
                            + listdata1.get(i).get("power"));
                }

                // replace turns a decimal comma from locale formatting into a dot.
                holder.data.setText((String.format("%.3f", total) + getResources()
                        .getString(R.string.du)).replace(",", "."));

                totaltext.setText(getResources().getString(R.string.zongdianl)
                        + ":"
                        + (String.format("%.3f", total) + getResources()
                        .getString(R.string.du)).replace(",", "."));

                holder.fee.setText(String.format("%.2f", total
                        * Double.parseDouble(price))
                        + unit);
            } else {
                // When isZh() is true, the label is year年month月; otherwise it is an abbreviation
                // followed by the year, e.g. "Mar." for month "3". Only the exact strings "1" to
                // "12" match, so a value such as "03" sets no text and a recycled row keeps its
                // old label.
                countryFlag = isZh();
                if (countryFlag == true) {
                    holder.month.setText(listdata1.get(position - 1)
                            .get("year").toString()
                            + "年"
                            + listdata1.get(position - 1).get("month")
                            .toString() + "月");
                } else {
                    if (listdata1.get(position - 1).get("month").toString()
                            .equals("12")) {
                        holder.month.setText("Dec."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("11")) {
                        holder.month.setText("Nov."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("10")) {
                        holder.month.setText("Oct."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("9")) {
                        holder.month.setText("Sep."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("8")) {
                        holder.month.setText("Aug."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("7")) {
                        holder.month.setText("Jul."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("6")) {
                        holder.month.setText("Jun."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("5")) {
                        holder.month.setText("May."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("4")) {
                        holder.month.setText("Apr."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("3")) {
                        holder.month.setText("Mar."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("2")) {
                        holder.month.setText("Feb."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    } else if (listdata1.get(position - 1).get("month")
                            .toString().equals("1")) {
                        holder.month.setText("Jan."
                                + listdata1.get(position - 1).get("year")
                                .toString());
                    }

                }
                holder.data.setText(String.format("%.3f",
                        Double.parseDouble(listdata1.get(position - 1)
                                .get("power").toString())).replace(",", ".")
                        + getResources().getString(R.string.du));
                // The fee is the month's power times price with two decimals, e.g. 12.5 × 0.56
                // gives "7.00", followed by unit.
                holder.fee.setText((String.format("%.2f", Double
                        .parseDouble(listdata1.get(position - 1).get("power")
                                .toString())
                        * Double.parseDouble(price))).replace(",", ".")
                        + unit);
            }
            return convertView;
        }

        /**
         * Caches the three text views of one inflated row, so recycled rows skip findViewById.
         */
        class ViewHolder {

            TextView month, data, fee;

        }
    }
}
