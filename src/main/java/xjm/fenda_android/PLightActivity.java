/*
 * Screen that drives a device's light mode and party switch through custom BluzManager commands,
 * and mirrors the state the device reports back onto its two switches and six LED labels. User
 * input from the two SwitchButtons and the six LED taps sends a set command built with buildKey(4,
 * 0x84). That command carries the mode as the first value and the party flag as the second. A
 * query built with buildKey(3, 0x84) goes out from onCreate and from every onStart. Its reply
 * comes in as a CustomCommandBean on the main thread, which updates the UI and reposts the query,
 * so polling runs as a send-then-reply loop. setMode is the state shared across all of these
 * paths: the last mode picked or reported, reused whenever either switch changes.
 */
package xjm.fenda_android;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;
import com.zensatix.utilslibrary.tools.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PLightActivity extends BaseActivity{

    @BindView(R.id.dj_button)
    SwitchButton djButton;
    @BindView(R.id.party_button)
    SwitchButton partyButton;
    @BindView(R.id.x_led_one)
    TextView xLedOne;
    @BindView(R.id.x_led_two)
    TextView xLedTwo;
    @BindView(R.id.x_led_three)
    TextView xLedThree;
    @BindView(R.id.x_led_four)
    TextView xLedFour;
    @BindView(R.id.x_led_five)
    TextView xLedFive;
    @BindView(R.id.x_led_six)
    TextView xLedSix;

    private final String tag = "PLightActivity";
    /**
     * Last value_1 and value_2 seen in a 0x84 reply. Both start at 0 and let the reply handler
     * skip UI work when a reply repeats the previous one.
     */
    private int bt_value_1;
    private int bt_value_2;
    /**
     * Current light mode, 1 to 6, as last picked by a tap or reported by the device. 0 means none
     * yet, and the DJ switch swaps 0 for 1 before sending.
     */
    private int setMode;
    /**
     * Created with the activity on the main thread, so it uses the main looper. The query runnable
     * and all its delayed reposts run on the same thread as the click and bus handlers.
     */
    private Handler sendHandle = new Handler();
    // 定时获取命令类
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            // With no shared manager nothing is sent and no reply can arrive, so the poll loop
            // ends here until the next onStart posts it again.
            if (MainActivity.mBluzManager != null){
                //发送获取命令
                int key = BluzManager.buildKey(3, 0x84);
                MainActivity.mBluzManager.sendCustomCommand(key,0,0,new byte[0]);
                // The log line records the same key and values in decimal and tags the entry QUE,
                // while set commands are tagged SET.
                LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",QUE,key = 132 , 0 , 0","MainActivity3.txt");
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plight);
        ButterKnife.bind(this);

        // Sends one query as soon as the views are bound. onStart then posts sendRunnable, which
        // sends a second query when the screen first appears.
        if (MainActivity.mBluzManager != null){
            //发送获取命令
            int key = BluzManager.buildKey(3, 0x84);
            MainActivity.mBluzManager.sendCustomCommand(key,0,0,new byte[0]);
            LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",QUE,key = 132 , 0 , 0","MainActivity3.txt");
        }

        djButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (MainActivity.mBluzManager != null) {
                    // Switching DJ off clears every LED highlight and sends mode 0 with the party
                    // flag as it stands. setMode itself is kept, so switching DJ back on restores
                    // the last mode.
                    if (!isChecked) {
                        showSelectIndex(0);
                        //发送 关闭灯光命令
                        int key = BluzManager.buildKey(4, 0x84);
                        MainActivity.mBluzManager.sendCustomCommand(key, 0, partyButton.isChecked() ? 1 : 0, new byte[0]);
                        LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , 0 , "+(partyButton.isChecked() ? 1 : 0),"MainActivity3.txt");
                    }else{
                        // Mode 0 would be sent as lights off, so switching on before any mode is
                        // known picks mode 1. Example: a fresh screen with party off sends values
                        // (1, 0) and highlights xLedOne.
                        if (setMode==0){
                            setMode =1;
                        }
                        showSelectIndex(setMode);
                        //发送 调节灯光模式命令
                        int key = BluzManager.buildKey(4, 0x84);
                        MainActivity.mBluzManager.sendCustomCommand(key, setMode, partyButton.isChecked() ? 1 : 0, new byte[0]);
                        LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , "+setMode+" , "+(partyButton.isChecked() ? 1 : 0),"MainActivity3.txt");
                    }
                }
            }
        });

        // Both branches send the same key and first value, setMode when DJ is on and 0 otherwise.
        // They differ only in the party flag, 1 or 0.
        partyButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                //发送 party 开关命令
                if (MainActivity.mBluzManager != null) {
                    if (isChecked) {
                        int key = BluzManager.buildKey(4, 0x84);
                        MainActivity.mBluzManager.sendCustomCommand(key, djButton.isChecked() ? setMode : 0, 1, new byte[0]);
                        LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , "+(djButton.isChecked() ? setMode:0)+" , 1","MainActivity3.txt");
                    } else {
                        int key = BluzManager.buildKey(4, 0x84);
                        MainActivity.mBluzManager.sendCustomCommand(key, djButton.isChecked() ? setMode : 0, 0, new byte[0]);
                        LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , "+(djButton.isChecked() ? setMode:0)+" , 0","MainActivity3.txt");
                    }
                }
            }
        });


    }

    /**
     * Starts the poll loop at once. Later queries are reposted from the reply handler, not from
     * here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sendHandle.post(sendRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any query still pending, whether it was posted by onStart or by the reply
        // handler, so none fires while the screen is stopped.
        sendHandle.removeCallbacks(sendRunnable);
    }

    //EventBus 事件类
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void busMessageEventBus(BussMessageBean busBean) {
        // A message code of 1001 closes this screen; any other code is ignored here.
        if (busBean.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
            finish();
        }
    }

    //EventBus 发送事件类
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(CustomCommandBean busBean) {
        // Only replies for key 0x84 are handled. value_1 carries the mode, with 0 meaning off, and
        // value_2 carries the party flag, with 0 meaning off.
        if (busBean.getKey() == 0x84){
            // An unchanged reply skips all UI work and queries again after 350 ms, sooner than the
            // 800 ms used after a change. Because both fields start at 0, a first reply of (0, 0)
            // also takes this path and leaves the switches as laid out.
            if (bt_value_1 == busBean.getValue_1() && bt_value_2 == busBean.getValue_2()){
                sendHandle.postDelayed(sendRunnable,350);
                return;
            }
            bt_value_1 = busBean.getValue_1();
            bt_value_2 = busBean.getValue_2();
            // Mode 0 turns the DJ switch off if it is on. Each toggle is called only when the
            // state differs, so here it acts as a set.
            if (busBean.getValue_1() == 0){
                if (djButton.isChecked()){
                    djButton.toggle(false);
                }
            }else{
                // Any other value becomes setMode and is highlighted. A value above 6 still
                // changes setMode but highlights nothing, since showSelectIndex ignores it.
                setMode = busBean.getValue_1();
                showSelectIndex(setMode);
                if (!djButton.isChecked()) {
                    djButton.toggle(false);
                }
            }
            // value_2 is mirrored onto the party switch the same way: 0 means off and anything
            // else means on.
            if (busBean.getValue_2() == 0){
                if (partyButton.isChecked()){
                    partyButton.toggle(false);
                }
            }else{
                if (!partyButton.isChecked()) {
                    partyButton.toggle(false);
                }
            }
            // After a change the next query goes out 800 ms later, and its reply decides the
            // following delay.
            sendHandle.postDelayed(sendRunnable,800);
        }
    }

    /**
     * Each LED tap turns DJ on if needed, records and highlights its mode number from 1 to 6, and
     * sends that mode with the current party flag. The back button only closes the screen.
     */
    @OnClick({R.id.back_button, R.id.x_led_six, R.id.x_led_one, R.id.x_led_four, R.id.x_led_three, R.id.x_led_five, R.id.x_led_two})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            // Example: tapping the sixth LED with party on sends values (6, 1) and leaves only
            // xLedSix highlighted. The cases below repeat these steps with their own mode number.
            case R.id.x_led_six:
                if (!djButton.isChecked()) {
                    djButton.toggle(false);
                }
                setMode = 6;
                showSelectIndex(setMode);
                if (MainActivity.mBluzManager != null) {
                    int key = BluzManager.buildKey(4, 0x84);
                    MainActivity.mBluzManager.sendCustomCommand(key, 6, partyButton.isChecked() ? 1 : 0, new byte[0]);
                    LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , 6 , "+(partyButton.isChecked() ? 1 : 0),"MainActivity3.txt");
                }
                break;
            // Mode 5 follows the same steps. The command is sent only when the shared manager
            // exists, but setMode and the highlight change either way.
            case R.id.x_led_five:
                if (!djButton.isChecked()) {
                    djButton.toggle(false);
                }
                setMode = 5;
                showSelectIndex(setMode);
                if (MainActivity.mBluzManager != null) {
                    int key = BluzManager.buildKey(4, 0x84);
                    MainActivity.mBluzManager.sendCustomCommand(key, 5, partyButton.isChecked() ? 1 : 0, new byte[0]);
                    LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , 5 , "+(partyButton.isChecked() ? 1 : 0),"MainActivity3.txt");
                }
                break;
            case R.id.x_led_four:
                if (!djButton.isChecked()) {
                    djButton.toggle(false);
                }
                setMode = 4;
                showSelectIndex(setMode);
                if (MainActivity.mBluzManager != null) {
                    int key = BluzManager.buildKey(4, 0x84);
                    MainActivity.mBluzManager.sendCustomCommand(key, 4, partyButton.isChecked() ? 1 : 0, new byte[0]);
                    LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , 4 , "+(partyButton.isChecked() ? 1 : 0),"MainActivity3.txt");
                }
                break;
            case R.id.x_led_three:
                if (!djButton.isChecked()) {
                    djButton.toggle(false);
                }
                setMode = 3;
                showSelectIndex(setMode);
                if (MainActivity.mBluzManager != null) {
                    int key = BluzManager.buildKey(4, 0x84);
                    MainActivity.mBluzManager.sendCustomCommand(key, 3, partyButton.isChecked() ? 1 : 0, new byte[0]);
                    LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , 3 , "+(partyButton.isChecked() ? 1 : 0),"MainActivity3.txt");
                }
                break;
            // Mode 1 is also the default the DJ switch falls back to when no mode has been chosen
            // yet.
            case R.id.x_led_one:
                if (!djButton.isChecked()) {
                    djButton.toggle(false);
                }
                setMode = 1;
                showSelectIndex(setMode);
                if (MainActivity.mBluzManager != null) {
                    int key = BluzManager.buildKey(4, 0x84);
                    MainActivity.mBluzManager.sendCustomCommand(key, 1, partyButton.isChecked() ? 1 : 0, new byte[0]);
                    LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , 1 , "+(partyButton.isChecked() ? 1 : 0),"MainActivity3.txt");
                }
                break;
            case R.id.x_led_two:
                if (!djButton.isChecked()) {
                    djButton.toggle(false);
                }
                setMode = 2;
                showSelectIndex(setMode);
                if (MainActivity.mBluzManager != null) {
                    int key = BluzManager.buildKey(4, 0x84);
                    MainActivity.mBluzManager.sendCustomCommand(key, 2, partyButton.isChecked() ? 1 : 0, new byte[0]);
                    LogUtils.writeToSDForMsg("PLightActivity.sendCustomCommand,","deviceNumber = "+ MainActivity.deviceNumber+",SET,key = 132 , 2 , "+(partyButton.isChecked() ? 1 : 0),"MainActivity3.txt");
                }
                break;
        }
    }

    /**
     * //选中灯
     * @param mode
     */
    private void showSelectIndex(int mode){
        // Modes 1 to 6 select and tint exactly one label and whiten the rest, mode 0 whitens and
        // deselects all six, and any other value leaves the labels untouched. Example: mode 3
        // selects xLedThree and resets the other five.
        switch (mode)
        {
            case 0:
                xLedOne.setSelected(false);
                xLedOne.setTextColor(Color.WHITE);
                xLedTwo.setSelected(false);
                xLedTwo.setTextColor(Color.WHITE);
                xLedThree.setSelected(false);
                xLedThree.setTextColor(Color.WHITE);
                xLedFour.setSelected(false);
                xLedFour.setTextColor(Color.WHITE);
                xLedFive.setSelected(false);
                xLedFive.setTextColor(Color.WHITE);
                xLedSix.setSelected(false);
                xLedSix.setTextColor(Color.WHITE);
                break;
            case 1:
                xLedOne.setSelected(true);
                xLedOne.setTextColor(Color.parseColor("#84c225"));
                xLedTwo.setSelected(false);
                xLedTwo.setTextColor(Color.WHITE);
                xLedThree.setSelected(false);
                xLedThree.setTextColor(Color.WHITE);
                xLedFour.setSelected(false);
                xLedFour.setTextColor(Color.WHITE);
                xLedFive.setSelected(false);
                xLedFive.setTextColor(Color.WHITE);
                xLedSix.setSelected(false);
                xLedSix.setTextColor(Color.WHITE);
                break;
            case 2:
                xLedOne.setSelected(false);
                xLedOne.setTextColor(Color.WHITE);
                xLedTwo.setSelected(true);
                xLedTwo.setTextColor(Color.parseColor("#84c225"));
                xLedThree.setSelected(false);
                xLedThree.setTextColor(Color.WHITE);
                xLedFour.setSelected(false);
                xLedFour.setTextColor(Color.WHITE);
                xLedFive.setSelected(false);
                xLedFive.setTextColor(Color.WHITE);
                xLedSix.setSelected(false);
                xLedSix.setTextColor(Color.WHITE);
                break;
            case 3:
                xLedOne.setSelected(false);
                xLedOne.setTextColor(Color.WHITE);
                xLedTwo.setSelected(false);
                xLedTwo.setTextColor(Color.WHITE);
                xLedThree.setSelected(true);
                xLedThree.setTextColor(Color.parseColor("#84c225"));
                xLedFour.setSelected(false);
                xLedFour.setTextColor(Color.WHITE);
                xLedFive.setSelected(false);
                xLedFive.setTextColor(Color.WHITE);
                xLedSix.setSelected(false);
                xLedSix.setTextColor(Color.WHITE);
                break;
            case 4:
                xLedOne.setSelected(false);
                xLedOne.setTextColor(Color.WHITE);
                xLedTwo.setSelected(false);
                xLedTwo.setTextColor(Color.WHITE);
                xLedThree.setSelected(false);
                xLedThree.setTextColor(Color.WHITE);
                xLedFour.setSelected(true);
                xLedFour.setTextColor(Color.parseColor("#84c225"));
                xLedFive.setSelected(false);
                xLedFive.setTextColor(Color.WHITE);
                xLedSix.setSelected(false);
                xLedSix.setTextColor(Color.WHITE);
                break;
            case 5:
                xLedOne.setSelected(false);
                xLedOne.setTextColor(Color.WHITE);
                xLedTwo.setSelected(false);
                xLedTwo.setTextColor(Color.WHITE);
                xLedThree.setSelected(false);
                xLedThree.setTextColor(Color.WHITE);
                xLedFour.setSelected(false);
                xLedFour.setTextColor(Color.WHITE);
                xLedFive.setSelected(true);
                xLedFive.setTextColor(Color.parseColor("#84c225"));
                xLedSix.setSelected(false);
                xLedSix.setTextColor(Color.WHITE);
                break;
            case 6:
                xLedOne.setSelected(false);
                xLedOne.setTextColor(Color.WHITE);
                xLedTwo.setSelected(false);
                xLedTwo.setTextColor(Color.WHITE);
                xLedThree.setSelected(false);
                xLedThree.setTextColor(Color.WHITE);
                xLedFour.setSelected(false);
                xLedFour.setTextColor(Color.WHITE);
                xLedFive.setSelected(false);
                xLedFive.setTextColor(Color.WHITE);
                xLedSix.setSelected(true);
                xLedSix.setTextColor(Color.parseColor("#84c225"));
                break;
            default:
                break;
        }
    }
}
