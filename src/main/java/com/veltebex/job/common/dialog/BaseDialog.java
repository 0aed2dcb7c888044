package com.veltebex.job.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.veltebex.job.common.dialog.effects.EffectsType;

/**
 * Dialog built from getLayoutResID(): the constructor sets the layout without title on a
 * transparent window, then calls initView() and setListener(), so callers can fill the views
 * before show(). Subclasses set mainView to the layout's root
 * view; it is animated on show when initEffectsType() gives an effect.
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;
    protected View mainView;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResID());
        Window window = getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EffectsType effectsType = initEffectsType();
        if (effectsType != null && mainView != null) effectsType.start(mainView);
    }

    protected abstract int getLayoutResID();

    protected abstract void initView();

    protected void setListener() {
    }

    protected abstract EffectsType initEffectsType();
}
