/*
 * Connects MusicPlayActivity2's layout to its bound fields and its onViewClicked handler. The
 * constructor looks up each required view by id, casts it and stores it into the activity's
 * package-visible fields. Seven clickable views get a debouncing listener that forwards to
 * onViewClicked, and are kept here so unbind can detach them later. unbind nulls every field and
 * listener and may run only once per binding.
 */
package xjm.fenda_android.audio;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import xjm.fenda_android.CirclePlayImageView;
import xjm.fenda_android.R;

public class MusicPlayActivity2_ViewBinding implements Unbinder {
  private MusicPlayActivity2 target;

  /**
   * These references exist only so unbind can remove the click listeners; back, sound, previous
   * and next have no matching activity field.
   */
  private View viewPlayMode;

  private View viewMusicPlay;

  private View viewEq;

  private View viewBack;

  private View viewSound;

  private View viewPrevious;

  private View viewNext;

  @UiThread
  public MusicPlayActivity2_ViewBinding(MusicPlayActivity2 target) {
    // Uses the window's decor view as the lookup root, so setContentView must have run first, as
    // it does in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicPlayActivity2_ViewBinding(final MusicPlayActivity2 target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing or the view has another type, and the
    // description string names the field in that error.
    target.playCircleView = Utils.findRequiredViewAsType(source, R.id.play_circleView, "field 'playCircleView'", CirclePlayImageView.class);
    target.musicName = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'musicName'", TextView.class);
    target.musicAuthor = Utils.findRequiredViewAsType(source, R.id.music_author, "field 'musicAuthor'", TextView.class);
    // One lookup serves both the modeView field and the click handler, so the description names
    // both.
    view = Utils.findRequiredView(source, R.id.play_mode_imageView, "field 'modeView' and method 'onViewClicked'");
    target.modeView = Utils.castView(view, R.id.play_mode_imageView, "field 'modeView'", ImageView.class);
    viewPlayMode = view;
    // The debouncing listener drops a click that follows another too closely, so a double tap does
    // not, for example, skip two tracks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.playSeekBar = Utils.findRequiredViewAsType(source, R.id.play_seekbar, "field 'playSeekBar'", SeekBar.class);
    target.currTime = Utils.findRequiredViewAsType(source, R.id.curr_time, "field 'currTime'", TextView.class);
    target.totalTime = Utils.findRequiredViewAsType(source, R.id.total_time, "field 'totalTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.music_play, "field 'musicPlay' and method 'onViewClicked'");
    target.musicPlay = Utils.castView(view, R.id.music_play, "field 'musicPlay'", ImageView.class);
    viewMusicPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.eq_imageView, "field 'eqImageView' and method 'onViewClicked'");
    target.eqImageView = Utils.castView(view, R.id.eq_imageView, "field 'eqImageView'", ImageView.class);
    viewEq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Views bound only for clicks are stored here but never assigned into the activity.
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_soundView, "method 'onViewClicked'");
    viewSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_previous, "method 'onViewClicked'");
    viewPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_next, "method 'onViewClicked'");
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicPlayActivity2 target = this.target;
    // The target is cleared before anything else, so a second unbind fails here instead of
    // touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playCircleView = null;
    target.musicName = null;
    target.musicAuthor = null;
    target.modeView = null;
    target.playSeekBar = null;
    target.currTime = null;
    target.totalTime = null;
    target.musicPlay = null;
    target.eqImageView = null;

    // Detaching the listeners stops the views from keeping references to the activity after
    // unbinding.
    viewPlayMode.setOnClickListener(null);
    viewPlayMode = null;
    viewMusicPlay.setOnClickListener(null);
    viewMusicPlay = null;
    viewEq.setOnClickListener(null);
    viewEq = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSound.setOnClickListener(null);
    viewSound = null;
    viewPrevious.setOnClickListener(null);
    viewPrevious = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
