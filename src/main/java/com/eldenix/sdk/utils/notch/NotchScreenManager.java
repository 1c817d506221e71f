/*
 * Detects whether the screen has a notch (display cutout) and keeps the answer in the singleton's
 * isNotch flag. initCheckNotchScreen picks the method by API level. On Android 9 and later it
 * posts a task to the decor view that reads the cutout's bounding rects from the root window
 * insets. On Android 8.x it asks vendor probes for Huawei, OPPO, vivo and MIUI, using reflection
 * or a system feature. Those probes use the context stored statically by the first getInstance
 * call, so getInstance must run before them.
 */
package com.eldenix.sdk.utils.notch;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.eldenix.sdk.utils.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class NotchScreenManager {
	/** vivo有无刘海屏 **/
	public static final int VIVO_NOTCH = 0x00000020;
	/** vivo有无圆角 **/
	public static final int VIVO_FILLET = 0x00000008;
    /**
     * Shared by every vendor probe; set only by the constructor, so it is the context from the
     * first getInstance call.
     */
    private static Context context;
	private static NotchScreenManager instance = null;
	/**
	 * Starts false; written by initCheckNotchScreen and read through isNotch(). On Android 9+ it
	 * is filled in only after the posted task runs.
	 */
	private boolean isNotch = false;
	
    private NotchScreenManager(Context context){
        NotchScreenManager.context = context;
    }
    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * argument.
     */
    public static NotchScreenManager getInstance(Context context){
        if(instance == null){
            instance = new NotchScreenManager(context);
        }
        return instance;
    }
    
    /**
     * 在小米设备上读取系统属性的整数值
     *
     * @param key    系统属性名
     * @param activity
     * @return 属性值，非小米设备或读取失败时为0
     */
    public static int getInt(String key, Activity activity) {
        int result = 0;
        // Off MIUI the reflection is skipped and 0 is returned.
        if (Rom.isMiui()) {
            try {
                ClassLoader classLoader = activity.getClassLoader();
                @SuppressWarnings("rawtypes")
				Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
                Method method = SystemProperties.getMethod("getInt", String.class, int.class);
                // Calls the static SystemProperties.getInt with default 0, so a missing key also
                // gives 0.
                result = (int) method.invoke(SystemProperties, key, 0);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    
    /**
     * android p 以上
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static DisplayCutout isAndroidP(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Returns null below Android 9, or when the decor view has no root insets yet, such as
        // before it is attached to a window.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            if (rootWindowInsets != null) {
            	return rootWindowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /** 检测当前设备是否为刘海屏 */
    public void initCheckNotchScreen(final Activity activity) {
		String devices = "当前设备是：";
		// A null activity skips both logging and detection, leaving isNotch unchanged.
		if (activity != null){
			if (Rom.isEmui()){
				devices += "华为";
			}
			else if (Rom.isVivo()){
				devices += "Vivo";
			}
			else if (Rom.isOppo()){
				devices += "Oppo";
			}
			else if (Rom.isMiui()){
				devices += "小米";
			}
			Logger.i(devices);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				final View view = activity.getWindow().getDecorView();
				if (view != null) {
					// Posting defers the read until the view has been attached and laid out, when
					// root insets are available; the result is set asynchronously.
					view.post(new Runnable() {
						@TargetApi(Build.VERSION_CODES.M)
						@Override
						public void run() {
							WindowInsets rootWindowInsets = view.getRootWindowInsets();
							// Reset before reading, so missing insets report false.
							isNotch = false;
							if (rootWindowInsets != null){
								android.view.DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
								// No cutout means no notch; returning here leaves isNotch false
								// and skips the log line.
								if (cutout == null) {
									return;
								}
								List<Rect> rects = cutout.getBoundingRects();
								// For example, one top notch gives a single rect and isNotch true;
								// an empty list gives false.
								if (rects == null || rects.size() == 0) {
									isNotch = false;
								} else {
									isNotch = true;
								}
							}
							Logger.i("Android > 9.0 检测结果：是否刘海屏：" + isNotch);
						}
					});
				}
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Stops at the first probe that reports a notch; if none does, isNotch keeps its
				// previous value and nothing is logged.
				if (hasNotchAtHuawei() || hasNotchAtOPPO() || hasNotchAtVivo() || hasNotchAtMIUI()){
					isNotch = true;
					Logger.i("Android 8.x 检测结果：是否刘海屏：" + isNotch);
				}
			}
		}
    }
    
    /**
     * Calls HwNotchSizeUtil.hasNotchInScreen through reflection; if the class or method cannot be
     * loaded or invoked, the error is logged and false is returned.
     */
    public boolean hasNotchAtHuawei() {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
			Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
	        Logger.e("hasNotchAtHuawei ClassNotFoundException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        	Logger.e("hasNotchAtHuawei NoSuchMethodException");
            e.printStackTrace();
        } catch (Exception e) {
        	Logger.e("hasNotchAtHuawei Exception");
            e.printStackTrace();
        }
        return ret;
    }
    
    public boolean hasNotchAtOPPO() {
    	// True only when the package manager declares this OPPO-named screen feature; no
    	// reflection is needed.
    	return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    
    public boolean hasNotchAtVivo() {
        boolean ret = false;
		try {
            ClassLoader classLoader = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class FtFeature = classLoader.loadClass("android.util.FtFeature");
			@SuppressWarnings("unchecked")
			Method method = FtFeature.getMethod("isFeatureSupport", int.class);
			// Passes the VIVO_NOTCH flag to FtFeature.isFeatureSupport; any loading or invocation
			// failure yields false.
			ret = (boolean) method.invoke(FtFeature, VIVO_NOTCH);
		} catch (ClassNotFoundException e) {
	        Logger.e("hasNotchAtVivo ClassNotFoundException");
            e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Logger.e("hasNotchAtVivo NoSuchMethodException");
            e.printStackTrace();
		} catch (Exception e) {
			Logger.e("hasNotchAtVivo Exception");
            e.printStackTrace();
        }
        return ret;
    }
    
    public boolean hasNotchAtMIUI() {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressWarnings("rawtypes")
			Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // The property must equal exactly 1; an absent property reads as 0 and gives false.
            int miuiNotch = (int) (get.invoke(SystemProperties, "ro.miui.notch", 0));
            ret = miuiNotch == 1;
        } catch (Exception e) {
			e.printStackTrace();
        }
        return ret;
    }
    
	public boolean isNotch() {
		return isNotch;
	}
}
