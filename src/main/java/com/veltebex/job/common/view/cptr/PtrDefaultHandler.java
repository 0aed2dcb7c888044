package com.veltebex.job.common.view.cptr;

import android.view.View;

/**
 * Refresh callbacks of a PtrFrameLayout. By default a pull may start a refresh only while the
 * content is scrolled to its top.
 */
public abstract class PtrDefaultHandler {

    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
