/*
 * Looks up the views of an FMActivity under a root view and stores them in the activity's fields.
 * It attaches debounced click listeners to eight views, and every listener calls the same
 * target.onViewClicked. Listener-bearing views are also kept here, so unbind can detach them and
 * clear the activity's fields. Each instance supports one bind followed by at most one unbind.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import xjm.fenda_android.view.RelativeLayoutTimeOut;

public class FMActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  private FMActivity target;

  /**
   * Views holding listeners are kept separately because two of them (back_imageView,
   * current_fm_layout) are not stored as, or not only stored as, target fields, and unbind must
   * reach them after clearing the target.
   */
  private View radioSearchView;

  private View radioMleftView;

  private View radioLeftView;

  private View radioMrightView;

  private View radioRightView;

  private View eqImageViewView;

  private View backImageViewView;

  private View currentFmLayoutView;

  @UiThread
  public FMActivity_ViewBinding(FMActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FMActivity_ViewBinding(final FMActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // text names the field in that error.
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekbar, "field 'volumeSeekBar'", SeekBar.class);
    target.currentValueText = Utils.findRequiredViewAsType(source, R.id.radio_text_value, "field 'currentValueText'", TextView.class);
    target.mRadioRuleSeekBar = Utils.findRequiredViewAsType(source, R.id.radio_progress, "field 'mRadioRuleSeekBar'", RadioRuleSeekBar.class);
    target.fmListView = Utils.findRequiredViewAsType(source, R.id.fm_listView, "field 'fmListView'", ListView.class);
    // Find and cast are split so that the same View both fills the field and receives the click
    // listener.
    view = Utils.findRequiredView(source, R.id.radio_search, "field 'radioSearch' and method 'onViewClicked'");
    target.radioSearch = Utils.castView(view, R.id.radio_search, "field 'radioSearch'", ImageView.class);
    radioSearchView = view;
    // The debouncing listener filters rapid repeated clicks; since all handlers share
    // onViewClicked, that method receives clickedView and must branch on it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgress'", RelativeLayoutTimeOut.class);
    target.currentFm = Utils.findRequiredViewAsType(source, R.id.current_fm, "field 'currentFm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.radio_mleft, "field 'radioMleft' and method 'onViewClicked'");
    target.radioMleft = Utils.castView(view, R.id.radio_mleft, "field 'radioMleft'", ImageView.class);
    radioMleftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_left, "field 'radioLeft' and method 'onViewClicked'");
    target.radioLeft = Utils.castView(view, R.id.radio_left, "field 'radioLeft'", ImageView.class);
    radioLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_mright, "field 'radioMright' and method 'onViewClicked'");
    target.radioMright = Utils.castView(view, R.id.radio_mright, "field 'radioMright'", ImageView.class);
    radioMrightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_right, "field 'radioRight' and method 'onViewClicked'");
    target.radioRight = Utils.castView(view, R.id.radio_right, "field 'radioRight'", ImageView.class);
    radioRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The field currentFmLayout is the save control; the current_fm_layout id further down also
    // gets its click listener.
    target.currentFmLayout = Utils.findRequiredViewAsType(source, R.id.current_fm_layout, "field 'currentFmLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.eq_imageView, "field 'eqImageView' and method 'onViewClicked'");
    target.eqImageView = Utils.castView(view, R.id.eq_imageView, "field 'eqImageView'", ImageView.class);
    eqImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The back button has no target field; it is bound only for its click, so backImageViewView is
    // the only reference to it.
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    backImageViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The same current_fm_layout view as the field above is looked up again to take the listener;
    // keeping it in currentFmLayoutView lets unbind reach it after the target field is cleared.
    view = Utils.findRequiredView(source, R.id.current_fm_layout, "method 'onViewClicked'");
    currentFmLayoutView = view;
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
    FMActivity target = this.target;
    // A second unbind fails fast here instead of calling setOnClickListener on nulled views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.volumeSeekBar = null;
    target.currentValueText = null;
    target.mRadioRuleSeekBar = null;
    target.fmListView = null;
    target.radioSearch = null;
    target.loadingProgress = null;
    target.currentFm = null;
    target.radioMleft = null;
    target.radioLeft = null;
    target.radioMright = null;
    target.radioRight = null;
    target.currentFmLayout = null;
    target.eqImageView = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable.
    radioSearchView.setOnClickListener(null);
    radioSearchView = null;
    radioMleftView.setOnClickListener(null);
    radioMleftView = null;
    radioLeftView.setOnClickListener(null);
    radioLeftView = null;
    radioMrightView.setOnClickListener(null);
    radioMrightView = null;
    radioRightView.setOnClickListener(null);
    radioRightView = null;
    eqImageViewView.setOnClickListener(null);
    eqImageViewView = null;
    backImageViewView.setOnClickListener(null);
    backImageViewView = null;
    currentFmLayoutView.setOnClickListener(null);
    currentFmLayoutView = null;
  }
}
