/*
 * Wires PLightActivity's views for ButterKnife. The constructor looks up each view by id, stores
 * it in the activity's fields, and routes clicks on the six LED labels and the back button to
 * onViewClicked. unbind reverses this by nulling the activity's view fields and detaching every
 * click listener. Each instance can be unbound only once.
 */
package xjm.fenda_android;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PLightActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, which marks the bindings as cleared.
   */
  private PLightActivity target;

  /**
   * These views are kept only so unbind can remove their click listeners.
   */
  private View xLedOneView;
  private View xLedTwoView;
  private View xLedThreeView;
  private View xLedFourView;
  private View xLedFiveView;
  private View xLedSixView;
  private View backButtonView;

  @UiThread
  public PLightActivity_ViewBinding(PLightActivity target) {
    // Looks up every id under the window's decor view, so any view in the activity's content can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PLightActivity_ViewBinding(final PLightActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type, and names
    // the field in its message. The SwitchButtons get no click listener because the activity sets
    // their checked-change listeners itself.
    target.djButton = Utils.findRequiredViewAsType(source, R.id.dj_button, "field 'djButton'", SwitchButton.class);
    target.partyButton = Utils.findRequiredViewAsType(source, R.id.party_button, "field 'partyButton'", SwitchButton.class);
    // Each LED label is both a field and a click source. It is found once, cast to TextView, kept
    // for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.x_led_one, "field 'xLedOne' and method 'onViewClicked'");
    target.xLedOne = Utils.castView(view, R.id.x_led_one, "field 'xLedOne'", TextView.class);
    xLedOneView = view;
    // DebouncingOnClickListener ignores a click that arrives before the main thread has finished
    // the previous one, shared across all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_two, "field 'xLedTwo' and method 'onViewClicked'");
    target.xLedTwo = Utils.castView(view, R.id.x_led_two, "field 'xLedTwo'", TextView.class);
    xLedTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_three, "field 'xLedThree' and method 'onViewClicked'");
    target.xLedThree = Utils.castView(view, R.id.x_led_three, "field 'xLedThree'", TextView.class);
    xLedThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_four, "field 'xLedFour' and method 'onViewClicked'");
    target.xLedFour = Utils.castView(view, R.id.x_led_four, "field 'xLedFour'", TextView.class);
    xLedFourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_five, "field 'xLedFive' and method 'onViewClicked'");
    target.xLedFive = Utils.castView(view, R.id.x_led_five, "field 'xLedFive'", TextView.class);
    xLedFiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.x_led_six, "field 'xLedSix' and method 'onViewClicked'");
    target.xLedSix = Utils.castView(view, R.id.x_led_six, "field 'xLedSix'", TextView.class);
    xLedSixView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // The back button is looked up only for its click handler, and no field on the activity holds
    // it.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onViewClicked'");
    backButtonView = view;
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
    PLightActivity target = this.target;
    // A second call throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.djButton = null;
    target.partyButton = null;
    target.xLedOne = null;
    target.xLedTwo = null;
    target.xLedThree = null;
    target.xLedFour = null;
    target.xLedFive = null;
    target.xLedSix = null;

    // Removing the listeners stops the views from holding the anonymous classes that capture the
    // activity.
    xLedOneView.setOnClickListener(null);
    xLedOneView = null;
    xLedTwoView.setOnClickListener(null);
    xLedTwoView = null;
    xLedThreeView.setOnClickListener(null);
    xLedThreeView = null;
    xLedFourView.setOnClickListener(null);
    xLedFourView = null;
    xLedFiveView.setOnClickListener(null);
    xLedFiveView = null;
    xLedSixView.setOnClickListener(null);
    xLedSixView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
