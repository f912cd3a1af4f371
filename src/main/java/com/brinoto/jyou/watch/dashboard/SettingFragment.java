/*
 * Runs the band app's settings screen: it inflates a list of setting rows, shows each row's
 * current state, and routes each tap to a settings screen, a system screen, a broadcast, a service
 * or a dialog. onCreate registers a broadcast receiver before any view exists, and onDestroy
 * unregisters it. onCreateView looks up the rows and texts into fields, and onResume and
 * refreshMacInfo later read those fields. onResume rebuilds the status texts from UserPreferences
 * and the GattManager connection state each time, and it sets which rows are visible for the bound
 * band model. Taps on the rows all go through onClick, which branches on the view id.
 */
package com.brinoto.jyou.watch.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aceband.jyou.R;
import com.brinoto.ble.BleScanner;
import com.brinoto.ble.GattManager;
import com.brinoto.jyou.watch.activity.AudioCameraActivity;
import com.brinoto.jyou.watch.activity.CameraActivity;
import com.brinoto.jyou.watch.activity.NavigationActivity;
import com.brinoto.jyou.watch.activity.SerchBLEActivity;
import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.activity.setting.AboutJanYouActivity;
import com.brinoto.jyou.watch.activity.setting.SettingAUTOHeartActivity;
import com.brinoto.jyou.watch.activity.setting.SettingAlarmSettingActivity;
import com.brinoto.jyou.watch.activity.setting.SettingDisconnectActivity;
import com.brinoto.jyou.watch.activity.setting.SettingDriveNoticeActivity;
import com.brinoto.jyou.watch.activity.setting.SettingFeedbackOpinionActivity;
import com.brinoto.jyou.watch.activity.setting.SettingHeartRemindActivity;
import com.brinoto.jyou.watch.activity.setting.SettingMessageRemindActivity;
import com.brinoto.jyou.watch.activity.setting.SettingPhoneRemindActivity;
import com.brinoto.jyou.watch.activity.setting.SettingPhotoFindActivity;
import com.brinoto.jyou.watch.activity.setting.SettingRemindSettingActivity;
import com.brinoto.jyou.watch.activity.setting.SettingRemindWayActivity;
import com.brinoto.jyou.watch.activity.setting.SettingSedentaryRemindActivity;
import com.brinoto.jyou.watch.activity.setting.SettingSleepRemindActivity;
import com.brinoto.jyou.watch.activity.setting.SettingTakePhotoActivity;
import com.brinoto.jyou.watch.activity.setting.SettingTargetSetpActivity;
import com.brinoto.jyou.watch.activity.setting.SettingUserInfoActivity;
import com.brinoto.jyou.watch.service.androidService.JYouFirstDataSyncService;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.NetworkUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.upgrade.UpgradeActivity;

/**
 * Serves as the click listener for each row registered in onCreateView. The version row is the one
 * exception and has its own listener.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    /**消息/电话提醒组 */
    private RelativeLayout ringSettingLayout;//电话提醒
    private RelativeLayout messageSettingLayout;//短信提醒
    private RelativeLayout advancedSettingLayout;//高级选项
    /**
     * For an X7 band, onResume draws this row at alpha 0.4, and onClick ignores taps on it.
     */
    private RelativeLayout switchHeartLayout;    //自动测心率//
    /** 偏好设定组*/
    private RelativeLayout stepSettingLayout;//运动目标设置
    /**
     * Handled the same way as switchHeartLayout: dimmed for X7 bands, and onClick starts no
     * activity from it for those bands.
     */
    private RelativeLayout heartSettingLayout;//心率提醒
    private RelativeLayout sleepSettingLayout;//睡眠设置
    private RelativeLayout sedentaryRemindLayout;//久坐提醒
    /** 提醒设置组*/
    private RelativeLayout alarmSettingLayout;//闹钟设置
    private RelativeLayout remindSettingLayout;//提醒设置
    /**
     * onResume calls setPicFindHidden(true) every time, so the layout keeps this row hidden. The
     * click case stays wired to it.
     */
    private RelativeLayout picFindLayout;//拍照找手环
    /**
     * onResume first hides this row through setTakePictureHidden(true). It then shows it again
     * through setPicFindHidden(true), so it ends up visible.
     */
    private RelativeLayout takePictureLayout;//拍照片
    private RelativeLayout disconnectLayout;//断开链接时提醒//
    /** 绑定设置组*/
    private RelativeLayout remindWayLayout;//手环提醒方式
    /**
     * The layout id spelled bing_device refers to this row. A tap on it starts the Bluetooth
     * check, then the enable request, then the device search.
     */
    private RelativeLayout bindDeviceLayout;//绑定手环

    /** 系统设定组*/
    private RelativeLayout userInfoLayout;//用户信息
    private RelativeLayout appIntroductionLayout;//应用介绍
    private RelativeLayout aboutLayout;//关于
    private RelativeLayout checkUpdateLayout;//检查更新/已是最新
    private RelativeLayout syncTimeLayout;//手动更新时间
    private RelativeLayout syncDataLayout;//手动同步数据
    private RelativeLayout exitUserLayout;//退出
    private RelativeLayout feedbackLayout;//意见反馈-
    private RelativeLayout driveNoticeLayout;//驾车告知//
    private RelativeLayout watchVersionLayout;//手环版本号
    /**
     * This row's click listener is set right after the lookup in onCreateView, not in the shared
     * block further down.
     */
    private RelativeLayout updateWristbandLayout;// 手环更新

    private TextView picFindText;
    private TextView ringText;
    private TextView messageText;
    private TextView disconnectText;
    private TextView switchHeartText;
    private TextView driveNoticeText;
    private TextView takePictureText;

    /** advance options */
    private boolean advancedExpanded = false;

    /**
     * Fetched again from BleScanner on each tap of the bind row. A null value means the device has
     * no Bluetooth adapter, and onClick reports it to the handler with arg1 = 3.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * appVersionText is filled once in onCreateView from the package version name. userText is
     * visible only while no user net id is stored.
     */
    private TextView appVersionText, userText;
    /**
     * deviceText and deviceMacText are shared by onResume and refreshMacInfo, which both write the
     * device name and MAC into them.
     */
    TextView maxHeartText ,deviceText,targetStepText,watchVersionText,deviceMacText,watchClockText;
    ScrollView scrollView;

    //Handler Values
    static int counter = 0;

    /**
     * One handler per fragment, built with a reference to it. onClick sends it Messages with arg1
     * = 1 (network present, update check started), 2 (no network) or 3 (no Bluetooth adapter).
     * onClick also posts the scroll task to it after expanding the advanced options.
     */
    Handler handler = new UpdateMessageHandler(this);
    Runnable resetCounterRunnable = new ResetClickCountRunnable(this);
    /**
     * Set in onCreateView. Every set*Hidden helper and the advanced-options toggle look their
     * views up through it, so none of them may run before onCreateView.
     */
    private View rootView;

    //设置运动目标的可见性（true时隐藏）
    private void setStepSettingHidden(boolean hidden){
        // true hides the row and its divider line, and false shows them. The same applies to every
        // set*Hidden helper below.
        if(hidden) {
            rootView.findViewById(R.id.step_setting).setVisibility(View.GONE);
            rootView.findViewById(R.id.step_setting_line).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.step_setting).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.step_setting_line).setVisibility(View.VISIBLE);
        }
    }

    //设置久坐提醒的可见性（true时隐藏）
    private void setSedentaryRemindHidden(boolean hidden) {
        if (hidden) {
            rootView.findViewById(R.id.sedentary_remind).setVisibility(View.GONE);
            rootView.findViewById(R.id.sedentary_remind_line).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.sedentary_remind).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.sedentary_remind_line).setVisibility(View.VISIBLE);
        }
    }

    //设置提醒设置的可见性（true时隐藏）
    private void setRemindSettingHidden(boolean hidden){
        if(hidden) {
            rootView.findViewById(R.id.remind_setting).setVisibility(View.GONE);
            rootView.findViewById(R.id.remind_setting_line).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.remind_setting).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.remind_setting_line).setVisibility(View.VISIBLE);
        }
    }

    //设置QQ/微信阅读的可见性（true时隐藏）
    private void setQqWeixinHidden(boolean hidden){
        if(hidden) {
            rootView.findViewById(R.id.qq_weixin_setting).setVisibility(View.GONE);
            rootView.findViewById(R.id.qq_weixin_setting_line).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.qq_weixin_setting).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.qq_weixin_setting_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置拍照的可见性（true时隐藏）
     * @param hidden
     */
    private void setTakePictureHidden(boolean hidden){
        if(hidden) {
            rootView.findViewById(R.id.take_picture).setVisibility(View.GONE);
            rootView.findViewById(R.id.take_picture_line).setVisibility(View.GONE);
        }else {
            rootView.findViewById(R.id.take_picture).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.take_picture_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置拍照找手环的可见性（true时隐藏拍照找手环并显示拍照，false时相反）
     * @param hidden
     */
    private void setPicFindHidden(boolean hidden){
        // This call also sets the take_picture row. Whatever it is called with overrides an
        // earlier setTakePictureHidden call, and onResume depends on this when it calls the two in
        // that order.
        if(hidden) {
            rootView.findViewById(R.id.pic_find_setting).setVisibility(View.GONE);
            rootView.findViewById(R.id.pic_find_setting_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.take_picture).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.take_picture_line).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.pic_find_setting).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pic_find_setting_line).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.take_picture).setVisibility(View.GONE);
            rootView.findViewById(R.id.take_picture_line).setVisibility(View.GONE);
        }
    }

    /**
     * 刷新当前设置页中的MAC信息.
     */
    public void refreshMacInfo(){
        // The null check means a call made before onCreateView has set the fields does nothing.
        // getResources still needs the fragment to be attached.
        LogUtil.logError("---> SettingFragment flushMac.");
        if(deviceMacText != null && deviceText != null){
            // When disconnected, the MAC line is hidden and the device row shows the "closed"
            // text. When connected, the name and MAC come from the values stored in
            // UserPreferences, not from the band itself.
            if(!GattManager.isConnected()){
                deviceMacText.setVisibility(View.GONE);
                deviceText.setText(getResources().getString(R.string.device_bind_close));
            }
            else{
                String watchName = UserPreferences.getString("watch_name");
                String mac = UserPreferences.getString("watch_mac");
                deviceMacText.setVisibility(View.VISIBLE);
                deviceText.setText(watchName);
                deviceMacText.setText(mac);
            }
        }
    }

    /**
     * Created with the fragment and given a reference to it. It is registered in onCreate for the
     * actions below, and WatchStateReceiver decides what each action changes.
     */
    public BroadcastReceiver stateReceiver = new WatchStateReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Eight actions are listened for. Because registration happens before onCreateView, a
        // broadcast can reach the receiver while the view fields are still null.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brinoto.jyou.ACTION_STATE_CONNECTED");
        filter.addAction("com.brinoto.jyou.ACTION_STATE_DISCONNECTED");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_STEP_TYPE");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_ALARM");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_MAX_HEART");
        filter.addAction("bund_device_name");
        filter.addAction("change_sleep_action");
        //手环固件更新的相关信息的广播，添加到刷新设置界面
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_WATCH_INFO");
        // This registration is paired with the unregisterReceiver in onDestroy, so the receiver
        // lives exactly as long as the fragment instance.
        getActivity().registerReceiver(stateReceiver,filter);
        // Clears the sync-in-progress flag each time the fragment is created. This way the
        // sync_data guard in onClick does not start out blocked by a stale true value.
        UserPreferences.putBoolean("is_sync_data",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //refer to the layout file
        rootView = inflater.inflate(R.layout.setting_fragment, container, false);

        //initialize the items in rootView
        advancedSettingLayout = (RelativeLayout) rootView.findViewById(R.id.advanced_setting);
        scrollView = (ScrollView) rootView.findViewById(R.id.setting_fragment_scollView);

        //消息/电话提醒组
        ringSettingLayout = (RelativeLayout) rootView.findViewById(R.id.ring_setting);
        messageSettingLayout = (RelativeLayout) rootView.findViewById(R.id.message_setting);

        //QQ/微信阅读设置
        rootView.findViewById(R.id.qq_weixin_setting).setOnClickListener(this);

        //运动偏好设定组
        stepSettingLayout = (RelativeLayout) rootView.findViewById(R.id.step_setting);
        heartSettingLayout = (RelativeLayout) rootView.findViewById(R.id.heart_setting);
        sleepSettingLayout = (RelativeLayout) rootView.findViewById(R.id.sleep_setting);

        //手环提醒设置组
        remindSettingLayout = (RelativeLayout) rootView.findViewById(R.id.remind_setting);
        alarmSettingLayout = (RelativeLayout) rootView.findViewById(R.id.alarm_setting);

        //系统设定
        userInfoLayout = (RelativeLayout) rootView.findViewById(R.id.user_info);
        exitUserLayout = (RelativeLayout) rootView.findViewById(R.id.exit_user);
        bindDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.bing_device);
        appIntroductionLayout = (RelativeLayout) rootView.findViewById(R.id.app_introduction);
        remindWayLayout = (RelativeLayout) rootView.findViewById(R.id.remind_way);
        syncTimeLayout = (RelativeLayout) rootView.findViewById(R.id.sync_time_setting);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.about_jyou);
        checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_version);
        appVersionText = (TextView) rootView.findViewById(R.id.app_version);
        syncDataLayout = (RelativeLayout) rootView.findViewById(R.id.sync_data);

        disconnectLayout = (RelativeLayout) rootView.findViewById(R.id.disconnect_setting);

        //拍照找到手环
        picFindLayout = (RelativeLayout) rootView.findViewById(R.id.pic_find_setting);

        //久坐提醒设置
        sedentaryRemindLayout = (RelativeLayout) rootView.findViewById(R.id.sedentary_remind);

        //拍照片
        takePictureLayout = (RelativeLayout) rootView.findViewById(R.id.take_picture);
        // take_photo_setting opens the photo-mode settings screen. It is a different row from
        // take_picture, which opens the camera directly.
        rootView.findViewById(R.id.take_photo_setting).setOnClickListener(this);
        watchVersionLayout = (RelativeLayout) rootView.findViewById(R.id.watch_version_layout);

        //意见反馈
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_opinion);

        //手环自动测心率
        switchHeartLayout = (RelativeLayout) rootView.findViewById(R.id.heart_switch);
        //驾车告知
        driveNoticeLayout = (RelativeLayout) rootView.findViewById(R.id.drive_notice);
        //手环固件更新
        updateWristbandLayout = (RelativeLayout) rootView.findViewById(R.id.update_wristband);
        updateWristbandLayout.setOnClickListener(this);

        //initialize the text of items
        //消息电话提醒方式
        ringText = (TextView) rootView.findViewById(R.id.ring_text);
        messageText = (TextView) rootView.findViewById(R.id.message_text);

        deviceText = (TextView) rootView.findViewById(R.id.device_text);
        deviceMacText = (TextView) rootView.findViewById(R.id.device_mac);

        //设置运动目标
        targetStepText = (TextView) rootView.findViewById(R.id.targ_step);
        //心率
        maxHeartText = (TextView) rootView.findViewById(R.id.max_heart);
        //手环闹钟
        watchClockText = (TextView) rootView.findViewById(R.id.watch_clock);
        //用户信息
        userText = (TextView) rootView.findViewById(R.id.user_text);
        //断开连接提醒
        disconnectText = (TextView) rootView.findViewById(R.id.disconnect_text);
        //拍照找手环
        picFindText = (TextView) rootView.findViewById(R.id.pic_find_text);
        //设置界面，底部显示的手环版本号
        watchVersionText = (TextView) rootView.findViewById(R.id.watch_version_text);

        switchHeartText = (TextView) rootView.findViewById(R.id.switch_heart_text);
        driveNoticeText = (TextView) rootView.findViewById(R.id.drive_notice_text);
        takePictureText = (TextView) rootView.findViewById(R.id.take_picture_text);

        //系统版本号的点击事件
        RelativeLayout versionLayout = (RelativeLayout) rootView.findViewById(R.id.version);
        // The version row gets its own UpgradeClickListener, so onClick has no case for
        // R.id.version.
        versionLayout.setOnClickListener(new UpgradeClickListener(this));

        //set listener to items
        advancedSettingLayout.setOnClickListener(this);
        ringSettingLayout.setOnClickListener(this);
        messageSettingLayout.setOnClickListener(this);
        stepSettingLayout.setOnClickListener(this);
        heartSettingLayout.setOnClickListener(this);
        sleepSettingLayout.setOnClickListener(this);
        remindSettingLayout.setOnClickListener(this);
        alarmSettingLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        bindDeviceLayout.setOnClickListener(this);
        exitUserLayout.setOnClickListener(this);
        appIntroductionLayout.setOnClickListener(this);
        remindWayLayout.setOnClickListener(this);
        syncTimeLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        syncDataLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        disconnectLayout.setOnClickListener(this);
        picFindLayout.setOnClickListener(this);
        takePictureLayout.setOnClickListener(this);
        switchHeartLayout.setOnClickListener(this);
        sedentaryRemindLayout.setOnClickListener(this);
        driveNoticeLayout.setOnClickListener(this);
        //initialize app version number 应用版本号自动获取
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 asks for basic package info only. For example, versionName "2.1.0" is shown
            // as "V2.1.0".
            pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            appVersionText.setText("V" + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, appVersionText keeps the text it has in the layout.
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before the fragment detaches, so getActivity still returns the activity
        // that registered the receiver in onCreate.
        getActivity().unregisterReceiver(stateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logError("---> SettingFragment onResume.");

        // Only the disconnected case is handled here. When connected, the device row keeps what
        // refreshMacInfo or the layout last put there.
        if(!GattManager.isConnected()){
            deviceMacText.setVisibility(View.GONE);
            deviceText.setText(getResources().getString(R.string.device_bind_close));
        }

        //phone remind
        if (UserPreferences.getBoolean("phone_remind")) {
            ringText.setText(R.string.function_warning_open);
        }else {
            ringText.setText(R.string.function_warning_close);
        }
        //message remind
        if (UserPreferences.getBoolean("message_remind")) {
            messageText.setText(R.string.function_warning_open);
        }else {
            messageText.setText(R.string.function_warning_close);
        }
        //disconnect remind
        if (UserPreferences.getBoolean("disconnect_remind")) {
            disconnectText.setText(R.string.function_warning_open);
        }else {
            disconnectText.setText(R.string.function_warning_close);
        }
        //register or log on
        if (!UserPreferences.getUserNetId().equals("")) {
            // An empty net id means no user is logged in. In that case userText is shown, and
            // user_info and sync_data in onClick go to LoginActivity.
            userText.setVisibility(View.GONE);
        } else {
            userText.setVisibility(View.VISIBLE);
        }
        //target step
        targetStepText.setText(getResources().getString(R.string.step_close));
        //heart max value
        String max_heart = UserPreferences.getString("heart_remind");
        // An empty string means no limit has been saved, and the text is left as it was. For
        // example, a stored "160" is shown as "160" followed by the heart_date string.
        if (!max_heart.equals("")) {
            maxHeartText.setText(max_heart+getResources().getString(R.string.heart_date));
        }
        //watch alarm
        int hour = UserPreferences.getInt("watch_alarm_hour");
        int minute = UserPreferences.getInt("watch_alarm_minute");
        if (UserPreferences.getBoolean("watch_alarm_switch")) {
            // Hour and minute are joined without padding, so hour 7 and minute 5 appear as "7:5".
            watchClockText.setText(hour+":"+minute);
        }else {
            watchClockText.setText(R.string.step_close);
        }
        //自动测心率
        if (UserPreferences.getBoolean("heart_auto")) {
            switchHeartText.setText(R.string.function_warning_open);
        }else {
            switchHeartText.setText(R.string.function_warning_close);
        }
        //驾车告知
        if(UserPreferences.getBoolean("drive_remind")){
            driveNoticeText.setText(R.string.function_warning_open);
        }else {
            driveNoticeText.setText(R.string.function_warning_close);
        }
        //watch band version.
        int version = UserPreferences.getIntWithDefault("save_de_version",0);
        int version_first = version/100;
        int version_second = version%100/10;
        int version_third = version%100%10;
        // Values below 100, including the default 0, leave the version text unchanged.
        if(version >= 100){
            watchVersionText.setText("V"+ version_first + "." + version_second +"." +version_third);
        }

        // These calls reset the default visibility on each resume, before the model checks below.
        // The final state is: step row hidden, remind, QQ/WeChat and sedentary rows shown,
        // take_picture shown and pic_find hidden. setRemindSettingHidden(false) is called twice
        // with the same value.
        setStepSettingHidden(true);//默认是不显示运动目标设置
        setRemindSettingHidden(false);//显示提醒设置
        setQqWeixinHidden(false);//默认显示QQ/微信
        setSedentaryRemindHidden(false);//显示久坐提醒
        setRemindSettingHidden(false);//显示提醒设置
        setTakePictureHidden(true);//隐藏拍照
        setPicFindHidden(true);//隐藏拍照找手环，显示拍照

        // Runs after the default above has shown the QQ/WeChat row, so it is hidden only for X5
        // bands.
        if(UserPreferences.isAceBandX5()){
            setQqWeixinHidden(true);
        }
        //当手环的类型为X7,自动心跳的字体颜色发生变化，心跳范围不可设置
        if(UserPreferences.isAceBandX7()){
            // The alpha only changes how the rows look. Taps still reach onClick, where the
            // heart_setting and heart_switch cases skip the launch for X7 bands.
            switchHeartLayout.setAlpha(0.4f);
            heartSettingLayout.setAlpha(0.4f);
		}else{
            // Resets the alpha to 1 so that dimming from an earlier X7 resume is undone when a
            // different band model is in use.
            switchHeartLayout .setAlpha(1f);
            heartSettingLayout.setAlpha(1f);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //打开蓝牙被取消时不进入搜索界面
        if (requestCode != 1 || resultCode != Activity.RESULT_CANCELED) {
            Intent toSerchBle = new Intent();
            toSerchBle.setClass(getActivity(), SerchBLEActivity.class);
            getActivity().startActivity(toSerchBle);
        }
    }

    @Override
    public void onClick(View v) {
        // A new Intent and Message are made on each click and reused by whichever case runs. The
        // Message is sent only by the bind and update-check cases.
        Intent intent = new Intent();
        Message msg = new Message();
        switch (v.getId()) {
            case R.id.ring_setting:
                intent.setClass(getActivity(), SettingPhoneRemindActivity.class);
                // Each setting activity started from this switch gets a string resource id under
                // the same extra key ring_remind. The value differs per row.
                intent.putExtra("ring_remind", R.string.ring_warning);
                getActivity().startActivity(intent);
                break;
            case R.id.message_setting:
                intent.setClass(getActivity(), SettingMessageRemindActivity.class);
                intent.putExtra("ring_remind", R.string.message_warning);
                getActivity().startActivity(intent);
                break;
            case R.id.qq_weixin_setting:
				/* 打开系统辅助功能设置 */
                startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                break;
            case R.id.advanced_setting:
                // The field advancedExpanded is the only record of whether the panel is open. Each
                // branch updates the panel, icon and label together so they stay consistent with
                // it.
                if (advancedExpanded) {
                    advancedExpanded = false;
                    rootView.findViewById(R.id.advanced_options).setVisibility(View.GONE);
                    ((ImageView)rootView.findViewById(R.id.advanced_imageView)).setImageResource(R.drawable.setting_advanced_option_icon_open);
                    ((TextView)rootView.findViewById(R.id.advanced_textView)).setText(R.string.advanced_options);
                }
                else {
                    advancedExpanded = true;
                    rootView.findViewById(R.id.advanced_options).setVisibility(View.VISIBLE);
                    ((ImageView)rootView.findViewById(R.id.advanced_imageView)).setImageResource(R.drawable.setting_advanced_option_icon);
                    ((TextView)rootView.findViewById(R.id.advanced_textView)).setText(R.string.close_options);
                    // Posted to the handler, so the scroll runs after this click handler returns
                    // rather than inside it.
                    handler.post(new ScrollDownRunnable(this));
                }
                break;
            case R.id.step_setting:
                // JELLY_BEAN_MR2 is API 18, the first level with the platform Bluetooth Low Energy
                // API. Below it, this case and several others show error_bluetooth_supported
                // instead of opening a screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.setClass(getActivity(), SettingTargetSetpActivity.class);
                    intent.putExtra("ring_remind", R.string.step_targe_setting);
                    getActivity().startActivity(intent);
                }else {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_supported, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.remind_setting:
                intent.setClass(getActivity(), SettingRemindSettingActivity.class);
                intent.putExtra("ring_remind", R.string.remind_alarm);
                getActivity().startActivity(intent);
                break;
            case R.id.heart_setting:
                // For X7 bands the tap is ignored without a message, which matches the dimmed row
                // set in onResume.
                if(! UserPreferences.isAceBandX7()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        intent.setClass(getActivity(), SettingHeartRemindActivity.class);
                        intent.putExtra("ring_remind", R.string.heart_max_value);
                        getActivity().startActivity(intent);
                    }else {
                        Toast.makeText(getActivity(), R.string.error_bluetooth_supported, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.sleep_setting:
                intent.setClass(getActivity(), SettingSleepRemindActivity.class);
                intent.putExtra("ring_remind", R.string.sleep_time);
                getActivity().startActivity(intent);
                break;
            case R.id.alarm_setting:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.setClass(getActivity(), SettingAlarmSettingActivity.class);
                    intent.putExtra("ring_remind", R.string.watch_alarm);
                    getActivity().startActivity(intent);
                }else {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_supported, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.user_info:
                if (!UserPreferences.getUserNetId().equals("")) {
                    intent.setClass(getActivity(), SettingUserInfoActivity.class);
                    intent.putExtra("ring_remind", R.string.user_info);
                    getActivity().startActivity(intent);
                }else {
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    Toast.makeText(getActivity(), R.string.check_login, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.exit_user:
                // The custom layout is set on the window after show(). Setting it before show
                // would be replaced when the AlertDialog builds its own content. Each of the three
                // rows gets a listener that holds this dialog.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.exit_dialog);
                RelativeLayout exitAPPLayout = (RelativeLayout) window.findViewById(R.id.exit_line);
                exitAPPLayout.setOnClickListener(new ExitAppListener(this,dialog));
                RelativeLayout exitBackgroundLayout = (RelativeLayout) window.findViewById(R.id.exit_bg_line);
                exitBackgroundLayout.setOnClickListener(new ExitBackgroundListener(this,dialog));
                RelativeLayout logoutLayout = (RelativeLayout) window.findViewById(R.id.exit_user_line);
                logoutLayout.setOnClickListener(new LogoutListener(this,dialog));
                break;
            case R.id.bing_device:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    bluetoothAdapter = BleScanner.getAdapter();
                    // A null adapter is reported through the handler as arg1 = 3, and no screen is
                    // opened.
                    if (bluetoothAdapter == null) {
                        msg.arg1 = 3;
                        handler.sendMessage(msg);
                    } else {
                        if (!bluetoothAdapter.isEnabled()) {
                            Intent enableBtIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // Request code 1 is the one onActivityResult tests for. It is started
                            // through the fragment so that the result comes back to this
                            // fragment's onActivityResult.
                            startActivityForResult(enableBtIntent,
                                    1);
                        } else {
                            intent.setClass(getActivity(), SerchBLEActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }
                }else {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_supported, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.app_introduction:
                intent.setClass(getActivity(), NavigationActivity.class);
                // REORDER_TO_FRONT brings an existing NavigationActivity forward instead of
                // stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getActivity().startActivity(intent);
                break;
            case R.id.remind_way:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.setClass(getActivity(), SettingRemindWayActivity.class);
                    intent.putExtra("ring_remind", R.string.watch_remind_way);
                    getActivity().startActivity(intent);
                }else {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_supported, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sync_time_setting:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // The broadcast has no extras, and the component that receives this action
                    // does the actual sending.
                    Intent sendTime = new Intent("com.brinoto.jyou.ACTION_SEND_TIME_TO_WATCH");
                    getActivity().sendBroadcast(sendTime);
                }else {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_supported, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.about_jyou:
                intent.setClass(getActivity(), AboutJanYouActivity.class);
                intent.putExtra("ring_remind", R.string.about_jyou);
                getActivity().startActivity(intent);
                break;
            case R.id.check_update_version:
                // With a network, the handler gets arg1 = 1 and a check_update_version broadcast
                // goes out with press_to_update_version set to true. Without one, only arg1 = 2 is
                // sent and no broadcast goes out.
                if(NetworkUtil.isNetworkConnected(getActivity())){
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                    Intent checkIntent = new Intent("check_update_version");
                    checkIntent.putExtra("press_to_update_version",true);
                    getActivity().sendBroadcast(checkIntent);
                }
                else{
                    msg.arg1 = 2;
                    handler.sendMessage(msg);
                }
                break;
            case R.id.sync_data:
                // Three guards run in order, and each one ends the case with break: no network,
                // then no logged-in user, then a sync already flagged in is_sync_data. The sync
                // service is started only when all three pass.
                if (!NetworkUtil.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), R.string.net_not_conn, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (UserPreferences.getUserNetId().equals("")) {
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    Toast.makeText(getActivity(), R.string.check_login, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (UserPreferences.getBoolean("is_sync_data")) {
                    Toast.makeText(getActivity(), R.string.is_sync_data, Toast.LENGTH_SHORT).show();
                    break;
                }
                Toast.makeText(getActivity(), R.string.sync_updating, Toast.LENGTH_SHORT).show();
                getActivity().startService(new Intent(getActivity(), JYouFirstDataSyncService.class));
                break;
            case R.id.feedback_opinion:
                intent.setClass(getActivity(), SettingFeedbackOpinionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                getActivity().startActivity(intent);
                break;
            case R.id.disconnect_setting:
                intent.setClass(getActivity(), SettingDisconnectActivity.class);
                intent.putExtra("ring_remind",R.string.disconnect_warning);
                getActivity().startActivity(intent);
                break;
            case R.id.pic_find_setting:
                intent.setClass(getActivity(),SettingPhotoFindActivity.class);
                intent.putExtra("ring_remind",R.string.pic_find_warning);
                getActivity().startActivity(intent);
                break;
            case R.id.take_picture:
                    // Start the CameraActivity.
                    Intent openPhotoMode = new Intent("com.sunwaylife.jyou.ACTION_SWITCH_TO_PHOTO_MODEL");
                    openPhotoMode.putExtra("isChecked", true);
                    getActivity().sendBroadcast(openPhotoMode);
                    Intent cameraIntent = new Intent();
                    // The smart (sound) mode of SettingTakePhotoActivity picks the listening camera.
                    cameraIntent.setClass(getActivity(), UserPreferences.getBoolean("take_photo_mode")
                            ? AudioCameraActivity.class : CameraActivity.class);
                    // NEW_TASK together with BROUGHT_TO_FRONT launches the camera screen in its
                    // own task, or brings an existing one forward.
                    cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    cameraIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    getActivity().startActivity(cameraIntent);
                break;
            case R.id.take_photo_setting:
                intent.setClass(getActivity(), SettingTakePhotoActivity.class);
                intent.putExtra("ring_remind", R.string.ly_smart_photo);
                getActivity().startActivity(intent);
                break;
            case R.id.heart_switch:
                if(!UserPreferences.isAceBandX7()) {
                    intent.setClass(getActivity(), SettingAUTOHeartActivity.class);
                    intent.putExtra("ring_remind", R.string.heart_switch_text);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.sedentary_remind:
                intent.setClass(getActivity(),SettingSedentaryRemindActivity.class);
                intent.putExtra("ring_remind",R.string.sedentary_remind);
                getActivity().startActivity(intent);
                break;
            case R.id.drive_notice:
                intent.setClass(getActivity(),SettingDriveNoticeActivity.class);
                intent.putExtra("ring_remind",R.string.drive_notice_warning);
                getActivity().startActivity(intent);
                break;
            case R.id.update_wristband:
                // A firmware upgrade needs a connected band. Otherwise a long toast is shown and
                // the upgrade screen is not opened.
                if(GattManager.isConnected()) {
                    Intent upgradeIntent = new Intent(getActivity(), UpgradeActivity.class);
                    getActivity().startActivity(upgradeIntent);
                }else {
                    Toast.makeText(getActivity(),R.string.disconnect_watch_title,Toast.LENGTH_LONG).show();
                }
                break;
            // Each view this fragment registers with onClick has its own case above, so default is
            // reached only by other ids.
            default:
                break;
        }
    }
}
