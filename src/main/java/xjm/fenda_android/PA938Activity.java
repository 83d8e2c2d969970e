/*
 * Shows volume, mic, echo and bass controls and relays them to the device through the static
 * MainActivity.mBluzManager. Volume is sent with setVolume when a drag ends. Mic, echo and bass
 * share one custom command: its first value packs mic into the high byte and echo into the low
 * byte, and its second value is 1 or 0 for bass. Incoming CustomCommandBean events with key 135
 * update the controls and schedule sendRunnable again 350 ms later. onStart starts that loop,
 * onStop cancels it, and every send is skipped while mBluzManager is null.
 */
package xjm.fenda_android;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PA938Activity extends BaseActivity {

    @BindView(R.id.volume_seekBar)
    SeekBar volumeSeekBar;
    @BindView(R.id.mic_seekBar)
    SeekBar micSeekBar;
    @BindView(R.id.echo_seekBar)
    SeekBar echoSeekBar;
    @BindView(R.id.bass_button)
    SwitchButton bassButton;

    /**
     * Last packed mic/echo value and bass flag, whether sent from here or received; a notification
     * matching both is not written back to the widgets.
     */
    private int bt_value_1;
    private int bt_value_2;
    private Handler sendHandle = new Handler();
    /**
     * Sends the key built from 3 and 135 with zero values and an empty payload; it runs once at
     * onStart and again after each key-135 notification.
     */
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mBluzManager != null) {
                MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3, 135), 0, 0, new byte[]{});
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pa938);
        ButterKnife.bind(this);
        // Starts from the volume cached in MainActivity.currentSound.
        volumeSeekBar.setProgress(MainActivity.currentSound);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume goes out once per drag, on release, not for each progress step.
                if (MainActivity.mBluzManager != null)
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
            }
        });

        micSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.mBluzManager != null) {
                    // Both bars are read on every change, so one command always carries all three
                    // settings; for example, mic 20 and echo 5 pack to 20 << 8 | 5 = 5125.
                    int value = micSeekBar.getProgress() << 8 | echoSeekBar.getProgress();
                    int value_1 = bassButton.isChecked() ? 1 : 0;
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 135), value, value_1, new byte[]{});
                    bt_value_1 = value;
                    bt_value_2 = value_1;
                }
            }
        });

        echoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.mBluzManager != null) {
                    int value = micSeekBar.getProgress() << 8 | echoSeekBar.getProgress();
                    int value_1 = bassButton.isChecked() ? 1 : 0;
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 135), value, value_1, new byte[]{});
                    bt_value_1 = value;
                    bt_value_2 = value_1;
                }
            }
        });

        // A bass toggle resends the same packed command as the sliders, with the switch state as
        // the second value.
        bassButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (MainActivity.mBluzManager != null) {
                    int value = micSeekBar.getProgress() << 8 | echoSeekBar.getProgress();
                    int value_1 = bassButton.isChecked() ? 1 : 0;
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 135), value, value_1, new byte[]{});
                    bt_value_1 = value;
                    bt_value_2 = value_1;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendHandle.post(sendRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes any pending post, which stops the loop until the next onStart.
        sendHandle.removeCallbacks(sendRunnable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void busMessageEventBus(BussMessageBean bussMessageBean) {
        // A Bluetooth disconnect closes this screen; a volume change event refreshes the bar from
        // MainActivity.currentSound.
        if (bussMessageBean.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
            finish();
        } else if (bussMessageBean.getMessageCode() == BussMessageBean.OnVolumeChanged) {
            volumeSeekBar.setProgress(MainActivity.currentSound);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(CustomCommandBean bean_notify) {
        if (bean_notify.getKey() == 135) {
            // Values equal to the last ones sent or received leave the widgets alone; otherwise
            // the cached pair is updated first and the controls are then set from it.
            if (bt_value_1 != bean_notify.getValue_1() || bt_value_2 != bean_notify.getValue_2()) {
                bt_value_1 = bean_notify.getValue_1();
                bt_value_2 = bean_notify.getValue_2();
                // Unpacking reads 8 bits each, so 5125 gives mic 20 and echo 5; values round-trip
                // only while each progress stays within 0 to 255.
                micSeekBar.setProgress((bean_notify.getValue_1() >> 8) & 0xff);
                echoSeekBar.setProgress(bean_notify.getValue_1() & 0xff);
                if (bean_notify.getValue_2() == 1) {
                    // setChecked is called only when the switch state differs from the reported
                    // one.
                    if (!bassButton.isChecked())
                        bassButton.setChecked(true);
                } else {
                    if (bassButton.isChecked())
                        bassButton.setChecked(false);
                }
                // Both branches reschedule the same runnable, so the loop continues only while
                // key-135 notifications keep arriving.
                sendHandle.postDelayed(sendRunnable, 350l);
                return;
            }
            sendHandle.postDelayed(sendRunnable, 350l);
        }
    }

    @OnClick(R.id.back_imageView)
    public void onViewClicked() {
        finish();
    }
}
