/*
 * Sets up the shared image loader once, at application start, before any screen displays images
 * through ImageLoaderUtil.
 */
package com.veltebex.job.common;

import android.app.Application;

import com.veltebex.job.common.util.ImageLoaderUtil;

public class CMApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoaderUtil.init(this);
    }
}
