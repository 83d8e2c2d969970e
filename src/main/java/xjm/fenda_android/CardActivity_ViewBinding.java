/*
 * Connects the CardActivity layout to its fields and click handler. The constructor looks up each
 * required view by id, casts it to the field's type, stores it on the target, and routes clicks on
 * seven views to onViewClicked. The clickable views are also kept in fields here so unbind can
 * detach their listeners. unbind clears the target's fields and listeners, and it can succeed only
 * once.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import xjm.fenda_android.view.RelativeLayoutTimeOut;

public class CardActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private CardActivity target;

  /**
   * This field and the six below exist only so unbind can remove the click listener from each
   * view.
   */
  private View viewNoMusicList;

  private View viewMusicPlay;

  private View viewMusicNext;

  private View viewBack;

  private View viewMusicPrevious;

  private View viewPlayMode;

  private View viewEq;

  @UiThread
  public CardActivity_ViewBinding(CardActivity target) {
    // Uses the window's decor view as the root, so ids are found anywhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CardActivity_ViewBinding(final CardActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is of another type; the
    // string names the field in that error.
    target.tfmusicList = Utils.findRequiredViewAsType(source, R.id.music_list, "field 'tfmusicList'", ListView.class);
    // Views that have both a field and a click handler are looked up once, cast for the field and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.tv_no_music_list, "field 'tv_no_music_list' and method 'onViewClicked'");
    target.tv_no_music_list = Utils.castView(view, R.id.tv_no_music_list, "field 'tv_no_music_list'", TextView.class);
    viewNoMusicList = view;
    // DebouncingOnClickListener ignores repeated clicks in quick succession before forwarding to
    // onViewClicked, which picks the action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.playSeekBar = Utils.findRequiredViewAsType(source, R.id.play_seekbar, "field 'playSeekBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.music_play, "field 'musicPlay' and method 'onViewClicked'");
    target.musicPlay = Utils.castView(view, R.id.music_play, "field 'musicPlay'", ImageView.class);
    viewMusicPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_mode_imageView, "field 'playMode' and method 'onViewClicked'");
    target.playMode = Utils.castView(view, R.id.play_mode_imageView, "field 'playMode'", ImageView.class);
    viewPlayMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekbar, "field 'volumeSeekBar'", SeekBar.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgress'", RelativeLayoutTimeOut.class);
    view = Utils.findRequiredView(source, R.id.eq_imageView, "field 'eqImageView' and method 'onViewClicked'");
    target.eqImageView = Utils.castView(view, R.id.eq_imageView, "field 'eqImageView'", ImageView.class);
    viewEq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Back, previous and next have no field in CardActivity, only the click handler.
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_previous, "method 'onViewClicked'");
    viewMusicPrevious = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_next, "method 'onViewClicked'");
    viewMusicNext = view;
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
    CardActivity target = this.target;
    // A second call throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views, so any later use fails with
    // a NullPointerException.
    target.tfmusicList = null;
    target.tv_no_music_list = null;
    target.playSeekBar = null;
    target.musicPlay = null;
    target.playMode = null;
    target.volumeSeekBar = null;
    target.loadingProgress = null;
    target.eqImageView = null;

    // Removing the listeners ends the views' references to the target held by the anonymous
    // listeners.
    viewNoMusicList.setOnClickListener(null);
    viewNoMusicList = null;
    viewMusicPlay.setOnClickListener(null);
    viewMusicPlay = null;
    viewPlayMode.setOnClickListener(null);
    viewPlayMode = null;
    viewEq.setOnClickListener(null);
    viewEq = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewMusicPrevious.setOnClickListener(null);
    viewMusicPrevious = null;
    viewMusicNext.setOnClickListener(null);
    viewMusicNext = null;
  }
}
