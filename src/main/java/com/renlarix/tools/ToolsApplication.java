package com.renlarix.tools;

import android.app.Application;

import org.xutils.x;

/**
 * xUtils needs its context before the first x.http() request.
 */
public class ToolsApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
