/*
 * Mutable holder that InstalledChatAppLoader fills with package, label and icon, and whose click
 * count and last use ChatAppRanker overwrites on the same object each time it refreshes.
 */
package com.peldevo.clear.pro.best.bean;

import android.graphics.drawable.Drawable;

/**
 * One app: its package, label and icon, with its click count and last use.
 */
public class ChatAppBean {
    private String packageName;
    private String label;
    private Drawable icon;
    /**
     * Milliseconds as System.currentTimeMillis gives them; 0 when no time is stored.
     */
    private long lastUsed;
    /**
     * 0 until a ranker refresh finds a stored count.
     */
    private long clickCount;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    public long getClickCount() {
        return clickCount;
    }

    public void setClickCount(long clickCount) {
        this.clickCount = clickCount;
    }
}
