/*
 * Lets the user switch a light on the connected device on or off and pick one of four modes, by
 * sending custom commands with key 132 through the shared MainActivity.mBluzManager. A
 * buildKey(3,132) command is sent in a loop that the device's replies drive: each
 * CustomCommandBean reply with key 132 updates the stored mode and on/off state and schedules the
 * next send. onStart starts the loop and onStop cancels any pending send. isOpen mirrors the
 * device state, so switch changes made to match a reply are not sent back as commands.
 */
package xjm.fenda_android;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class XLightActivity extends BaseActivity {

    @BindView(R.id.open_button)
    SwitchButton openButton;
    /**
     * Created with the activity, so sendRunnable always runs on the main thread.
     */
    private Handler sendHandle=new Handler();
    /**
     * bt_value_1 and bt_value_2 hold the last reply pair; both start at 0, so a first reply of
     * (0,0) counts as unchanged.
     */
    private int bt_value_1;
    private int bt_value_2;
    /**
     * On/off state as last reported by the device, or set to true by an LED click; the switch
     * listener compares against it.
     */
    private boolean isOpen;
    /**
     * Mode from the last changed reply, sent with on/off so toggling keeps the current mode; 0
     * until a reply arrives.
     */
    private int setMode;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xlight);
        ButterKnife.bind(this);
        // Sends once at creation; onStart posts the same send, so two go out on first launch.
        int cmd= BluzManager.buildKey(3,132);
        MainActivity.mBluzManager.sendCustomCommand(cmd,0,0,new byte[0]);
        openButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton button, boolean isChecked) {
                // Sends only when the switch disagrees with isOpen. The reply handler and the LED
                // clicks set isOpen before calling setChecked, so those changes send nothing; e.g.
                // reply value_2=1 sets isOpen=true, then setChecked(true) makes isChecked&&!isOpen
                // false.
                if(isChecked&&!isOpen){
                    int cmd=BluzManager.buildKey(4,132);
                    MainActivity.mBluzManager.sendCustomCommand(cmd,setMode,1,new byte[0]);
                }else if(!isChecked&&isOpen){
                    int cmd=BluzManager.buildKey(4,132);
                    MainActivity.mBluzManager.sendCustomCommand(cmd,setMode,0,new byte[0]);
                }

            }
        });
    }
    /**
     * One send per run; the next is scheduled only by the reply handler, so the loop stalls if no
     * key-132 reply comes back.
     */
    private Runnable sendRunnable=new Runnable() {
        @Override
        public void run() {
            int cmd= BluzManager.buildKey(3,132);
            MainActivity.mBluzManager.sendCustomCommand(cmd,0,0,new byte[0]);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        sendHandle.post(sendRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending delayed send so none go out while the screen is stopped.
        sendHandle.removeCallbacks(sendRunnable);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean bussMessageBean)
    {
        // Message code 1001 closes this screen.
        if(bussMessageBean.getMessageCode() == BussMessageBean.BluetoothDisConnection){
            finish();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(CustomCommandBean customCommandBean) {
        if(customCommandBean.getKey()==132){
                // Unchanged reply: leave the state alone and send again after 350 ms.
                if(bt_value_1==customCommandBean.getValue_1()&&bt_value_2==customCommandBean.getValue_2()){
                    sendHandle.postDelayed(sendRunnable,350);
                }else {
                    bt_value_1=customCommandBean.getValue_1();
                    bt_value_2=customCommandBean.getValue_2();
                    setMode= customCommandBean.getValue_1();
                    // Any value_2 other than 1 is treated as off.
                    if(customCommandBean.getValue_2()==1) {
                        isOpen=true;
                        if (openButton.isChecked() == false) {
                            openButton.setChecked(true);
                        }
                    }else {
                        isOpen=false;
                        if (openButton.isChecked() == true) {
                            openButton.setChecked(false);
                        }
                    }
                    // After a change the next send waits 800 ms.
                    sendHandle.postDelayed(sendRunnable,800);
                }
        }
    }

    @OnClick({R.id.back_button, R.id.x_led_one, R.id.x_led_two, R.id.x_led_three, R.id.x_led_four,R.id.open_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The switch's click does nothing here; its on/off is handled by the checked-change
            // listener.
            case R.id.open_button:
                break;
            case R.id.back_button:
                finish();
                break;
            case R.id.x_led_one:
                // Each LED button turns the switch on without an echo command, then sends its mode
                // number with value 1, e.g. x_led_three sends (3,1); setMode is left for the next
                // changed reply to update.
                if(openButton.isChecked()==false){
                    isOpen=true;
                    openButton.setChecked(true);

                }
                int cmd= BluzManager.buildKey(4,132);
                MainActivity.mBluzManager.sendCustomCommand(cmd,1,1,new byte[0]);
                break;
            case R.id.x_led_two:
                if(openButton.isChecked()==false){
                    isOpen=true;
                    openButton.setChecked(true);

                }
                int cmd1= BluzManager.buildKey(4,132);
                MainActivity.mBluzManager.sendCustomCommand(cmd1,2,1,new byte[0]);
                break;
            case R.id.x_led_three:
                if(openButton.isChecked()==false){
                    isOpen=true;
                    openButton.setChecked(true);

                }
                int cmd2= BluzManager.buildKey(4,132);
                MainActivity.mBluzManager.sendCustomCommand(cmd2,3,1,new byte[0]);

                break;
            case R.id.x_led_four:
                if(openButton.isChecked()==false){
                    isOpen=true;
                    openButton.setChecked(true);

                }
                int cmd3= BluzManager.buildKey(4,132);
                MainActivity.mBluzManager.sendCustomCommand(cmd3,4,1,new byte[0]);

                break;
        }
    }
}
