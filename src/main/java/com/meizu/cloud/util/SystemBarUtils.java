/*
 * Static helpers that change a Window's status and navigation bars through window flags and system
 * UI visibility flags. Reflection is used where no public API is called: hasMainKeys reads a
 * system property. setNavigationBarLightMode uses the public light-bar flag from API 26 and, below
 * that, invokes setNavigationBarIconColor on the window. A failed reflective call is not reported
 * to the caller.
 */
package com.meizu.cloud.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meizu.support.reflect.Reflect;
import com.meizu.support.reflect.Result;

public class SystemBarUtils {

    // Reads the system property qemu.hw.mainkeys via reflection
    public static boolean hasMainKeys() {
        Result r = Reflect.ofClassName("android.os.SystemProperties")
                .method("get", new Class[0])
                .invoke("qemu.hw.mainkeys");
        // True only when the reflective call succeeds and returns exactly "1". "0" marks a software
        // navigation bar; a failed call or any other value gives false.
        return r.success && "1".equals(r.value);
    }

    public static void setNavigationBarColor(Window window, int color) {
        // The navigation bar color does not take effect while the translucent navigation flag is
        // set, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.setNavigationBarColor(color);
    }

    public static void setNavigationBarLightMode(Window window, boolean light) {
        if (Build.VERSION.SDK_INT >= 26) {
            // Read, modify and write back, so only the light-navigation bit changes and all other
            // visibility flags stay as they were.
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            if (light) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else {
            Reflect.ofInstance(window).method("setNavigationBarIconColor", new Class[0]).invoke(light);
        }
    }

    public static void makeStatusBarTransparent(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Unlike the other helpers, this replaces every visibility flag. The layout is
            // extended behind both bars, and dark status bar icons are requested.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Needed for the status and navigation bar colors set next to be drawn.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
            window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        }
    }

    /**
     * When hide is true, hides the navigation bar with immersive sticky. False does nothing.
     */
    public static void hideNavigationBar(Window window, boolean hide) {
        if (hide) {
            if (window == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // ORs the flags into the current value, keeping existing ones; immersive
                    // sticky lets a swipe show the bar briefly before it hides again.
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }
    }

    /**
     * Same effect as hideNavigationBar(window, true); a null window or decor view, or a release
     * before KitKat, changes nothing.
     */
    public static void hideNavigationBar(Window window) {
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

}
