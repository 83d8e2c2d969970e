/*
 * Wires RemoteActivity's views to its fields and click handling through Butter Knife, and later
 * removes that wiring. The constructor looks up each id under the source view and stores typed
 * views in the activity's package-visible fields. It sends every clickable view to the one
 * onViewClicked(View) method and keeps a private reference to each of those views. unbind()
 * reverses this: it nulls the activity fields, detaches every listener and drops the private
 * references. It must run once, after construction and before the activity is discarded; a second
 * call throws.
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

/**
 * Holds the target only between construction and unbind(); a null target marks the binding as
 * cleared.
 */
public class RemoteActivity_ViewBinding implements Unbinder {
  private RemoteActivity target;

  /**
   * Kept only so unbind() can remove the click listeners. The back, next and previous views have
   * no matching activity field, so these references are the only handle on them.
   */
  private View hdmiButtonView;
  private View auxButtonView;
  private View opticalButtonView;
  private View coaxialButtonView;
  private View fmButtonView;
  private View usbButtonView;
  private View bluetoothView;
  private View scanButtonView;
  private View menButtonView;
  private View playButtonView;
  private View addButtonView;
  private View customButtonView;
  private View backImageView;
  private View remoteNextButtonView;
  private View remoteBeforeButtonView;

  /**
   * Binds against the window's decor view, so the whole content hierarchy must already exist. Call
   * it after setContentView, or the required lookups fail.
   */
  @UiThread
  public RemoteActivity_ViewBinding(RemoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RemoteActivity_ViewBinding(final RemoteActivity target, View source) {
    this.target = target;

    View view;
    // Seek bars are bound by id and type only. The quoted description names the field in the
    // exception Butter Knife raises when the id is missing or the view has another type.
    target.volumeSeekBar = Utils.findRequiredViewAsType(source, R.id.volume_seekBar, "field 'volumeSeekBar'", SeekBar.class);
    // Treble, bass, echo and mic use the custom EQSeekBar class, so the layout must declare those
    // ids with that view type or the cast fails.
    target.trebleSeekBar = Utils.findRequiredViewAsType(source, R.id.treble_seekBar, "field 'trebleSeekBar'", EQSeekBar.class);
    target.bassSeekBar = Utils.findRequiredViewAsType(source, R.id.bass_seekBar, "field 'bassSeekBar'", EQSeekBar.class);
    target.echoSeekBar = Utils.findRequiredViewAsType(source, R.id.echo_seekBar, "field 'echoSeekBar'", EQSeekBar.class);
    target.micSeekBar = Utils.findRequiredViewAsType(source, R.id.mic_seekBar, "field 'micSeekBar'", EQSeekBar.class);
    // Each clickable field takes the same three steps: find the view, cast it to the field type,
    // and keep the untyped view so unbind() can clear its listener after the field is nulled.
    view = Utils.findRequiredView(source, R.id.hdmi_button, "field 'hdmiButton' and method 'onViewClicked'");
    target.hdmiButton = Utils.castView(view, R.id.hdmi_button, "field 'hdmiButton'", ImageView.class);
    hdmiButtonView = view;
    // Butter Knife's debouncing listener drops a click that arrives before the previous one has
    // been dispatched on the main thread, across all such listeners. It then passes the clicked
    // view to onViewClicked, which gets the same call from every button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.aux_button, "field 'auxButton' and method 'onViewClicked'");
    target.auxButton = Utils.castView(view, R.id.aux_button, "field 'auxButton'", ImageView.class);
    auxButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.optical_button, "field 'opticalButton' and method 'onViewClicked'");
    target.opticalButton = Utils.castView(view, R.id.optical_button, "field 'opticalButton'", ImageView.class);
    opticalButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.coaxial_button, "field 'coaxialButton' and method 'onViewClicked'");
    target.coaxialButton = Utils.castView(view, R.id.coaxial_button, "field 'coaxialButton'", ImageView.class);
    coaxialButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fm_button, "field 'fmButton' and method 'onViewClicked'");
    target.fmButton = Utils.castView(view, R.id.fm_button, "field 'fmButton'", ImageView.class);
    fmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.usb_button, "field 'usbButton' and method 'onViewClicked'");
    target.usbButton = Utils.castView(view, R.id.usb_button, "field 'usbButton'", ImageView.class);
    usbButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bluetooth, "field 'bluetooth' and method 'onViewClicked'");
    target.bluetooth = Utils.castView(view, R.id.bluetooth, "field 'bluetooth'", ImageView.class);
    bluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.scan_button, "field 'scanButton' and method 'onViewClicked'");
    target.scanButton = Utils.castView(view, R.id.scan_button, "field 'scanButton'", ImageView.class);
    scanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.men_button, "field 'menButton' and method 'onViewClicked'");
    target.menButton = Utils.castView(view, R.id.men_button, "field 'menButton'", ImageView.class);
    menButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The movie and mic switches are bound as fields with no click listener here, so any reaction
    // to them is set up by the activity itself. The field moiveButton is paired with the
    // movie_button id as it stands.
    target.moiveButton = Utils.findRequiredViewAsType(source, R.id.movie_button, "field 'moiveButton'", SwitchButton.class);
    target.micButton = Utils.findRequiredViewAsType(source, R.id.mic_button, "field 'micButton'", SwitchButton.class);
    // The field is named playButton but its id is remote_play_button; the pairing comes from the
    // binding, not from the name.
    view = Utils.findRequiredView(source, R.id.remote_play_button, "field 'playButton' and method 'onViewClicked'");
    target.playButton = Utils.castView(view, R.id.remote_play_button, "field 'playButton'", ImageView.class);
    playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tume_add and tume_custom map to addButton and customButton, and both still go to the shared
    // onViewClicked.
    view = Utils.findRequiredView(source, R.id.tume_add, "field 'addButton' and method 'onViewClicked'");
    target.addButton = Utils.castView(view, R.id.tume_add, "field 'addButton'", ImageView.class);
    addButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tume_custom, "field 'customButton' and method 'onViewClicked'");
    target.customButton = Utils.castView(view, R.id.tume_custom, "field 'customButton'", ImageView.class);
    customButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // playLayout is looked up as a RelativeLayout and gets no listener.
    target.playLayout = Utils.findRequiredViewAsType(source, R.id.play_layout, "field 'playLayout'", RelativeLayout.class);
    // The back, next and previous views are bound for clicks only. The activity has no field for
    // them and reaches them only through the View passed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
    backImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_next_button, "method 'onViewClicked'");
    remoteNextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.remote_before_button, "method 'onViewClicked'");
    remoteBeforeButtonView = view;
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
    // Reads and clears target first, so a second unbind() sees null and throws instead of running
    // the teardown again.
    RemoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from reaching these views after unbind; the views
    // themselves stay in the layout.
    target.volumeSeekBar = null;
    target.trebleSeekBar = null;
    target.bassSeekBar = null;
    target.echoSeekBar = null;
    target.micSeekBar = null;
    target.hdmiButton = null;
    target.auxButton = null;
    target.opticalButton = null;
    target.coaxialButton = null;
    target.fmButton = null;
    target.usbButton = null;
    target.bluetooth = null;
    target.scanButton = null;
    target.menButton = null;
    target.moiveButton = null;
    target.micButton = null;
    target.playButton = null;
    target.addButton = null;
    target.customButton = null;
    target.playLayout = null;

    // Each anonymous listener captured the final target, so removing it breaks the reference from
    // the view to the activity. These calls rely on the constructor having finished, since only
    // then is every view reference here non-null.
    hdmiButtonView.setOnClickListener(null);
    hdmiButtonView = null;
    auxButtonView.setOnClickListener(null);
    auxButtonView = null;
    opticalButtonView.setOnClickListener(null);
    opticalButtonView = null;
    coaxialButtonView.setOnClickListener(null);
    coaxialButtonView = null;
    fmButtonView.setOnClickListener(null);
    fmButtonView = null;
    usbButtonView.setOnClickListener(null);
    usbButtonView = null;
    bluetoothView.setOnClickListener(null);
    bluetoothView = null;
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
    menButtonView.setOnClickListener(null);
    menButtonView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    customButtonView.setOnClickListener(null);
    customButtonView = null;
    backImageView.setOnClickListener(null);
    backImageView = null;
    remoteNextButtonView.setOnClickListener(null);
    remoteNextButtonView = null;
    remoteBeforeButtonView.setOnClickListener(null);
    remoteBeforeButtonView = null;
  }
}
