/*
 * Shows an equalizer screen whose four sliders, on/off switch and volume bar mirror settings on a
 * device reached through the static MainActivity.mBluzManager. User edits are packed into two ints
 * and sent with the key built from buildKey(4,133). In the other direction, sendRunnable sends the
 * buildKey(3,133) command 800 ms after onStart, and each incoming CustomCommandBean with key 133
 * updates the controls and schedules the next send, so polling goes on while such replies arrive.
 * The cached eq_value_1/eq_value_2 and the bars' touch state decide whether a reply is applied.
 */
package xjm.fenda_android;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EQActivity extends BaseActivity {

    @BindView(R.id.volume_seekBar)
    SeekBar volumeSeekBar;
    @BindView(R.id.eq_title_textView)
    TextView titleTextView;
    @BindView(R.id.eq_switch)
    SwitchButton eqSwitch;
    @BindView(R.id.frat_seekBar)
    EQSeekBar fratSeekBar;
    @BindView(R.id.center_seekBar)
    EQSeekBar centerSeekBar;
    @BindView(R.id.rear_seekBar)
    EQSeekBar rearSeekBar;
    @BindView(R.id.sub_seekBar)
    EQSeekBar subSeekBar;

    /**
     * Last packed values received; both start at 0, so a first reply of 0 and 0 counts as
     * unchanged and leaves the controls untouched.
     */
    private int eq_value_1, eq_value_2;

    /**
     * Created with the activity on the main thread, so sendRunnable runs there too, alongside the
     * MAIN-mode bus handlers.
     */
    private Handler sendHandle = new Handler();
    /**
     * Sends buildKey(3,133) with zero values and an empty payload; it never reschedules itself,
     * the key-133 handler does that.
     */
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            if(MainActivity.mBluzManager!=null)
                MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(3,133),0,0,new byte[0]);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eq);
        ButterKnife.bind(this);

        volumeSeekBar.setProgress(MainActivity.currentSound);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Volume goes out only when the drag ends, giving one setVolume call per gesture
            // rather than one per progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(MainActivity.mBluzManager!=null)
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
            }
        });
        String title = getIntent().getStringExtra("titleStr");
        if(title!=null && !title.isEmpty())
            titleTextView.setText(title);

        // All four bars share one listener, which resends every value, not only the one that
        // moved.
        fratSeekBar.setEqSeekBarValueChangeListener(seekBarValueChangeListener);
        centerSeekBar.setEqSeekBarValueChangeListener(seekBarValueChangeListener);
        rearSeekBar.setEqSeekBarValueChangeListener(seekBarValueChangeListener);
        subSeekBar.setEqSeekBarValueChangeListener(seekBarValueChangeListener);

        eqSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sendHandle.postDelayed(sendRunnable,800);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes any pending send so none is queued while the screen is stopped.
        sendHandle.removeCallbacks(sendRunnable);
    }

    private EQSeekBar.onEQSeekBarValueChangeListener seekBarValueChangeListener = new EQSeekBar.onEQSeekBarValueChangeListener() {
        @Override
        public void onValueChange(int value) {
            // Switch state goes in bit 16, fratSeekBar in bits 8-15 and centerSeekBar in bits 0-7;
            // value_2 holds rearSeekBar above subSeekBar. Nothing is masked, so each value must
            // fit in 8 bits. Example: switch on, 7 and 3 give 65536+1792+3 = 67331; rear 2 and sub
            // 9 give 512+9 = 521.
            int value_1 = (eqSwitch.isChecked() ? 1 : 0) << 16 | fratSeekBar.getValue() << 8 | centerSeekBar.getValue();
            int value_2 = rearSeekBar.getValue() << 8 | subSeekBar.getValue();
            if (MainActivity.mBluzManager != null)
                MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 133), value_1, value_2, new byte[0]);
        }

        @Override
        public void onStarTouch() {

        }

        @Override
        public void onStopTouch() {

        }
    };

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean messageBean) {
        if (messageBean.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
            finish();
        }else if(messageBean.getMessageCode()==BussMessageBean.OnVolumeChanged){
            volumeSeekBar.setProgress(MainActivity.currentSound);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(CustomCommandBean eventBean) {
        // Replies for other keys are ignored without rescheduling a send.
        if (eventBean.getKey() != 133)
            return;
        // An identical reply needs no UI work but must still schedule the next send, or polling
        // would stop here.
        if (eq_value_1 != eventBean.getValue_1() || eq_value_2 != eventBean.getValue_2()) {
            eq_value_1 = eventBean.getValue_1();
            eq_value_2 = eventBean.getValue_2();
        } else {
            sendHandle.postDelayed(sendRunnable,800);
            return;
        }

        // Unpacks with the same layout the senders use: any nonzero byte at bits 16-23 means on;
        // e.g. 67331 gives on, 7 and 3.
        boolean isOpen = (eq_value_1 >> 16 & 0xff)==0x00 ? false : true;
        int frat_value = (eq_value_1 >> 8) & 0xff;
        int center_value = eq_value_1 & 0xff;
        int rear_value = (eq_value_2 >> 8) & 0xff;
        int sub_value = eq_value_2 & 0xff;
        // While any bar is being dragged, the reply is not applied, so no thumb jumps under the
        // finger; polling still continues.
        if (fratSeekBar.isTouching()||centerSeekBar.isTouching()||rearSeekBar.isTouching()||subSeekBar.isTouching()) {
            sendHandle.postDelayed(sendRunnable,800);
            return;
        }

        // These run before the touch flags change below, and EQSeekBar.setValue ignores a bar
        // whose touch is disabled, so bars locked by an earlier on-state keep their positions.
        fratSeekBar.setValue(frat_value);
        centerSeekBar.setValue(center_value);
        rearSeekBar.setValue(rear_value);
        subSeekBar.setValue(sub_value);
        //切换开关状态不能触发回调事件
        eqSwitch.setOnCheckedChangeListener(null);
        eqSwitch.setChecked(isOpen);
        eqSwitch.setOnCheckedChangeListener(checkedChangeListener);

        sendHandle.postDelayed(sendRunnable,800);
        // Switch on leaves only fratSeekBar adjustable; off unlocks all four, the same rule
        // checkedChangeListener applies.
        if(isOpen){
            fratSeekBar.setIsCanTouch(true);
            centerSeekBar.setIsCanTouch(false);
            rearSeekBar.setIsCanTouch(false);
            subSeekBar.setIsCanTouch(false);
        }else{
            fratSeekBar.setIsCanTouch(true);
            centerSeekBar.setIsCanTouch(true);
            rearSeekBar.setIsCanTouch(true);
            subSeekBar.setIsCanTouch(true);
        }
    }


    private SwitchButton.OnCheckedChangeListener checkedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            // Sends the new switch state together with all current bar values, so the device
            // always receives a full set.
            int value_1 = (isChecked ? 1 : 0) << 16 | fratSeekBar.getValue() << 8 | centerSeekBar.getValue();
            int value_2 = rearSeekBar.getValue() << 8 | subSeekBar.getValue();
            if (MainActivity.mBluzManager != null)
                MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 133), value_1, value_2, new byte[0]);
            if(isChecked){
                fratSeekBar.setIsCanTouch(true);
                centerSeekBar.setIsCanTouch(false);
                rearSeekBar.setIsCanTouch(false);
                subSeekBar.setIsCanTouch(false);
            }else{
                fratSeekBar.setIsCanTouch(true);
                centerSeekBar.setIsCanTouch(true);
                rearSeekBar.setIsCanTouch(true);
                subSeekBar.setIsCanTouch(true);
            }
        }
    };

    @OnClick({R.id.back_imageView, R.id.sound_imageView})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.back_imageView) {
            finish();
        } else if (view.getId() == R.id.sound_imageView) {
            if(MainActivity.mBluzManager!=null)
                MainActivity.mBluzManager.switchMute();
        }
    }
}
