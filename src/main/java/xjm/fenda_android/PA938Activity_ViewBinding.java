/*
 * Connects PA938Activity to its layout. The constructor looks up the three seek bars and the bass
 * switch by id and stores them in the activity's package-visible fields. It also attaches a
 * debouncing click listener that calls onViewClicked. unbind reverses this and may run only once.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PA938Activity_ViewBinding implements Unbinder {
  private PA938Activity target;

  private View backImageView;

  @UiThread
  public PA938Activity_ViewBinding(PA938Activity target) {
    // With no explicit root view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PA938Activity_ViewBinding(final PA938Activity target, View source) {
    this.target = target;

    // A missing view, or one of another type, makes this throw with the field named in the
    // message.
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekBar, "field 'volumeSeekBar'", SeekBar.class);
    target.micSeekBar = Utils.findRequiredViewAsType(source, R.id.mic_seekBar, "field 'micSeekBar'", SeekBar.class);
    target.echoSeekBar = Utils.findRequiredViewAsType(source, R.id.echo_seekBar, "field 'echoSeekBar'", SeekBar.class);
    target.bassButton = Utils.findRequiredViewAsType(source, R.id.bass_button, "field 'bassButton'", SwitchButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    backImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PA938Activity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.volumeSeekBar = null;
    target.micSeekBar = null;
    target.echoSeekBar = null;
    target.bassButton = null;

    // The listener is removed so the view no longer refers to the activity.
    backImageView.setOnClickListener(null);
    backImageView = null;
  }
}
