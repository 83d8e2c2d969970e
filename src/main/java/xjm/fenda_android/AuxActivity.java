/*
 * Runs the aux playback screen for the connected speaker. onCreate binds the views and seeds the
 * volume bar from MainActivity.currentSound. When MainActivity.mBluzManager exists, it also
 * fetches the aux manager and registers for that manager's state callbacks. A tap on play asks the
 * manager to mute and shows a loading overlay, which updateStateChanged hides once the device
 * reports back. Bus events close the screen on disconnect or when the mode is no longer 3, and
 * resync the volume bar on volume changes.
 */
package xjm.fenda_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAuxManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuxActivity extends BaseActivity {
    @BindView(R.id.eq_imageView)
    ImageView eqImageView;
    @BindView(R.id.play_circleView)
    CirclePlayImageView playCircleView;
    @BindView(R.id.volume_seekbar)
    SeekBar volumeSeekBar;
    @BindView(R.id.aux_playButton)
    ImageView auxPlay;
    @BindView(R.id.loading_progress_view)
    RelativeLayout loadView;
    /**
     * Stays null when mBluzManager was null during onCreate, so every use below is guarded and the
     * play button then does nothing.
     */
    private IAuxManager mIAuxManager;

    public AuxActivity() {
    }

    private BluzManagerData.OnAuxUIChangedListener mOnAuxUIChangedListener = new BluzManagerData.OnAuxUIChangedListener() {
        @Override
        public void onStateChanged(int state) {
            updateStateChanged(state);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aux);
        ButterKnife.bind(this);
        // Only device numbers 55, 56 and 57 get the EQ icon made visible, and onViewClicked maps
        // each of these to its own screen.
        if (MainActivity.deviceNumber == 55 || MainActivity.deviceNumber == 56 || MainActivity.deviceNumber == 57)
            eqImageView.setVisibility(View.VISIBLE);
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
                // Volume is sent only when the finger is lifted, not on every progress step, so
                // one drag produces a single setVolume call.
                if (MainActivity.mBluzManager != null)
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
            }
        });

        if(MainActivity.mBluzManager != null) {
            mIAuxManager = MainActivity.mBluzManager.getAuxManager(null);
            mIAuxManager.setOnAuxUIChangedListener(mOnAuxUIChangedListener);
        }
    }

    private void updateStateChanged(int status) {
        switch (status) {
            // 2: muted
            case 2:
                auxPlay.setImageResource(R.drawable.music_play);
                playCircleView.stopRotation();
                break;
            default:
                auxPlay.setImageResource(R.drawable.music_stop);
                playCircleView.startRotation();
                break;
        }
        // Hidden whatever the state, so the overlay shown by the play button stays up until the
        // device answers through the listener.
        loadView.setVisibility(View.GONE);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BussMessageBean message) {
        if (message.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
            this.finish();
        } else if (message.getMessageCode() == BussMessageBean.OnVolumeChanged) {
            volumeSeekBar.setProgress(MainActivity.currentSound);
        } else if (message.getMessageCode() == BussMessageBean.OnModeChanged) {
            // Any reported mode other than 3 finishes this activity.
            if (MainActivity.currentMode != 3)
                this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared manager keeps the listener; it is taken off so no later report reaches this
        // finished screen.
        if (mIAuxManager != null) {
            mIAuxManager.setOnAuxUIChangedListener(null);
        }
    }

    @OnClick({R.id.aux_playButton, R.id.back_imageView, R.id.eq_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                this.finish();
                break;
            case R.id.aux_playButton:
                if (mIAuxManager != null) {
                    // The resulting state is not returned here; it arrives later through
                    // mOnAuxUIChangedListener and updateStateChanged.
                    mIAuxManager.mute();
                    loadView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.eq_imageView:
                // Device numbers other than 55, 56 and 57 match none of these branches, so the tap
                // starts nothing.
                if (MainActivity.deviceNumber == 55)
                    this.startActivity(new Intent(this, EQActivity.class));
                else if (MainActivity.deviceNumber == 56)
                    this.startActivity(new Intent(this, XBassActivity.class));
                else if (MainActivity.deviceNumber == 57)
                    this.startActivity(new Intent(this, RemoteActivity.class));
                break;
        }
    }
}
