/*
 * Receives media-button broadcasts and acts only on key-down events. For each one it posts the key
 * code on the default EventBus and drives the shared MediaPlayerHelper. Subscribed screens learn
 * which button was pressed, while the helper changes the track or toggles playback.
 */
package xjm.fenda_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.greenrobot.eventbus.EventBus;

import xjm.fenda_android.audio.MediaPlayerHelper;

public class BluetoothBoxControl extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // The key event is read before the action is checked, but it is only dereferenced inside
        // the ACTION_MEDIA_BUTTON branch.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
           int code = event.getKeyCode();

            // Key-up events are ignored, so a single press triggers one action rather than two.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                switch (code) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        //下一首
                        EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_NEXT));
                        MediaPlayerHelper.getInstance(context.getApplicationContext()).playNextMusic();
                        break;

                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS://KEYCODE_MEDIA_PREVIOUS
                        //上一首
                        EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                        MediaPlayerHelper.getInstance(context.getApplicationContext()).playPreviousMusic();

                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        //播放
                        EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PLAY));
                        MediaPlayerHelper.getInstance(context.getApplicationContext()).playOrPause();
                        break;
                    // Play and pause both call playOrPause, so either key toggles the current
                    // state rather than forcing one.
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        //暂停
                        EventBus.getDefault().post(new BussMessageBean(KeyEvent.KEYCODE_MEDIA_PAUSE));
                        MediaPlayerHelper.getInstance(context.getApplicationContext()).playOrPause();
                        break;
                }
        }
    }
}
