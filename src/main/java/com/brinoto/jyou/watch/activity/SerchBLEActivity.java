/*
 * Lists nearby Bluetooth LE devices and lets the user bind one. The header shows the stored watch
 * when the GATT connection is up. The scan button first asks to enable Bluetooth if it is off;
 * scanning itself is started by sending message 3 to the scan handler, whose results fill the
 * device adapter. Tapping a device stores its address and name and broadcasts a connect request,
 * while tapping the header broadcasts a disconnect request. Connection outcomes come back as
 * broadcasts to the registered receiver, and pausing stops the scan.
 */
package com.brinoto.jyou.watch.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.ble.BleScanner;
import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.adapter.DeviceListAdapter;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

/**
 * 点击菜单 进入扫描蓝牙的界面，带有返回功能
 */
public class SerchBLEActivity extends ListActivity implements View.OnClickListener, ActionBarListener {
    private MyActionBar actionBar;
    /**
     * Filled by the scan handler and read on list clicks; package access lets the handler reach
     * it.
     */
    DeviceListAdapter deviceAdapter;
    /**
     * Created in onCreate; the scan handler shows it when a scan starts and hides it when devices
     * arrive.
     */
    Dialog loadingDialog;
    /**
     * Built during field initialization, before onCreate runs, with this activity passed both as
     * owner and as the weakly held reference.
     */
    private BleScanHandler scanHandler = new BleScanHandler(this, this);
    private RelativeLayout topLayout;
    TextView nameView;
    TextView macView;
    ImageView deviceImage;
    ProgressBar progressBar;
    /**
     * Cached copies of the stored watch name and address, refreshed from preferences on connected
     * broadcasts.
     */
    String watchName;
    String watchMac;
    private BluetoothAdapter bluetoothAdapter;

    BroadcastReceiver stateReceiver = new ConnectStateReceiver(this);

    @Override
    public void onLeftClick() {
        // When Bluetooth is off it is requested first, and the scan then starts from
        // onActivityResult.
        boolean enable = bluetoothAdapter.isEnabled();
        if (!enable) {
            // 请求开启蓝牙
            Intent requestBluetoothOn = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(requestBluetoothOn, 1);
        } else {
            // 3: 开始扫描
            scanHandler.obtainMessage(3)
                    .sendToTarget();
        }
    }

    @Override
    public void onRightClick() {
        this.finish();
    }

    public void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.list_top);
        topLayout.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.history_device_name);
        macView = (TextView) findViewById(R.id.history_device_mac);
        deviceImage = (ImageView) findViewById(R.id.history_device_image);

        watchMac = UserPreferences.getString("watch_mac");
        watchName = UserPreferences.getString("watch_name");

        progressBar = (ProgressBar) findViewById(R.id.connect_progress);
        progressBar.setVisibility(View.INVISIBLE);

        if (GattManager.isConnected()) {
            nameView.setText(watchName);
            macView.setText(watchMac);
            deviceImage
                    .setBackgroundResource(R.drawable.setting_binding_equipment_disconnect_ic);
        } else {
            nameView.setText(R.string.assess_date);
            macView.setVisibility(View.GONE);
            deviceImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the only one used here. A cancelled enable request skips the scan,
        // while any other result, including success, starts it.
        if(requestCode == 1 && resultCode == RESULT_CANCELED) {
            return;
        }
        scanHandler.obtainMessage(3)
                .sendToTarget();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.list_top) {
            // Asks another component to drop the connection and shows the unbound placeholder at
            // once, without waiting for a disconnected broadcast.
            Intent intent = new Intent("com.brinoto.jyou.ACTION_CLOSE_CONNECT");
            sendBroadcast(intent);
            nameView.setText(R.string.assess_date);
            macView.setVisibility(View.GONE);
            deviceImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.scan_device);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brinoto.jyou.ACTION_STATE_CONNECTED");
        filter.addAction("com.brinoto.jyou.ACTION_STATE_DISCONNECTED");
        filter.addAction("com.brinoto.jyou.ACTION_CONNECTE_FAILED");
        // Registered here and unregistered in onDestroy, so these two calls must stay paired in
        // those callbacks.
        registerReceiver(stateReceiver, filter);

        bluetoothAdapter = BleScanner.getAdapter();
        actionBar = (MyActionBar) findViewById(R.id.title_bar);
        actionBar.setTitle(getResources().getString(R.string.bind_device));
        // 显示右边按钮
        actionBar.showCommit(R.drawable.update_device_icon);
        // 设置响应监听
        actionBar.setOnActionBarListener(this);

        initViews();

        deviceAdapter = new DeviceListAdapter(this);
        setListAdapter(deviceAdapter);

        loadingDialog = new Dialog(this, R.style.loading_dialog);
        loadingDialog.setContentView(R.layout.progress);
        // Not cancelable, so it is closed only by the scan handler's device message or by a
        // connected broadcast.
        loadingDialog.setCancelable(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
        deviceAdapter.clearDevices();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BluetoothDevice device = deviceAdapter
                .getDevice(position);
        // The address and name are stored before connecting so the connected broadcast can show
        // them.
        if (device != null) {
            UserPreferences.putString("watch_mac",
                    device.getAddress());
            UserPreferences.putString("watch_name",
                    device.getName());
            progressBar.setVisibility(View.VISIBLE);
            Intent intent = new Intent("connect_device_action");
            intent.putExtra("extra_device_mac", device.getAddress());
            sendBroadcast(intent);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops the scan; onResume does not restart it, so the user must start
        // it again with the button.
        super.onPause();
        // 4: 停止扫描
        scanHandler.obtainMessage(4).sendToTarget();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
