/*
 * Scans for Bluetooth LE devices for up to ten seconds while the screen is in front, listing each
 * named device once by address. Picking one stops the scan, stores its address and name in the
 * "lanya" preferences as ly_address and ly_name, and opens CeLiangSugarActivity with type 1 and
 * the name before closing. All starts and stops go through scanLeDevice, which owns the scanning
 * flag and the stop timer.
 */
package com.book.douziit.jinmoer.activity.lanyasearch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 蓝牙血糖仪（串口透传）扫描：选中的设备存入 lanya 的 ly_address / ly_name，然后去测量
 */
public class SearchDeviceActivity extends NetWorkActivity {

    private BluetoothAdapter mBluetoothAdapter;
    private List<BluetoothDevice> deviceList;
    private LanYaAdapter lanYaAdapter;
    private SharedPreferences sp;

    private TextView tvTip;
    private ListView lv;
    private ImageView ivFdj;
    private RelativeLayout ll;
    /**
     * Created with the activity, so stopRunnable runs on the activity's thread.
     */
    private Handler handler = new Handler();
    /**
     * True between startLeScan and stopLeScan; it makes repeated start or stop requests do
     * nothing.
     */
    private boolean scanning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        sp = getSharedPreferences("lanya", Context.MODE_PRIVATE);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        // Without an adapter the activity closes before init, so views and deviceList stay unset;
        // the adapter checks in onResume and onDestroy rely on this.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "您的手机不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        init();
    }

    @Override
    protected void onSuccess(JSONObject result, int where, boolean fromCache) {
    }

    @Override
    protected void onFailure(String result, int where) {
    }

    private void init() {
        deviceList = new ArrayList<>();
        setTitleAndBack("设备扫描");
        lanYaAdapter = new LanYaAdapter(this);
        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(lanYaAdapter);
        tvTip = (TextView) findViewById(R.id.tvTip);
        ivFdj = (ImageView) findViewById(R.id.ivFdj);
        ll = (RelativeLayout) findViewById(R.id.ll);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                BluetoothDevice device = deviceList.get(position);
                // The scan is stopped before leaving, so neither the timer nor scan results touch
                // this screen afterwards.
                scanLeDevice(false);
                ivFdj.setVisibility(View.GONE);
                // commit writes synchronously, so the address is stored before
                // CeLiangSugarActivity starts.
                sp.edit().putString("ly_address", device.getAddress())
                        .putString("ly_name", device.getName()).commit();
                Intent in = new Intent(SearchDeviceActivity.this, CeLiangSugarActivity.class);
                in.putExtra("type", 1);
                in.putExtra("name", device.getName());
                startActivity(in);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBluetoothAdapter == null) return;
        // When Bluetooth is off, the user is asked to turn it on. Returning to this screen calls
        // onResume again, which then starts the scan if it was enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 321);
        } else {
            scanLeDevice(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 321 matches the request above. A refusal only shows a toast, and no scan starts.
        if (requestCode == 321 && resultCode != RESULT_OK) {
            Toast.makeText(this, "蓝牙未打开", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the screen leaves the front.
        scanLeDevice(false);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results may arrive off the main thread, so addDevice, which changes the list
            // and the views, is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDevice(device);
                }
            });
        }
    };

    /**
     * Runs 10 seconds after a scan starts unless it is removed first; the not-found text appears
     * only if no named device was listed.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
            if (deviceList.size() == 0) {
                tvTip.setText("未发现设备!");
            }
        }
    };

    private void addDevice(BluetoothDevice device) {
        // Unnamed devices are skipped, and a device whose address is already listed is not added
        // again, since the scan reports the same device many times.
        if (TextUtils.isEmpty(device.getName())) {
            return;
        }
        for (BluetoothDevice listDev : deviceList) {
            if (listDev.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        deviceList.add(device);
        // The first find hides the searching layout; after that only the count text changes, e.g.
        // "已发现2个设备" after the second device.
        ll.setVisibility(View.GONE);
        tvTip.setText("已发现" + deviceList.size() + "个设备");
        lanYaAdapter.setData(deviceList);
        lanYaAdapter.setRssi(device.getAddress());
    }

    private void scanLeDevice(boolean enable) {
        if (enable) {
            // A start while already scanning is ignored, so at most one stop timer is pending.
            if (scanning) return;
            scanning = true;
            tvTip.setText("搜寻设备中，请耐心等待...");
            // 10 秒后停止扫描
            handler.postDelayed(stopRunnable, 10000);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else if (scanning) {
            scanning = false;
            // The pending timer is removed so it cannot stop a later scan early.
            handler.removeCallbacks(stopRunnable);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            // The adapter check skips screens closed in onCreate; scanLeDevice(false) does nothing
            // unless a scan is running.
            scanLeDevice(false);
        }
    }
}
