/*
 * The activity shows today's eight blood-sugar values from the server, takes a new reading from a
 * Bluetooth glucose meter and posts it back once the user confirms. The "type" intent extra picks
 * the path. Type 1 binds UartService, scans for the stored ly_address and gets readings as
 * "sugar.value" broadcasts carrying hex packets. Type 2 scans for a VELVERIA-named device at
 * ly_address1, and type 3 uses the address given in the intent; both then go through the PCLink
 * connection, its handlers and its listener. A 10-second scan check or a 30-second connect
 * countdown reports failure. Every outcome reuses one TipInfoDialog whose confirm calls
 * doNextThings, and that either saves or leaves depending on lanyaOff.
 */
package com.book.douziit.jinmoer.activity.homeclick;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.lanyasearch.SearchDeviceActivity;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.base.UartService;
import com.book.douziit.jinmoer.bean.ConsTants;
import com.book.douziit.jinmoer.bean.SugarDataBean;
import com.book.douziit.jinmoer.utils.URLConnection;
import com.book.douziit.jinmoer.utils.Utils;
import com.book.douziit.jinmoer.view.TipInfoDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velveria.pclinklibrary.android.bluetooth.util.BluetoothUtil;
import com.velveria.pclinklibrary.connection.AndroidBluetoothConnection;
import com.velveria.pclinklibrary.connection.util.ConnectionManager;
import com.velveria.pclinklibrary.constant.PCLinkLibraryEnum;
import com.velveria.pclinklibrary.exceptions.NotSupportMeterException;
import com.velveria.pclinklibrary.meter.AbstractMeter;
import com.velveria.pclinklibrary.meter.record.AbstractRecord;
import com.velveria.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.velveria.pclinklibrary.meter.util.MeterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CeLiangSugarActivity extends NetWorkActivity
      implements View.OnClickListener
{
  private LinearLayout llBack;
  private TextView tv1;
  private TextView tv2;
  private TextView tv3;
  private TextView tv4;
  private TextView tv5;
  private TextView tv6;
  private TextView tv7;
  private TextView tv8;
  private TextView tvDeviceName;
  /**
   * Holds tv1..tv8 in fixed order. Index i matches the i-th value built in onSuccess (kf, zch, wq,
   * wh, wcq, wch, sq, lc), and setTodayData colours positions 1, 3 and 5 against max rather than
   * aver.
   */
  private List<TextView> tvList;
  private TextView tvRight;
  private TextView tvTimeTip;
  private TextView tvTitle;
  private TextView tvValue;
  /**
   * Today's date as yyyy-MM-dd, captured once in init. It is used as both ends of the history
   * query and as the day of a saved reading, so an activity left open past midnight keeps the
   * earlier date.
   */
  private String todayData;

  /**
   * Dispatches on the request code. 100 is the today-history query from getTodaySugarData and 101
   * is the save from saveSugar. A successful save re-runs the query, so the row refreshes with the
   * new value.
   */
  protected void onSuccess(JSONObject result, int where, boolean fromCache)throws JSONException
  {
    ConsTants.fail(this,result);

    if (where == 100) {
      Gson gson = new Gson();
      List<String> todayValues = new ArrayList<>();
      if (result.has("results")) {
        // Only the first bean of results is shown; further entries are not read.
        todayList = gson.fromJson(result.getJSONArray("results").toString(), new TypeToken<List<SugarDataBean>>(){ }
                .getType());
        if ((this.todayList != null) && (this.todayList.size() > 0)) {
          SugarDataBean bean = this.todayList.get(0);
          todayValues.add(Utils.formatDecimal(bean.kf));
          todayValues.add(Utils.formatDecimal(bean.zch));
          todayValues.add(Utils.formatDecimal(bean.wq));
          todayValues.add(Utils.formatDecimal(bean.wh));
          todayValues.add(Utils.formatDecimal(bean.wcq));
          todayValues.add(Utils.formatDecimal(bean.wch));
          todayValues.add(Utils.formatDecimal(bean.sq));
          todayValues.add(Utils.formatDecimal(bean.lc));
        } else
          for (int i = 0; i < 8; i++) {
            todayValues.add("");
          }
      }  else
        for (int i = 0; i < 8; i++) {
          todayValues.add("");
        }


          setTodayData(todayValues);

    } else if (where == 101 && !ConsTants.fail(this,result)) {
        getTodaySugarData();
        Utils.toastShort(this.mContext, "保存成功");
    }
  }

  protected void onFailure(String result, int where)
  {
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sugar1);
    init();
    event();
  }

  private void init()
  {
    this.type = getIntent().getIntExtra("type", 0);
    this.deviceName = getIntent().getStringExtra("name");
    this.ly_address = getSharedPreferences("lanya", MODE_PRIVATE).getString("ly_address", "");
    this.ly_address1 = getSharedPreferences("lanya", MODE_PRIVATE).getString("ly_address1", "");
    this.ly_name = getSharedPreferences("lanya", MODE_PRIVATE).getString("ly_name", "");
    this.todayData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    // statu is expected in the form "min:aver:max" and is parsed in setTodayData; any other form
    // leaves the default thresholds.
    statu = ConsTants.initSp(this).getString("values", "");
    // Maps the current period p to the odd code 2p - 1 (for example, p = 2 gives 3). saveSugar
    // sends this code as period.
    this.period = (2 * Utils.getCurrentPeriod() - 1);
    this.llBack = ((LinearLayout)findViewById(R.id.llBack));
    this.tvTitle = ((TextView)findViewById(R.id.tvTitle));
    this.tvTitle.setText("记血糖");
    this.tvRight = ((TextView)findViewById(R.id.tvRight));
    this.tvRight.setVisibility(View.VISIBLE);
    this.tvRight.setText("");
    this.tvShebei = ((TextView)findViewById(R.id.tvShebei));
    this.tvValue = ((TextView)findViewById(R.id.tvValue));
    this.tvTimeTip = ((TextView)findViewById(R.id.tvTimeTip));
    this.tvTimeTip.setText(Utils.getDuringTime());
    this.tvDeviceName=((TextView)findViewById(R.id.tvDeviceName));
    tvDeviceName.setOnClickListener(this);
    this.llSheBei = ((LinearLayout)findViewById(R.id.llSeiBei));
    this.tvList = new ArrayList<>();
    this.tv1 = ((TextView)findViewById(R.id.tv1));
    this.tv2 = ((TextView)findViewById(R.id.tv2));
    this.tv3 = ((TextView)findViewById(R.id.tv3));
    this.tv4 = ((TextView)findViewById(R.id.tv4));
    this.tv5 = ((TextView)findViewById(R.id.tv5));
    this.tv6 = ((TextView)findViewById(R.id.tv6));
    this.tv7 = ((TextView)findViewById(R.id.tv7));
    this.tv8 = ((TextView)findViewById(R.id.tv8));
    this.tvList.add(this.tv1);
    this.tvList.add(this.tv2);
    this.tvList.add(this.tv3);
    this.tvList.add(this.tv4);
    this.tvList.add(this.tv5);
    this.tvList.add(this.tv6);
    this.tvList.add(this.tv7);
    this.tvList.add(this.tv8);
    if(!TextUtils.isEmpty(this.deviceName)){
      tvShebei.setText("连接到“"+deviceName+"”设备");
    }

    // The receiver is registered before any connection is started, so broadcasts sent once the
    // service connects reach mBrod. onDestroy unregisters it.
    IntentFilter filter = new IntentFilter();
    filter.addAction("sugar.value");
    registerReceiver(this.mBrod, filter);
    if(this.type == 1){
      if(pd == null){
        pd = new ProgressDialog(this);
        pd.setMessage("正在连接蓝牙设备...");
        pd.setCanceledOnTouchOutside(false);
      }
      pd.show();
      connectDevice();
    }else if(this.type == 2){
      if(pd == null){
        pd = new ProgressDialog(this);
        pd.setMessage("正在连接蓝牙设备...");
        pd.setCanceledOnTouchOutside(false);
      }
      pd.show();
      connectDevice();
    }else if(this.type == 3){
      if (pd == null) {
        pd = new ProgressDialog(this);
        pd.setMessage("正在连接蓝牙设备...");
        pd.setCanceledOnTouchOutside(false);
      }
      pd.show();
      // Concatenating with "" turns a missing extra into the text "null" instead of a null
      // reference.
      this.dAddress=""+getIntent().getStringExtra("address");
      connectHmoer();
    }
  }
  /**
   * The connection must exist before connectMeter's thread uses mConnection. The 1000 message then
   * starts the countdown that shows the rebind prompt if no reading has set hasSuccess.
   */
  private void connectHmoer()
  {
    setupAndroidBluetoothConnection();
    connectMeter();
    meterCommuHandler.sendEmptyMessage(1000);
  }

  /**
   * Creates a new connection on every call, and its state changes arrive on mBTConnectionHandler.
   * If creation throws, the activity finishes.
   */
  private void setupAndroidBluetoothConnection()
  {
    if (mConnection == null) {
      Log.i("AddSugarByVelveria", "setupAndroidBluetoothConnection()");
    }
    try {
      mConnection = ConnectionManager.createAndroidBluetoothConnection(mBTConnectionHandler);
    } catch (Exception e) {
      finish();
    }
  }

  /**
   * Registers dAddress as the single paired meter, under key PAIRED_METER_ADDR_KEY + "0", with a
   * count of 1.
   */
  private void updatePairedList() {
    HashMap<String,String> pairedMap = new HashMap<>();
    pairedMap.put(AndroidBluetoothConnection.PAIRED_METER_ADDR_KEY + String.valueOf(0), dAddress);
    mConnection.updatePairedList(pairedMap,1);
  }

  /**
   * Runs on its own thread, which gets a Looper (kept in listenLooper) before LeListen is called.
   * Looper.loop then keeps the thread alive until onDestroy quits listenLooper. Listening starts
   * only if the connection is still in STATE_NONE.
   */
  private void connectMeter() {
    new Thread(new Runnable() {
      public void run() {
        Looper.prepare();
        listenLooper = Looper.myLooper();
        try {
          updatePairedList();
          mConnection.setLeConnectedListener(mLeConnectedListener);
          if (mConnection.getState() == AndroidBluetoothConnection.STATE_NONE) {
            try {
              mConnection.LeListen();
              Log.i("AddSugarByVelveria", "into listen mode");
              Looper.loop();
            } catch (Exception ex) {
              Log.e("AddSugarByVelveria", ex.getMessage(), ex);
            }
          }
        } catch (Exception ex) {
          meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_ERROR);
        }
      }
    }).start();
  }

  /**
   * Runs off the UI thread. It powers the meter off only when asked and a meter was detected, then
   * detaches the listener before LeDisconnect, so the disconnect is not routed to the listener
   * whose handler calls LeDisconnect again. Setting mConnection to null makes later calls skip it.
   * Errors are only logged.
   */
  private void disconnectMeter(final boolean isNeedPowerOff) {
    new Thread(new Runnable() {
      public void run() {
        try {
          if ((isNeedPowerOff) && (mVelveRiaMeter != null)) {
            mVelveRiaMeter.turnOffMeterOrBluetooth(0);
          }
          if (mConnection != null) {
            mConnection.setLeConnectedListener(null);
            mConnection.LeDisconnect();
            mConnection = null;
          }
        } catch (Exception ex) {
          Log.v("AddSugarByVelveria", ex.getMessage(), ex);
        }
      }
    }).start();
  }

  /**
   * Used for types 1 and 2. Type 1 binds UartService and starts scanning from onServiceConnected;
   * type 2 starts scanning at the end of this method. Both are bounded by the 10-second check
   * posted here.
   */
  private void connectDevice()
  {
    BluetoothManager bluetoothManager =
            (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
    this.mBluetoothAdapter = bluetoothManager.getAdapter();
    if (this.mBluetoothAdapter == null)
    {
      Toast.makeText(this, "您的手机不支持蓝牙", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    if(this.type == 1){
      Intent bindIntent = new Intent(this, UartService.class);
      bindService(bindIntent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    // Give up after 10 seconds if no device was found
    new Handler().postDelayed(new Runnable()
    {
      public void run()
      {
        // onDestroy sets hasSearched, so this runnable, which sits on its own Handler and is not
        // removed there, shows nothing after the activity is gone.
        if (!CeLiangSugarActivity.this.hasSearched) {
          CeLiangSugarActivity.this.mBluetoothAdapter.stopLeScan(CeLiangSugarActivity.this.mLeScanCallback);
          // lanyaOff = true makes the dialog's confirm leave the screen, and rebind if nothing
          // connected, instead of saving.
          CeLiangSugarActivity.this.lanyaOff = true;
          if (CeLiangSugarActivity.this.tipInfoDialog == null)
            CeLiangSugarActivity.this.tipInfoDialog = new TipInfoDialog(CeLiangSugarActivity.this.mContext, new TipInfoDialog.DoSomeThings()
            {
              public void dothing()
              {
                CeLiangSugarActivity.this.doNextThings();
              }
            });
          CeLiangSugarActivity.this.tipInfoDialog.setContent("未发现设备，是否重新绑定？");
          if (CeLiangSugarActivity.this.pd != null)
            CeLiangSugarActivity.this.pd.dismiss();
          CeLiangSugarActivity.this.tipInfoDialog.show();
        }
      }
    }
    , 10*1000);
    if (this.type == 2)
    {
      Log.e("devC", "?????");
      this.mBluetoothAdapter.startLeScan(this.mLeScanCallback);
    }
  }

  private void event()
  {
    this.llBack.setOnClickListener(this);
    getTodaySugarData();
  }

  /**
   * Tapping tvDeviceName saves whatever text tvValue holds, with no confirm dialog.
   */
  public void onClick(View view)
  {
    switch (view.getId())
    {
      default:
        break;
      case R.id.llBack:
        finish();
        break;
      case R.id.tvDeviceName:
        saveSugar();
        break;
    }
  }
  private void getTodaySugarData()
  {
    if (ConsTants.isLogin) {
      // from and to are both today, so the result covers a single day.
      setHasToken(new String[] { "from", "to" }, new String[] { this.todayData, this.todayData });
      sendConnection(HttpRequest.HttpMethod.POST, URLConnection.sugarHistory, new String[0], new String[0], 100);
    }
  }
  /**
   * Sets each of the eight values and colours it against the thresholds. Below min it gets
   * #333333. At indices 1, 3 and 5 a value above max gets #cfba2f; at the other indices a value
   * above aver gets #e17363; otherwise it gets #2caf61. Example with the defaults: 8.0 at index 1
   * stays #2caf61 (8 ≤ 10), while 8.0 at index 0 gets #e17363 (8 > 7).
   */
  private void setTodayData(List<String>  data)
  {
    double min = 4.4D;
    double max = 10D;
    double aver = 7D;
    if ((!TextUtils.isEmpty(statu)) && (statu.contains(":")) && (statu.split(":").length == 3)) {
      // The parts are parsed in turn. If the second part fails, min keeps its parsed value while
      // aver and max keep their defaults.
      try {
        min = Double.parseDouble(statu.split(":")[0]);
        aver = Double.parseDouble(statu.split(":")[1]);
        max = Double.parseDouble(statu.split(":")[2]);
      } catch (Exception e) {
      }
    }
    for (int i = 0; i < this.tvList.size(); i++) {
      // "0.0" is shown blank but is still parsed below as 0, which is under min, so only its
      // colour is set.
      this.tvList.get(i).setText(data.get(i).equals("0.0") ? "" : data.get(i));
      if (TextUtils.isEmpty(data.get(i))) continue;
      double d = Double.parseDouble(data.get(i));
      if (d < min)
        this.tvList.get(i).setTextColor(Color.parseColor("#333333"));
      else if ((i == 1) || (i == 3) || (i == 5))
        if (d > max)
          this.tvList.get(i).setTextColor(Color.parseColor("#cfba2f"));
        else
          this.tvList.get(i).setTextColor(Color.parseColor("#2caf61"));
      else if (d > aver)
        this.tvList.get(i).setTextColor(Color.parseColor("#e17363"));
      else {
        this.tvList.get(i).setTextColor(Color.parseColor("#2caf61"));
      }
    }
  }

 /**
  * Posts the text in tvValue as amount for today and the current period code. Request code 101
  * routes the reply to the save branch of onSuccess.
  */
 private void saveSugar()
  {
    this.value = this.tvValue.getText().toString().trim();
    setHasToken(new String[] { "day", "amount", "period" }, new String[] { this.todayData, this.value, this.period + "" });
    sendConnection(HttpRequest.HttpMethod.POST, URLConnection.sugarSave, new String[0], new String[0], 101);
  }
  /**
   * This is the only confirm action of the shared dialog, and the branch depends on lanyaOff at
   * click time. Each path therefore sets lanyaOff before showing the dialog: false after a reading
   * (save) and true after a disconnect or timeout (leave). Both stored addresses are cleared
   * before SearchDeviceActivity opens, so the scan callback no longer matches the old devices.
   */
  private void doNextThings()
  {
    if (this.lanyaOff) {
      if ((this.type != 0) && (!this.hasSuccess))
      {
        getSharedPreferences("lanya", MODE_PRIVATE).edit().putString("ly_address", "").commit();
        getSharedPreferences("lanya", MODE_PRIVATE).edit().putString("ly_address1", "").commit();
        startActivity(new Intent(this, SearchDeviceActivity.class));
      }
      finish();
    } else {
      saveSugar();
    }
  }

  /**
   * Each byte becomes two hex digits. & 0xFF drops sign extension, so a byte of -1 gives "ff"
   * rather than "ffffffff", and single digits get a leading 0. Example: {0x0A, (byte) 0xFF} gives
   * "0AFF". A null array throws IllegalArgumentException.
   */
  public String byte2hex(byte[] b)
  {
    if (b == null) {
      throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
    }
    String hs = "";
    for (int n = 0; n < b.length; n++) {
      String stmp = Integer.toHexString(b[n] & 0xFF);
      if (stmp.length() == 1)
        hs = hs + "0" + stmp;
      else
        hs = hs + stmp;
    }
    return hs.toUpperCase();
  }

  protected void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.mBrod);
    if (this.mDevice != null)
    {
      this.mService.disconnect();
    }
    if (this.type == 1) {
      unbindService(this.mServiceConnection);
      this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
    } else if ((this.type == 2) && (this.mBluetoothAdapter != null)) {
      this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
    }

    if (this.mService != null)
    {
      this.mService.stopSelf();
      this.mService = null;
    }
    if (this.pd != null) {
      if (this.pd.isShowing()) {
        this.pd.dismiss();
      }
      this.pd.cancel();
      this.pd = null;
    }
    // Keeps the pending 10-second scan check from showing a dialog after destroy.
    this.hasSearched = true;
    if (this.meterCommuHandler != null)
    {
      // Drops the countdown, any delayed mService.connect posted by the scan callback, and queued
      // meter messages.
      this.meterCommuHandler.removeCallbacksAndMessages(null);
    }
    if (this.listenLooper != null) {
      // Ends connectMeter's listening thread, which is blocked in Looper.loop.
      this.listenLooper.quit();
    }
  }

  protected void onPause()
  {
    super.onPause();
    if ((this.type == 1) && (this.mService != null))
      this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
  }

  protected void onStop()
  {
    super.onStop();
    if ((this.type == 1) && (this.mService != null))
      this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
    // Powers the meter off and disconnects every time the activity stops.
    disconnectMeter(true);
  }

  /**
   * Receives connection state from the PCLink connection. For what 1 with arg1 4, it detects the
   * meter and dismisses the progress dialog; if detection returns null it throws, and the catch
   * below logs NotSupportMeterException. STATE_PAIRED_METER_FOUND is forwarded to
   * meterCommuHandler, which opens the LE connection to that device.
   */
  private final Handler mBTConnectionHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      try
      {
        switch (msg.what)
        {
          case 1:
            switch (msg.arg1)
            {
              case 4:
                mVelveRiaMeter = MeterManager.detectConnectedMeter(mConnection);
                if ((pd != null) && (pd.isShowing())) {
                  pd.dismiss();
                }
                if ((pd != null) && (pd.isShowing())) {
                  pd.dismiss();
                }
                if (mVelveRiaMeter != null) {
                  break;
                }
                throw new NotSupportMeterException();
              case AndroidBluetoothConnection.STATE_PAIRED_METER_FOUND:
                meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_SCANED_DEVICE);
            }
            break;
        }
      } catch (NotSupportMeterException ex) {
        Log.e("AddSugarByVelveria", "not support meter", ex);
      }
    }
  };
  private boolean conn;
  /**
   * Set once the scan callback finds the target device, or in onDestroy. The 10-second check shows
   * the not-found dialog only while it is false.
   */
  private boolean hasSearched;
  private ProgressDialog pd;
  private AbstractMeter mVelveRiaMeter = null;
  /**
   * Decides what doNextThings does: true means the confirm leaves the screen, false means it
   * saves.
   */
  private boolean lanyaOff;
  private String statu;
  private int period;
  private String value;
  private String bgValue;
  private List<SugarDataBean> todayList;
  private TextView tvShebei;
  /**
   * Makes the type-2 scan branch call connectHmoer only once, even if the device is reported again
   * before stopLeScan takes effect.
   */
  private boolean isOk;
  private String dAddress;
  private AndroidBluetoothConnection mConnection;
  /**
   * Written by connectMeter's thread and read by onDestroy on the main thread, hence volatile.
   */
  private volatile Looper listenLooper;
  private final Handler meterCommuHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
        case MESSAGE_STATE_SCANED_DEVICE:
          BluetoothDevice bd = BluetoothUtil.getPairedDevice(mConnection.getConnectedDeviceAddress());
          try {
            mConnection.LeConnect(CeLiangSugarActivity.this, bd);
          } catch (Exception ex) {
            Log.e("AddSugarByVelveria", ex.getMessage(), ex);
          }
          break;
        case 1000:
          // Counts down from 31. Each message above 1 decrements and re-posts after one second, so
          // MESSAGE_STATE_SUCCESS fires about 30 seconds after connectHmoer (31 to 1 takes 30
          // one-second delays).
          if (currWaitTime > 1) {
            currWaitTime -= 1;
            meterCommuHandler.sendEmptyMessageDelayed(1000, 1000L);
          } else {
            meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_SUCCESS);
          }
          break;
        // The reading path also sends this message after setting hasSuccess, and the countdown may
        // end after a reading; in both cases nothing is shown.
        case MESSAGE_STATE_SUCCESS:
          // the wait is over without a reading: the meter did not connect
          if (!hasSuccess) {
            lanyaOff = true;
            if ((pd != null) && (pd.isShowing())) {
              pd.dismiss();
            }
            if (tipInfoDialog == null) {
              tipInfoDialog = new TipInfoDialog(mContext, new TipInfoDialog.DoSomeThings()
              {
                public void dothing() {
                  CeLiangSugarActivity.this.doNextThings();
                }
              });
            }
            tipInfoDialog.setContent("未连接到设备，是否重新绑定？");
            if (!tipInfoDialog.isShowing()) {
              tipInfoDialog.show();
            }
          }
          break;
      }
    }
  };
  private int currWaitTime = 31;
  private static final String TAG = "AddSugarByVelveria";
  public static final int MESSAGE_STATE_NOT_SUPPORT_METER = 9;
  public static final int MESSAGE_STATE_SCANED_DEVICE = 11;
  public static final int MESSAGE_STATE_ERROR = 100;
  public static final int MESSAGE_STATE_SUCCESS = 200;
  /**
   * Callbacks from the LE connection. A disconnect closes the connection, a completed descriptor
   * write marks the device connected, and a notification detects the meter and reads a record from
   * it.
   */
  private AndroidBluetoothConnection.LeConnectedListener mLeConnectedListener = new AndroidBluetoothConnection.LeConnectedListener()
  {
    public void onConnectionStateChange_Disconnect(BluetoothGatt gatt, int status, int newState) {
      try {
        mConnection.LeDisconnect();
      } catch (Exception ex) {
        Log.e("AddSugarByVelveria", ex.getMessage(), ex);
      }
    }

    @SuppressLint({ "NewApi" })
    public void onDescriptorWrite_Complete(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      try {
        mConnection.LeConnected(gatt.getDevice());
      } catch (Exception ex) {
        Log.e("AddSugarByVelveria", ex.getMessage(), ex);
      }
    }

    // Detection runs on a fresh thread with its own Looper. The UI runnable quits that Looper,
    // which is what lets Looper.loop return and the thread end.
    public void onCharacteristicChanged_Notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
      new Thread(new Runnable()
      {
        public void run() {
          Looper.prepare();
          final Looper looper = Looper.myLooper();
          try {
            mVelveRiaMeter = MeterManager.detectConnectedMeter(mConnection);
            runOnUiThread(new Runnable() {
              public void run() {
                looper.quit();
                if ((pd != null) && (pd.isShowing())) {
                  pd.dismiss();
                }
                if (mVelveRiaMeter == null) {
                  meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_ERROR);
                  return;
                }
                // Stores the meter address as ly_address1, so a later type-2 scan recognises this
                // meter.
                getSharedPreferences("lanya", MODE_PRIVATE).edit().putString("ly_address1", dAddress + "").commit();
                tvShebei.setText("连接到“豪摩尔血糖仪”设备");
                hasSuccess = true;
                lanyaOff = false;
                // Reads record 0 for the current user; the casts below require it to be a
                // BloodGlucoseRecord.
                AbstractRecord record = mVelveRiaMeter.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm aa");
                simpleDateFormat.format(((BloodGlucoseRecord)record).getMeasureTime());
                int index = 0;
                // mg/dL to mmol/L, cut to one decimal
                bgValue = ((BloodGlucoseRecord)record).getGlucoseValue() / 18.0 + "";
                // This truncates rather than rounds. 100 / 18.0 gives "5.555555555555555"; the dot
                // is at index 1, so substring(0, 3) keeps "5.5". 126 / 18.0 gives "7.0", which
                // stays unchanged.
                if (bgValue.indexOf(".") > 0) {
                  index = bgValue.indexOf(".");
                }
                bgValue = bgValue.substring(0, index + 2);
                tvValue.setText(bgValue + "");
                if (tipInfoDialog == null) {
                  tipInfoDialog = new TipInfoDialog(mContext, new TipInfoDialog.DoSomeThings()
                  {
                    public void dothing() {
                      CeLiangSugarActivity.this.doNextThings();
                    }
                  });
                }
                tipInfoDialog.setContent("测量值：" + bgValue + "mmol,是否保存");
                if (!tipInfoDialog.isShowing()) {
                  tipInfoDialog.show();
                }
                meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_SUCCESS);
              }
            });
            Looper.loop();
          } catch (Exception ex) {
            meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_NOT_SUPPORT_METER);
          }
        }
      }).start();
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
    }

    public void onConnectionTimeout() {
      if ((pd != null) && (pd.isShowing())) {
        pd.dismiss();
      }
      meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_NOT_SUPPORT_METER);
    }
  };
  private BluetoothDevice mDevice;

  /**
   * Runs the match on the main thread. For types below 2 it waits for ly_address and, 2 seconds
   * after stopping the scan, asks UartService to connect. For the other types it accepts only a
   * name containing VELVERIA at ly_address1 and starts the PCLink path through connectHmoer.
   */
  private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
  {
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
    {
      runOnUiThread(new Runnable()
      {
        public void run()
        {
          runOnUiThread(new Runnable()
          {
            public void run() {
              String address = device.getAddress() + "";
              String name = device.getName();
              if (type < 2) {
                if (address.equals(ly_address)) {
                  hasSearched = true;
                  mBluetoothAdapter.stopLeScan(mLeScanCallback);
                  // Posted on meterCommuHandler, so onDestroy's removeCallbacksAndMessages cancels
                  // it if the activity closes within the 2 seconds.
                  meterCommuHandler.postDelayed(new Runnable() {
                    public void run() {
                      mService.connect(ly_address, 0);
                    }
                  }, 2000L);
                }
              } else if ((!TextUtils.isEmpty(name)) && (name.contains("VELVERIA"))) {
                if ((isOk) || (!address.equals(ly_address1))) return;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                isOk = true;
                hasSearched = true;

                dAddress = address;
                tvShebei.setText("连接到“豪摩尔血糖仪”设备");
                connectHmoer();
              }
            }
          });
        }
      });
    }
  };
  private UartService mService = null;
  /**
   * Scanning for type 1 starts only after binding, because the scan callback's connect call needs
   * mService.
   */
  private ServiceConnection mServiceConnection = new ServiceConnection()
  {
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
      mService = ((UartService.LocalBinder)rawBinder).getService();
      Log.d("AddSugarByVelveria", "onServiceConnected mService= " + String.valueOf(mService));
      if (mService != null) {
        if (!mService.initialize()) {
          Log.e("AddSugarByVelveria", "Unable to initialize Bluetooth");
          finish();
        }
        mBluetoothAdapter.startLeScan(mLeScanCallback);
      }
    }

    public void onServiceDisconnected(ComponentName classname) {
      mService = null;
    }
  };

  private TipInfoDialog tipInfoDialog;
  private String ly_name;
  private String ly_address;
  private String ly_address1;
  private int type;
  private String deviceName;
  private BluetoothAdapter mBluetoothAdapter;
  private boolean hasSuccess;
  private LinearLayout llSheBei;
  /**
   * Cleared at the start of every data broadcast, so it holds only the current packet's hex.
   */
  private String receivedHex = "";

  /**
   * Handles sugar.value broadcasts in three exclusive cases. conn true marks the device connected
   * and enables notifications; off true shows the disconnect or rebind dialog; anything else is
   * treated as a data packet.
   */
  private BroadcastReceiver mBrod = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      if (intent != null)
      {
        boolean isOff = intent.getBooleanExtra("off", false);
        conn = intent.getBooleanExtra("conn", false);
        if (conn) {
          Log.e("devA", "连接成功");
          hasSuccess = true;
          if (pd != null)
            pd.dismiss();
          tvShebei.setText("连接到“" + ly_name + "”设备");
          if (mService != null)
            mService.enableTXNotification(0);
        }
        else if (isOff)
        {
          lanyaOff = true;
          CeLiangSugarActivity.this.setResult(RESULT_OK);
          if (tipInfoDialog == null)
            tipInfoDialog = new TipInfoDialog(CeLiangSugarActivity.this.mContext, new TipInfoDialog.DoSomeThings()
            {

            public void dothing()
              {
                CeLiangSugarActivity.this.doNextThings();
              }
            });
          if (CeLiangSugarActivity.this.type == 0)
            tipInfoDialog.setContent("蓝牙连接已经断开");
          else {
            if (pd != null) {
              pd.dismiss();
            }

            // If the device never connected, the rebind prompt is shown. With lanyaOff true,
            // confirming then clears the stored addresses and opens SearchDeviceActivity.
            if (hasSuccess)
              tipInfoDialog.setContent("蓝牙连接已经断开");
            else {
              tipInfoDialog.setContent("未连接到设备，是否重新绑定？");
            }
          }

          if (!tipInfoDialog.isShowing())
            tipInfoDialog.show(); }
        else {
          receivedHex = "";
          final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
          if (txValue != null && !TextUtils.isEmpty(txValue.toString())) {
            Log.e("devA", "txValueSize" + txValue.length + "  value" + txValue.toString());
          }
          CeLiangSugarActivity.this.runOnUiThread(new Runnable()
          {
            public void run()

            {
              try {
                if ((txValue != null) && (txValue.length > 0)) {
                  receivedHex = (receivedHex + byte2hex(txValue));
                }
                Log.e("devB", "蓝牙数据text11:" + receivedHex);

                // Parse the hex packet: record type, tens digit, value byte and exit flag
                if ((!TextUtils.isEmpty(receivedHex)) &&(receivedHex.length() > 26) ) {
                  // Offsets count hex characters, two per byte: 18–20 is byte 9, 22–24 is byte 11
                  // and 10–12 is byte 5, while 21–22 is only the low digit of byte 10. The length
                  // check above 26 makes sure all of these exist.
                  String type = receivedHex.substring(18, 20),
                          ten = receivedHex.substring(21, 22),
                          valueString = receivedHex.substring(22, 24),
                          tuichu= receivedHex.substring(10, 12);

                  if ((type.equals("44")) || (type.equals("55"))){
                    // Makes the dialog's confirm save this reading.
                    lanyaOff = false;
                    // ten must be a decimal digit. A hex letter makes parseInt throw, the catch
                    // below logs it and the packet is dropped.
                    int tens = Integer.parseInt(ten);
                    // Example: if Utils.hexStringToAlgorism returns 45 for valueString and ten is
                    // "1", the reading is 45 / 10.0 + 10 = 14.5.
                    double value = Utils.hexStringToAlgorism(valueString) / 10.0D;
                    value += tens * 10;
                    Log.e("devA", "测量值" + value);
                    tvValue.setText(value+"");
                    if (tipInfoDialog == null)
                      tipInfoDialog = new TipInfoDialog(mContext, new TipInfoDialog.DoSomeThings()
                      {
                        public void dothing()
                        {
                          CeLiangSugarActivity.this.doNextThings();
                        }

                      });
                    tipInfoDialog.setContent("测量值：" + value + "mmol,是否保存");
                    if (!tipInfoDialog.isShowing())
                      tipInfoDialog.show();
                    CeLiangSugarActivity.this.setResult(RESULT_OK);
                  }
                  // This is checked separately from the reading, so one packet can set a value and
                  // then switch lanyaOff back to true, which changes the dialog text and makes its
                  // confirm leave instead of save.
                  if(tuichu.equals("D2")){
                    CeLiangSugarActivity.this.setResult(RESULT_OK);
                    lanyaOff=true;
                    if (tipInfoDialog == null)
                      tipInfoDialog = new TipInfoDialog(CeLiangSugarActivity.this.mContext, new TipInfoDialog.DoSomeThings()
                      {
                        @Override
                        public void dothing() {
                          doNextThings();
                        }
                      });
                    tipInfoDialog.setContent("蓝牙连接已经断开");
                    if (!tipInfoDialog.isShowing())
                      tipInfoDialog.show();
                  }

                }

              } catch (Exception e) {
                Log.e("AddSugarByVelveria", e.toString());
              }
            }
          });
        }
      }
    }
  };

}
