/*
 * Binds XBassActivity's volume seek bar, title and bass switch through Butter Knife, and sends
 * clicks on the bass switch and the back button to onViewClicked(View). unbind() nulls the fields,
 * detaches both listeners and refuses a second call.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class XBassActivity_ViewBinding implements Unbinder {
  private XBassActivity target;

  private View bassButtonView;
  private View backButtonView;

  @UiThread
  public XBassActivity_ViewBinding(XBassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XBassActivity_ViewBinding(final XBassActivity target, View source) {
    this.target = target;

    View view;
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekBar, "field 'volumeSeekBar'", SeekBar.class);
    // The bass switch gets both a field cast to SwitchButton and a click listener; the activity
    // attaches its own checked-change listener after binding.
    view = Utils.findRequiredView(source, R.id.bass_button, "field 'bassButton' and method 'onViewClicked'");
    target.bassButton = Utils.castView(view, R.id.bass_button, "field 'bassButton'", SwitchButton.class);
    bassButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.bass_title, "field 'titleTextView'", TextView.class);
    // The back button has no field, so backButtonView is the only reference unbind() can use to
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onViewClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    XBassActivity target = this.target;
    // A null target means unbind() already ran; target is cleared before the teardown so that
    // repeated calls fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.volumeSeekBar = null;
    target.bassButton = null;
    target.titleTextView = null;

    bassButtonView.setOnClickListener(null);
    bassButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
