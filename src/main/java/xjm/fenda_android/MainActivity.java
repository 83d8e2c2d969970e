/*
 * Drives the home screen of a Bluetooth speaker controller: it links to the already-paired A2DP
 * device through the IBluzDevice connector, builds a BluzManager once connected, and asks the
 * speaker for its model code to choose one of several button layouts. Device callbacks store state
 * in static fields such as deviceNumber, currentMode, hasUsb and currentSound, and rebroadcast it
 * on EventBus. A button either requests a playback mode or, when that mode is already active,
 * opens its screen; after a requested switch, onModeChanged opens the screen. Bluetooth, location
 * and permission checks chain through dialogs and activity results before a music scan is posted.
 */
package xjm.fenda_android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatix.utilslibrary.tools.LogUtils;
import com.zensatix.utilslibrary.tools.SdkUtils;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xjm.fenda_android.audio.AudioPlayerService;
import xjm.fenda_android.audio.MediaPlayerHelper;
import xjm.fenda_android.audio.MusicActivity2;
import xjm.fenda_android.view.RelativeLayoutTimeOut;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 音响型号
     */
    public static int deviceNumber;
    //需要显示的LED灯状态
    public static int selectColor;
    /**
     * Log file name passed to every LogUtils.writeToSDForMsg call in this class, so all entries
     * from this screen land in one file.
     */
    public static final String tagFileName = "MainActivity3.txt";
    /**
     * Prefix for log labels; each label is built as tag followed by a short method description.
     */
    public static final String tag = "MainActivity";
    //播放模式
    public static int currentMode = -1;
    //音量
    public static int currentSound = 0;
    //是否连接中
    private boolean isConnected;
    /**
     * Shared connector for the speaker link. It is static, so it outlives this activity instance;
     * getBluzConnector creates it on first use and releaseAll sets it back to null.
     */
    public static IBluzDevice mBluzConnector;
    /**
     * Command channel to the connected speaker. It exists only between createBluzManager and the
     * next disconnect or releaseAll, which both null it, so delayed tasks and click handlers check
     * it for null before sending.
     */
    public static BluzManager mBluzManager;
    /**
     * Holds the volume dialog built by showSoundPopWind; each call builds a fresh dialog and
     * replaces this reference.
     */
    private DialogPlus soundDialogPlus;
    private boolean isDisFocus;
    /**
     * Flag last reported by onVolumeChanged together with currentSound.
     */
    public static boolean isMute;//静音
    public static List<MusicData> musicList = new ArrayList<>();
    /**
     * Set from onLineinChanged; while it is false the AUX buttons show a toast instead of
     * requesting line-in mode 3.
     */
    public boolean hasLineIn;//线路输入是否插入
    /**
     * Set from onUhostChanged; while it is false the USB buttons on the three-button row and on
     * the 0x37 and 0x38 pages refuse to request mode 2.
     */
    public static boolean hasUsb;
    /**
     * Devices seen in onConnected, matched by Bluetooth address; a device already in the list is
     * reused rather than added again.
     */
    public static List<DeviceEntry> mDeviceEntries = new ArrayList<>();
    /**
     * Request codes that route results back into onActivityResult and onRequestPermissionsResult.
     * The Bluetooth-settings dialog reuses REQUEST_BLUETOOTH_ON and the location-settings dialog
     * reuses REQUEST_ENABLE_GPS, so returning from settings re-runs the same check.
     */
    private static final int REQUEST_PERMISSION = 101;
    private static final int REQUEST_BLUETOOTH_ON = 100;
    private static final int REQUEST_ENABLE_GPS = 102;
    /**
     * Loading overlay shown while a mode switch or connection is pending; onModeChanged, the
     * delayed task in onConnected and connection-state changes hide it again.
     */
    @BindView(R.id.loading_progress_view)
    RelativeLayoutTimeOut loadingProgress;
    /**
     * Message code for the sendHandle task that queries the 0x86 state of a model-0x40 speaker;
     * the name and the log text use 134, which is 0x86 in decimal.
     */
    private static final int handle_send_134 = 100134;
    /**
     * Gate for that polling: onResume sets it to true and onPause sets it to false, so the query
     * chain runs only while this screen is in front.
     */
    private static boolean isSend134 = true;
    /**
     * Message code that makes sendHandle show the no-USB toast.
     */
    private static final int handle_toast_no_usb = 10001;
    @BindView(R.id.title_textView)
    TextView titleTextView;
    @BindView(R.id.main_viewPager)
    ViewPager mainViewPager;
    @BindView(R.id.indicator_default)
    CircleIndicator indicatorDefault;
    @BindView(R.id.banner_1)
    Banner image_Banner;
    @BindView(R.id.three_view)
    LinearLayout three_View;
    @BindView(R.id.tv_light)
    TextView tv_light;
    @BindView(R.id.tv_volume)
    TextView tv_volume;
    @BindView(R.id.eq_imageView)
    ImageView eqImageView;
    /**
     * Low byte of the last source value reported in a 0x88 reply from a model-0x39 speaker; it is
     * public and static, so any class can read it.
     */
    public static int t_88xMode = 0;

    /**
     * Builds the banner, wires the connector's listeners and the Bluetooth state receiver, then
     * branches. With Bluetooth off, it asks the system to enable it and continues in
     * onActivityResult. With Bluetooth on, it connects to any A2DP device that is already
     * connected; from API level M it then checks location providers, then the location and storage
     * permissions, before posting Music_scan.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // Seven banner images; a click on position 2, 3 or 4 opens WebViewActivity with a title
        // and a page address, and any other position does nothing.
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.picture_one);
        list.add(R.drawable.picture_two);
        list.add(R.drawable.picture_three);
        list.add(R.drawable.picture_four);
        list.add(R.drawable.picture_five);
        list.add(R.drawable.picture_six);
        list.add(R.drawable.picture_seven);
        image_Banner.setBannerStyle(1);
        image_Banner.setImageLoader(new GlideImageLoader());
        image_Banner.setImages(list);
        image_Banner.setBannerAnimation(Transformer.DepthPage);
        image_Banner.isAutoPlay(true);
        // Each banner page stays for 3 * 1000 = 3000 ms before the next one slides in.
        image_Banner.setDelayTime(3 * 1000);
        image_Banner.setIndicatorGravity(6);
        image_Banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (position == 3) {
                    Intent intent1 = new Intent(MainActivity.this, WebViewActivity.class);
                    intent1.putExtra("Web_title", "F580X");
                    intent1.putExtra("Web_url", "http://www.speaker-shop.example/index.php/Wap/Article/detail/id/311.html");
                    MainActivity.this.startActivity(intent1);
                } else if (position == 2) {
                    Intent intent1 = new Intent(MainActivity.this, WebViewActivity.class);
                    intent1.putExtra("Web_title", "F5060X");
                    intent1.putExtra("Web_url", "http://www.speaker-shop.example/index.php/Wap/Article/detail/id/309.html");
                    MainActivity.this.startActivity(intent1);
                } else if (position == 4) {
                    Intent intent1 = new Intent(MainActivity.this, WebViewActivity.class);
                    intent1.putExtra("Web_title", "T2");
                    intent1.putExtra("Web_url", "http://www.speaker-shop.example/index.php/Wap/Article/detail/id/318.html");
                    MainActivity.this.startActivity(intent1);
                }
            }
        });
        image_Banner.start();
        //获取BluzConnector对象
        mBluzConnector = getBluzConnector();
        //设置设备连接监听器
        mBluzConnector.setOnConnectionListener(mOnConnectionListener);
        //设置设备扫描蓝牙监听器
        mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        // Only Bluetooth adapter state changes reach mReceiver; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
        //判断系统蓝牙是否打开
        if (!mBluzConnector.isEnabled()) {
            //请求打开蓝牙
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer arrives in onActivityResult under REQUEST_BLUETOOTH_ON, which
            // repeats the location and permission steps below.
            startActivityForResult(intent, REQUEST_BLUETOOTH_ON);
        } else {
            //蓝牙已打开，获取已连接的A2DP设备
            BluetoothDevice connectedA2dpDevice = mBluzConnector.getConnectedA2dpDevice();
            // A null result means no A2DP device is connected yet, so no link is attempted here
            // and the loading overlay stays hidden.
            if (connectedA2dpDevice != null) { // 连接A2DP设备
                LogUtils.writeToSDForMsg(tag + "connect()连接设备", "device = " + connectedA2dpDevice.toString(), tagFileName);
                //开始链接蓝牙
                mBluzConnector.connect(connectedA2dpDevice);
                //显示加载~~~
                loadingProgress.setVisibility(View.VISIBLE);
            }
            //如果需要权限  6.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //GPS没有打开
                if (!isGpsEnable()) {
                    // With location providers off, the OK button opens location settings under
                    // REQUEST_ENABLE_GPS and onActivityResult repeats this check on return; Cancel
                    // only closes the dialog, so no scan is posted in that case.
                    new MaterialDialog.Builder(this)
                            .title(getString(R.string.hint_text))
                            .content(getString(R.string.gps_please_open))
                            .positiveText(getString(R.string.ok_text))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, REQUEST_ENABLE_GPS);
                                }
                            })
                            .negativeText(getString(R.string.cancel_text)).show();
                } else{
                    //权限判断处理
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(MainActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        //已经有了权限
                        EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan));
                    }else {
                        //申请权限
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                    }
                }
            }  else{
                // Below API level M there are no runtime permission prompts, so the scan is posted
                // at once.
                EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan));
            }
        }

        //开启音频播放服务
        try {
            // Starts the audio playback service; any exception from startService is only printed,
            // so the screen still opens.
            startService(new Intent(this, AudioPlayerService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 创建BluzManager并设置各项监听
     */
    public void createBluzManager() {
        // Creates the manager for the current connector. All setup happens in the onReady
        // callback, which checks the static reference again because onDisconnected may have nulled
        // it in the meantime.
        mBluzManager = new BluzManager(this, mBluzConnector,
                new BluzManagerData.OnManagerReadyListener() {
                    @Override
                    public void onReady() {
                        if (mBluzManager == null) {
                            return;
                        }
                        //设置系统时间到蓝牙
                        mBluzManager.setSystemTime();
                        //设置在前台
                        mBluzManager.setForeground(true);
                        //设置监听数据接收
                        mBluzManager.setOnCustomCommandListener(new BluzManagerData.OnCustomCommandListener() {
                            @Override
                            public void onReady(int rawKey, int value1, int value2, byte[] resultByte) {
                                // The mask clears bits 8 and 14 of the raw key and keeps all other
                                // bits. For example, a raw key of 0x4183 becomes 0x83 and matches
                                // the model-query branch below; a raw key without those bits
                                // passes unchanged.
                                int keyMask = 0xFFFFBEFF;  //自定义key的掩码
                                int key = rawKey & keyMask;  //自定义key需要与掩码按位与，
                                // Every reply is logged both to the SD log file and to the
                                // console, with its payload bytes shown as hex.
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onReady()监听收到的数据", "key = " + key + " i = " + rawKey + " i1 = " + value1
                                        + " i2 = " + value2 + " resultByte = " + SdkUtils.byteArrayToHexString(resultByte), tagFileName);
                                LogUtils.i(tag + "mBluzManager.onReady()监听收到的数据", "key = " + key + " i = " + rawKey + " i1 = " + value1
                                        + " i2 = " + value2 + " resultByte = " + SdkUtils.byteArrayToHexString(resultByte));
                                // A 0x83 reply answers the model query sent at the end of onReady:
                                // value1 carries the LED colour bytes, and the low byte of value2
                                // carries the model code that picks the home layout.
                                if (key == 0x83) {
                                    //查询机器码拿到颜色
                                    int red = (value1 >> 16) & 0xFF;
                                    int green = (value1 >> 8) & 0xFF;
                                    int bule = (value1) & 0xFF;
                                    selectColor = Color.rgb(red, bule, green);
                                    //查询机种
                                    deviceNumber = value2 & 0xFF;
                                    LogUtils.writeToSDForMsg(tag + "音响型号", "deviceNumber = " + deviceNumber, tagFileName);
                                    // Models 0x31 to 0x36 use the fixed three-button row instead
                                    // of the pager. These branches differ only in the label and
                                    // icon given to the two configurable buttons, and
                                    // onViewClicked reads deviceNumber the same way to decide what
                                    // those buttons do.
                                    if (deviceNumber == 0x33) {
                                        three_View.setVisibility(View.VISIBLE);
                                        mainViewPager.setVisibility(View.GONE);
                                        indicatorDefault.setVisibility(View.GONE);
                                        titleTextView.setText(getResources().getString(R.string.home_page));
                                        tv_light.setText(getString(R.string.led_light));
                                        Drawable deviceLight = getResources().getDrawable(R.drawable.light);
                                        tv_light.setCompoundDrawablesWithIntrinsicBounds(null, deviceLight, null, null);
                                        tv_volume.setText(R.string.volume_string);
                                        Drawable deviceVolume = getResources().getDrawable(R.drawable.volume_box);
                                        tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, deviceVolume, null, null);
                                    } else if (deviceNumber == 0x32||deviceNumber ==0x31) {
                                        three_View.setVisibility(View.VISIBLE);
                                        mainViewPager.setVisibility(View.GONE);
                                        indicatorDefault.setVisibility(View.GONE);
                                        titleTextView.setText(getResources().getString(R.string.home_page));
                                        tv_light.setText(getString(R.string.aux_text));
                                        Drawable deviceLed = getResources().getDrawable(R.drawable.auxx);
                                        tv_light.setCompoundDrawablesWithIntrinsicBounds(null, deviceLed, null, null);
                                        tv_volume.setText(R.string.led_light);
                                        Drawable deviceLight = getResources().getDrawable(R.drawable.light);
                                        tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, deviceLight, null, null);
                                    } else if (deviceNumber == 0x34 ||deviceNumber == 0x35 ||deviceNumber == 0x36)
                                    {
                                        // For 0x34 to 0x36, the light button becomes AUX and the
                                        // volume button keeps its volume role.
                                        three_View.setVisibility(View.VISIBLE);
                                        mainViewPager.setVisibility(View.GONE);
                                        indicatorDefault.setVisibility(View.GONE);
                                        titleTextView.setText(getResources().getString(R.string.home_page));
                                        tv_light.setText(getString(R.string.aux_text));
                                        Drawable deviceLed = getResources().getDrawable(R.drawable.auxx);
                                        tv_light.setCompoundDrawablesWithIntrinsicBounds(null, deviceLed, null, null);
                                        tv_volume.setText(R.string.volume_string);
                                        Drawable deviceVolume = getResources().getDrawable(R.drawable.volume_box);
                                        tv_volume.setCompoundDrawablesWithIntrinsicBounds(null, deviceVolume, null, null);
                                    } else if (deviceNumber == 0x37){
                                        three_View.setVisibility(View.GONE);
                                        mainViewPager.setVisibility(View.VISIBLE);
                                        // The 0x83 query is sent up to three times and each reply
                                        // runs this branch again, so old pages are cleared before
                                        // the new adapter is set.
                                        mainViewPager.removeAllViews();
                                        indicatorDefault.setVisibility(View.VISIBLE);
                                        titleTextView.setText(getResources().getString(R.string.home_page));
                                        eqImageView.setVisibility(View.VISIBLE);
                                        List<View> viewList = new ArrayList<>();
                                        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
                                        View firstPage = layoutInflater.inflate(R.layout.main_one_page, null);
                                        firstPage.findViewById(R.id.connect_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.music_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.aux_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.fm_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.usb_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.dvd_button).setOnClickListener(MainActivity.this);
                                        viewList.add(firstPage);
                                        View secondPage = layoutInflater.inflate(R.layout.main_two_page, null);
                                        secondPage.findViewById(R.id.led_button).setOnClickListener(MainActivity.this);
                                        secondPage.findViewById(R.id.optical_button).setOnClickListener(MainActivity.this);
                                        secondPage.findViewById(R.id.set_button).setOnClickListener(MainActivity.this);
                                        viewList.add(secondPage);
                                        MainPageAdapter mainPageAdapter = new MainPageAdapter(viewList);
                                        mainViewPager.setAdapter(mainPageAdapter);
                                        indicatorDefault.setViewPager(mainViewPager);
                                    } else if (deviceNumber == 0x38){
                                        three_View.setVisibility(View.GONE);
                                        mainViewPager.setVisibility(View.VISIBLE);
                                        mainViewPager.removeAllViews();
                                        indicatorDefault.setVisibility(View.GONE);
                                        titleTextView.setText(getResources().getString(R.string.home_page));
                                        eqImageView.setVisibility(View.VISIBLE);
                                        List<View> viewList = new ArrayList<>();
                                        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
                                        View firstPage = layoutInflater.inflate(R.layout.main_four_page, null);
                                        firstPage.findViewById(R.id.four_connect_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.four_music_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.four_aux_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.four_usb_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.four_led_button).setOnClickListener(MainActivity.this);
                                        firstPage.findViewById(R.id.four_bass_button).setOnClickListener(MainActivity.this);
                                        viewList.add(firstPage);
                                        MainPageAdapter mainPageAdapter = new MainPageAdapter(viewList);
                                        mainViewPager.setAdapter(mainPageAdapter);
                                    } else if(deviceNumber == 0x39) {
                                        three_View.setVisibility(View.GONE);
                                        mainViewPager.setVisibility(View.VISIBLE);
                                        mainViewPager.removeAllViews();
                                        indicatorDefault.setVisibility(View.GONE);
                                        titleTextView.setText("Home Page");
                                        eqImageView.setVisibility(View.VISIBLE);
                                        List<View> viewList = new ArrayList<>();
                                        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
                                        View firstPage = layoutInflater.inflate(R.layout.main_five_page, null);
                                        firstPage.findViewById(R.id.five_connect_button).setOnClickListener(t_88x_OnClickListener);
                                        firstPage.findViewById(R.id.five_source_button).setOnClickListener(t_88x_OnClickListener);
                                        firstPage.findViewById(R.id.five_remote_button).setOnClickListener(t_88x_OnClickListener);
                                        firstPage.findViewById(R.id.five_optical_button).setOnClickListener(t_88x_OnClickListener);
                                        firstPage.findViewById(R.id.five_hdmi_button).setOnClickListener(t_88x_OnClickListener);
                                        firstPage.findViewById(R.id.five_usb_button).setOnClickListener(t_88x_OnClickListener);
                                        viewList.add(firstPage);
                                        MainPageAdapter mainPageAdapter = new MainPageAdapter(viewList);
                                        mainViewPager.setAdapter(mainPageAdapter);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mBluzManager != null) {
                                                    mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x88), 0, 0, new byte[0]);
                                                    LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()deviceNumber == 0x39", "QUE,key = 136 , 0 , 0", tagFileName);
                                                }
                                            }
                                        }, 500);
                                    }else if (deviceNumber == 0x40) {
                                        three_View.setVisibility(View.GONE);
                                        mainViewPager.setVisibility(View.VISIBLE);
                                        mainViewPager.removeAllViews();
                                        indicatorDefault.setVisibility(View.GONE);
                                        findViewById(R.id.eq_imageView).setVisibility(View.GONE);
                                        List<View> viewList = new ArrayList<>();
                                        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
                                        View firstPage = layoutInflater.inflate(R.layout.main_six_page, null);
                                        firstPage.findViewById(R.id.six_connect_button).setOnClickListener(p_938_OnClickListener);
                                        firstPage.findViewById(R.id.six_music_button).setOnClickListener(p_938_OnClickListener);
                                        firstPage.findViewById(R.id.six_led_button).setOnClickListener(p_938_OnClickListener);
                                        firstPage.findViewById(R.id.six_box_button).setOnClickListener(p_938_OnClickListener);
                                        firstPage.findViewById(R.id.six_fm_button).setOnClickListener(p_938_OnClickListener);
                                        firstPage.findViewById(R.id.six_usb_button).setOnClickListener(p_938_OnClickListener);
                                        viewList.add(firstPage);
                                        MainPageAdapter mainPageAdapter = new MainPageAdapter(viewList);
                                        mainViewPager.setAdapter(mainPageAdapter);
                                        // Dropping any queued poll first keeps a single chain
                                        // running, even though this branch can run up to three
                                        // times.
                                        sendHandle.removeMessages(handle_send_134);
                                        sendHandle.sendEmptyMessage(handle_send_134);
                                        EventBus.getDefault().post(new CustomCommandBean(key, value1, value2));
                                    }
                                } else {
                                    // Source selection replies for model 0x39 carry the active
                                    // source in value2: 2 lights the HDMI button, 4 the optical button
                                    // and 5 the USB button; any other value leaves the buttons
                                    // unchanged.
                                    if (deviceNumber == 0x39&&key == 0x88) {
                                        // t_88xMode keeps only the low byte, while the switch
                                        // below compares the whole value2.
                                        t_88xMode = value2 & 0xff;
                                        switch (value2){
                                            case 0x0002:
                                                findViewById(R.id.five_hdmi_button).setSelected(true);
                                                findViewById(R.id.five_usb_button).setSelected(false);
                                                findViewById(R.id.five_optical_button).setSelected(false);
                                                break;
                                            case 0x0004:
                                                findViewById(R.id.five_hdmi_button).setSelected(false);
                                                findViewById(R.id.five_usb_button).setSelected(false);
                                                findViewById(R.id.five_optical_button).setSelected(true);
                                                break;
                                            case 0x0005:
                                                findViewById(R.id.five_hdmi_button).setSelected(false);
                                                findViewById(R.id.five_usb_button).setSelected(true);
                                                findViewById(R.id.five_optical_button).setSelected(false);
                                                break;
                                        }
                                    }
                                    // Every reply other than 0x83 is forwarded on EventBus, where
                                    // busMessageEventBus handles the 0x86 replies.
                                    EventBus.getDefault().post(new CustomCommandBean(key, value1, value2));
                                }
                            }
                        });
                        //监听USB插入变化的Listener
                        mBluzManager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener()

                        {
                            @Override
                            public void onCardChanged(boolean b) {
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onCardChanged()监听USB变化", "b = " + b, tagFileName);
                            }

                            @Override
                            public void onUhostChanged(boolean b) {
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onUhostChanged()USB是否插上", "b = " + b, tagFileName);
                                // Stores whether a USB device is present for the USB buttons and
                                // announces the change as OnUhostChanged.
                                hasUsb = b;
                                EventBus.getDefault().post(new BussMessageBean(BussMessageBean.OnUhostChanged));
                            }

                            @Override
                            public void onLineinChanged(boolean b) {
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onLineinChanged()", "b = " + b, tagFileName);
                                // Line-in follows the same pattern: the state is kept in hasLineIn
                                // for the AUX buttons and announced as OnLineInChanged.
                                hasLineIn = b;
                                EventBus.getDefault().post(new BussMessageBean(BussMessageBean.OnLineInChanged));
                            }

                            @Override
                            public void onUSBSoundChanged(boolean b) {
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onUSBSoundChanged()", "b = " + b, tagFileName);
                            }
                        });
                        //监听音量变化Listener  监听模式播放Listener
                        mBluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {

                            @Override
                            public void onEQChanged(int i) {
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onEQChanged()", "i = " + i, tagFileName);
                            }

                            @Override
                            public void onBatteryChanged(int i, boolean b) {
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onBatteryChanged()电量", "i = " + i + " b = " + b, tagFileName);
                                // The low-battery dialog appears only when the level is 0 and the
                                // flag is false; every other combination is only logged.
                                if (i == 0 && !b) {
                                    new MaterialDialog.Builder(MainActivity.this)
                                            .title(MainActivity.this.getString(R.string.hint_text))
                                            .content(getString(R.string.batter_low))
                                            .positiveText(getString(R.string.ok_text)).show();
                                }
                            }

                            @Override
                            public void onVolumeChanged(int i, boolean b) {
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onVolumeChanged()音量", "i = " + i + " b = " + b, tagFileName);
                                // The volume is kept for the next volume dialog, whose seek bar
                                // starts at currentSound, and is also broadcast with its value.
                                currentSound = i;
                                isMute = b;
                                EventBus.getDefault().post(new BussMessageBean(BussMessageBean.OnVolumeChanged, i));
                            }

                            //监听播放模式的变化
                            @Override
                            public void onModeChanged(int i) {
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.onModeChanged()播放模式", "i = " + i, tagFileName);
                                // Mode codes handled below: 0 opens the music player, 2 the card
                                // screen and 4 FM; 3 opens a model-dependent screen, and 5 and 21
                                // open EQActivity with different titles. Other codes open nothing.
                                currentMode = i;
                                // The overlay is hidden on every mode report except mode 8 from
                                // model 0x40. In that case mode 2 may be requested below, so the
                                // overlay stays up until that later report.
                                if (!(deviceNumber == 0x40 && i == 8)) {
                                    if (loadingProgress.getVisibility() == View.VISIBLE) {
                                        loadingProgress.setVisibility(View.GONE);
                                    }
                                }
                                EventBus.getDefault().post(new BussMessageBean(BussMessageBean.OnModeChanged, i));
                                // The first report after onConnected only records the mode: the
                                // flag set there is cleared and the method returns, so the mode
                                // reported right after connecting opens no screen.
                                if (isConnected) {
                                    isConnected = false;
                                    return;
                                }
                                // Model 0x40 in mode 8 is moved on to mode 2; the report for that
                                // switch then opens the card screen.
                                if (deviceNumber == 0x40&&i ==8)
                                {
                                    if (mBluzManager!=null)
                                    {
                                        mBluzManager.setMode(2);
                                    }
                                }
                                // Model 0x39 opens no screen from any mode change; its source
                                // buttons handle navigation instead.
                                if (deviceNumber == 0x39)
                                {
                                    return;
                                }
                                //蓝牙播放模式
                                if (i == 0) {
                                    // Mode 0 opens the phone-side music player. Every other mode
                                    // first releases the shared MediaPlayerHelper instance and
                                    // then picks its screen.
                                    Intent intent = new Intent(MainActivity.this, MusicActivity2.class);
                                    startActivity(intent);
                                } else {
                                    //关闭音频播放对象  释放播放资源
                                    MediaPlayerHelper.getInstance(getApplicationContext()).release();
                                    //USB模式
                                    if (i == 2) {
                                        Intent intent = new Intent(MainActivity.this, CardActivity.class);
                                        startActivity(intent);
                                        //收音机模式
                                    } else if (i == 4) {
                                        Intent intent = new Intent(MainActivity.this, FMActivity.class);
                                        startActivity(intent);
                                    } else if (i == 3) {
                                        // For mode 3, the screen depends on the model: EQ for
                                        // 0x37, the bass screen titled as local music for 0x38, a
                                        // dedicated activity for 0x40, and AuxActivity for every
                                        // other model.
                                        if (deviceNumber == 0x37) {
                                            Intent intent3 = new Intent(MainActivity.this, EQActivity.class);
                                            startActivity(intent3);
                                        } else if (deviceNumber == 0x38) {
                                            Intent intent = new Intent(MainActivity.this, XBassActivity.class);
                                            intent.putExtra("titleStr", getString(R.string.local_music));
                                            startActivity(intent);
                                        } else if (deviceNumber != 0x40) {
                                            Intent intent = new Intent(MainActivity.this, AuxActivity.class);
                                            startActivity(intent);
                                        } else {
                                            startActivity(new Intent(MainActivity.this, PA938Activity.class));
                                        }
                                    } else if (i == 5) {
                                        Intent intent1 = new Intent(MainActivity.this, EQActivity.class);
                                        intent1.putExtra("titleStr", getString(R.string.optical_string));
                                        startActivity(intent1);
                                        //DVD模式
                                    } else if (i == 21) {
                                        Intent intent2 = new Intent(MainActivity.this, EQActivity.class);
                                        intent2.putExtra("titleStr", getString(R.string.dvd_string));
                                        startActivity(intent2);
                                    }
                                }
                            }
                        });
                        // The model query, built with buildKey(3, 0x83) and logged as QUE id 131,
                        // is sent now and again after 1000 ms and 2000 ms. Each delayed send
                        // rechecks the manager, because a disconnect can null it in the meantime.
                        if (mBluzManager != null)
                        {
                            //获取音响型号
                            mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x83), 0, 0, new byte[0]);
                        }
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()", "QUE ,id = 131 , 0 , 0", tagFileName);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluzManager != null)
                                {
                                    mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x83), 0, 0, new byte[0]);
                                }
                                LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()", "QUE ,id = 131 , 0 , 0", tagFileName);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mBluzManager != null){
                                            mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x83), 0, 0, new byte[0]);
                                        }
                                        LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()", "QUE ,id = 131 , 0 , 0", tagFileName);
                                    }
                                }, 1000);
                            }
                        }, 1000);
                        //发送BUS消息
                        EventBus.getDefault().post(new BussMessageBean(BussMessageBean.createBluzManager));
                    }
                });
    }

    /**
     * 蓝牙音响连接连接Listener
     */
    public IBluzDevice.OnConnectionListener mOnConnectionListener = new IBluzDevice.OnConnectionListener() {
        // Records the device, sets a provisional model from its name, flags the fresh connection
        // for onModeChanged and announces it; the delayed task below builds the manager.
        @Override
        public void onConnected(BluetoothDevice bluetoothDevice) {
            LogUtils.writeToSDForMsg(tag + "onConnected()连接上了", "bluetoothDevice = " + bluetoothDevice.toString(), tagFileName);
            DeviceEntry entry = null;
            // Linear search by address: an entry found here is reused, and otherwise a new one is
            // appended after the name check.
            for (DeviceEntry t : mDeviceEntries) {
                if (t.device.getAddress().equals(bluetoothDevice.getAddress())) {
                    entry = t;
                    break;
                }
            }
            // Sets a provisional deviceNumber from the name; the 0x83 reply handled in
            // createBluzManager later replaces it with the code the speaker reports.
            setDeviceIdByName(bluetoothDevice);
            if (entry == null) {
                entry = new DeviceEntry(bluetoothDevice, 11);
                mDeviceEntries.add(entry);
            }
            isConnected = true;
            EventBus.getDefault().post(new BussMessageBean(BussMessageBean.BluetoothConnected));
            // The manager is created 600 ms after the connection instead of straight away, and only
            // while this device is still connected.
            sendHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If a different device is connected by the time the 600 ms pass, no manager
                    // is built, but the overlay is still hidden.
                    if (bluetoothDevice.equals(mBluzConnector.getConnectedDevice())) {
                        createBluzManager();
                    }
                    //隐藏加载~~~
                    loadingProgress.setVisibility(View.GONE);
                }
            }, 600);
        }

        // Maps name substrings to model codes, and the first match wins. A null or empty name, or
        // a name with no match, leaves deviceNumber unchanged. The 0x31 test must stay ahead of
        // the 0x34 test, because a name that matches the first also contains the text of the
        // second.
        private void setDeviceIdByName(BluetoothDevice bluetoothDevice) {
            if (bluetoothDevice != null && !TextUtils.isEmpty(bluetoothDevice.getName())) {
                String name = bluetoothDevice.getName();
                if (name.contains("PA938")) {
                    deviceNumber = 0x40;
                } else if (name.contains("T-88X")) {
                    deviceNumber = 0x39;
                } else if (name.contains("W20")) {
                    deviceNumber = 0x38;
                } else if (name.contains("F6000X")) {
                    deviceNumber = 0x37;
                } else if (name.contains("T5")) {
                    deviceNumber = 0x36;
                }else if (name.contains("T-60x plus")) {
                    deviceNumber = 0x35;
                } else if (name.contains("T200X")) {
                    deviceNumber = 0x31;
                } else if (name.contains("T2")) {
                    deviceNumber = 0x34;
                }  else if (name.contains("F580X")) {
                    deviceNumber = 0x32;
                } else if (name.contains("F5060X")) {
                    deviceNumber = 0x33;
                }
            }
        }


        // Releases the local player, announces the disconnect and frees the manager. Setting the
        // manager to null makes the click handlers show the not-linked dialog and the pending
        // delayed commands skip their sends.
        @Override
        public void onDisconnected(BluetoothDevice bluetoothDevice) {
            LogUtils.writeToSDForMsg(tag + "onDisconnected()断开了", "bluetoothDevice = " + bluetoothDevice.toString(), tagFileName);
            //先释放播放服务
            //关闭音频播放对象  释放资源
            MediaPlayerHelper.getInstance(getApplicationContext()).release();
            //发送断开消息Message
            EventBus.getDefault().post(new BussMessageBean(BussMessageBean.BluetoothDisConnection));
            //关闭BluzManager 释放
            if (mBluzManager != null) {
                mBluzManager.release();
                mBluzManager = null;
            }
            loadingProgress.setVisibility(View.GONE);
        }
    };
    /**
     * 监听蓝牙系统是否打开
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Only a change to STATE_OFF is forwarded, as BluetoothClose; turning on and the
        // intermediate states are ignored. A missing EXTRA_STATE reads as BluetoothAdapter.ERROR
        // and is ignored as well.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                //蓝牙系统被关闭
                if (state == BluetoothAdapter.STATE_OFF) {
                    EventBus.getDefault().post(new BussMessageBean(BussMessageBean.BluetoothClose));
                }
            }
        }
    };

    /**
     * Returns the shared connector and creates it from BluzDeviceFactory on first use; after
     * releaseAll clears it, the next call creates a new one.
     */
    public IBluzDevice getBluzConnector() {
        if (mBluzConnector == null) {
            //获取实例
            mBluzConnector = BluzDeviceFactory.getDevice(this);
        }
        return mBluzConnector;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    /**
     * 监听BluzConnector扫描的Listener
     */
    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {
        @Override
        public void onFound(BluetoothDevice bluetoothDevice) {
        }

        @Override
        public void onDiscoveryStarted() {
        }

        @Override
        public void onDiscoveryFinished() {
        }

        // State 14, and every state other than STATE_CONNECTING, hides the overlay. On
        // STATE_CONNECTING, the currently connected A2DP device, if there is one, is connected
        // through the connector and the overlay is shown.
        @Override
        public void onConnectionStateChanged(BluetoothDevice bluetoothDevice, int i) {
            LogUtils.writeToSDForMsg("MainActivity" + "onConnectionStateChanged设备连接状态变化", "state = " + i, tagFileName);
            if (i == 14) {
                loadingProgress.setVisibility(View.GONE);
            } else if (i == BluetoothProfile.STATE_CONNECTING) {
                //获取已连接的A2DP设备并重新连接
                BluetoothDevice connectedA2dpDevice = mBluzConnector.getConnectedA2dpDevice();
                if (connectedA2dpDevice != null) {
                    mBluzConnector.connect(connectedA2dpDevice);
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            } else {
                loadingProgress.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Returns true when either the GPS or the network location provider is enabled, so a phone
     * with only network location passes this check.
     */
    @SuppressLint("NewApi")
    private final boolean isGpsEnable() {
        LocationManager lm = ((LocationManager) this
                .getSystemService(this.LOCATION_SERVICE));
        boolean gps = lm
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = lm
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Resumes the startup chain after a system screen returns. If Bluetooth was enabled, the same
     * location-then-permission steps as in onCreate run. If it was refused, a dialog offers
     * Bluetooth settings under the same request code, so that result lands here again. From
     * location settings, the provider check runs again and the dialog reappears while the
     * providers stay off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_BLUETOOTH_ON) {
            if (resultCode == RESULT_OK) {
                //如果需要权限  6.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!isGpsEnable()) {
                        new MaterialDialog.Builder(this)
                                .title(getString(R.string.hint_text))
                                .content(getString(R.string.gps_please_open))
                                .positiveText(getString(R.string.ok_text))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent intent = new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, REQUEST_ENABLE_GPS);
                                    }
                                })
                                .negativeText(getString(R.string.cancel_text)).show();
                    } else {
                        //权限判断处理
                        if (ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(MainActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            //已经有了权限
                            EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan));
                        }else {
                            //申请权限
                            ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);

                        }
                    }
                } else {
                    EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan));
                }

            } else if (resultCode == RESULT_CANCELED) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.please_open_ble))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(
                                        Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivityForResult(intent, REQUEST_BLUETOOTH_ON);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text)).show();

            }
        }
        //从GPS返回
        else if (requestCode == REQUEST_ENABLE_GPS) {
            if (!isGpsEnable()) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.gps_please_open))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, REQUEST_ENABLE_GPS);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text)).show();
            } else {
                //权限判断处理
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    //已经有了权限
                    EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan));
                }else {
                    //申请权限
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                }
            }
        }
    }

    /**
     * Acts only on a two-entry result, which also skips a cancelled request with empty arrays.
     * Index 1 is storage: granted posts Music_scan, and denied shows a dialog that leads to system
     * settings. Index 0 is location: when it is denied, a second dialog appears, so both dialogs
     * can show at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION && grantResults.length == 2) {
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                EventBus.getDefault().post(new BussMessageBean(BussMessageBean.Music_scan));
            } else {

                new MaterialDialog.Builder(MainActivity.this)
                        .title(MainActivity.this.getString(R.string.hint_text))
                        .content(getString(R.string.music_permission_error))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                MainActivity.this.startActivity(intent);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text))
                        .show();
            }
            //定位权限被拒绝
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.hint_text))
                        .content(getString(R.string.gps_please_open))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                MainActivity.this.startActivity(intent);
                            }
                        })
                        .negativeText(getString(R.string.cancel_text)).show();
            }


        }

    }

    /**
     * The banner scrolls only while the activity is visible; onStop pauses it again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //开始广告轮播
        image_Banner.startAutoPlay();
    }

    @Override
    protected void onStop() {

        super.onStop();
        //停止广告滚动
        image_Banner.stopAutoPlay();
    }

    //显示音量设置Pop 窗口
    public void showSoundPopWind() {
        // The seek bar runs from 0 to 30 and starts at the last reported currentSound. The volume
        // is sent only when the user lifts their finger, so one drag sends one command instead of
        // one per step.
        View view = LayoutInflater.from(this).inflate(R.layout.sound_pop_view, null);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.volume_seekbar);
        seekBar.setMax(30);
        seekBar.setProgress(currentSound);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mBluzManager != null) {
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setVolume()设置音量", "seekBar = " + seekBar.getProgress(), tagFileName);
                    mBluzManager.setVolume(seekBar.getProgress());
                }
            }
        });
        // A cancelable, full-width bottom sheet that slides in and out from the bottom edge.
        soundDialogPlus = DialogPlus.newDialog(this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(view))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialogPlus, View view) {

                    }
                })
                .create();
        soundDialogPlus.show();
    }

    /**
     * Handles the fixed three-button row used by models 0x31 to 0x36, plus the EQ icon. Connect
     * opens ConnectActivity even with no link; every other button needs both a manager and a
     * connected device. Each mode button either requests its mode and shows the overlay, leaving
     * onModeChanged to open the screen, or opens the screen directly when that mode is already
     * active.
     */
    @OnClick({R.id.three_volume_button, R.id.three_led_button, R.id.three_fm_button,
            R.id.three_music_button, R.id.three_usb_button, R.id.three_connect_button, R.id.eq_imageView})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.three_connect_button) {
            Intent intent1 = new Intent(this, ConnectActivity.class);
            startActivity(intent1);
            return;
        }
        if (mBluzManager == null || mBluzConnector.getConnectedDevice() == null) {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.hint_text))
                    .content(getString(R.string.not_link))
                    .positiveText(getString(R.string.ok_text)).show();
        } else {
            switch (view.getId()) {
                case R.id.three_fm_button:
                    // Until a mode is reported, currentMode is -1, so any press requests the mode
                    // instead of opening the screen.
                    if (currentMode != 4) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        if (mBluzManager != null) {
                            mBluzManager.setMode(4);
                        }
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()老版本", "RADIO", tagFileName);
                    }else
                        {
                            Intent intent4 = new Intent(this, FMActivity.class);
                            startActivity(intent4);
                        }
                    break;
                case R.id.three_music_button:
                    if (currentMode != 0) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        if (mBluzManager != null) {
                            mBluzManager.setMode(0);
                        }
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()老版本", "A2DP", tagFileName);
                    }else
                        {
                            Intent intent5 = new Intent(this, MusicActivity2.class);
                            startActivity(intent5);
                        }

                    break;
                case R.id.three_usb_button:
                    if (!hasUsb) {
                        Toast.makeText(this, getString(R.string.no_usb_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (currentMode != 2) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        if (mBluzManager != null) {
                            mBluzManager.setMode(2);
                        }
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()老版本", "USB", tagFileName);
                    }else
                        {
                            Intent intent2 = new Intent(this, CardActivity.class);
                            startActivity(intent2);
                        }
                    break;
                // What this button does follows the labels set in the 0x83 branch: it opens the
                // LED screen for 0x31 and 0x32 and the volume dialog for all other models.
                case R.id.three_volume_button:
                    if (deviceNumber == 0x32||deviceNumber ==0x31) {
                        Intent intent = new Intent(this, LEDActivity.class);
                        startActivity(intent);
                    } else {
                        showSoundPopWind();
                    }
                    break;
                // For 0x33 this is the LED button; for the other models it is AUX, which needs the
                // line-in state reported by onLineinChanged.
                case R.id.three_led_button:
                    if (deviceNumber == 0x33) {
                        Intent intent = new Intent(this, LEDActivity.class);
                        startActivity(intent);
                    } else {
                        if (!hasLineIn) {
                            Toast.makeText(this, getString(R.string.please_insert_line_in), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (currentMode != 3) {
                            loadingProgress.setVisibility(View.VISIBLE);
                            if (mBluzManager != null) {
                                mBluzManager.setMode(3);
                            }
                            LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()老版本", "LINEIN", tagFileName);
                        }else
                            {
                                Intent intent3 = new Intent(this, AuxActivity.class);
                                startActivity(intent3);
                            }
                    }

                    break;
                // The EQ icon opens a model-specific screen for 0x37, 0x38 and 0x39 and does
                // nothing for any other model.
                case R.id.eq_imageView:
                    if (deviceNumber == 0x37) {
                        Intent intent = new Intent(this, EQActivity.class);
                        intent.putExtra("titleStr", getString(R.string.sound_string));
                        startActivity(intent);
                    } else if (deviceNumber == 0x38) {
                        Intent intent = new Intent(this, XBassActivity.class);
                        startActivity(intent);

                    } else if (deviceNumber == 0x39) {
                        Intent intent = new Intent(this, RemoteActivity.class);
                        startActivity(intent);

                    }
                    break;
            }
        }

    }


    //接收自定义命令的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(CustomCommandBean busMessageEvent) {
        // A 0x86 reply updates the box toggle, then the next poll is planned 1 s later, so polling
        // stays one query per reply. Only the model-0x40 page holds the toggle.
        if (busMessageEvent.getKey() == 0x86 && findViewById(R.id.six_box_button) != null) {
            // Value 1 selects the toggle and 0 clears it; any other value leaves it unchanged but
            // still schedules the next poll.
            if (busMessageEvent.getValue_2() == 0x0001) {
                findViewById(R.id.six_box_button).setSelected(true);
            } else if (busMessageEvent.getValue_2() == 0x0000) {
                findViewById(R.id.six_box_button).setSelected(false);
            }
            sendHandle.removeMessages(handle_send_134);
            sendHandle.sendEmptyMessageDelayed(handle_send_134, 1000);
        }
    }

    /**
     * Handles the pager pages of models 0x37 and 0x38 with the same request-or-open pattern as
     * onViewClicked. Both connect buttons work without a link; every other button returns after
     * the not-linked dialog when the manager or the connected device is missing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.connect_button||view.getId() == R.id.four_connect_button) {
            Intent intent1 = new Intent(this, ConnectActivity.class);
            startActivity(intent1);
            return;
        }
        if (mBluzManager == null || mBluzConnector.getConnectedDevice() == null) {
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.hint_text))
                    .content(getString(R.string.not_link))
                    .positiveText(getString(R.string.ok_text)).show();
            return;
        }
        switch (view.getId()) {

            case R.id.music_button:
                if (currentMode != 0) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(0);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "A2DP", tagFileName);
                } else {
                    Intent intent5 = new Intent(this, MusicActivity2.class);
                    startActivity(intent5);
                }
                break;
            // Once the matching mode is active, the AUX, optical and DVD buttons on the 0x37 page
            // all open EQActivity, each with its own title.
            case R.id.aux_button:
                if (!hasLineIn) {
                    Toast.makeText(this, getString(R.string.please_insert_line_in), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (currentMode != 3) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(3);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "LINEIN", tagFileName);
                } else {
                    Intent intent3 = new Intent(this, EQActivity.class);
                    intent3.putExtra("titleStr", getString(R.string.aux_text));
                    startActivity(intent3);
                }
                break;
            case R.id.fm_button:
                if (currentMode != 4) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(4);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "RADIO", tagFileName);
                } else {

                    Intent intent4 = new Intent(this, FMActivity.class);
                    startActivity(intent4);
                }
                break;
            case R.id.usb_button:
                // A missing USB device is reported through sendHandle; after showing the toast,
                // the handler drops any queued duplicate messages.
                if (!hasUsb) {
                    sendHandle.sendEmptyMessage(handle_toast_no_usb);
                    return;
                }
                if (currentMode != 2) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(2);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "USB", tagFileName);
                } else {

                    Intent intent2 = new Intent(this, CardActivity.class);
                    startActivity(intent2);
                }
                break;
            case R.id.optical_button:
                if (currentMode != 5) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(5);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "setMode", tagFileName);
                } else {

                    Intent intent3 = new Intent(this, EQActivity.class);
                    intent3.putExtra("titleStr", getString(R.string.optical_string));
                    startActivity(intent3);
                }
                break;
            // DVD is mode 21; when that switch is reported, onModeChanged opens the same EQ screen
            // with the DVD title.
            case R.id.dvd_button:
                if (currentMode != 21) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(21);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "UHOSTREC", tagFileName);
                } else {

                    Intent intent3 = new Intent(this, EQActivity.class);
                    intent3.putExtra("titleStr", getString(R.string.dvd_string));
                    startActivity(intent3);
                }
                break;
            // The LED and settings buttons need a link, which is checked above, but they do not
            // change the mode.
            case R.id.led_button:
                Intent intent = new Intent(this, LEDActivity.class);
                startActivity(intent);
                break;
            case R.id.set_button:
                Intent intent1 = new Intent(this, EQActivity.class);
                intent1.putExtra("titleStr", getString(R.string.sound_string));
                startActivity(intent1);
                break;
            // The 0x38 page mirrors the 0x37 buttons, except that AUX opens the bass screen once
            // line-in mode is active.
            case R.id.four_music_button:
                if (currentMode != 0) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(0);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "A2DP", tagFileName);
                } else {
                    Intent intent5 = new Intent(this, MusicActivity2.class);
                    startActivity(intent5);
                }
                break;
            case R.id.four_aux_button:
                if (!hasLineIn) {
                    Toast.makeText(this, getString(R.string.please_insert_line_in), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (currentMode != 3) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(3);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "LINEIN", tagFileName);
                } else {
                    Intent intent3 = new Intent(this, XBassActivity.class);
                    intent3.putExtra("titleStr", getString(R.string.aux_text));
                    startActivity(intent3);
                }
                break;
            case R.id.four_usb_button:

                if (!hasUsb) {
                    sendHandle.sendEmptyMessage(handle_toast_no_usb);
                    return;
                }
                if (currentMode != 2) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    mBluzManager.setMode(2);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()F5600X", "USB", tagFileName);
                } else {

                    Intent intent2 = new Intent(this, CardActivity.class);
                    startActivity(intent2);
                }
                break;
            case R.id.four_led_button:

                Intent intent6 = new Intent(this, XLightActivity.class);
                startActivity(intent6);
                break;
            case R.id.four_bass_button:
                Intent intent7 = new Intent(this, XBassActivity.class);
                startActivity(intent7);
                break;
        }
    }

    /**
     * Click handler for the model-0x40 page. The box button toggles through a SET command built
     * with buildKey(4, 0x86); its selected state flips locally at once, and the next poll reply
     * confirms or corrects it in busMessageEventBus.
     */
    private View.OnClickListener p_938_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.six_connect_button) {
                Intent intent1 = new Intent(MainActivity.this, ConnectActivity.class);
                MainActivity.this.startActivity(intent1);
                return;
            }
            if (mBluzManager == null || mBluzConnector.getConnectedDevice() == null) {
                new MaterialDialog.Builder(MainActivity.this)
                        .title(MainActivity.this.getString(R.string.hint_text))
                        .content(MainActivity.this.getString(R.string.not_link))
                        .positiveText(MainActivity.this.getString(R.string.ok_text)).show();
                return;
            }
            switch (view.getId()) {
                case R.id.six_box_button:
                    loadingProgress.setVisibility(View.VISIBLE,2000);
                    // A selected button sends value2 0 and is deselected; an unselected one sends
                    // 1 and is selected, matching the 1 and 0 values that busMessageEventBus reads
                    // back.
                    if (view.isSelected()) {
                        int key = BluzManager.buildKey(4, 0x86);
                        mBluzManager.sendCustomCommand(key, 1, 0, new byte[0]);
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()p_938", "SET,key = 134 , 1 , 0", tagFileName);
                        view.setSelected(false);
                    } else {
                        int key = BluzManager.buildKey(4, 0x86);
                        mBluzManager.sendCustomCommand(key, 1, 1, new byte[0]);
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()p_938", "SET,key = 134 , 1 , 1", tagFileName);
                        view.setSelected(true);
                    }
                    break;
                case R.id.six_fm_button:
                    if (currentMode != 4) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        mBluzManager.setMode(4);
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()p_938", "RADIO", tagFileName);
                    }else
                        {
                            Intent intent4 = new Intent(MainActivity.this, FMActivity.class);
                            startActivity(intent4);
                        }
                    break;
                case R.id.six_led_button:
                    Intent intent = new Intent(MainActivity.this, PLightActivity.class);
                    startActivity(intent);
                    break;
                case R.id.six_music_button:
                    if (currentMode != 0) {
                        loadingProgress.setVisibility(View.VISIBLE);
                        mBluzManager.setMode(0);
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()p_938", "A2DP", tagFileName);
                    }else
                        {
                            Intent intent5 = new Intent(MainActivity.this, MusicActivity2.class);
                            startActivity(intent5);
                        }
                    break;
                // USB skips the current-mode check. It requests mode 2, and after 5000 ms it opens
                // the card screen, requests mode 2 again if the manager still exists, and hides
                // the overlay.
                case R.id.six_usb_button:
                    mBluzManager.setMode(2);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.setMode()p_938", "USB", tagFileName);
                    loadingProgress.setVisibility(View.VISIBLE);
                    sendHandle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent2 = new Intent(MainActivity.this, CardActivity.class);
                            startActivity(intent2);
                            if (mBluzManager != null) {
                                mBluzManager.setMode(2);
                            }
                            loadingProgress.setVisibility(View.GONE);
                        }
                    }, 5000);
                    break;
            }
        }
    };

    /**
     * Time of the last back press that only showed the exit toast; it stays 0 until the first
     * press.
     */
    private long exitTime = 0;

    /**
     * Back needs two presses within 2000 ms to quit. A press at 10000 ms with exitTime 0 only
     * shows the toast and records 10000; a press at 11500 ms comes 1500 ms later, so everything is
     * released and the process exits. The menu key is consumed and does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if ((System.currentTimeMillis() - exitTime) > 2000) {  //大于2000ms则认为是误操作，使用Toast进行提示
                    Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
                    //并记录下本次点击“返回键”的时刻，以便下次进行判断
                    exitTime = System.currentTimeMillis();
                } else {
                    releaseAll();
                    System.exit(0);
                }
                return false;
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Created during construction on the main thread, so its messages and posted runnables run
     * there. The 0x86 query goes out only while isSend134 is true, a manager exists and the model
     * is 0x40; otherwise the message is dropped and the chain stops until onResume or a 0x83 reply
     * restarts it.
     */
    private Handler sendHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == handle_toast_no_usb) {
                Toast.makeText(MainActivity.this, getString(R.string.no_usb_error), Toast.LENGTH_SHORT).show();
                sendHandle.removeMessages(handle_toast_no_usb);
            }else if (msg.what ==handle_send_134){
                // Clearing queued copies first means at most one query goes out per handled
                // message.
                sendHandle.removeMessages(handle_send_134);
                if (isSend134&&mBluzManager!=null&&deviceNumber == 0x40) {
                    int key = BluzManager.buildKey(3, 0x86);
                    mBluzManager.sendCustomCommand(key, 0, 0, new byte[0]);
                    LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()", "QUE ,id = 134 , 0 , 0", tagFileName);
                }
            }
        }
    };

    /**
     * 释放资源
     */
    private void releaseAll()
    {
        // Detaches the connection listener before releasing the connector, and the UI listener
        // before releasing the manager, then nulls both, so getBluzConnector and the null checks
        // elsewhere start fresh. Finally it calls destoryService on the MediaPlayerHelper
        // instance.
        if (mBluzConnector!=null)
        {
            mBluzConnector.setOnConnectionListener(null);
            mBluzConnector.release();
            mBluzConnector = null;
        }
        if (mBluzManager!=null)
        {
            mBluzManager.setOnGlobalUIChangedListener(null);
            mBluzManager.release();
            mBluzManager = null;
        }
        MediaPlayerHelper.getInstance(getApplicationContext()).destoryService();
        LogUtils.writeToSDForMsg(tag + "mBluzManager", "releaseAll", tagFileName);

    }

    /**
     * Releases the Bluetooth objects, then unregisters the state receiver that onCreate
     * registered.
     */
    @Override
    protected void onDestroy() {
        releaseAll();
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Click handler for the model-0x39 page. Source sends value1 8 and queries 500 ms later, so
     * the reply updates the buttons. Optical, HDMI and USB send 4, 2 and 5, the same codes the
     * 0x88 reply branch reads, and select their own button at once; optical also opens the music
     * player.
     */
    private View.OnClickListener t_88x_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.five_connect_button) {
                Intent intent1 = new Intent(MainActivity.this, ConnectActivity.class);
                MainActivity.this.startActivity(intent1);
                return;
            }
            if (mBluzManager == null || mBluzConnector.getConnectedDevice() == null) {
                new MaterialDialog.Builder(MainActivity.this)
                        .title(MainActivity.this.getString(R.string.hint_text))
                        .content(MainActivity.this.getString(R.string.not_link))
                        .positiveText(MainActivity.this.getString(R.string.ok_text)).show();
            } else {
                switch (view.getId()) {
                    case R.id.five_source_button:
                        int key = BluzManager.buildKey(4, 0x88);
                        mBluzManager.sendCustomCommand(key, 0x0008,0,new byte[0]);
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()t_88x", "SET,key = 136 , 8 , 0", tagFileName);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBluzManager!= null) {
                                    mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 0x88), 0, 0, new byte[0]);
                                    LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()t_88x", "QUE,key = 136 , 0 , 0", tagFileName);
                                }
                            }
                        }, 500);
                        break;
                    case R.id.five_optical_button:
                        int key2= BluzManager.buildKey(4, 0x88);
                        mBluzManager.sendCustomCommand(key2, 0x0004,0,new byte[0]);
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()t_88x", "SET,key = 136 , 4 , 0", tagFileName);
                        findViewById(R.id.five_hdmi_button).setSelected(false);
                        findViewById(R.id.five_usb_button).setSelected(false);
                        findViewById(R.id.five_optical_button).setSelected(true);
                        Intent intent3 = new Intent(MainActivity.this, MusicActivity2.class);
                        MainActivity.this.startActivity(intent3);
                        break;
                    case R.id.five_hdmi_button:
                        int key3= BluzManager.buildKey(4, 0x88);
                        mBluzManager.sendCustomCommand(key3, 0x0002,0,new byte[0]);
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()t_88x", "SET,key = 136 , 2 , 0", tagFileName);
                        findViewById(R.id.five_hdmi_button).setSelected(true);
                        findViewById(R.id.five_usb_button).setSelected(false);
                        findViewById(R.id.five_optical_button).setSelected(false);
                        break;
                    case R.id.five_usb_button:
                        int key4 = BluzManager.buildKey(4, 0x88);
                        mBluzManager.sendCustomCommand(key4, 0x0005,0,new byte[0]);
                        LogUtils.writeToSDForMsg(tag + "mBluzManager.sendCustomCommand()t_88x", "SET,key = 136 , 5 , 0", tagFileName);
                        findViewById(R.id.five_hdmi_button).setSelected(false);
                        findViewById(R.id.five_usb_button).setSelected(true);
                        findViewById(R.id.five_optical_button).setSelected(false);
                        break;
                    case R.id.five_remote_button:
                        Intent intent = new Intent(MainActivity.this, RemoteActivity.class);
                        startActivity(intent);
                        break;
                }
            }

        }
    };

    /**
     * Tells the speaker side the app is in the foreground again, then reopens the polling gate and
     * sends one query at once; each reply keeps the chain going at one query per second.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBluzManager!=null) {
            //通知设备页面在前台
            mBluzManager.setForeground(true);
            LogUtils.writeToSDForMsg(tag + "mBluzManager,onResume()", "setForeground(true)", tagFileName);
        }
        isSend134 = true;
        sendHandle.removeMessages(handle_send_134);
        sendHandle.sendEmptyMessage(handle_send_134);
        // ConnectActivity sets its own discovery listener; this screen's is put back here.
        mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
    }

    /**
     * Closes the polling gate, so the next scheduled tick sends nothing, no reply arrives and the
     * chain ends; a reply already on its way schedules only one more empty tick.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isSend134 = false;
    }
}
