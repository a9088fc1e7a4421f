/*
 * Draws a horizontal playback seek bar for D-pad control: a rounded track, a filled part for
 * elapsed time, a cursor bitmap, a tip bitmap above the cursor showing the elapsed time, and
 * elapsed and total time labels on either side. Sizes are scaled once at construction by the
 * shared screen scale, and onMeasure records the view size that every draw step checks before
 * drawing. onDraw must run its steps in order, because drawTrack builds the track rectangle and
 * drawProgress sets the progress rectangle and progressX, and the later steps read them. Left and
 * right key presses move progress by ten seconds, clamped between zero and max. Each step and the
 * final release are reported to an OnSeekListener.
 */
package com.sydabex.tvshop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.sydabex.tvshop.R;
import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.widget.ScreenAdapter;

public class TvSeekBar extends View {

    /**
     * Sizes below are in design pixels; init multiplies most of them by the screen scale.
     */
    private int tipTextSize = 40;
    private int timeTextSize = 35;

    private int trackPadding = 10;
    private int timeLabelWidth = 100;
    private int cursorOffset = 30;
    private int labelPadding = 26;
    private int cornerRadius = 6;

    private Paint trackPaint;
    private Paint progressPaint;
    private Paint tipTextPaint;
    private Paint timeTextPaint;

    private RectF trackRect;
    private RectF progressRect;

    /**
     * Total duration in milliseconds; progress is the elapsed position in the same unit, and
     * setMaxProgress replaces both.
     */
    private long max = 3700000L;
    private long progress = 0;

    private int viewWidth;
    private int viewHeight;

    private Bitmap cursorBitmap;
    private int cursorWidth = 30;
    private int cursorHeight = 30;
    private Bitmap tipBitmap;
    private int tipWidth = 162;
    private int tipHeight = 87;
    /**
     * Scaled tip width, kept for centring the tip text in drawTip.
     */
    private int tipBaseWidth;

    /**
     * Right edge of the filled bar as of the last drawProgress; drawCursor and drawTip position
     * themselves on it.
     */
    private float progressX;
    private int focusColor;
    private int whiteColor;

    /**
     * Millisecond constants used by formatTime and by the ten-second key step.
     */
    private static int MS_PER_SECOND = 1000;
    private static int MS_PER_MINUTE = MS_PER_SECOND * 60;
    private static int MS_PER_HOUR = MS_PER_MINUTE * 60;

    private int timeOffset = 66;
    private OnSeekListener seekListener;

    /**
     * Set on a left or right key-down handled here, so that onKeyUp only reports a seek this view
     * actually performed.
     */
    private boolean keyPressed = false;

    public TvSeekBar(Context context) {
        this(context, null);
    }

    public TvSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TvSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Compound assignment of the float scale truncates back to int: trackPadding 10 at scale
        // 1.5 becomes 15, and at scale 0.667 it becomes 6. cornerRadius is not scaled.
        trackPadding *= ScreenAdapter.getInstance().getScale();
        cursorHeight *= ScreenAdapter.getInstance().getScale();
        cursorWidth *= ScreenAdapter.getInstance().getScale();
        tipWidth *= ScreenAdapter.getInstance().getScale();
        tipHeight *= ScreenAdapter.getInstance().getScale();
        tipTextSize *= ScreenAdapter.getInstance().getScale();
        // Provisional value; the end of init replaces it with a width measured from the time text.
        timeLabelWidth = tipWidth/2;
        tipBaseWidth = tipWidth;
        timeOffset *= ScreenAdapter.getInstance().getScale();
        timeTextSize *= ScreenAdapter.getInstance().getScale();

        whiteColor = ContextCompat.getColor(getContext(), R.color.white);
        focusColor = ContextCompat.getColor(getContext(), R.color.focus_color_blue);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = cursorWidth;
        options.outHeight = cursorHeight;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cursor);
        cursorBitmap = Bitmap.createScaledBitmap(bitmap, cursorWidth, cursorHeight, true);
        // createScaledBitmap can return the source itself when no scaling is needed, so only a
        // distinct source is recycled and the cursor bitmap stays usable.
        if (bitmap != cursorBitmap) {
            bitmap.recycle();
        }
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_progress_tip);
        tipBitmap = Bitmap.createScaledBitmap(bitmap, tipWidth, tipHeight, true);
        if (bitmap != tipBitmap) {
            bitmap.recycle();
        }

        trackPaint = new Paint();
        trackPaint.setColor(whiteColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setColor(focusColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        tipTextPaint = new Paint();
        tipTextPaint.setColor(whiteColor);
        tipTextPaint.setAntiAlias(true);
        tipTextPaint.setTextSize(tipTextSize);

        // A single typeface loaded from the app assets is shared by the tip text and the side
        // labels.
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), StringDecryptor.decrypt(""));
        tipTextPaint.setTypeface(typeface);

        timeTextPaint = new Paint();
        timeTextPaint.setTextSize(timeTextSize);
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(whiteColor);
        timeTextPaint.setTypeface(typeface);
        timeTextPaint.setTextAlign(Paint.Align.LEFT);
        // Each side label slot is the measured width of a sample time string plus labelPadding on
        // both sides, and the track is inset by this amount at both ends.
        labelPadding *= ScreenAdapter.getInstance().getScale();
        timeLabelWidth = (int) timeTextPaint.measureText(StringDecryptor.decrypt("")) + labelPadding * 2;
    }

    private void drawTrack(Canvas canvas) {
        // Nothing is drawn until onMeasure has recorded a non-zero size.
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // Built on the first draw with a non-zero size and reused afterwards. It is inset by
        // timeLabelWidth from each side, is trackPadding tall, and has its bottom 50 pixels above
        // the view bottom.
        if (trackRect == null) {
            trackRect = new RectF(timeLabelWidth, viewHeight - trackPadding - 50, viewWidth - timeLabelWidth, viewHeight - 50);
        }

        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, trackPaint);
    }

    private void drawProgress(Canvas canvas) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        if (progressRect == null) {
            // Copies the track bounds once; only the right edge changes on later draws.
            progressRect = new RectF(trackRect.left, trackRect.top, trackRect.right, trackRect.bottom);
        }
        // The right edge is the track left plus the track width times progress/max. For example, a
        // track from 100 to 900 with progress 925000 of 3700000 gives 100 + 800 × 0.25 = 300.
        progressRect.right = trackRect.left + (trackRect.right - trackRect.left) * ((progress * 1.0f) / max);
        progressX = progressRect.right;
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);
    }

    private void drawCursor(Canvas canvas) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        int left = (int) progressX;

        // Vertical centre of the bar, so the cursor image is centred on the bar at the end of the
        // progress.
        int top = (int) (progressRect.top + progressRect.bottom) / 2;
        canvas.drawBitmap(cursorBitmap, left - cursorWidth / 2, top - cursorHeight / 2, trackPaint);
    }

    private void drawTip(Canvas canvas) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The tip image is centred horizontally on the end of the progress, with its bottom
        // resting on the top of the bar.
        int left = (int) progressX - tipWidth / 2;
        int top = (int) (progressRect.top - tipHeight);
        canvas.drawBitmap(tipBitmap, left, top, trackPaint);
        String progressText = formatTime(progress);
        int valueWidth = (int) tipTextPaint.measureText(progressText);
        // Horizontal offset that centres the text in the tip: a tip 162 wide with text 60 wide
        // gives 51. The baseline is the tip's vertical middle, and 2 extra pixels nudge the text
        // right.
        int startWidth = (tipBaseWidth - valueWidth) / 2;

        canvas.drawText(progressText, left + startWidth + 2, top + tipHeight / 2, tipTextPaint);
    }

    private void drawTimeLabels(Canvas canvas) {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        String progressText = formatTime(progress);
        int valueWidth = (int) timeTextPaint.measureText(progressText);
        // Elapsed time is right-aligned to the track's left end with a labelPadding gap; this
        // local variable shadows the progressX field.
        int progressX = (int) trackRect.left - labelPadding - valueWidth;
        // The baseline is the bar's vertical centre plus a third of the text size, which lowers
        // the glyphs so they sit roughly centred on the bar.
        int progressY = (int) (trackRect.top + trackRect.bottom) / 2 + timeTextSize / 3;
        canvas.drawText(progressText, progressX, progressY, timeTextPaint);

        String maxText = formatTime(max);
        // Total time starts labelPadding past the track's right end, on the same baseline.
        progressX = (int) trackRect.right + labelPadding;
        canvas.drawText(maxText, progressX, progressY, timeTextPaint);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and joins them with decoded separators.
     * The hour part is omitted when it is zero, and a minute below 10 gets a decoded prefix. The
     * default max of 3700000 gives 1 hour, 1 minute and 40 seconds: 3700000 − 3600000 = 100000,
     * 100000 / 60000 = 1 minute, and the remaining 40000 / 1000 = 40 seconds.
     */
    public String formatTime(long milliSeconds) {
        int hour = 0;
        if (milliSeconds >= MS_PER_HOUR) {
            hour = (int) (milliSeconds / MS_PER_HOUR);
            milliSeconds -= hour * MS_PER_HOUR;
        }
        int minute = 0;
        if (milliSeconds >= 0) {
            minute = (int) (milliSeconds / MS_PER_MINUTE);
            milliSeconds -= minute * MS_PER_MINUTE;
        }
        int second = 0;
        // Any remainder under one second is dropped, so 999 ms leaves second at 0.
        if (milliSeconds >= MS_PER_SECOND) {
            second = (int) (milliSeconds / MS_PER_SECOND);
        }
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour + StringDecryptor.decrypt(""));
        }
        if (minute > 9) {
            sb.append(minute);
        } else {
            sb.append(StringDecryptor.decrypt("")).append(minute);
        }
        if (second > 9) {
            sb.append(StringDecryptor.decrypt("")).append(second);
        } else {
            sb.append(StringDecryptor.decrypt("")).append(second);
        }
        return sb.toString();
    }

    /**
     * Sets duration and position together and redraws; unlike the key handlers, this does not
     * clamp either value.
     */
    public void setMaxProgress(long maxProgress, long currentProgress) {
        this.max = maxProgress;
        this.progress = currentProgress;
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public long getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTrack(canvas);
        drawProgress(canvas);
        drawCursor(canvas);
        drawTip(canvas);
        drawTimeLabels(canvas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            keyPressed = true;
            // Each key-down, including repeats while the key is held, moves ten seconds, is
            // clamped to max and notifies the listener.
            progress = progress + MS_PER_SECOND*10;
            if (progress >= max) {
                progress = max;
            }
            if (seekListener != null) {
                seekListener.onSeekForward();
            }
            invalidate();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            keyPressed = true;
            progress = progress - MS_PER_SECOND*10;
            if (progress <= 0) {
                progress = 0;
            }
            if (seekListener != null) {
                seekListener.onSeekBackward();
            }
            invalidate();
        } else {
            // Other keys are not consumed, so they reach the parent or the activity.
            result = false;
        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            // onSeekFinished receives the final position on release, and only if the matching
            // key-down was handled here.
            if (keyPressed && seekListener != null) {
                seekListener.onSeekFinished(progress);
            }
            keyPressed = false;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for the zero-size guard in each draw step.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    /**
     * onSeekForward and onSeekBackward fire once per ten-second step; onSeekFinished fires on key
     * release with the position in milliseconds.
     */
    public interface OnSeekListener {
        void onSeekForward();

        void onSeekBackward();

        void onSeekFinished(long position);
    }

    public void setOnSeekListener(OnSeekListener seekListener) {
        this.seekListener = seekListener;
    }
}
