/*
 * Scans for Bluetooth LE devices, lists only those whose advertised name contains a fixed
 * substring, and opens the measurement screen with the tapped device's address. A scan starts 500
 * ms after creation and again on every resume while Bluetooth is on. Each scan stops itself after
 * 10 seconds, and scans also stop on pause, stop and destroy. A background thread posts a message
 * every 500 ms to a UI-thread handler, which animates the status text. Which message it posts
 * depends on whether a device has been found yet.
 */
package com.book.douziit.jinmoer.activity.lanyasearch;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.book.douziit.jinmoer.R;
import com.book.douziit.jinmoer.activity.homeclick.CeLiangSugarActivity;
import com.book.douziit.jinmoer.adapter.LanYaAdapter;
import com.book.douziit.jinmoer.base.NetWorkActivity;
import com.book.douziit.jinmoer.view.TipInfoDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchDeviceActivity1 extends NetWorkActivity implements View.OnClickListener{

    /**
     * Comes from the BluetoothManager and is the adapter used for every start and stop of a scan.
     * mBtAdapter is used only for the availability check and the isEnabled check in onResume.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothAdapter mBtAdapter;
    private TipInfoDialog tipInfoDialog;
    /**
     * Matching devices in discovery order, with no two sharing a MAC address. The list adapter
     * shows it, and the handler reads its size for the found count.
     */
    private List<BluetoothDevice> deviceList;

    private LanYaAdapter lanYaAdapter;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private TextView tvTip;
    private TextView tvTitle;
    private ListView lv;
    private ImageView ivFdj;
    private Handler handler;
    /**
     * Goes up on every handler message. count % 3 picks one, two or three trailing dots, so the
     * status text cycles.
     */
    int count = 0;
    /**
     * Volatile because the ticker thread reads it while UI-thread code clears it. Once it is false
     * the loop exits and no more status messages are posted.
     */
    private volatile boolean searching = true;
    /**
     * Stays 0 until the first matching device is added and then becomes 1. This switches the
     * ticker from message 1 to message 2.
     */
    private int status = 0;
    private RelativeLayout ll;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);

        sp = getSharedPreferences("lanya", Context.MODE_PRIVATE);
        editor = sp.edit();

        // Check whether Bluetooth is available on the device at all.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // 初始化一个蓝牙配适器
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if(mBluetoothAdapter == null){
                Toast.makeText(SearchDeviceActivity1.this,"您的手机不支持蓝牙",Toast.LENGTH_SHORT).show();
                finish();
            }else {
                // Must run before the ticker thread starts, because that thread posts to the
                // handler created in init.
                init();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanLeDevice(true);
                    }
                },500);

                // Posts one message every 500 ms until searching is cleared: message 1 while
                // nothing has been found, message 2 afterwards.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (searching){
                            if(status == 0) {
                                handler.sendEmptyMessage(1);
                            }else{
                                handler.sendEmptyMessage(2);
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {

    }

    @Override
    protected void onFailure(String result, int where) {

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops LE results once the activity is no longer visible.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If Bluetooth is off, asks the user to enable it with request code 321. Otherwise a scan
        // starts right away.
        if (!mBtAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 321);
        } else {
            scanLeDevice(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanLeDevice(false);
    }

    private void init(){
        deviceList = new ArrayList<>();

        lanYaAdapter = new LanYaAdapter(this);
        lv = (ListView)findViewById(R.id.lv);
        lv.setAdapter(lanYaAdapter);

        tvTip = (TextView)findViewById(R.id.tvTip);
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("设备扫描");
        ivFdj = (ImageView)findViewById(R.id.ivFdj);
        ll = (RelativeLayout) findViewById(R.id.ll);

        // Built with no arguments on the UI thread in onCreate, so handleMessage runs on the main
        // looper and may update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                count++;
                String tip = "";
                switch (msg.what) {
                    case 1:
                        String searchingText = "搜寻设备中，请耐心等待";

                        // Example: on the fifth message count is 5, and 5 % 3 = 2, so three dots
                        // are appended.
                        switch (count % 3) {
                            case 0:
                                tip = searchingText + ".";
                                break;
                            case 1:
                                tip = searchingText + "..";
                                break;
                            case 2:
                                tip = searchingText + "...";
                                break;
                            default:
                                break;
                        }
                        tvTip.setText(tip);
                        break;
                    case 2:
                        // Message 2 shows the current size of deviceList, so the text follows each
                        // new device.
                        String foundText = "已发现" + deviceList.size() + "个设备";
                        switch (count % 3) {
                            case 0:
                                tip = foundText + ".";
                                break;
                            case 1:
                                tip = foundText + "..";
                                break;
                            case 2:
                                tip = foundText + "...";
                                break;
                            default:
                                break;
                        }
                        tvTip.setText(tip);
                        break;
                    // Message 3 comes only from the scan timeout, when deviceList is still empty.
                    case 3:
                        tvTip.setText("未发现设备!");
                        break;
                }
            }
        };
        findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stops the ticker and hides ivFdj, then starts CeLiangSugarActivity with type 3
                // and the chosen device's address. The scan itself is stopped later by onPause.
                clickName = deviceList.get(position).getName();
                clickAddress = deviceList.get(position).getAddress();
                searching = false;
                ivFdj.setVisibility(View.GONE);
                Intent in = new Intent(SearchDeviceActivity1.this,CeLiangSugarActivity .class);
                in.putExtra("type",3);
                in.putExtra("address",clickAddress);
                startActivity(in);
            }
        });
    }

    // 设备扫描回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     byte[] scanRecord) {
                    // Scan results can arrive off the main thread, so addDevice is posted to the
                    // UI thread. There it changes deviceList and the views without racing the
                    // handler.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addDevice(device, rssi);
                                }
                            });
                        }
                    });
                }
            };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the ticker loop so no messages reach the handler after destroy.
        searching = false;

        if (tipInfoDialog != null) {
            if (tipInfoDialog.isShowing()) {
                tipInfoDialog.dismiss();
            }
            tipInfoDialog.cancel();
            tipInfoDialog = null;
        }
        // mBluetoothAdapter is null when onCreate finished early for lack of Bluetooth.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private String clickName;
    private String clickAddress;

    private void addDevice(BluetoothDevice device, int rssi) {
        // Devices that advertise no name are ignored.
        if (device.getName() != null) {
            Log.e("ying","name:" + device.getName() + device.getBluetoothClass().getDeviceClass() + "address:" + device.getAddress());

            // Only devices whose name contains this substring are listed.
            if(!TextUtils.isEmpty(device.getName()) && device.getName().contains("VELVERIA")) {
                boolean deviceFound = false;
                // Linear search by MAC address. A repeat advertisement from a listed device hits
                // the return below and changes nothing.
                for (BluetoothDevice listDev : deviceList) {
                    if (listDev.getAddress().equals(device.getAddress())) {
                        deviceFound = true;
                        break;
                    }
                }

                if (!deviceFound) {
                    deviceList.add(device);
                } else {
                    return;
                }
                // Reached only after a new device was added. Status becomes 1, ll is hidden, and
                // the adapter gets the whole list plus the newest device's address.
                if (deviceList != null && deviceList.size() > 0) {
                    status = 1;
                    ll.setVisibility(View.GONE);
                    lanYaAdapter.setData(deviceList);
                    lanYaAdapter.setRssi(device.getAddress());
                }
            }
        }
    }


    /**
     * With enable true, starts a scan and queues a stop for 10,000 ms later. Each call queues its
     * own stop, so overlapping calls each end the scan on their own timer.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Empty after 10 seconds: stops the ticker and shows the not-found text
                    // through message 3.
                    if(deviceList.size() == 0){
                        searching = false;
                        handler.sendEmptyMessage(3);
                    }
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, 10000);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
}
