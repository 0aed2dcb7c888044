/*
 * Shows a full-screen launch page with a five-second skip countdown before opening MainActivity. A
 * Timer ticks once per second on its own thread and posts each tick to the UI thread. There
 * mRecLen is lowered and the label updated, and at zero the timer is cancelled and the next screen
 * opens. Tapping the skip area cancels the timer and moves on at once, and the back key is
 * ignored.
 */
package com.veltebex.job.activity

import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.veltebex.job.R

import java.util.Timer
import java.util.TimerTask

/**
 * 加载初始页面
 */
class StartActivity : DataLoadActivity(), View.OnClickListener {

    override fun getLayoutResID(): Int {
        return R.layout.activity_start
    }

    // UI组件
    private lateinit var mImgLoading: ImageView
    lateinit var mTvSkipSec: TextView

    // 跳过5秒
    var mRecLen = 5 // 记录剩余秒数
    var mTimer = Timer()

    /**
     * Starting at 5, ticks at about 1 s to 5 s show 4s, 3s, 2s, 1s and 0s, and the fifth tick
     * switches screens.
     */
    private val mTask = object : TimerTask() {
        override fun run() {
            // Views may be touched only on the UI thread, so the decrement and the label update
            // run there rather than on the timer thread.
            runOnUiThread {
                mRecLen--
                mTvSkipSec.text = "${mRecLen}s"
                if (mRecLen <= 0) {
                    mTimer.cancel()
                    switch2Next()
                }
            }
        }
    }

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        //将此activity设置成全屏显示
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mImgLoading = findViewById(R.id.start_img_loading)

        // 跳过秒数
        mTvSkipSec = findViewById(R.id.start_tv_skip_sec)
        // The label shows 5s until the first tick, which comes after a one-second delay.
        mTvSkipSec.text = "${mRecLen}s"

        // 每隔一段时间执行一次任务
        mTimer.schedule(mTask, 1000, 1000)
    }

    private fun setListener() {
        val ids = intArrayOf(R.id.start_ll_skip)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.start_ll_skip -> {
                // The timer is cancelled first so that further ticks cannot call switch2Next
                // again.
                mTimer.cancel()
                switch2Next()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A countdown still running would open the main screen from this closed screen.
        mTimer.cancel()
    }

    /**
     * 切换到主页面
     */
    internal fun switch2Next() {
        switchActivityAndFinish(MainActivity::class.java, null)
    }

    override fun onBackPressed() {
        // Back is swallowed, so the launch page is left only through the countdown or the skip
        // button.
        return
    }
}
