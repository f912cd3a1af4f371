/*
 * Screen that fetches a firmware image and writes it to the watch through the Bluetooth LE
 * connection held by UpgradeManager. onResume picks the path: if the image file is already on
 * storage, it waits rebootDelay and then scans for the saved watch, retrying every five seconds;
 * otherwise the user must fetch the image first. The upgrade button starts advanceStep, a state
 * machine that writes one device command per step and sets the package-visible state,
 * expectedStatus and nextStep fields. Events from UpgradeGattCallback arrive as broadcasts at the
 * registered UpgradeReceiver.
 */
package com.brinoto.upgrade;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener,
        ActionBarListener {
    ProgressBar downloadProgress;
    Button upgradeButton;
    /**
     * Step that advanceStep runs next. Values 1 to 7 have cases; 0 (set while a device reply is
     * awaited) and 8 (set after the finish dialog) make advanceStep do nothing.
     */
    int state;
    /**
     * Status code a notification should carry for the current step, paired with nextStep;
     * advanceStep writes both, but nothing in this class reads them.
     */
    int expectedStatus = 0;
    int nextStep = 0;
    private byte[] firmware;
    /**
     * setMemoryInfo packs this and the next three values into one 32-bit word, most significant
     * byte first.
     */
    private int memoryType = 0x05;
    private int memoryBank = 0x06;
    private int imageBank = 0x03;
    private int memoryIndex = 0x00;
    /**
     * Bytes per block, announced through the patch-length characteristic. advanceStep shrinks it
     * to the remainder for the final partial block, and nothing sets it back.
     */
    private int blockSize = 240;
    /**
     * Bytes per packet-data write. It is set to 20 when the image loads and cut to the leftover
     * bytes of a block whose size is not a multiple of it.
     */
    private int chunkLength;
    /**
     * Index in firmware of the current block's first byte; it grows by blockSize after each block
     * is sent.
     */
    private int dataOffset;
    private int memDevice = 0x00;
    private boolean reservedFlag = false;
    private int reservedCount = 0;
    private MyActionBar actionBar;
    private ProgressBar progressBar;
    private TextView progressText;

    private Button getUpgradeButton;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reach it only while the
     * screen is resumed.
     */
    private UpgradeReceiver receiver = new UpgradeReceiver(this);

    /**
     * Runs the delayed ScanStarter and ScanRetryTask posts; onPause drops every pending one.
     */
    UpgradeHandler handler = new UpgradeHandler(this);

    /**
     * Location of the downloaded image. Its presence in onResume selects the scan path, and both
     * the finish dialog and onRightClick delete it.
     */
    String firmwarePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Upgrade/upgrade.bin";

    /**
     * Scan attempts left; every onResume resets it to 10 and every startScan decrements it.
     */
    int retryCount = 10;
    /**
     * Milliseconds onResume waits before the first scan.
     */
    int rebootDelay = 20000;

    /**
     * XOR of the first size bytes, or 0 when size is 0; for {0x01, 0x03} it returns 0x02.
     * advanceStep stores it as the image's trailing check byte.
     */
    private byte xorChecksum(byte[] values, int size) {
        byte result = 0;
        for (int index = 0; index < size; index++)
            result ^= values[index];
        return result;
    }

    private void initTitleBar(int resId){
        actionBar = ((MyActionBar)findViewById(R.id.titlebar));
        actionBar.setTitle(resId);
        actionBar.hideCommit();
        actionBar.setOnActionBarListener(this);
    }

    /**
     * Maps a device status code to readable text. The cases are hex, so 0x10 is the 16 that
     * advanceStep records after setMemoryDevice. Any code not listed gives "unknown error".
     */
    final String statusMessage(int status) {
        String result = "";
        switch (status) {
            case 0x01:
                result = "Valide memory device has been configured,No sleep state while in this mode.";
                break;
            case 0x02:
                result = "Sport process completed successfully.";
                break;
            case 0x03:
                result = "Forced exit of SPOTA service. See Table 1";
                break;
            case 0x04:
                result = "Patch Data CRC mismatch.";
                break;
            case 0x05:
                result = "Received patch Length not equal to PATCH_LEN characteristic value.";
                break;
            case 0x06:
                result = "External Memory Error. Writing to external device failed.";
                break;
            case 0x07:
                result = "Internal Memory Error. Not enough internal memory space for patch.";
                break;
            case 0x08:
                result = "Invalid memory device.";
                break;
            case 0x09:
                result = "Application error.";
                break;
            case 0x10:
                result = "Sport started for downloading image (suota application).";
                break;
            case 0x11:
                result = "Invalid image bank.";
                break;
            case 0x12:
                result = "Invalid image header.";
                break;
            case 0x13:
                result = "Invalid image size.";
                break;
            case 0x14:
                result = "Invalid product header.";
                break;
            case 0x15:
                result = "Same Image Error.";
                break;
            case 0x16:
                result = "Failed to read from external memory device.";
                break;
            default:
                result = "unknown error";
                break;
        }
        return result;
    }

    /**
     * Both buttons start disabled. onResume enables the fetch button only when no image file
     * exists, and nothing in this class enables the upgrade button.
     */
    private void initViews() {
        progressText = (TextView)findViewById(R.id.progress_text);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
        upgradeButton = (Button)findViewById(R.id.button_upgrade);
        upgradeButton.setOnClickListener(this);

        getUpgradeButton = (Button)findViewById(R.id.get_upgrade);
        getUpgradeButton.setOnClickListener(this);
        getUpgradeButton.setEnabled(false);
        getUpgradeButton.setText(R.string.get_upgrade_text);
        upgradeButton.setEnabled(false);
        upgradeButton.setText(R.string.button_upgrade_text_upgrade);
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onRightClick() {
        // The reset is written before disconnecting because findCharacteristic returns null once
        // gatt is cleared, which would skip the write. Removing the image afterwards makes the
        // next visit start from the fetch path.
        sendUpgradeReset();
        sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_WATCH_END"));
        UpgradeManager.getInstance().disconnect();
        File file = new File(firmwarePath);
        if (file.exists()) {
            file.delete();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade);
        initTitleBar(R.string.check_wristband);
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume. removeCallbacksAndMessages(null) cancels any queued ScanStarter or
        // ScanRetryTask, so no scan starts and the activity is not finished while paused.
        unregisterReceiver(receiver);
        handler.removeCallbacksAndMessages(null);
        UpgradeManager.getInstance().stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brinoto.jyou.ACTION_UPGRADE_BLUETOOTH_CONNECT");
        filter.addAction("com.brinoto.jyou.ACTION_UPGRADE_BLUETOOTH_DISCONNECT");
        filter.addAction("com.brinoto.jyou.ACTION_CHARACTERISTIC_CHANGED");
        filter.addAction("com.brinoto.jyou.ACTION_CHARACTERISTIC_WRITE");
        registerReceiver(receiver, filter);
        // Each return to the screen restores the full scan budget.
        this.retryCount = 10;
        File file = new File(firmwarePath);
        if (file.exists()) {
            //如果firmware path文件存在，直接启动扫描
            getUpgradeButton.setEnabled(false);//让获取升级按钮不可用  ?
            sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_WATCH_START"));
            LogUtil.logError("---> reboot");
            // Scanning begins only after rebootDelay (20000 ms); ScanStarter then enters the
            // startScan and ScanRetryTask loop.
            handler.postDelayed(new ScanStarter(this), rebootDelay);
        } else
        {
            getUpgradeButton.setEnabled(true);
        }
    }

    /**
     * Decrements the budget before scanning, lets UpgradeManager.startScan clear earlier results,
     * and schedules ScanRetryTask to judge the results 5000 ms later. With retryCount at 10 this
     * allows ten five-second scans.
     */
    public void startScan() {
        LogUtil.logError("---> Start scan le device .");
        retryCount--;
        upgradeButton.setText(R.string.button_upgrade_text_connection); //连接中..
        UpgradeManager.getInstance().startScan();
        handler.postDelayed(new ScanRetryTask(this), 5000);
    }

    void reboot() {
        startScan();
    }

    public void setMemoryDevice() {
        BluetoothGattCharacteristic characteristic = UpgradeManager.getInstance().findCharacteristic(UpgradeManager.spotaServiceUuid, UpgradeManager.memDevCharUuid);
        // ORs memDevice into the fixed high byte, giving 0x13000000 with the default 0. It is
        // written as an unsigned 32-bit value at offset 0, and nothing is written if the
        // characteristic is not found.
        int value = 0x13000000 | memDevice;
        if (characteristic != null) {
            characteristic.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            UpgradeManager.getInstance().writeCharacteristic(characteristic);
            LogUtil.logError("Set SPOTA_MEM_DEV: " + String.format("%#10x", value));
        }
    }

    public void setMemoryInfo() {
        // With the defaults 0x05, 0x06, 0x03 and 0x00 this packs to 0x05060300.
        int value = (memoryType << 24) | (memoryBank << 16) | (imageBank << 8) | memoryIndex;
        BluetoothGattCharacteristic characteristic = UpgradeManager.getInstance().findCharacteristic(UpgradeManager.spotaServiceUuid, UpgradeManager.gpioMapCharUuid);
        if (characteristic != null) {
            characteristic.setValue(value, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            UpgradeManager.getInstance().writeCharacteristic(characteristic);
        }
    }

    // 写命令 默认值是240
    public void setBlockSize() {
        // Sends the current blockSize as a 16-bit value, so once the final partial block is
        // detected its shorter length is announced before its data.
        BluetoothGattCharacteristic characteristic = UpgradeManager.getInstance().findCharacteristic(UpgradeManager.spotaServiceUuid, UpgradeManager.patchLengthCharUuid);
        if (characteristic != null) {
            characteristic.setValue(blockSize, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            UpgradeManager.getInstance().writeCharacteristic(characteristic);
        }
    }

    /**
     * Runs one step per call, chosen by state. Steps 1, 5 and 6 set state to 0, record the status
     * they expect and the step to follow, then write a command. Steps 2 and 4 set the following
     * state and write. Step 3 loads the image and falls straight into step 4 by recursion, so one
     * call covers loading and announcing the block size. Step 7 shows the finish dialog.
     */
    public void advanceStep() {
        switch (state) {
            case 1:
                state = 0;
                expectedStatus = 16; //0x10 Sport started for downloading image (suota application).
                nextStep = 2;
                setMemoryDevice();
                break;

            case 2:
                state = 3;
                setMemoryInfo();
                break;
            case 3:
                FileInputStream stream;
                try {
                    stream = new FileInputStream(firmwarePath);
                    int bytesAvailable = stream.available();
                    LogUtil.logError("---> The bytesAvailable  :" + bytesAvailable);
                    // One extra slot holds the checksum: a 500-byte file gives a 501-byte array,
                    // and the check byte is the last byte sent.
                    firmware = new byte[bytesAvailable + 1];
                    stream.read(firmware);
                    //异或校验出来的值
                    firmware[bytesAvailable] = xorChecksum(firmware, bytesAvailable);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a read failure, state 0 halts the machine and the exception message is
                    // shown instead of going on without an image.
                    state = 0;
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                // Chunk size and offset are reset here so every load starts sending from the first
                // byte.
                chunkLength = 20; //Bytes。包大小
                dataOffset = 0; //偏移量。

                state = 4;
                advanceStep();

                break;
            case 4:
                state = 5;
                setBlockSize();
                break;

            case 5:
                state = 0;
                expectedStatus = 2;  //0x02 Sport process completed successfully.
                nextStep = 5;

                //firmware length
                int dataLength = firmware.length;
                LogUtil.logError("---> The dataLength :" + dataLength);
                // Sends one block of blockSize bytes in chunkLength slices. For a 501-byte image,
                // the first run sends bytes 0 to 240 as twelve 20-byte chunks, leaving 261, and
                // nextStep stays 5. The second sends 240 to 480 and leaves 21, so blockSize
                // becomes 21 and nextStep becomes 4 to re-announce the length. The third sends 480
                // to 500 and then a 1-byte chunk, leaving 0, so nextStep becomes 6.
                for (int index = 0; index < blockSize; ) {
                    int remaining = blockSize - index;
                    // This happens only in a block that is not a multiple of the chunk size, and
                    // the reduced length stays in effect afterwards.
                    if (remaining < chunkLength)
                        chunkLength = remaining;

                    LogUtil.logErrorMessage("Send bytes "
                            + (dataOffset + index)
                            + " to "
                            + (dataOffset + index + chunkLength)
                            + "(" + index + "/" + blockSize + ") of "
                            + dataLength);

                    // Progress counts bytes sent, including this chunk, over the whole image, so
                    // the first 20 of 501 bytes show 3%.
                    double progress = (double)(dataOffset + index + chunkLength) / (double)dataLength;
                    progressBar.setProgress((int)(progress * 100));
                    progressText.setText((int)(progress * 100) + "%");

                    //以chunkLength 的长度复制
                    byte[] chunkData = Arrays.copyOfRange(
                            firmware,
                            dataOffset + index,
                            dataOffset + index + chunkLength);


                    // The end-of-block bookkeeping runs before this chunk is written, so nextStep
                    // already names the following step when the block's last write goes out.
                    index += chunkLength;
                    if (index >= blockSize) {
                        dataOffset += blockSize;
                        int bytesLeft = dataLength - dataOffset;
                        //所有区域都已经传输完
                        if (bytesLeft == 0) {
                            nextStep = 6;
                            LogUtil.logError("---> finish send data");
                        } else if (bytesLeft < blockSize) {
                            blockSize = bytesLeft;
                            nextStep = 4;
                            LogUtil.logError("---> reset blocksize to: " + blockSize);
                        }
                    }
                    BluetoothGattCharacteristic characteristic = UpgradeManager.getInstance().findCharacteristic(UpgradeManager.spotaServiceUuid, UpgradeManager.patchDataCharUuid);
                    if (characteristic != null) {
                        characteristic.setValue(chunkData);//每包写20个字节
                        // Data packets are written without response. Their callbacks still release
                        // the write permit but, being patch data, trigger no
                        // ACTION_CHARACTERISTIC_WRITE broadcast.
                        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        UpgradeManager.getInstance().writeCharacteristic(characteristic);
                    }
                    if (nextStep != 5)
                        LogUtil.logError("-----> nextStep :" + nextStep );
                }
                break;
            case 6:
                // After the last block, sends the end-of-image command and records status 0x02 as
                // expected before step 7.
                state = 0;
                expectedStatus = 2; //0x02 Sport process completed successfully.
                nextStep = 7;
                sendImageEnd();
                break;

            case 7:
                // The dialog's confirm button hands over to RebootDialogListener, which resets the
                // device and removes the image.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.upgrade_finish)
                        .setMessage(R.string.upgrade_finish_reboot)
                        .setPositiveButton(android.R.string.yes, new RebootDialogListener(this))
                        .show();
                break;

        }
    }

    public void sendImageEnd() {
        // Writes the fixed word 0xFE000000 to the same memory-device characteristic that
        // setMemoryDevice uses; the write is skipped if the characteristic is not found.
        BluetoothGattCharacteristic characteristic = UpgradeManager.getInstance().findCharacteristic(UpgradeManager.spotaServiceUuid, UpgradeManager.memDevCharUuid);
        if (characteristic != null) {
            characteristic.setValue(0xFE000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            UpgradeManager.getInstance().writeCharacteristic(characteristic);
        }
    }

    public void sendUpgradeReset() {
        // Works like sendImageEnd but writes 0xFD000000; it runs on cancel and after the finish
        // dialog.
        BluetoothGattCharacteristic characteristic = UpgradeManager.getInstance().findCharacteristic(UpgradeManager.spotaServiceUuid, UpgradeManager.memDevCharUuid);
        if (characteristic != null) {
            characteristic.setValue(0xFD000000, BluetoothGattCharacteristic.FORMAT_UINT32, 0);
            UpgradeManager.getInstance().writeCharacteristic(characteristic);
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions first disable both buttons so a second tap cannot start a parallel flow.
        // The upgrade button enters the state machine at step 1, and the fetch button starts
        // UpgradeTask with this activity passed as both arguments.
        int id = v.getId();
        if (id == R.id.button_upgrade) {
            getUpgradeButton.setEnabled(false);//让获取升级按钮不可用  ?
            upgradeButton.setEnabled(false);//让升级按钮不可用  ?
            state = 1;
            advanceStep();
        }
        if (id == R.id.get_upgrade) {
            getUpgradeButton.setEnabled(false);//让获取升级按钮不可用  ?
            upgradeButton.setEnabled(false);//让升级按钮不可用  ?
            upgradeButton.setText(R.string.button_download_text);

            //开始下载固件
            UpgradeTask upgradeTask = new UpgradeTask(this, this);
            upgradeTask.execute();
        }
    }
}
