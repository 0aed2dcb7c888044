package com.veltebex.job.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.veltebex.job.F
import com.veltebex.job.activity.DataLoadActivity
import com.veltebex.job.common.dialog.OnHintListener
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam

/**
 * 数据加载基类: 布局、请求和结果分发; 请求和对话框交给所在的 DataLoadActivity.
 */
abstract class DataLoadFragment : Fragment() {

    lateinit var mContext: Context
    private lateinit var mRootView: View

    private val mHost: DataLoadActivity
        get() = activity as DataLoadActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(getLayoutResID(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    abstract fun getLayoutResID(): Int

    abstract fun init()

    /**
     * 请求前添加参数
     */
    open fun initParams(param: MParam) {
    }

    /**
     * 处理返回结果, 请求失败时 response 为 null
     */
    open fun disposeResult(api: API, response: String?) {
    }

    fun loadData(api: API, showLoading: Boolean) {
        val param = MParam(api, showLoading)
        initParams(param)
        mHost.sendRequest(param) { response -> disposeResult(api, response) }
    }

    fun findViewById(id: Int): View {
        return mRootView.findViewById(id)
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        return F.fromJson(json, clazz)
    }

    fun showToast(msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resId: Int) {
        showToast(mContext.getString(resId))
    }

    fun showLoadingDialog() {
        mHost.showLoadingDialog()
    }

    fun dismissLoadingDialog() {
        mHost.dismissLoadingDialog()
    }

    fun showNewHintDialog(title: String, content: String, btnText: String, listener: OnHintListener? = null) {
        mHost.showNewHintDialog(title, content, btnText, listener)
    }

    fun switchActivity(cls: Class<*>, bundle: Bundle?) {
        mHost.switchActivity(cls, bundle)
    }

    /**
     * 结果回到本 fragment 的 onActivityResult
     */
    fun switchActivityForResult(cls: Class<*>, requestCode: Int, bundle: Bundle?) {
        val intent = Intent(mContext, cls)
        bundle?.let { intent.putExtras(it) }
        startActivityForResult(intent, requestCode)
    }
}
