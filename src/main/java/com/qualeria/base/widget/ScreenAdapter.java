/*
 * Process-wide singleton that converts layouts sized in design pixels to the real screen. init
 * reads the screen size, keeps the design size and derives one scale factor. adaptView then
 * multiplies a view's sizes, padding, margins and text size by that factor. init must run before
 * views are adapted, or scale stays 1.0. Each adaptView call multiplies again, so a view must be
 * adapted only once.
 */
package com.qualeria.base.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydabex.tvshop.StringDecryptor;

public class ScreenAdapter {
    private int screenWidth;
    private int screenHeight;
    private int designWidth;
    private int designHeight;
    private float scale = 1.0f;


    private ScreenAdapter(){ }

    private static ScreenAdapter instance;


    /**
     * Double-checked lazy creation: the lock is taken only while instance is still null.
     */
    public static ScreenAdapter getInstance() {
        if (instance == null) {
            synchronized (ScreenAdapter.class){
                if (instance == null) {
                    instance = new ScreenAdapter();
                }
            }
        }
        return instance;
    }
    public int getScreenWidth() {
        return screenWidth;
    }

    public void init(Context context, int designWidth, int designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;

        int[] screenSize = getScreenSize(context);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];

        // A landscape screen uses width and a portrait screen uses height: 1280x720 against a
        // 1920x1080 design gives 1280/1920 = 0.667, while 720x1280 gives 1280/1080 ≈ 1.185.
        if(screenWidth >= screenHeight){
            scale = screenWidth*1.0f / designWidth;
        }else{
            scale = screenHeight*1.0f / designHeight;
        }

    }

    public void adaptView( View view, ViewGroup.LayoutParams layoutParams) {
        // MATCH_PARENT and WRAP_CONTENT are negative flags and are left as they are. A fixed 300
        // px at scale 0.667 becomes 200, and any result that truncates below 1, including an
        // original 0, is raised to 1.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.width = (int) (layoutParams.width * scale);
            if (layoutParams.width < 1)
                layoutParams.width = 1;
        }

        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            layoutParams.height = (int) (layoutParams.height * scale);
            if (layoutParams.height < 1)
                layoutParams.height = 1;
        }


        // Padding is truncated toward zero after scaling, e.g. 10 px at 0.667 becomes 6.
        view.setPadding(
                (int) (view.getPaddingLeft() * scale),
                (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale),
                (int) (view.getPaddingBottom() * scale));

        // Margins are scaled only for these three LayoutParams types; other MarginLayoutParams
        // subclasses keep their margins.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) layoutParams;
            p1.leftMargin = (int) (p1.leftMargin * scale);
            p1.rightMargin = (int) (p1.rightMargin * scale);
            p1.topMargin = (int) (p1.topMargin * scale);
            p1.bottomMargin = (int) (p1.bottomMargin * scale);
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) layoutParams;
            p1.leftMargin = (int) (p1.leftMargin * scale);
            p1.rightMargin = (int) (p1.rightMargin * scale);
            p1.topMargin = (int) (p1.topMargin * scale);
            p1.bottomMargin = (int) (p1.bottomMargin * scale);
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) layoutParams;
            p1.leftMargin = (int) (p1.leftMargin * scale);
            p1.rightMargin = (int) (p1.rightMargin * scale);
            p1.topMargin = (int) (p1.topMargin * scale);
            p1.bottomMargin = (int) (p1.bottomMargin * scale);
        }

        // getTextSize returns pixels, so the scaled size is set back in pixel units.
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * scale);
        }
    }


    /**
     * 0 width
     * 1 height
     * @param context
     * @return
     */
    public int[] getScreenSize(Context context) {
        // Index 0 holds width and index 1 height. 1920x1080 is returned when there is no context,
        // no window service, or an exception.
        int screenSize[] = new int[2];

        if( context == null ) {
            screenSize[0] = 1920;
            screenSize[1] = 1080;
            return screenSize;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(StringDecryptor.decrypt(""));
        if( windowManager == null ) {
            screenSize[0] = 1920;
            screenSize[1] = 1080;
            return screenSize;
        }
        try {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int widthPixels = displayMetrics.widthPixels;
            int heightPixels = displayMetrics.heightPixels;

            // Below API 17, two Display methods named through StringDecryptor are invoked by
            // reflection; if that fails, the getMetrics values remain.
            if( android.os.Build.VERSION.SDK_INT < 17 ) {
                try {
                    widthPixels = ((Integer)Display.class.getMethod(StringDecryptor.decrypt("")).invoke(display)).intValue();
                    heightPixels = ((Integer)Display.class.getMethod(StringDecryptor.decrypt("")).invoke(display)).intValue();
                } catch(Exception exception) {
                    exception.printStackTrace();
                }
            }
            // From API 17, a Display method that takes a Point is invoked by reflection to fill
            // realSize; on failure the earlier values are kept.
            if(Build.VERSION.SDK_INT >= 17){
                try{
                    Point realSize = new Point();
                    Display.class.getMethod(StringDecryptor.decrypt(""), Point.class).invoke(display, realSize);
                    widthPixels = realSize.x;
                    heightPixels = realSize.y;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            screenSize[0] = widthPixels;
            screenSize[1] = heightPixels;
            return screenSize;

        } catch (Exception exception) {
            exception.printStackTrace();
            screenSize[0] = 1920;
            screenSize[1] = 1080;
            return screenSize;
        }
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getScale() {
        return scale;
    }
}
