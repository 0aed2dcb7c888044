/*
 * Main tab screen that shows one of five fragments in main_content_frame, chosen through the
 * main_tab_rg radio group. Only the index fragment is added at start; the others are added on
 * first selection and afterwards hidden and shown, so each instance is kept. Back on another tab
 * returns to the index tab by checking its radio button, which reaches switchContent through
 * onCheckedChanged; on the index tab, two back presses within two seconds finish the screen and
 * end the process.
 */
package com.veltebex.job.activity

import android.os.Handler
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.veltebex.job.CyPara
import com.veltebex.job.R
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.fragment.DiscoveryFragment
import com.veltebex.job.fragment.IndexFragment
import com.veltebex.job.fragment.JobsFragment
import com.veltebex.job.fragment.MineFragment
import com.veltebex.job.fragment.MsgFragment
import java.util.Timer
import java.util.TimerTask

class MainActivity : CheckVersionActivity(), RadioGroup.OnCheckedChangeListener {

    private lateinit var mRgTab: RadioGroup

    private lateinit var mIndexFragment: IndexFragment
    private lateinit var mDiscoveryFragment: DiscoveryFragment
    private lateinit var mJobsFragment: JobsFragment
    private lateinit var mMsgFragment: MsgFragment
    private lateinit var mMineFragment: MineFragment
    private lateinit var mCurrentFragment: Fragment
    /**
     * Mirrors the checked tab; it starts at the index tab to match the fragment added in initView,
     * and onBackPressed relies on it.
     */
    private var mCheckedId = R.id.main_tab_index
    private var isExit = false

    override fun getLayoutResID(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        // Stores this activity in CyPara.mCyPara before version checking and view setup run.
        CyPara.mCyPara.context = this
        CyPara.mCyPara.mMainActivity = this
        checkVersion()
        initView()
        setListener()
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mRgTab = findViewById(R.id.main_tab_rg)
        mIndexFragment = IndexFragment()
        mDiscoveryFragment = DiscoveryFragment()
        mJobsFragment = JobsFragment()
        mMsgFragment = MsgFragment()
        mMineFragment = MineFragment()
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.main_content_frame, mIndexFragment)
            .commit()
        mCurrentFragment = mIndexFragment
    }

    private fun setListener(){
        mRgTab.setOnCheckedChangeListener(this)
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {

            R.id.main_tab_index -> {
                switchContent(mIndexFragment)
            }

            R.id.main_tab_jobs -> {
                switchContent(mJobsFragment)
            }

            R.id.main_tab_discovery -> {
                switchContent(mDiscoveryFragment)
            }

            R.id.main_tab_msg -> {
                switchContent(mMsgFragment)
            }

            R.id.main_tab_mine -> {
                switchContent(mMineFragment)
            }
        }
        mCheckedId = checkedId
    }

    private fun switchContent(to: Fragment) {
        // Selecting the tab already showing is a no-op; without this check the fragment would be
        // hidden and shown in the same transaction.
        if (mCurrentFragment != to) {
            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
            // A fragment may be added only once, so a first selection adds it and later selections
            // show the existing instance.
            if (to.isAdded) {
                // commitAllowingStateLoss does not throw if state was already saved, at the cost
                // that such a switch can be lost when the screen is restored.
                transaction.hide(mCurrentFragment)
                    .show(to)
                    .commitAllowingStateLoss()
            } else {
                transaction.hide(mCurrentFragment)
                    .add(R.id.main_content_frame, to)
                    .commitAllowingStateLoss()
            }
            mCurrentFragment = to
        }
    }

    override fun onBackPressed() {
        if(mCheckedId == R.id.main_tab_index){
            exitBy2Click()
        }else{
            switch2Index()
        }
    }

    private fun switch2Index(){
        val rbIndex = findViewById<RadioButton>(R.id.main_tab_index)
        rbIndex.isChecked = true
    }

    private fun exitBy2Click() {
        if (isExit) {
            exit()
        } else {
            isExit = true
            showToast(R.string.press_again_to_exit)
            val tExit = Timer()
            // The timer runs on its own thread and clears the flag after 2000 ms: presses at 0 s
            // and 1.5 s exit, while presses at 0 s and 2.5 s each only show the toast.
            tExit.schedule(object : TimerTask() {
                override fun run() {
                    isExit = false
                }
            }, 2000)
        }
    }

    private fun exit() {
        finish()
        // Handler() uses the current thread's looper; the process is ended one second after finish
        // is called.
        Handler().postDelayed({ System.exit(0) }, 1000)
    }
}
