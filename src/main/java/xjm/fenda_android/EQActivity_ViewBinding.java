/*
 * Connects EQActivity's annotated fields and click handler to views in its layout. Each required
 * lookup fails if an id is missing or the view has the wrong type, and the back and sound image
 * views get debounced click listeners that both call onViewClicked. The two view fields are kept
 * only so unbind can detach those listeners.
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

public class EQActivity_ViewBinding implements Unbinder {
  private EQActivity target;

  private View soundImageView;

  private View backImageView;

  @UiThread
  public EQActivity_ViewBinding(EQActivity target) {
    // Uses the window's decor view as root, so it must run after setContentView, as EQActivity's
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EQActivity_ViewBinding(final EQActivity target, View source) {
    this.target = target;

    View view;
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekBar, "field 'volumeSeekBar'", SeekBar.class);
    target.eqSwitch = Utils.findRequiredViewAsType(source, R.id.eq_switch, "field 'eqSwitch'", SwitchButton.class);
    target.fratSeekBar = Utils.findRequiredViewAsType(source, R.id.frat_seekBar, "field 'fratSeekBar'", EQSeekBar.class);
    target.centerSeekBar = Utils.findRequiredViewAsType(source, R.id.center_seekBar, "field 'centerSeekBar'", EQSeekBar.class);
    target.rearSeekBar = Utils.findRequiredViewAsType(source, R.id.rear_seekBar, "field 'rearSeekBar'", EQSeekBar.class);
    target.subSeekBar = Utils.findRequiredViewAsType(source, R.id.sub_seekBar, "field 'subSeekBar'", EQSeekBar.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.eq_title_textView, "field 'titleTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    backImageView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap reaches
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_imageView, "method 'onViewClicked'");
    soundImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EQActivity target = this.target;
    // A second unbind throws rather than working on cleared fields; target is nulled first so the
    // binding no longer holds the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.volumeSeekBar = null;
    target.eqSwitch = null;
    target.fratSeekBar = null;
    target.centerSeekBar = null;
    target.rearSeekBar = null;
    target.subSeekBar = null;
    target.titleTextView = null;

    // Detaching the listeners also drops their references to target.
    backImageView.setOnClickListener(null);
    backImageView = null;
    soundImageView.setOnClickListener(null);
    soundImageView = null;
  }
}
