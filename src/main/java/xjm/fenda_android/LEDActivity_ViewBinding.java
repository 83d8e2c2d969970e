/*
 * Connects LEDActivity's annotated fields and click handler to the views of its layout. The
 * constructor looks up each view in the source view, casts it to the field's type and attaches a
 * listener that forwards to onViewClicked; unbind reverses all of this. ButterKnife.bind(this) in
 * LEDActivity.onCreate creates it, so the layout must be set first. A missing view or one of the
 * wrong type makes the lookup throw, naming the field from its description string.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LEDActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the binding as already released.
   */
  private LEDActivity target;

  /**
   * Clicked views are held here so unbind can detach their listeners after the activity's fields
   * are cleared; the back button has no activity field at all.
   */
  private View viewColorButton01;

  private View viewColorButton04;

  private View viewColorButton05;

  private View viewColorButton03;

  private View viewColorButton02;

  private View viewEditImage;

  private View viewBackImage;

  @UiThread
  public LEDActivity_ViewBinding(LEDActivity target) {
    // Uses the window's decor view, so every id in the activity's layout can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LEDActivity_ViewBinding(final LEDActivity target, View source) {
    this.target = target;

    View view;
    target.colorView = Utils.findRequiredViewAsType(source, R.id.main_color_view, "field 'colorView'", ColorPicker.class);
    target.progressSeekBar = Utils.findRequiredViewAsType(source, R.id.progress_seekBar, "field 'progressSeekBar'", ColorSeekBar.class);
    // Looked up once as a plain View, so the same reference serves the field cast, the listener
    // and unbind.
    view = Utils.findRequiredView(source, R.id.color_button_01, "field 'color01' and method 'onViewClicked'");
    target.color01 = Utils.castView(view, R.id.color_button_01, "field 'color01'", RoundnessView.class);
    viewColorButton01 = view;
    // DebouncingOnClickListener ignores a click that comes before the re-enable task posted by the
    // previous click has run; doClick then passes the view on, and onViewClicked switches on its
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.color_button_04, "field 'color04' and method 'onViewClicked'");
    target.color04 = Utils.castView(view, R.id.color_button_04, "field 'color04'", RoundnessView.class);
    viewColorButton04 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.color_button_05, "field 'color05' and method 'onViewClicked'");
    target.color05 = Utils.castView(view, R.id.color_button_05, "field 'color05'", RoundnessView.class);
    viewColorButton05 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.color_button_03, "field 'color03' and method 'onViewClicked'");
    target.color03 = Utils.castView(view, R.id.color_button_03, "field 'color03'", RoundnessView.class);
    viewColorButton03 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.color_button_02, "field 'color02' and method 'onViewClicked'");
    target.color02 = Utils.castView(view, R.id.color_button_02, "field 'color02'", RoundnessView.class);
    viewColorButton02 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The toggles get no click listener here; LEDActivity attaches its own check listeners after
    // binding.
    target.manualToggle = Utils.findRequiredViewAsType(source, R.id.light_manual_toggle, "field 'manualToggle'", ToggleButton.class);
    target.onToggle = Utils.findRequiredViewAsType(source, R.id.light_on_toggle, "field 'onToggle'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.edit_imageView, "field 'editImage' and method 'onViewClicked'");
    target.editImage = Utils.castView(view, R.id.edit_imageView, "field 'editImage'", ImageView.class);
    viewEditImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The back button is bound for clicks only, so its description names just the method.
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    viewBackImage = view;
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
    LEDActivity target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's references to the bound views.
    target.colorView = null;
    target.progressSeekBar = null;
    target.color01 = null;
    target.color04 = null;
    target.color05 = null;
    target.color03 = null;
    target.color02 = null;
    target.manualToggle = null;
    target.onToggle = null;
    target.editImage = null;

    // Removing each listener breaks the link from the view back through the listener to the
    // activity.
    viewColorButton01.setOnClickListener(null);
    viewColorButton01 = null;
    viewColorButton04.setOnClickListener(null);
    viewColorButton04 = null;
    viewColorButton05.setOnClickListener(null);
    viewColorButton05 = null;
    viewColorButton03.setOnClickListener(null);
    viewColorButton03 = null;
    viewColorButton02.setOnClickListener(null);
    viewColorButton02 = null;
    viewEditImage.setOnClickListener(null);
    viewEditImage = null;
    viewBackImage.setOnClickListener(null);
    viewBackImage = null;
  }
}
