/*
 * Connects MainActivity's fields and click handler to its layout. The banner, pager, indicator,
 * labels, container and loading view are looked up and cast into fields, and the EQ icon plus six
 * buttons get listeners that all forward to onViewClicked. Lookups default to the window's decor
 * view and throw, naming the field, if a view is missing or of the wrong type. unbind clears the
 * fields, detaches every listener and may run only once.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.youth.banner.Banner;

import me.relex.circleindicator.CircleIndicator;

import xjm.fenda_android.view.RelativeLayoutTimeOut;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the binding as already released.
   */
  private MainActivity target;

  /**
   * Views with click listeners are kept here so unbind can detach them; six of them have no
   * activity field.
   */
  private View viewEqImage;

  private View viewThreeConnect;

  private View viewThreeLed;

  private View viewThreeMusic;

  private View viewThreeFm;

  private View viewThreeVolume;

  private View viewThreeUsb;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view, so any id in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Views with no click binding are cast straight into fields and are not kept here, since
    // unbind only has to null the activity's fields.
    target.image_Banner = Utils.findRequiredViewAsType(source, R.id.banner_1, "field 'image_Banner'", Banner.class);
    target.mainViewPager = Utils.findRequiredViewAsType(source, R.id.main_viewPager, "field 'mainViewPager'", ViewPager.class);
    target.indicatorDefault = Utils.findRequiredViewAsType(source, R.id.indicator_default, "field 'indicatorDefault'", CircleIndicator.class);
    target.tv_light = Utils.findRequiredViewAsType(source, R.id.tv_light, "field 'tv_light'", TextView.class);
    target.tv_volume = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'tv_volume'", TextView.class);
    target.three_View = Utils.findRequiredViewAsType(source, R.id.three_view, "field 'three_View'", LinearLayout.class);
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.loading_progress_view, "field 'loadingProgress'", RelativeLayoutTimeOut.class);
    // The EQ icon is both a field and a click source, so the one looked-up view is cast for the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.eq_imageView, "field 'eqImageView' and method 'onViewClicked'");
    target.eqImageView = Utils.castView(view, R.id.eq_imageView, "field 'eqImageView'", ImageView.class);
    viewEqImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.title_textView, "field 'titleTextView'", TextView.class);
    // The six bottom buttons have no activity fields; they are held only so unbind can remove
    // their listeners, and onViewClicked tells them apart by id.
    view = Utils.findRequiredView(source, R.id.three_connect_button, "method 'onViewClicked'");
    viewThreeConnect = view;
    // Debounced like the others: a click arriving before the previous click's re-enable task has
    // run is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.three_music_button, "method 'onViewClicked'");
    viewThreeMusic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.three_led_button, "method 'onViewClicked'");
    viewThreeLed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.three_fm_button, "method 'onViewClicked'");
    viewThreeFm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.three_usb_button, "method 'onViewClicked'");
    viewThreeUsb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.three_volume_button, "method 'onViewClicked'");
    viewThreeVolume = view;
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
    MainActivity target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's references to the bound views.
    target.image_Banner = null;
    target.mainViewPager = null;
    target.indicatorDefault = null;
    target.tv_light = null;
    target.tv_volume = null;
    target.three_View = null;
    target.loadingProgress = null;
    target.eqImageView = null;
    target.titleTextView = null;

    // Removing each listener breaks the link from the view back through the listener to the
    // activity.
    viewEqImage.setOnClickListener(null);
    viewEqImage = null;
    viewThreeConnect.setOnClickListener(null);
    viewThreeConnect = null;
    viewThreeMusic.setOnClickListener(null);
    viewThreeMusic = null;
    viewThreeLed.setOnClickListener(null);
    viewThreeLed = null;
    viewThreeFm.setOnClickListener(null);
    viewThreeFm = null;
    viewThreeUsb.setOnClickListener(null);
    viewThreeUsb = null;
    viewThreeVolume.setOnClickListener(null);
    viewThreeVolume = null;
  }
}
