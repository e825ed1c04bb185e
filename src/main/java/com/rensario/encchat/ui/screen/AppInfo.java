/*
 * Value holder for one choice in a picker list: an icon and label to display, plus the package and
 * class names that RingtonePickListener turns into an explicit component for the Intent it starts.
 */
package com.rensario.encchat.ui.screen;

import android.graphics.drawable.Drawable;

class AppInfo {
    final NotificationSettings settings;
    Drawable icon;
    String label;
    String packageName;
    String className;

    public AppInfo(NotificationSettings settings, Drawable icon, String label, String packageName, String className) {
        this.settings = settings;
        this.icon = icon;
        this.label = label;
        this.packageName = packageName;
        this.className = className;
    }

    Drawable getIcon() {
        return this.icon;
    }

    String getLabel() {
        return this.label;
    }

    String getPackageName() {
        return this.packageName;
    }

    String getClassName() {
        return this.className;
    }
}
