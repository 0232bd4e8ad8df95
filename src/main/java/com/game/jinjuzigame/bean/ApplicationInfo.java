/*
 * Plain holder for one app's title, version, icon, package name, list position and filter flag.
 */
package com.game.jinjuzigame.bean;

import android.graphics.drawable.Drawable;

public class ApplicationInfo {
    public CharSequence title;
    public CharSequence version;
    public Drawable icon;
    public String packageName;
    public int position;
    public boolean filtered;
}
