/*
 * A SeekBar that can be mirrored left to right. When reverse is set, onDraw flips the canvas
 * around its centre and onTouchEvent mirrors the touch x, so drawing and input stay aligned.
 */
package net.calmera.bookend.epubviewer.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

// 描画とタッチ位置を左右反転できるSeekBar。
public class SeekBarEx extends SeekBar {
    private boolean _reverse = false;

    public SeekBarEx( Context context ) {
        super( context );
    }

    public SeekBarEx( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public SeekBarEx( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    public void setReverse( boolean b ) {
        _reverse = b;
    }

    @Override
    protected void onDraw( Canvas c ) {
        if( _reverse ) {
            // A scale of -1 on x around the horizontal centre draws the bar mirrored.
            c.scale( -1, 1, (float)this.getWidth() / 2, (float)this.getHeight() / 2 );
        }
        super.onDraw( c );
    }

    @Override
    public boolean onTouchEvent( MotionEvent e ) {
        if( _reverse ) {
            // Mirrors x across the width, e.g. width 400 with a touch at x 100 becomes 300.
            float x = this.getWidth() - e.getX();
            float y = e.getY();
            e.setLocation( x, y );
        }
        return super.onTouchEvent( e );
    }
}
