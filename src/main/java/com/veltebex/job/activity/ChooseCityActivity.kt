/*
 * Lets the user pick a city and hands it back to the caller as the "city" extra with RESULT_OK.
 * init builds the views, wires the listeners and requests API.REGIONS. disposeResult sorts that
 * list off the main thread, fills the hot and all-city lists and then shows the content. A
 * location fix fills mLocCity, and tapping the location label searches regions by that name and
 * returns the first match. The side bar jumps the all-city list to a letter's section, and the
 * keyword box filters that list as the user types.
 */
package com.veltebex.job.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.tbruyelle.rxpermissions.RxPermissions
import com.veltebex.job.R
import com.veltebex.job.adapter.AllCityAdapter
import com.veltebex.job.adapter.HotCityAdapter
import com.veltebex.job.common.util.L
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.City
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultCityList
import com.veltebex.job.view.SideBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChooseCityActivity : DataLoadActivity(), View.OnClickListener, AMapLocationListener, HotCityAdapter.OnHotCitySelectListener, AllCityAdapter.OnAllCitySelectListener {
    private lateinit var mLlContent: View

    private lateinit var mEtKeyword: EditText
    private lateinit var mTvLoc: TextView
    private lateinit var mRvHotCity: RecyclerView
    private lateinit var mRvAllCity: RecyclerView
    private lateinit var mSideBar: SideBar

    private lateinit var mHotCityAdapter: HotCityAdapter
    private lateinit var mAllCityAdapter: AllCityAdapter

    /**
     * The adapters get these same list objects, so filling the lists and then notifying the
     * adapters is what updates the screen.
     */
    private var mHotCityList: MutableList<City> = ArrayList()
    private var mAllCityList: MutableList<City> = ArrayList()

    /**
     * Stays empty until the first successful location fix, and onClick checks it before searching.
     */
    private var mLocCity: String = ""
    /**
     * Null until activate creates it, and deactivate sets it back to null.
     */
    private var mLocationClient: AMapLocationClient? = null
    private var mOverlay: TextView? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_choose_city
    }

    override fun init() {
        initView()
        setListener()

        // The response arrives in disposeResult. initParams adds nothing for API.REGIONS.
        loadData(API.REGIONS, true)
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)
        mLlContent = findViewById(R.id.choose_city_ll_content)
        mEtKeyword = findViewById(R.id.choose_city_et_keyword)
        mTvLoc = findViewById(R.id.choose_city_tv_loc)
        mRvHotCity = findViewById(R.id.choose_city_rv_hot)
        // Hot cities show three to a row.
        mRvHotCity.layoutManager = GridLayoutManager(this, 3)
        mHotCityAdapter = HotCityAdapter(this, mHotCityList)
        mRvHotCity.adapter = mHotCityAdapter
        mRvAllCity = findViewById(R.id.choose_city_rv_all)
        mRvAllCity.layoutManager = LinearLayoutManager(this)
        mAllCityAdapter = AllCityAdapter(this, mAllCityList)
        mRvAllCity.adapter = mAllCityAdapter
        mSideBar = findViewById(R.id.choose_city_sidebar)
        // initOverlay needs mSideBar, so it must run after the side bar is looked up above.
        initOverlay()
        initLocation()
    }

    private fun setListener() {
        // Makes the keyword box focusable on the first touch. Returning false lets the EditText
        // still handle the touch itself.
        findViewById<View>(R.id.choose_city_et_keyword).setOnTouchListener { v, _ ->
            v.isFocusable = true
            v.isFocusableInTouchMode = true
            false
        }
        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        findViewById<View>(R.id.choose_city_tv_loc).setOnClickListener(this)
        mSideBar.setOnTouchingLetterChangedListener {
            // Passes the character code of the touched letter, so "B" gives 66. A result of -1
            // means no city has that section, and the list does not scroll.
            val position = mAllCityAdapter.getPositionForSection(it[0].toInt())
            if (position != -1) {
                mRvAllCity.scrollToPosition(position)
            }

        }
        mEtKeyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filtering runs on every keystroke.
                mAllCityAdapter.getFilter().filter(s)
            }
        })
        mHotCityAdapter.setOnHotCitySelectListener(this)
        mAllCityAdapter.setOnAllCitySelectListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
            // Searches regions by the located city name, which initParams adds as "search". Before
            // a location fix there is no name to search by.
            R.id.choose_city_tv_loc -> if (mLocCity.isNotEmpty()) loadData(API.REGIONS_SEARCH, true)
        }
    }

    private fun initOverlay() {
        // Inflated with no parent because the WindowManager, not a view group, lays it out.
        val overlay = LayoutInflater.from(this).inflate(R.layout.overlay, null) as TextView
        overlay.visibility = View.INVISIBLE
        // Because the overlay is not focusable and not touchable, input goes to the activity
        // beneath it. It starts invisible.
        val lp = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT)
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.addView(overlay, lp)
        mOverlay = overlay
        mSideBar.setOverlay(overlay)
    }

    override fun onHotCitySelect(position: Int) {
        selectCity(mHotCityList[position])
    }

    override fun onAllCitySelect(position: Int) {
        selectCity(mAllCityList[position])
    }

    /**
     * The caller reads the chosen City from the "city" extra when the result is RESULT_OK.
     */
    private fun selectCity(city: City) {
        val data = Intent()
        data.putExtra("city", city)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            API.REGIONS_SEARCH -> {
                // Only the search request takes a parameter: the located city name.
                param.addParam("search", mLocCity)
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null response means the request failed, so the user sees a toast and nothing else
        // changes.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.REGIONS -> {
                val resultCityList = fromJson(response, ResultCityList::class.java)
                // An unsuccessful result returns quietly, before the loading dialog is shown.
                if (!resultCityList.isSuccess) {
                    return
                }
                resultCityList.data?.results?.let { results ->
                    showLoadingDialog()
                    // Sorting runs on a background dispatcher so the main thread is not blocked.
                    GlobalScope.launch(Dispatchers.Default) {
                        withContext(Dispatchers.Default) {
                            if (results.isNotEmpty()) {
                                // The hot cities are the first nine in server order. toList copies
                                // them before the sort, because subList is only a view that the
                                // sort would reorder. With 20 results the first 9 are hot cities,
                                // and with 5 results all 5 are.
                                val hotCities = results.subList(0, minOf(9, results.size)).toList()
                                // "@" always sorts first and "#" always sorts last. All other
                                // cities sort by their sortLetters, and equal letters are equal.
                                results.sortWith(Comparator { city1, city2 ->
                                    if (city1.sortLetters == city2.sortLetters) {
                                        // Equal letters compare as 0. Comparing "@" with "A" gives
                                        // -1, and "#" with "Z" gives 1. For other letters the
                                        // plain string order applies, so "B" with "A" gives 1.
                                        0
                                    } else if (city1.sortLetters == "@" || city2.sortLetters == "#") {
                                        -1
                                    } else if (city1.sortLetters == "#" || city2.sortLetters == "@") {
                                        1
                                    } else {
                                        city1.sortLetters.compareTo(city2.sortLetters)
                                    }
                                })
                                // The lists that the adapters read change only on the main thread.
                                withContext(Dispatchers.Main) {
                                    mHotCityList.addAll(hotCities)
                                    mAllCityList.addAll(results)
                                    mAllCityAdapter.updateFilteredData()
                                }
                            }
                        }

                        // Runs even when the results are empty, so the dialog is still dismissed
                        // and the content still shown.
                        withContext(Dispatchers.Main) {
                            mHotCityAdapter.notifyDataSetChanged()
                            mAllCityAdapter.notifyDataSetChanged()
                            dismissLoadingDialog()
                            mLlContent.visibility = View.VISIBLE
                        }
                    }
                }
            }
            API.REGIONS_SEARCH -> {
                val resultCityList = fromJson(response, ResultCityList::class.java)
                if (!resultCityList.isSuccess) {
                    return
                }
                // If there is no data or no results list, nothing happens.
                resultCityList.data?.results?.let {
                    if (it.isNotEmpty()) {
                        // Only the first match is used, and selectCity finishes the activity.
                        selectCity(it[0])
                    } else {
                        showToast("没有相关城市数据")
                    }
                }
            }
        }
    }

    private fun initLocation() {
        //动态申请定位权限
        RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe {
            // With RxPermissions, the value is true only when both location permissions are
            // granted.
            if (it) {
                activate()  //定位
            } else {
                showToast("定位权限授权失败，请到设置里开启权限")
            }
        }
    }

    private fun activate() {
        // The client is built once and then reused. Each call to activate starts a new location
        // request.
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(this)
            val locationOption = AMapLocationClientOption()
            mLocationClient?.setLocationListener(this)
            locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            mLocationClient?.setLocationOption(locationOption)
        }
        mLocationClient?.startLocation()
    }

    /**
     * 停止定位
     */
    private fun deactivate() {
        // The client is stopped before it is destroyed, and the field is cleared even if it was
        // already null.
        if (null != mLocationClient) {
            mLocationClient?.stopLocation()
            mLocationClient?.onDestroy()
        }
        mLocationClient = null
    }

    override fun onLocationChanged(amapLocation: AMapLocation?) {
        // An error code of 0 marks a successful fix. Any other code, or a null location, is only
        // logged.
        if (amapLocation != null && amapLocation.errorCode == 0) { //定位成功回调信息，设置相关消息
            mLocCity = amapLocation.city.toString()
            mTvLoc.text = mLocCity
            // Stopping after the first fix keeps mLocCity and the label on that city.
            mLocationClient?.stopLocation()
        } else {
            L.d("AmapErr", "定位失败，" + amapLocation?.errorCode + "：" + amapLocation?.errorInfo)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops and destroys the location client, and takes the side bar's overlay off the window.
        deactivate()
        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(mOverlay)
    }
}
