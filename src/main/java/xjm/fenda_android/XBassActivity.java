/*
 * Screen for a bass switch and the master volume of a device reached through MainActivity's shared
 * BluzManager. A polling loop keeps the switch in step with the device: sendRunnable sends a query
 * command, and the reply comes back as a CustomCommandBean event with key 0x86. That handler
 * updates the switch and schedules the next query one second later. onStop removes the pending
 * query, and onStart starts the loop again.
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

public class XBassActivity extends BaseActivity {

  /**
   * Last known switch state, set both by user toggles and by device replies, so a reply that
   * matches it leaves the switch alone.
   */
  private boolean isOpen;

  @BindView(R.id.volume_seekBar)
  SeekBar volumeSeekBar;
  @BindView(R.id.bass_title)
  TextView titleTextView;
  @BindView(R.id.bass_button)
  SwitchButton bassButton;

  private Handler sendHandle = new Handler();
  private Runnable sendRunnable = new Runnable() {
    @Override
    public void run() {
      int key = BluzManager.buildKey(3, 0x86);
      MainActivity.mBluzManager.sendCustomCommand(key, 0,
          0, new byte[0]);
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_xbass);

    ButterKnife.bind(this);

    String title = getIntent().getStringExtra("titleStr");
    if (title != null && !title.isEmpty()) {
      titleTextView.setText(title);
    }
    // Starts from the shared MainActivity.currentSound value. The volume is sent only when the
    // finger lifts, so each drag sends one command.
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
        if (MainActivity.mBluzManager != null) {
          MainActivity.mBluzManager.setVolume(seekBar.getProgress());
        }
      }
    });

    // Toggling sends the same key, with the third argument 1 for on and 0 for off.
    bassButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(SwitchButton buttonView, boolean isChecked) {
        if (isChecked) {
          int key = BluzManager.buildKey(4, 0x86);
          MainActivity.mBluzManager.sendCustomCommand(key, 1,
              1, new byte[0]);
        } else {
          int key = BluzManager.buildKey(4, 0x86);
          MainActivity.mBluzManager.sendCustomCommand(key, 1,
              0, new byte[0]);
        }
        isOpen = isChecked;
      }
    });

    // On first launch both this post and the one in onStart run, so two queries go out together.
    sendHandle.post(sendRunnable);
  }

  @Override
  protected void onStart() {
    super.onStart();
    sendHandle.post(sendRunnable);
  }

  @Override
  protected void onStop() {
    super.onStop();
    sendHandle.removeCallbacks(sendRunnable);
  }

  @OnClick({ R.id.back_button, R.id.bass_button })
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.back_button:
        finish();
        break;
      // Clicks on the bass switch do nothing here; its state changes go through the checked-change
      // listener.
      case R.id.bass_button:
        break;
      default:
        break;
    }
  }

  @Override
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void busMessageEventBus(BussMessageBean messageBean) {
    // A message with code 1001 closes this screen.
    if (messageBean.getMessageCode() == BussMessageBean.BluetoothDisConnection) {
      finish();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void busMessageEventBus(CustomCommandBean dataBean) {
    if (dataBean.getKey() == 0x86) {
      if (dataBean.getValue_2() == 1 && !isOpen) {
        bassButton.setChecked(true);
        isOpen = true;
      } else if (dataBean.getValue_2() == 0 && isOpen) {
        isOpen = false;
        bassButton.setChecked(false);
      }
    // Rescheduled on every 0x86 reply, whether or not the state changed, which keeps the
    // one-second loop running as long as replies arrive.
    sendHandle.postDelayed(sendRunnable,1000);
    }
  }
}
