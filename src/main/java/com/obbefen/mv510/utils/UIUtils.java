/*
 * Static helpers that resolve resources, inflate layouts and style windows, toasts and loading
 * views, mostly through the application context returned by AppMV510.getContext, so they can be
 * used without an Activity at hand. Two static caches, the Toast and the LayoutInflater, are
 * created on first use and then shared by every later caller. Gesture, screen-state,
 * activity-launch and main-thread scheduling helpers sit alongside them. The scheduling and
 * hidden-API helpers reach into framework internals by reflection; when a lookup throws, they
 * print the exception and carry on.
 */
package com.obbefen.mv510.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.PowerManager;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbefen.mv510.R;
import com.obbefen.mv510.app.AppMV510;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import pl.droidsonroids.gif.GifImageView;

/**
 * UI的工具类
 */
public class UIUtils {

    /**
     * Every helper here that needs resources or a system service without being handed a view goes
     * through this application-wide context.
     */
    private static Context getContext() {
        return AppMV510.getContext();
    }

    // 滑动的最小距离
    private static final int verticalXMinDistance = 50;
    // 滑动的最小速度
    private static final int minVelocity = 500;

    /**
     * 判定手势是否是左右滑动
     * 左滑时 返回 true
     * 右滑时 返回 false
     * 不是左右滑动时 返回空
     *
     * @param e1        事件1
     * @param e2        事件2
     * @param velocityX x方向的滑动速度
     * @param velocityY y方向的滑动速度
     * @return 是否是左->切换下一页
     */
    public static Boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // With either event missing no direction can be measured, so null is returned, the same
        // answer given for any gesture that is not a horizontal swipe.
        if (e1 == null || e2 == null) {
            return null;
        }

        // 判定为沿x轴滑动
        if (Math.abs(velocityX) > Math.abs(velocityY)
                && Math.abs(velocityX) > minVelocity) {
            // Speed alone is not enough: the finger must also have travelled farther along x than
            // along y, and more than 50 px. For example, moving from x=400 to x=100 with 40 px of
            // vertical drift gives x=300 and y=40, which passes.
            float x = Math.abs(e1.getX() - e2.getX());
            float y = Math.abs(e1.getY() - e2.getY());
            if (x > y && x > verticalXMinDistance) {
                // The result is positive when the finger ended left of where it started, so the
                // 400 to 100 swipe returns true (a left swipe) and a 100 to 400 swipe returns
                // false.
                return e1.getX() - e2.getX() > 0;
            }
        }
        return null;
    }

    /**
     * 是否亮屏
     */
    public static boolean isScreenOn() {
        // A missing power service yields false. From API 20 isInteractive is used; older releases
        // only offer the deprecated isScreenOn.
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return pm.isInteractive();
        } else {
            return pm.isScreenOn();
        }
    }

    /**
     * 添加加载提示
     *
     * @return 加载控件
     */
    public static GifImageView addLoading(@NonNull ViewGroup attach, @Nullable GifImageView loading) {
        Context context = attach.getContext();
        // A view passed in is reused as is, keeping its own image and layout params. Only a
        // freshly built one gets the loading GIF and centring params suited to the parent type.
        GifImageView result = loading == null ? new GifImageView(context) : loading;
        if (loading == null) {
            result.setImageResource(R.mipmap.ic_loading);
            ViewGroup.LayoutParams params;
            // The view is a square sized from the x70 dimension. Parents other than the three
            // known layouts get plain params with no centring.
            int size = (int) UIUtils.getDimensionPixelSize(R.dimen.x70);
            if (attach instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(size, size);
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
                result.setLayoutParams(params);
            } else if (attach instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(size, size);
                ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_IN_PARENT);
                result.setLayoutParams(params);
            } else if (attach instanceof ConstraintLayout) {
                // In a ConstraintLayout the view is pinned on all four sides to the parent's id,
                // which centres it.
                params = new ConstraintLayout.LayoutParams(size, size);
                ((ConstraintLayout.LayoutParams) params).topToTop = attach.getId();
                ((ConstraintLayout.LayoutParams) params).bottomToBottom = attach.getId();
                ((ConstraintLayout.LayoutParams) params).leftToLeft = attach.getId();
                ((ConstraintLayout.LayoutParams) params).rightToRight = attach.getId();
                result.setLayoutParams(params);
            } else {
                params = new ViewGroup.LayoutParams(size, size);
                result.setLayoutParams(params);
            }
        }
        // Existing children are cleared only when the view is not yet a child. Calling again with
        // the returned view therefore leaves the container's children untouched.
        if (attach.indexOfChild(result) < 0) {
            attach.removeAllViews();
            attach.addView(result);
        }
        // The container is made visible on every call, even when nothing was added.
        attach.setVisibility(View.VISIBLE);
        return result;
    }

    /**
     * Toast提示
     */
    private static Toast TOAST = null;

    /**
     * Toast提示
     */
    @SuppressLint("ShowToast")
    public static void toast(String message) {
        getSingleToast(message).show();
    }

    /**
     * Toast提示
     */
    public static void toast(@StringRes int id) {
        getSingleToast(getString(id)).show();
    }

    /**
     * 获取Toast单例
     */
    @SuppressLint("ShowToast")
    private static Toast getSingleToast(String message) {
        // The Toast is built and styled only once, from the application context. Later calls
        // change no styling; they just replace the text and reset the duration, so all messages
        // share one instance.
        if (TOAST == null) {
            TOAST = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);

            // Styling relies on the default toast view containing a TextView with id
            // android.R.id.message, which is looked up below.
            View view = TOAST.getView();
            // 读取资源文件
            view.setBackgroundResource(R.mipmap.toast_background);
            view.setMinimumHeight((int) getDimensionPixelSize(R.dimen.x110));
            view.setMinimumWidth((int) getDimensionPixelSize(R.dimen.x500));

            TextView messageTextView = view.findViewById(android.R.id.message);
            messageTextView.setTextColor(UIUtils.getColor(android.R.color.black));
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(R.dimen.x45));
        } else {
            TOAST.setDuration(Toast.LENGTH_SHORT);
            TOAST.setText(message);
        }
        return TOAST;
    }

    /**
     * 设置 Dialog 的宽度
     */
    public static void setWindowWidth(Context context, Dialog dialog, int width) {
        // Only width and gravity change; height and the other window attributes keep the values
        // the dialog window already had.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 设置 Dialog 全屏
     */
    public static void setWindowFullScreen(@NonNull Dialog dialog) {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Point point = new Point();
        // 通过点坐标的方式获取页面宽高
        // 这样获取的宽高会减去虚拟按键的高度
        display.getSize(point);
        params.width = point.x;
        params.height = point.y;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }

    public static int getColor(@ColorRes int id) {
        // Uses the Resources.getColor overload without a theme, resolved against the application
        // context.
        return getContext().getResources().getColor(id);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(@DrawableRes int id) {
        return getContext().getResources().getDrawable(id);
    }

    public static Bitmap getBitmap(@DrawableRes int id) {
        // Decodes at the resource's full size with default options; compressDrawable gives a
        // downsampled decode.
        return BitmapFactory.decodeResource(getContext().getResources(), id);
    }

    public static String getString(@StringRes int id, Object... params) {
        // Without format arguments the plain getString is used, so the resource text is returned
        // verbatim and any % in it is not treated as a format specifier.
        if (params == null || params.length == 0) {
            return getContext().getResources().getString(id);
        } else {
            return getContext().getResources().getString(id, params);
        }
    }

    /**
     * 获取对应values 内Dimension.xml中对应id的数据
     *
     * @param id Dimension.xml资源文件中定义
     * @return 对应尺寸
     */
    public static float getDimensionPixelSize(@DimenRes int id) {
        // Resources.getDimensionPixelSize rounds to whole pixels, but the value is returned as
        // float, so callers cast back to int as addLoading and the toast setup do.
        return getContext().getResources().getDimensionPixelSize(id);
    }

    /**
     * 获取对应values 内Dimension.xml中对应id的数据
     * （这里所谓的dp是非标准的dp，用在layout中的单位）
     *
     * @param id Dimension.xml资源文件中定义
     * @return 对应尺寸
     */
    public static float getDimensionDPSize(@DimenRes int id) {
        // Divides the rounded pixel size by screen density; for example, 140 px at density 2.0
        // gives 70. Because the pixel value is rounded first, the result can differ slightly from
        // the value written in the XML.
        return getDimensionPixelSize(id) / getContext().getResources().getDisplayMetrics().density;
    }

    private static LayoutInflater inflater = null;

    /**
     * 获取布局加载器
     */
    public static LayoutInflater getInflater() {
        if (inflater == null) {
            // Created lazily from the application context and cached statically for every later
            // inflate call.
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }

    /**
     * 加载布局
     */
    public static View inflate(@LayoutRes int id) {
        // With no parent, the root element's layout_* attributes have no parent to build params
        // from, so they are dropped.
        return getInflater().inflate(id, null);
    }

    /**
     * 加载布局
     */
    public static View inflate(@LayoutRes int id, ViewGroup parent) {
        // With a non-null parent the inflated view is attached to it, and the parent is returned
        // rather than the new view.
        return getInflater().inflate(id, parent);
    }

    /**
     * 加载布局
     */
    public static View inflate(@LayoutRes int id, ViewGroup parent, boolean attachToRoot) {
        return getInflater().inflate(id, parent, attachToRoot);
    }

    /**
     * @param drawableId 资源id
     */
    public static Bitmap compressDrawable(int drawableId) {
        Context context = getContext();
        Bitmap bitmap = null;
        // 获取資源〧片的大小
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // This first pass reads only the image size into opt; no pixel memory is allocated.
        opt.inJustDecodeBounds = true;
        InputStream is = context.getResources().openRawResource(drawableId);
        BitmapFactory.decodeStream(is, null, opt);
        // 生成需要显示的图片〧片
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ALPHA_8 keeps only an alpha channel per pixel, so any colour in the source is not kept.
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        options.inPurgeable = true;// 内存不足时可被回收，需要显示时重新解码
        options.inInputShareable = true;
        int w = opt.outWidth;
        int h = opt.outHeight;
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;

        // The sample size is the larger integer ratio of image size to screen size on either axis.
        // For example, a 2160x3840 image on a 1080x1920 screen gives 2 and 2, so every second
        // pixel on each axis is kept. An image smaller than the screen gives 0, which
        // BitmapFactory treats as 1.
        int scale1 = w / displayWidth;
        int scale2 = h / displayHeight;
        int scale = scale1 > scale2 ? scale1 : scale2;

        options.inSampleSize = scale;

        // The resource stream is opened a second time because the first one was already
        // consumed by the bounds pass; both are closed here.
        try (InputStream stream = context.getResources().openRawResource(drawableId)) {
            is.close();
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when decoding fails or the stream throws.
        return bitmap;
    }

    /**
     * 通过页面通信管理类，获取栈顶的activity
     * 使用方式：
     * Intent intent = new Intent(this, NetChangeNoticeActivity.class);
     * startActivityByTopActivity(intent);
     *
     * @param intent intent
     */
    public static void startActivityByTopActivity(@NonNull Intent intent) {
        // The top Activity comes from ActivityStack; when it returns null the intent is dropped
        // without any error.
        Activity activity = ActivityStack.obtainTopActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 检查 activity 是否是从另一个activity中转到前台
     *
     * @return true : 是从后台转到前台, 其他页面已完结
     */
    public static boolean checkActivityBroughtFront(@NonNull Activity activity) {
        // When the flag is set the activity is finished here and true is returned, so the caller
        // should skip the rest of its own setup.
        if ((activity.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * 在需要之后同步运行的代码，可以做为最靠后的异步操作运行这段代码
     * 例：
     * 需要在setText 后才可以确定控件实际宽高信息，才能做一些其他操作
     * setText(text);
     * runUiThread(() -> {
     * // 该部代码在setText 后才可以执行
     * });
     */
    public static void runUiThread(@NonNull Runnable runnable) {
        // 定义一个空消息，在闲时主线程时，执行该消息
        // 该消息处于所有消息之后
        // 所以，可以认为在空闲主线程后操作，这段代码可以做为所有异步操作之后的操作运行
        MessageQueue queue;
        // From API 23 the main queue is public through Looper.getQueue. Earlier releases read the
        // private mQueue field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            queue = Looper.getMainLooper().getQueue();
        } else {
            try {
                Field mQueue = Looper.class.getDeclaredField("mQueue");
                mQueue.setAccessible(true);
                queue = (MessageQueue) mQueue.get(Looper.getMainLooper());
            } catch (Exception e) {
                // If the reflective lookup throws, queue stays null and the runnable is never run.
                queue = null;
                e.printStackTrace();
            }
        }
        // 针对23以下的版本，通过反射直接获取消息队列的对象获取该对象
        if (queue != null) {
            // Returning false removes the idle handler after its first call, so the runnable runs
            // once, on the main thread, the next time its queue goes idle.
            queue.addIdleHandler(() -> {
                runnable.run();
                return false;
            });
        }
    }

    /**
     * 清除输入框的焦点
     */
    public static void clearWindowFocus(@Nullable Window window) {
        if (window == null) {
            return;
        }
        View currentFocus = window.getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }

    /**
     * 关闭部分提示弹窗
     */
    @SuppressLint("PrivateApi")
    public static void closeAndroidPDialog() {
        // Before Android P there is no hidden-API warning to suppress, so nothing is done.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // Fetches the current ActivityThread instance and sets its mHiddenApiWarningShown flag
            // to true, so the framework treats the warning as already shown. Any reflective step
            // that throws is printed and ignored.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
