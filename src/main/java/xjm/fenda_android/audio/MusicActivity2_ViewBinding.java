/*
 * Connects MusicActivity2's view fields and its click handler to the views under a given root:
 * each view is looked up by id, cast to the field's type and stored on the activity, and each
 * clickable one gets a listener that forwards to onViewClicked. The clickable views are also kept
 * in this object's own fields so that unbind can detach their listeners later. The constructor
 * needs the activity's content view to be set already, and unbind works only once; a second call
 * throws.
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

import xjm.fenda_android.IndexableListView;
import xjm.fenda_android.R;

public class MusicActivity2_ViewBinding implements Unbinder {
    /**
     * Activity being bound; unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    private MusicActivity2 target;

    /**
     * Kept only so unbind can remove the click listeners. Four of these views are also activity
     * fields; back, next, previous and the tools layout exist only here.
     */
    private View viewMusicAlbum;
    private View viewMusicPlay;
    private View viewNoMusic;
    private View viewEq;
    private View viewBack;
    private View viewMusicNext;
    private View viewMusicPrevious;
    private View viewPlayTools;

    @UiThread
    public MusicActivity2_ViewBinding(MusicActivity2 target) {
        // Searches from the window's decor view, so every id in the activity's content view can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MusicActivity2_ViewBinding(final MusicActivity2 target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent, with the quoted description in the
        // message, so a layout missing one of these views fails at bind time rather than later
        // through a null field.
        target.indexListView = Utils.findRequiredViewAsType(source, R.id.index_music_listview, "field 'indexListView'", IndexableListView.class);
        // One lookup serves both the field and the click listener, and the description names both
        // so an error says what needed the view.
        view = Utils.findRequiredView(source, R.id.music_album, "field 'musicAlbum' and method 'onViewClicked'");
        target.musicAlbum = Utils.castView(view, R.id.music_album, "field 'musicAlbum'", ImageView.class);
        viewMusicAlbum = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until the main
        // thread has finished handling the current one, so a double tap does not, for example,
        // skip two tracks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.playSeekBar = Utils.findRequiredViewAsType(source, R.id.play_seekbar, "field 'playSeekBar'", SeekBar.class);
        target.musicName = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'musicName'", TextView.class);
        target.musicAuthor = Utils.findRequiredViewAsType(source, R.id.music_author, "field 'musicAuthor'", TextView.class);
        view = Utils.findRequiredView(source, R.id.music_play, "field 'musicPlay' and method 'onViewClicked'");
        target.musicPlay = Utils.castView(view, R.id.music_play, "field 'musicPlay'", ImageView.class);
        viewMusicPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_no_music, "field 'tv_no_music' and method 'onViewClicked'");
        target.tv_no_music = Utils.castView(view, R.id.tv_no_music, "field 'tv_no_music'", TextView.class);
        viewNoMusic = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.eq_imageView, "field 'eqImageView' and method 'onViewClicked'");
        target.eqImageView = Utils.castView(view, R.id.eq_imageView, "field 'eqImageView'", ImageView.class);
        viewEq = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // These four views have click handling but no field, so only the lookup and the listener
        // are made.
        view = Utils.findRequiredView(source, R.id.back_imageView, "method 'onViewClicked'");
        viewBack = view;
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
        view = Utils.findRequiredView(source, R.id.music_previous, "method 'onViewClicked'");
        viewMusicPrevious = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.play_tools_layout, "method 'onViewClicked'");
        viewPlayTools = view;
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
        // The local copy lets the activity's fields be cleared after this.target is set to null.
        MusicActivity2 target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields leaves the activity holding no views; any later use of them sees
        // null.
        target.indexListView = null;
        target.musicAlbum = null;
        target.playSeekBar = null;
        target.musicName = null;
        target.musicAuthor = null;
        target.musicPlay = null;
        target.tv_no_music = null;
        target.eqImageView = null;

        // Each listener is removed before its reference is dropped, so the views no longer call
        // back into the activity.
        viewMusicAlbum.setOnClickListener(null);
        viewMusicAlbum = null;
        viewMusicPlay.setOnClickListener(null);
        viewMusicPlay = null;
        viewNoMusic.setOnClickListener(null);
        viewNoMusic = null;
        viewEq.setOnClickListener(null);
        viewEq = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewMusicNext.setOnClickListener(null);
        viewMusicNext = null;
        viewMusicPrevious.setOnClickListener(null);
        viewMusicPrevious = null;
        viewPlayTools.setOnClickListener(null);
        viewPlayTools = null;
    }
}
