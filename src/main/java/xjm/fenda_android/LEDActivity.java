/*
 * Drives the LED screen. A colour wheel, an HSV value bar and five favourite swatches all write
 * the chosen colour into the shared static MainActivity.selectColor. sendLightValue then packs
 * that colour and sends it through the shared MainActivity.mBluzManager when one exists. Two
 * toggles turn the light on or off and into a fixed manual command; most colour changes also check
 * the on toggle and clear the manual toggle, whose listeners send again. A Handler loop runs
 * between onStart and onStop and holds back changes made before its first tick. Favourites live in
 * the usercolor preferences and are rewritten in edit mode, which the edit icon switches on and
 * off.
 */
package xjm.fenda_android;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.actions.ibluz.manager.BluzManager;

public class LEDActivity extends BaseActivity {
    /**
     * Colour wheel; its full HSV state is where selectColor comes from when the value bar moves.
     */
    @BindView(R.id.main_color_view)
    ColorPicker colorView;
    /**
     * Sets the V component of the wheel's HSV and receives the wheel's hue through setColorH.
     */
    @BindView(R.id.progress_seekBar)
    ColorSeekBar progressSeekBar;
    /**
     * Five favourite swatches; each one maps to the favcolor_0N preference key with the same
     * number.
     */
    @BindView(R.id.color_button_01)
    RoundnessView color01;
    @BindView(R.id.color_button_04)
    RoundnessView color04;
    @BindView(R.id.color_button_05)
    RoundnessView color05;
    @BindView(R.id.color_button_03)
    RoundnessView color03;
    @BindView(R.id.color_button_02)
    RoundnessView color02;
    @BindView(R.id.light_manual_toggle)
    ToggleButton manualToggle;
    @BindView(R.id.light_on_toggle)
    ToggleButton onToggle;
    /**
     * Its icon shows which mode the swatches are in; onViewClicked swaps it on every edit tap.
     */
    @BindView(R.id.edit_imageView)
    ImageView editImage;
    /**
     * True while in edit mode, where a swatch tap stores the current colour instead of applying
     * the swatch's colour; only the edit icon flips it.
     */
    private boolean isAnimation = false;

    /**
     * Assigned only in the delayed start-up task in onCreate; the edit-mode branches of
     * onViewClicked write favourites through it.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Created on the main thread, so sendRunnable runs there alongside the listeners and the two
     * flags below are touched from one thread only.
     */
    private Handler sendHandle = new Handler();
    /**
     * False until sendRunnable's first tick finds nothing pending; while it is false, listeners
     * only set isRetention.
     */
    private boolean canSend;
    /**
     * Marks a colour change that has not been sent yet; only the latest colour goes out, because
     * selectColor is overwritten on each change.
     */
    private boolean isRetention = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_led);
        // Must run before the listeners are attached, since it fills the view fields they use.
        ButterKnife.bind(this);

        // Moving the bar changes only V on the wheel, then rebuilds selectColor from the wheel's
        // whole HSV, so hue and saturation come from the wheel.
        progressSeekBar.setOnSeekBarValueChangeListener(new ColorSeekBar.OnSeekBarValueChangeListener() {
            @Override
            public void onValueChange(float v) {
                colorView.setColorV(v);

                MainActivity.selectColor = Color.HSVToColor(colorView.getColorHSV());

                // Before sendRunnable's first tick this only marks the change pending, and the
                // tick sends it.
                if (canSend) {
                    sendLightValue();
                } else {
                    isRetention = true;
                }


                // Checking the on toggle fires onOffChangeListener, which sends the colour again;
                // clearing the manual toggle fires manualChangeListener, which also sends it.
                if (!onToggle.isChecked()) {
                    onToggle.setChecked(true);
                }

                if (manualToggle.isChecked()) {
                    manualToggle.setChecked(false);
                }
            }
        });

        // Wheel changes pass the colour straight into selectColor and give the bar only the hue,
        // so the bar follows the wheel.
        colorView.setOnRoundnessWheelColorChangerListener(new ColorPicker.RoundnessWheelColorChangerListener() {
            @Override
            public void onWheelColorChange(int color) {
                MainActivity.selectColor = color;

                progressSeekBar.setColorH(colorView.getColorH());

                if (canSend) {
                    sendLightValue();
                } else {
                    isRetention = true;
                }

                if (!onToggle.isChecked()) {
                    onToggle.setChecked(true);
                }

                if (manualToggle.isChecked()) {
                    manualToggle.setChecked(false);
                }
            }
        });
        // Registered before the delayed task runs, so restoring the on state there fires
        // onOffChangeListener and sends the restored colour.
        onToggle.setOnCheckedChangeListener(onOffChangeListener);
        manualToggle.setOnCheckedChangeListener(manualChangeListener);

        // Runs 500 ms after creation on the main thread. It restores the last selected colour into
        // both controls, then loads the favourites, falling back to the red, green, blue, yellow
        // and orange resources for keys never saved.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A selectColor of 0 is treated as nothing chosen, so the controls keep their
                // defaults and the on toggle is left as it is.
                if (MainActivity.selectColor!=0){
                    onToggle.setChecked(true);
                    float[] hsv = new float[3];
                    // colorToHSV fills hue 0-360, saturation 0-1 and value 0-1; the bar and the
                    // wheel take the same array.
                    Color.colorToHSV(MainActivity.selectColor,hsv);

                    progressSeekBar.setColorHSV(hsv);
                    colorView.setColorValue(hsv);
                }

                sharedPreferences = getSharedPreferences("usercolor", MODE_PRIVATE);
                color01.setWheelViewColor(sharedPreferences.getInt("favcolor_01",getResources().getColor(R.color.red)));
                color02.setWheelViewColor(sharedPreferences.getInt("favcolor_02",getResources().getColor(R.color.green)));
                color03.setWheelViewColor(sharedPreferences.getInt("favcolor_03",getResources().getColor(R.color.blue)));
                color04.setWheelViewColor(sharedPreferences.getInt("favcolor_04",getResources().getColor(R.color.yellow)));
                color05.setWheelViewColor(sharedPreferences.getInt("favcolor_05",getResources().getColor(R.color.orange)));
            }
        },500);
    }

    /**
     * Checking sends a command with fixed arguments and an empty payload under the same key as
     * colour updates; unchecking goes back to sending the current colour. If the on toggle was
     * off, checking it here fires onOffChangeListener, which then also sends the current colour.
     */
    private CompoundButton.OnCheckedChangeListener manualChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked){
                // Without a device manager nothing is sent, but the toggles still change state.
                if (MainActivity.mBluzManager!=null){
                    int key =  BluzManager.buildKey(4, 131);
                    byte[] data = new byte[0];
                    MainActivity.mBluzManager.sendCustomCommand(key, 0xD3000000, 0x53, data);
                }

            }else {
                sendLightValue();
            }
            if (!onToggle.isChecked()){
                onToggle.setChecked(true);
            }
        }
    };

    /**
     * On sends the current colour. Off sends value 0 with the same key and 0x50 argument that
     * sendLightValue uses, which is exactly what sendLightValue would send for black, since alpha
     * is dropped.
     */
    private CompoundButton.OnCheckedChangeListener onOffChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked){
                sendLightValue();
            }else {
                if (MainActivity.mBluzManager!=null){
                    int key =  BluzManager.buildKey(4, 131);
                    byte[] data = new byte[0];
                    MainActivity.mBluzManager.sendCustomCommand(key, 0, 0x50, data);
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the send loop each time the screen becomes visible; onStop removes it, so no
        // ticks run while the screen is stopped.
        sendHandle.post(sendRunnable);
    }

    // Throttles colour updates: a pending change is sent at most every 300 ms
    private Runnable sendRunnable = new Runnable() {
        // Each tick either sends the pending colour and clears the mark or, with nothing pending,
        // sets canSend so that listeners send directly. The first tick runs once the main thread
        // is free after onStart.
        @Override
        public void run() {
            if (isRetention){
                sendLightValue();
                isRetention = false;
            }else {
                canSend = true;
            }
            // Reschedules itself, forming a 300 ms loop that only removeCallbacks in onStop ends.
            sendHandle.postDelayed(sendRunnable,300);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

        // A change still marked in isRetention stays unsent until a tick after the next onStart.
        sendHandle.removeCallbacks(sendRunnable);
    }

    /**
     * Every bound click lands here; the five swatch cases work the same way, each with its own
     * view and preference key.
     */
    @OnClick({R.id.back_imageView, R.id.color_button_02, R.id.color_button_03, R.id.color_button_04,
            R.id.color_button_05, R.id.color_button_01, R.id.edit_imageView})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_imageView:
                finish();
                break;
            case R.id.color_button_02:
                // In edit mode a tap stores the wheel's colour in this swatch and under its
                // preference key; commit writes synchronously on the main thread.
                if (isAnimation) {
                    // With nothing selected yet there is no colour to save, so the tap is ignored.
                    if (MainActivity.selectColor==0){
                        return;
                    }
                    color02.setWheelViewColor(Color.HSVToColor(colorView.getColorHSV()));
                    sharedPreferences.edit().putInt("favcolor_02",MainActivity.selectColor).commit();
                }else {
                    // Otherwise the swatch's colour becomes the selection, both controls move to
                    // it, and it is sent at once without waiting on canSend.
                    color02.startClickAnimation();
                    MainActivity.selectColor = color02.getWheelViewColor();

                    float[] hsv = new float[3];
                    Color.colorToHSV(MainActivity.selectColor,hsv);

                    progressSeekBar.setColorHSV(hsv);
                    colorView.setColorValue(hsv);


                    sendLightValue();
                    // As in the listeners, these toggle changes can send the colour again through
                    // their own listeners.
                    if (!onToggle.isChecked()) {
                        onToggle.setChecked(true);
                    }

                    if (manualToggle.isChecked()) {
                        manualToggle.setChecked(false);
                    }
                }

                break;
            // Same as color_button_02, using color03 and favcolor_03.
            case R.id.color_button_03:
                if (isAnimation){
                    if (MainActivity.selectColor==0){
                        return;
                    }
                    color03.setWheelViewColor(Color.HSVToColor(colorView.getColorHSV()));
                    sharedPreferences.edit().putInt("favcolor_03",MainActivity.selectColor).commit();
                }else{
                    color03.startClickAnimation();
                    MainActivity.selectColor = color03.getWheelViewColor();

                    float[] hsv = new float[3];
                    Color.colorToHSV(MainActivity.selectColor,hsv);

                    progressSeekBar.setColorHSV(hsv);
                    colorView.setColorValue(hsv);


                    sendLightValue();
                    if (!onToggle.isChecked()) {
                        onToggle.setChecked(true);
                    }

                    if (manualToggle.isChecked()) {
                        manualToggle.setChecked(false);
                    }
                }
                break;
            // Same as color_button_02, using color04 and favcolor_04.
            case R.id.color_button_04:
                if (isAnimation){
                    if (MainActivity.selectColor==0){
                        return;
                    }
                    color04.setWheelViewColor(Color.HSVToColor(colorView.getColorHSV()));
                    sharedPreferences.edit().putInt("favcolor_04",MainActivity.selectColor).commit();
                }else{
                    color04.startClickAnimation();
                    MainActivity.selectColor = color04.getWheelViewColor();

                    float[] hsv = new float[3];
                    Color.colorToHSV(MainActivity.selectColor,hsv);

                    progressSeekBar.setColorHSV(hsv);
                    colorView.setColorValue(hsv);

                    sendLightValue();
                    if (!onToggle.isChecked()) {
                        onToggle.setChecked(true);
                    }

                    if (manualToggle.isChecked()) {
                        manualToggle.setChecked(false);
                    }
                }
                break;
            // Same as color_button_02, using color05 and favcolor_05.
            case R.id.color_button_05:
                if (isAnimation){
                    if (MainActivity.selectColor==0){
                        return;
                    }
                    color05.setWheelViewColor(Color.HSVToColor(colorView.getColorHSV()));
                    sharedPreferences.edit().putInt("favcolor_05",MainActivity.selectColor).commit();
                }else{
                    color05.startClickAnimation();
                    MainActivity.selectColor = color05.getWheelViewColor();

                    float[] hsv = new float[3];
                    Color.colorToHSV(MainActivity.selectColor,hsv);

                    progressSeekBar.setColorHSV(hsv);
                    colorView.setColorValue(hsv);

                    sendLightValue();
                    if (!onToggle.isChecked()) {
                        onToggle.setChecked(true);
                    }

                    if (manualToggle.isChecked()) {
                        manualToggle.setChecked(false);
                    }
                }
                break;
            // Same as color_button_02, using color01 and favcolor_01.
            case R.id.color_button_01:
                if (isAnimation){
                    if (MainActivity.selectColor==0){
                        return;
                    }
                    color01.setWheelViewColor(Color.HSVToColor(colorView.getColorHSV()));
                    sharedPreferences.edit().putInt("favcolor_01",MainActivity.selectColor).commit();
                }else{
                    color01.startClickAnimation();
                    MainActivity.selectColor = color01.getWheelViewColor();

                    float[] hsv = new float[3];
                    Color.colorToHSV(MainActivity.selectColor,hsv);

                    progressSeekBar.setColorHSV(hsv);
                    colorView.setColorValue(hsv);

                    sendLightValue();
                    if (!onToggle.isChecked()) {
                        onToggle.setChecked(true);
                    }

                    if (manualToggle.isChecked()) {
                        manualToggle.setChecked(false);
                    }
                }
                break;
            case R.id.edit_imageView:
                // Both branches read the old mode and then hand the new mode to every swatch and
                // swap the icon; the flag is flipped only after the views are updated.
                if (isAnimation){
                    color01.startAnimation(false);
                    color02.startAnimation(false);
                    color03.startAnimation(false);
                    color04.startAnimation(false);
                    color05.startAnimation(false);
                    editImage.setImageResource(R.drawable.edit_image);
                }else {
                    color01.startAnimation(true);
                    color02.startAnimation(true);
                    color03.startAnimation(true);
                    color04.startAnimation(true);
                    color05.startAnimation(true);
                    editImage.setImageResource(R.drawable.icon_top_tab);
                }
                isAnimation = !isAnimation;
                break;
        }
    }

    /**
     * Reads the shared selectColor when called, so callers must set it first; without a device
     * manager it does nothing.
     */
    private void sendLightValue(){
        if (MainActivity.mBluzManager != null) {
            int key =  BluzManager.buildKey(4, 131);

            // The device takes red in bits 16-23, blue in bits 8-15 and green in bits 0-7
            int g = (MainActivity.selectColor >> 8) & 0x000000FF;
            int r = MainActivity.selectColor & 0x00FF0000;
            int b = (MainActivity.selectColor) & 0x000000FF;
            // Shift binds tighter than |, so only b moves: for 0xFF112233, r is 0x110000, g is
            // 0x22 and b << 8 is 0x3300, giving 0x113322 with alpha dropped.
            int colorValue = r | g | b << 8;
            byte[] data = new byte[0];
            // Same key and 0x50 argument as the off command in onOffChangeListener; only the value
            // differs.
            MainActivity.mBluzManager.sendCustomCommand(key, colorValue, 0x50, data);
        }
    }
}
