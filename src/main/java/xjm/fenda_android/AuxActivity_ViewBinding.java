/*
 * Wires AuxActivity's annotated fields and click handler to views in its layout. The constructor
 * looks each view up by id, casts it to the field's type, stores it on the target and routes
 * clicks from the play, EQ and back views to onViewClicked. It keeps the target and the three
 * clicked views so that unbind can null the fields and detach the listeners; after that the
 * binding cannot be used again.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AuxActivity_ViewBinding implements Unbinder {
  private AuxActivity target;

  private View auxPlayClickView;
  private View eqClickView;
  private View backClickView;

  @UiThread
  public AuxActivity_ViewBinding(AuxActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuxActivity_ViewBinding(final AuxActivity target, View source) {
    this.target = target;

    View view;
    target.playCircleView = Utils.findRequiredViewAsType(source, R.id.play_circleView, "field 'playCircleView'", CirclePlayImageView.class);
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekbar, "field 'volumeSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.aux_playButton, "field 'auxPlay' and method 'onViewClicked'");
    target.auxPlay = Utils.castView(view, R.id.aux_playButton, "field 'auxPlay'", ImageView.class);
    auxPlayClickView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a rapid
    // double tap does not reach onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.loadView = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.eq_imageView, "field 'eqImageView' and method 'onViewClicked'");
    target.eqImageView = Utils.castView(view, R.id.eq_imageView, "field 'eqImageView'", ImageView.class);
    eqClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AuxActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playCircleView = null;
    target.volumeSeekBar = null;
    target.auxPlay = null;
    target.loadView = null;
    target.eqImageView = null;

    // The listeners are removed so these views no longer hold references back to the activity
    // through the anonymous classes.
    auxPlayClickView.setOnClickListener(null);
    auxPlayClickView = null;
    eqClickView.setOnClickListener(null);
    eqClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
  }
}
