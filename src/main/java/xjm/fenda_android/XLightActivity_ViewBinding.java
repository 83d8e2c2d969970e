/*
 * Connects XLightActivity to its layout: it finds the switch and five clickable views under a root
 * view, stores the switch in target.openButton, and sends every click to target.onViewClicked
 * through debouncing listeners. unbind reverses all of this once and clears the references.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class XLightActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private XLightActivity target;

  /**
   * The bound views are kept so unbind can detach their listeners.
   */
  private View openButtonView;
  private View backButtonView;
  private View xLedOneView;
  private View xLedTwoView;
  private View xLedThreeView;
  private View xLedFourView;

  @UiThread
  public XLightActivity_ViewBinding(XLightActivity target) {
    // Uses the window's decor view as root so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public XLightActivity_ViewBinding(final XLightActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the text names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.open_button, "field 'openButton' and method 'onViewClicked'");
    // castView fails if the view is not a SwitchButton.
    target.openButton = Utils.castView(view, R.id.open_button, "field 'openButton'", SwitchButton.class);
    openButtonView = view;
    // The switch gets this click listener as well as the activity's checked-change listener; the
    // click path does nothing for it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onViewClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_one, "method 'onViewClicked'");
    xLedOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_two, "method 'onViewClicked'");
    xLedTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_three, "method 'onViewClicked'");
    xLedThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_four, "method 'onViewClicked'");
    xLedFourView = view;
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
    XLightActivity target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.openButton = null;

    // Removing the listeners stops the views from keeping the activity reachable through the inner
    // classes.
    openButtonView.setOnClickListener(null);
    openButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    xLedOneView.setOnClickListener(null);
    xLedOneView = null;
    xLedTwoView.setOnClickListener(null);
    xLedTwoView = null;
    xLedThreeView.setOnClickListener(null);
    xLedThreeView = null;
    xLedFourView.setOnClickListener(null);
    xLedFourView = null;
  }
}
