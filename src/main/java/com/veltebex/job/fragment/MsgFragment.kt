/*
 * Shows one of three message child fragments at a time inside msg_content_frame. The chat child is
 * added in initView, and the other two are added the first time their button or row is clicked.
 * After that, switching only hides and shows children, and mCurrentFragment records which one is
 * visible. init must run before any click, because all four lateinit fields are set there.
 */
package com.veltebex.job.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.veltebex.job.R

/** 消息fragment */
class MsgFragment: DataLoadFragment(), View.OnClickListener {

    private lateinit var mChatFragment: MsgChatFragment
    private lateinit var mInviteFragment: MsgInviteFragment
    private lateinit var mNoticeFragment: MsgNoticeFragment

    /**
     * This is the visible child, which switchContent hides before showing another one.
     */
    private lateinit var mCurrentFragment: Fragment

    override fun getLayoutResID(): Int = R.layout.fragment_msg

    override fun init() {
        initView()
        setListener()
    }

    private fun initView() {
        mChatFragment = MsgChatFragment()
        mInviteFragment = MsgInviteFragment()
        mNoticeFragment = MsgNoticeFragment()
        childFragmentManager.beginTransaction().add(R.id.msg_content_frame, mChatFragment).commit()
        mCurrentFragment = mChatFragment
    }

    private fun setListener() {
        intArrayOf(R.id.msg_btn_chat, R.id.msg_btn_invitation, R.id.msg_rl_notification).forEach {
            findViewById(it).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.msg_btn_chat                       -> switchContent(mChatFragment)
            R.id.msg_btn_invitation                 -> switchContent(mInviteFragment)
            R.id.msg_rl_notification                -> switchContent(mNoticeFragment)
        }
    }

    private fun switchContent(to: Fragment) {
        // Clicking the tab that is already visible does nothing. Otherwise each child is added
        // only once and then only shown or hidden, so its view state is kept while it is hidden.
        if (mCurrentFragment != to) {
            childFragmentManager.beginTransaction().run {
                if (to.isAdded) {
                    hide(mCurrentFragment).show(to).commitAllowingStateLoss()
                } else {
                    hide(mCurrentFragment).add(R.id.msg_content_frame, to).commitAllowingStateLoss()
                }
            }
            mCurrentFragment = to
        }
    }
}
