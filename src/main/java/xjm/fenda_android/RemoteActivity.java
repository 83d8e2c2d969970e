/*
 * Drives a remote-control screen for a device reached through the shared
 * MainActivity.mBluzManager. Button taps and seek-bar drags become sendCustomCommand calls, and
 * replies delivered as CustomCommandBean events redraw the source, switch and EQ controls. A
 * Handler polls the device with two query runnables 350 ms apart: onStart starts the chain, each
 * handled reply schedules the next query, and onStop removes both. Reply payloads are unpacked
 * byte by byte, and the last payload of each kind is cached so identical reports skip the redraw.
 * When MainActivity.t_88xMode is 4, the playback controls drive the local MediaPlayerHelper
 * instead of the device.
 */
package xjm.fenda_android;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xjm.fenda_android.audio.Constant;
import xjm.fenda_android.audio.MediaPlayerHelper;

public class RemoteActivity extends BaseActivity {
    @BindView(R.id.volume_seekBar)
    SeekBar volumeSeekBar;
    @BindView(R.id.men_button)
    ImageView menButton;
    @BindView(R.id.scan_button)
    ImageView scanButton;
    @BindView(R.id.tume_add)
    ImageView addButton;
    @BindView(R.id.tume_custom)
    ImageView customButton;
    @BindView(R.id.hdmi_button)
    ImageView hdmiButton;
    @BindView(R.id.aux_button)
    ImageView auxButton;
    @BindView(R.id.optical_button)
    ImageView opticalButton;
    @BindView(R.id.coaxial_button)
    ImageView coaxialButton;
    @BindView(R.id.fm_button)
    ImageView fmButton;
    @BindView(R.id.usb_button)
    ImageView usbButton;
    @BindView(R.id.bluetooth)
    ImageView bluetooth;
    @BindView(R.id.play_layout)
    RelativeLayout playLayout;
    @BindView(R.id.remote_play_button)
    ImageView playButton;

    /**
     * All four EQ bars share seekBarValueChangeListener, so a change on any one of them resends
     * all four values together in one command.
     */
    @BindView(R.id.bass_seekBar)
    EQSeekBar bassSeekBar;
    @BindView(R.id.treble_seekBar)
    EQSeekBar trebleSeekBar;
    @BindView(R.id.echo_seekBar)
    EQSeekBar echoSeekBar;
    @BindView(R.id.mic_seekBar)
    EQSeekBar micSeekBar;

    /**
     * These switches mirror bits reported by the device; their listeners compare against
     * bt_value_1, so only a change that differs from the last report sends a command.
     */
    @BindView(R.id.movie_button)
    SwitchButton moiveButton;
    @BindView(R.id.mic_button)
    SwitchButton micButton;


    /**
     * Play state for device modes 3 and 5, set from the play-state byte of key 136 reports and
     * flipped optimistically by the play button.
     */
    private boolean isPlaying = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote);
        ButterKnife.bind(this);
        // Starts from MainActivity.currentSound; later changes arrive through message 1006.
        volumeSeekBar.setProgress(MainActivity.currentSound);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Volume goes out once when the drag ends, not on every progress step, so one drag
            // sends a single setVolume with the final position.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.mBluzManager != null){
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }

            }
        });
        bassSeekBar.setEqSeekBarValueChangeListener(seekBarValueChangeListener);
        // The maximums of 10, 10, 15 and 30 each fit in the single byte that onValueChange gives
        // every bar in the EQ command.
        bassSeekBar.setMaxValue(10);
        trebleSeekBar.setEqSeekBarValueChangeListener(seekBarValueChangeListener);
        trebleSeekBar.setMaxValue(10);
        echoSeekBar.setEqSeekBarValueChangeListener(seekBarValueChangeListener);
        echoSeekBar.setMaxValue(15);
        // Echo and mic bars stay untouchable until micChangeListener enables them when the mic
        // switch turns on.
        echoSeekBar.setIsCanTouch(false);
        micSeekBar.setEqSeekBarValueChangeListener(seekBarValueChangeListener);
        micSeekBar.setMaxValue(30);
        micSeekBar.setIsCanTouch(false);

        moiveButton.setOnCheckedChangeListener(movieChangeListener);
        micButton.setOnCheckedChangeListener(micChangeListener);

    }

    /**
     * Overrides a BaseActivity handler and runs on the main thread. Code 1001 closes the screen,
     * 1006 reloads the volume bar, and 1008 refreshes the play icon only in local mode 4.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void busMessageEventBus(BussMessageBean message){
        if (message.getMessageCode() == BussMessageBean.BluetoothDisConnection){
            finish();
        }else if (message.getMessageCode() == BussMessageBean.OnVolumeChanged){
            volumeSeekBar.setProgress(MainActivity.currentSound);
        }else if (message.getMessageCode() == BussMessageBean.MusicPlayStateChange){
            if (MainActivity.t_88xMode ==4){
                if (MediaPlayerHelper.getInstance(getApplicationContext()).isPlaying()){
                    playButton.setImageResource(R.drawable.remote_music_stop);
                }else {
                    playButton.setImageResource(R.drawable.remote_music_play);
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // First status query goes out after 350 ms; from then on the reply handlers keep the
        // polling going.
        sendHandle.postDelayed(sendRunnable,350);
        // In local mode the play row is shown and its icon follows MediaPlayerHelper; a later
        // source report may hide it again through setSelectButtonIndex.
        if(MainActivity.t_88xMode ==4){
            playLayout.setVisibility(View.VISIBLE);
            if (MediaPlayerHelper.getInstance(getApplicationContext()).isPlaying()){
                playButton.setImageResource(R.drawable.remote_music_stop);
            }else {
                playButton.setImageResource(R.drawable.remote_music_play);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing both runnables ends the polling chain while the screen is not visible, because
        // nothing else reposts them until onStart.
        sendHandle.removeCallbacks(sendRunnable);
        sendHandle.removeCallbacks(sendEqRunnable);
    }

    /**
     * Last key 136 payload, cached so repeated reports skip the redraw and so the switch listeners
     * can tell a user change from a reported one. Both start at 0, so an all-zero first report
     * counts as a repeat and redraws nothing.
     */
    private int bt_value_1 = 0;
    private int bt_value_2 = 0;
    /**
     * Last EQ payload, set from key 135 reports and also by onValueChange after a send, so the
     * device echoing back the values just sent is skipped.
     */
    private int eq_value_1 = 0;
    private int eq_value_2 = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(CustomCommandBean customCommandBean){
        //136: input source, movie and mic state
        if (customCommandBean.getKey() == 136){
            // Unchanged report: skip the redraw but still schedule the next query so polling does
            // not stop.
            if (bt_value_1 == customCommandBean.getValue_1() && bt_value_2 == customCommandBean.getValue_2()){
                sendHandle.postDelayed(sendEqRunnable,350);
                return;
            }else {
                bt_value_1 = customCommandBean.getValue_1();
                bt_value_2 =customCommandBean.getValue_2();

            }
            // Any source byte other than 4 pauses local playback if it is running, posting message
            // 127 first.
            if ((customCommandBean.getValue_2() & 0xff) != 4){
                if (MediaPlayerHelper.getInstance(getApplicationContext()).isPlaying()){
                    EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PAUSE));
                    MediaPlayerHelper.getInstance(getApplicationContext()).playOrPause();
                }
            }
            // The low byte of value_2 selects the source button. 1 maps to coaxial (index 4), 2 to
            // HDMI (1), 3 to FM (5), 4 to Bluetooth (7), 5 to USB (6), 6 to AUX (2) and 7 to
            // optical (3). These are the same codes onViewClicked sends, and any other byte leaves
            // the selection unchanged.
            // Source 3 with bits 8 to 15 of value_2 equal to 1 is the FM lock.
            boolean locked = (customCommandBean.getValue_2() & 0xff) == 3 && ((customCommandBean.getValue_2() >> 8) & 0xff) == 0x01;
            switch (customCommandBean.getValue_2() & 0xff){
                case 1:
                    setSelectButtonIndex(4);
                    break;
                case 2:
                    setSelectButtonIndex(1);

                    break;
                case 3:
                    setSelectButtonIndex(5);
                    // Bits 16 to 23 of value_1 equal to 1 mean stopped: the icon shows play and
                    // isPlaying goes false. Any other value counts as playing.
                    if (((customCommandBean.getValue_1() >> 16) & 0xff) == 0x01 ){
                        isPlaying = false;
                        playButton.setImageResource(R.drawable.remote_music_play);
                    }else {
                        isPlaying = true;
                        playButton.setImageResource(R.drawable.remote_music_stop);
                    }
                    // When bits 8 to 15 of value_2 equal 1, the source, tuner, play and switch
                    // controls are all disabled; any other value enables them.
                    if (locked){
                        hdmiButton.setEnabled(false);
                        auxButton.setEnabled(false);
                        opticalButton.setEnabled(false);
                        coaxialButton.setEnabled(false);
                        fmButton.setEnabled(false);
                        usbButton.setEnabled(false);
                        bluetooth.setEnabled(false);
                        addButton.setEnabled(false);
                        customButton.setEnabled(false);
                        playLayout.setEnabled(false);
                        micButton.setEnabled(false);
                        moiveButton.setEnabled(false);
                    }else{
                        hdmiButton.setEnabled(true);
                        auxButton.setEnabled(true);
                        opticalButton.setEnabled(true);
                        coaxialButton.setEnabled(true);
                        fmButton.setEnabled(true);
                        usbButton.setEnabled(true);
                        bluetooth.setEnabled(true);
                        addButton.setEnabled(true);
                        customButton.setEnabled(true);
                        playLayout.setEnabled(true);
                        micButton.setEnabled(true);
                        moiveButton.setEnabled(true);
                    }
                    break;
                case 4:
                    setSelectButtonIndex(7);

                    break;
                case 5:
                    setSelectButtonIndex(6);
                    // Same play-state byte as the FM case.
                    if (((customCommandBean.getValue_1() >> 16) & 0xff) == 0x01 ){
                        isPlaying = false;
                        playButton.setImageResource(R.drawable.remote_music_play);
                    }else {
                        isPlaying = true;
                        playButton.setImageResource(R.drawable.remote_music_stop);
                    }
                    break;
                case 6:
                    setSelectButtonIndex(2);
                    break;
                case 7:
                    setSelectButtonIndex(3);
                    break;
            }
            // The switches are enabled again, unless the FM lock above has just disabled them.
            moiveButton.setEnabled(!locked);
            // The top byte of value_1 carries the movie state and bits 8 to 15 the mic state.
            // setChecked is called only when the switch differs, and bt_value_1 already holds this
            // report, so the change listeners see matching state and send nothing back.
            if (((customCommandBean.getValue_1() >> 24) & 0xff) == 0x01 ){
                if (!moiveButton.isChecked()){
                    moiveButton.setChecked(true);
                }
            }else {
                if (moiveButton.isChecked()){
                    moiveButton.setChecked(false);
                }
            }
            micButton.setEnabled(!locked);
            if (((customCommandBean.getValue_1() >> 8) & 0xff) == 0x01){
                if (!micButton.isChecked()){
                    micButton.setChecked(true);
                }
            }else {
                if (micButton.isChecked()){
                    micButton.setChecked(false);
                }
            }
            // Each handled 136 reply schedules the 0x87 query (135 in decimal), and each handled
            // 135 reply schedules the 0x88 query (136 in decimal).
            sendHandle.postDelayed(sendEqRunnable,350);
        }
        //135 eq
        else if (customCommandBean.getKey() == 135){

            // Unchanged EQ report: keep polling without touching the bars.
            if(eq_value_1 == customCommandBean.getValue_1() && eq_value_2 == customCommandBean.getValue_2()){
                sendHandle.postDelayed(sendRunnable,350);
                return;
            }
            eq_value_1 = customCommandBean.getValue_1();
            eq_value_2 = customCommandBean.getValue_2();
            // Each value is one byte. For example, value_1 0x0705 gives treble 7 and bass 5, and
            // value_2 0x0A03 gives echo 10 and mic 3.
            int v_treble = (eq_value_1 >> 8) &0xff;
            int v_bass = eq_value_1 & 0xff;
            int v_echo = (eq_value_2 >> 8) &0xff;
            int v_mic = eq_value_2 & 0xff;

            // While the user drags any EQ bar, incoming values are not applied, so a report cannot
            // yank the thumb away from the finger.
            if (trebleSeekBar.isTouching() || bassSeekBar.isTouching() || echoSeekBar.isTouching() || micSeekBar.isTouching()){
                sendHandle.postDelayed(sendRunnable,350);
                return;
            }
            trebleSeekBar.setValue(v_treble);
            bassSeekBar.setValue(v_bass);
            echoSeekBar.setValue(v_echo);
            micSeekBar.setValue(v_mic);
            sendHandle.postDelayed(sendRunnable,350);
        }
    }



    /**
     * Created on the activity's construction thread, which is the main thread, so the runnables
     * and the view updates they trigger run there.
     */
    private Handler sendHandle = new Handler();
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mBluzManager != null){
                // Status query with empty payload; its reply is handled by the key 136 branch.
                int keyValue = BluzManager.buildKey(0x03,0x88);
                MainActivity.mBluzManager.sendCustomCommand(keyValue,0,0,new byte[0]);
            }
        }
    };
    private Runnable sendEqRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mBluzManager != null){
                // EQ status query; its reply is handled by the key 135 branch.
                int keyValue = BluzManager.buildKey(0x03,0x87);
                MainActivity.mBluzManager.sendCustomCommand(keyValue,0,0,new byte[0]);
            }
        }
    };



    /**
     * Marks one source button as selected and sets which tuner and play controls apply. Indexes 1
     * to 4 disable add, custom, men and scan and hide the play row. Index 5 (FM) enables them and
     * shows the play row. Indexes 6 and 7 show the play row with those buttons disabled. Any other
     * index changes nothing.
     */
    private void setSelectButtonIndex(int index){
        switch (index){
            case 1:
                hdmiButton.setSelected(true);
                auxButton.setSelected(false);
                opticalButton.setSelected(false);
                coaxialButton.setSelected(false);
                fmButton.setSelected(false);
                usbButton.setSelected(false);
                bluetooth.setSelected(false);
                addButton.setEnabled(false);
                customButton.setEnabled(false);
                menButton.setSelected(false);
                menButton.setEnabled(false);
                scanButton.setSelected(false);
                scanButton.setEnabled(false);
                playLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:
                hdmiButton.setSelected(false);
                auxButton.setSelected(true);
                opticalButton.setSelected(false);
                coaxialButton.setSelected(false);
                fmButton.setSelected(false);
                usbButton.setSelected(false);
                bluetooth.setSelected(false);
                addButton.setEnabled(false);
                customButton.setEnabled(false);
                menButton.setSelected(false);
                menButton.setEnabled(false);
                scanButton.setSelected(false);
                scanButton.setEnabled(false);
                playLayout.setVisibility(View.INVISIBLE);
                break;
            case 3:
                hdmiButton.setSelected(false);
                auxButton.setSelected(false);
                opticalButton.setSelected(true);
                coaxialButton.setSelected(false);
                fmButton.setSelected(false);
                usbButton.setSelected(false);
                bluetooth.setSelected(false);
                addButton.setEnabled(false);
                customButton.setEnabled(false);
                menButton.setSelected(false);
                menButton.setEnabled(false);
                scanButton.setSelected(false);
                scanButton.setEnabled(false);
                playLayout.setVisibility(View.INVISIBLE);
                break;
            case 4:
                hdmiButton.setSelected(false);
                auxButton.setSelected(false);
                opticalButton.setSelected(false);
                coaxialButton.setSelected(true);
                fmButton.setSelected(false);
                usbButton.setSelected(false);
                bluetooth.setSelected(false);
                addButton.setEnabled(false);
                customButton.setEnabled(false);
                menButton.setSelected(false);
                menButton.setEnabled(false);
                scanButton.setSelected(false);
                scanButton.setEnabled(false);
                playLayout.setVisibility(View.INVISIBLE);
                break;
            case 5:
                hdmiButton.setSelected(false);
                auxButton.setSelected(false);
                opticalButton.setSelected(false);
                coaxialButton.setSelected(false);
                fmButton.setSelected(true);
                usbButton.setSelected(false);
                bluetooth.setSelected(false);
                // Only FM enables the add, custom, men and scan buttons; cases 5 to 7 leave the
                // selected state of men and scan as it was.
                addButton.setEnabled(true);
                customButton.setEnabled(true);
                menButton.setEnabled(true);
                scanButton.setEnabled(true);
                playLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                hdmiButton.setSelected(false);
                auxButton.setSelected(false);
                opticalButton.setSelected(false);
                coaxialButton.setSelected(false);
                fmButton.setSelected(false);
                usbButton.setSelected(true);
                bluetooth.setSelected(false);
                addButton.setEnabled(false);
                customButton.setEnabled(false);
                menButton.setEnabled(false);
                scanButton.setEnabled(false);
                playLayout.setVisibility(View.VISIBLE);
                break;
            case 7:
                hdmiButton.setSelected(false);
                auxButton.setSelected(false);
                opticalButton.setSelected(false);
                coaxialButton.setSelected(false);
                fmButton.setSelected(false);
                usbButton.setSelected(false);
                bluetooth.setSelected(true);
                addButton.setEnabled(false);
                customButton.setEnabled(false);
                menButton.setEnabled(false);
                scanButton.setEnabled(false);
                playLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reads all four bars on every change, so one command always carries the whole EQ state, not
     * just the bar that moved.
     */
    private EQSeekBar.onEQSeekBarValueChangeListener seekBarValueChangeListener = new EQSeekBar.onEQSeekBarValueChangeListener() {

        @Override
        public void onValueChange(int value) {
            // Packing mirrors the key 135 unpacking: treble 7 and bass 5 give v_1 = (7 << 8) | 5 =
            // 0x0705 = 1797.
            int v_1 = (trebleSeekBar.getValue() << 8) | bassSeekBar.getValue();
            int v_2 = (echoSeekBar.getValue() << 8) | micSeekBar.getValue();
            if(MainActivity.mBluzManager != null){
                int keyValues = BluzManager.buildKey(0x04,0x87);
                MainActivity.mBluzManager.sendCustomCommand(keyValues,v_1,v_2,new byte[0]);
                // The cache is updated only when a command actually went out, so with no manager
                // the next report still redraws the bars.
                eq_value_1 = v_1;
                eq_value_2 =v_2;
            }
        }

        @Override
        public void onStarTouch() {
            // Polling pauses during a drag so no report is requested mid-gesture.
            sendHandle.removeCallbacks(sendRunnable);
            sendHandle.removeCallbacks(sendEqRunnable);
        }

        @Override
        public void onStopTouch() {
            // Only sendRunnable restarts the chain; the 136 query follows once its reply is
            // handled.
            sendHandle.postDelayed(sendRunnable,350);
        }
    };

    private SwitchButton.OnCheckedChangeListener movieChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            // Sends only when the user's choice differs from the movie byte of the last report:
            // turning on sends value_2 0x02 and turning off sends 0x01.
            if (isChecked && ((bt_value_1 >> 24) & 0xff) == 0x00){
                if (MainActivity.mBluzManager != null){
                    // The switch stays disabled until a key 136 report that differs from the cache
                    // re-enables it, which blocks repeated toggles while the command is pending.
                    moiveButton.setEnabled(false);
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x8a),0,0x02,new byte[0]);
                }
            }else if(!isChecked && ((bt_value_1 >> 24) & 0xff) == 0x01) {
                if (MainActivity.mBluzManager != null) {
                    moiveButton.setEnabled(false);
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04, 0x8a), 0, 0x01, new byte[0]);
                }
            }
        }
    };

    private SwitchButton.OnCheckedChangeListener micChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            // Echo and mic bars can be dragged only while the mic switch is on, whether the change
            // came from the user or from a report.
            micSeekBar.setIsCanTouch(isChecked);
            echoSeekBar.setIsCanTouch(isChecked);
            // Same pattern as the movie switch, using the mic byte of bt_value_1 and key 0x88 with
            // value_2 0x02 for on and 0x01 for off.
            if (isChecked && ((bt_value_1 >> 8)& 0xff) == 0x00){
                if (MainActivity.mBluzManager != null){
                    micButton.setEnabled(false);
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0,0x02,new byte[0]);
                }
            }else if(!isChecked && ((bt_value_1 >> 8)& 0xff) == 0x01){
                if (MainActivity.mBluzManager != null){
                    micButton.setEnabled(false);
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0,0x01,new byte[0]);
                }
            }
        }
    };


    @OnClick({R.id.back_imageView, R.id.hdmi_button, R.id.men_button, R.id.tume_add, R.id.aux_button, R.id.scan_button, R.id.usb_button, R.id.fm_button, R.id.tume_custom, R.id.optical_button, R.id.coaxial_button, R.id.bluetooth, R.id.remote_play_button, R.id.remote_before_button, R.id.remote_next_button})
    public void onViewClicked(View view) {
        // Source taps update the buttons before sending, so the UI changes even when no manager is
        // connected; the next differing report corrects it.
        switch (view.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.hdmi_button:
                setSelectButtonIndex(1);
                if (MainActivity.mBluzManager != null){
                    // Source codes go in value_1 of key (0x04,0x88): HDMI 0x02, AUX 0x06, optical
                    // 0x07, coaxial 0x01, FM 0x03, USB 0x05, Bluetooth 0x04.
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0x02,0,new byte[0]);
                }
                break;
            case R.id.aux_button:
                setSelectButtonIndex(2);
                if (MainActivity.mBluzManager != null){
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0x06,0,new byte[0]);
                }
                break;
            case R.id.optical_button:
                setSelectButtonIndex(3);
                if (MainActivity.mBluzManager != null){
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0x07,0,new byte[0]);
                }
                break;
            case R.id.coaxial_button:
                setSelectButtonIndex(4);
                if (MainActivity.mBluzManager != null){
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0x01,0,new byte[0]);
                }
                break;
            case R.id.fm_button:
                setSelectButtonIndex(5);
                if (MainActivity.mBluzManager != null){
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0x03,0,new byte[0]);
                }
                break;
            case R.id.usb_button:
                setSelectButtonIndex(6);
                if (MainActivity.mBluzManager != null){
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0x05,0,new byte[0]);
                }
                break;
            case R.id.bluetooth:
                setSelectButtonIndex(7);
                if (MainActivity.mBluzManager != null){
                    MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04,0x88),0x04,0,new byte[0]);
                }
                break;
            case R.id.men_button:
                if (MainActivity.mBluzManager != null){
                    // Men, scan, add and custom share key (0x04,0x82) and set 1 in a different
                    // byte of value_1: byte 0, byte 1 (0x0100), byte 2 (0x00010000) and byte 3
                    // (0x01000000).
                    int key = BluzManager.buildKey(0x04,0x82);
                    MainActivity.mBluzManager.sendCustomCommand(key,0x01,0,new byte[0]);
                }
                break;
            case R.id.scan_button:
                if (MainActivity.mBluzManager != null){
                    int key = BluzManager.buildKey(0x04,0x82);
                    MainActivity.mBluzManager.sendCustomCommand(key,0x0100,0,new byte[0]);
                }
                break;
            case R.id.tume_add:
                if (MainActivity.mBluzManager != null){
                    int key = BluzManager.buildKey(0x04,0x82);
                    MainActivity.mBluzManager.sendCustomCommand(key,0x00010000,0,new byte[0]);
                }
                break;
            case R.id.tume_custom:
                if (MainActivity.mBluzManager != null){
                    int key = BluzManager.buildKey(0x04,0x82);
                    MainActivity.mBluzManager.sendCustomCommand(key,0x01000000,0,new byte[0]);
                }
                break;
            case R.id.remote_play_button:
                if (MainActivity.mBluzManager != null){
                    // Even in local mode 4, nothing happens unless a manager exists, because the
                    // mode checks sit inside the null test.
                    if (MainActivity.t_88xMode == 4){
                        // With an empty local music list, a toast is shown and playOrPause is
                        // never called.
                        if(Constant.MusicPlayData.myMusicList.size() == 0){
                            Toast.makeText(this,"Mobile phones don't store music",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PLAY));
                        MediaPlayerHelper.getInstance(getApplicationContext()).playOrPause();
                    }else if (MainActivity.t_88xMode == 5 || MainActivity.t_88xMode == 3){
                        if (isPlaying){
                            isPlaying = false;
                            playButton.setImageResource(R.drawable.remote_music_play);
                            int key = BluzManager.buildKey(0x04,0x8a);
                            MainActivity.mBluzManager.sendCustomCommand(key,0x01,0,new byte[0]);
                        }else {
                            isPlaying = true;
                            playButton.setImageResource(R.drawable.remote_music_stop);
                            int key = BluzManager.buildKey(0x04,0x8a);
                            MainActivity.mBluzManager.sendCustomCommand(key,0x02,0,new byte[0]);
                        }
                    }
                }
                break;
            case R.id.remote_before_button:
                if (MainActivity.mBluzManager != null){
                    if (MainActivity.t_88xMode == 4){
                        // Local mode posts 88 for previous and 87 for next before moving the
                        // player; device modes send value_1 0x04 for previous and 0x03 for next.
                        EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        MediaPlayerHelper.getInstance(getApplicationContext()).playPreviousMusic();
                    }else if (MainActivity.t_88xMode == 5 || MainActivity.t_88xMode == 3){
                        int key = BluzManager.buildKey(0x04,0x8a);
                        MainActivity.mBluzManager.sendCustomCommand(key,0x04,0,new byte[0]);
                    }
                }
                break;
            case R.id.remote_next_button:
                if (MainActivity.mBluzManager != null){
                    if (MainActivity.t_88xMode == 4){
                        EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_NEXT));
                        MediaPlayerHelper.getInstance(getApplicationContext()).playNextMusic();
                    }else if (MainActivity.t_88xMode == 5 || MainActivity.t_88xMode == 3){
                        int key = BluzManager.buildKey(0x04,0x8a);
                        MainActivity.mBluzManager.sendCustomCommand(key,0x03,0,new byte[0]);
                    }
                }
                break;
        }
    }
}
