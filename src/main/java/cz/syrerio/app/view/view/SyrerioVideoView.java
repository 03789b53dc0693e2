/*
 * Sizes a VideoView to the height of the loaded video. onMeasure reads VideoView's private player
 * field by reflection and never consults the height spec. If the field is missing, inaccessible or
 * still null, the exception falls back to normal measuring.
 */
package cz.syrerio.app.view.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import java.lang.reflect.Field;

public class SyrerioVideoView extends VideoView {
    public SyrerioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyrerioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SyrerioVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            Field f = VideoView.class.getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) f.get(this);
            int width = mediaPlayer.getVideoWidth();
            int height = mediaPlayer.getVideoHeight();
            // getDefaultSize uses the video width only for an unspecified spec and otherwise takes
            // the spec's size. The height is the raw video height.
            setMeasuredDimension(View.getDefaultSize(width, widthMeasureSpec), height);
        } catch (Exception e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
