/*
 * Shows one company's detail page. It reads the company id from the launching intent, binds the
 * views, then requests API.COMPANY_DETAIL. DataLoadActivity calls initParams to add the id to that
 * request and calls disposeResult with the response body. A successful result fills the text
 * views, parses the coordinates and loads a static map image into mImgStaticMap. The id and the
 * views must be set before loadData runs, because both callbacks read them.
 */
package com.veltebex.job.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.common.util.NumberParser
import com.veltebex.job.common.util.statusbar.StatusBarCompat
import com.veltebex.job.constants.API
import com.veltebex.job.model.MParam
import com.veltebex.job.result.ResultCompanyDetail

/**
 * 类描述：企业详情页
 */
class CompanyDetailActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * Content container that disposeResult makes VISIBLE once a successful detail response has
     * been parsed.
     */
    private lateinit var mSvContent: View
    private lateinit var mTvName: TextView
    private lateinit var mTvScore: TextView
    private lateinit var mTvTrade: TextView
    private lateinit var mTvIntro: TextView
    private lateinit var mTvAddress: TextView
    private lateinit var mImgStaticMap: ImageView
    private lateinit var mTvQylx: TextView
    private lateinit var mTvJyzt: TextView
    private lateinit var mTvZczb: TextView
    private lateinit var mTvSshy: TextView
    private lateinit var mTvClrq: TextView
    private lateinit var mTvGsdz: TextView
    private lateinit var mTvDjjg: TextView
    private lateinit var mTvZzjgdm: TextView
    private lateinit var mTvTyshxydm: TextView
    private lateinit var mTvJyfw: TextView
    /**
     * Sent as the key query parameter of the static map URL built in disposeResult.
     */
    private var mApiKey = "YOUR_AMAP_API_KEY"
    /**
     * Map centre for the static map URL. Both values are replaced by the parsed response values
     * before the URL is built, so these initial values never reach the URL.
     */
    private var mLongitude = 116.481485
    private var mLatitude = 39.990464
    /**
     * Stays empty when the intent has no extras or no company_id entry, and is still sent as the
     * id parameter.
     */
    private var mCompanyId = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_company_detail
    }

    override fun init() {
        loadExtraData()
        initView()
        setListener()
        // Runs after loadExtraData and initView. initParams reads mCompanyId, and disposeResult
        // writes into the lateinit views, which would throw if they were still unassigned.
        loadData(API.COMPANY_DETAIL, true)
    }

    private fun loadExtraData() {
        val bundle = intent.extras
        if (bundle != null) {
            // The empty-string default keeps mCompanyId non-null when the key is absent.
            mCompanyId = bundle.getString("company_id", "")
        }
    }

    private fun initView() {
        StatusBarCompat.changeToLightStatusBar(this)

        mSvContent = findViewById(R.id.company_detail_sv_content)
        mTvName = findViewById(R.id.company_detail_tv_name)
        mTvScore = findViewById(R.id.company_detail_tv_score)
        mTvTrade = findViewById(R.id.company_detail_tv_trade)
        mTvIntro = findViewById(R.id.company_detail_tv_intro)
        mTvAddress = findViewById(R.id.company_detail_tv_address)
        mImgStaticMap = findViewById(R.id.company_detail_img_static_map)
        // The map image width is the screen width minus the x150 dimension. For a 1080 px display
        // and an x150 of 150 px, wImg is 930.
        val wImg = F.mDisplayWidth - resources.getDimensionPixelSize(R.dimen.x150)
        // The height keeps a 750:380 ratio to the width: 930 / 750.00 * 380 = 471.2, truncated to
        // 471 px. The Double literal stops the division from truncating to an integer first, which
        // would give 1 * 380.
        val hImg = (wImg / 750.00 * 380).toInt()
        val lParamsImg = LinearLayout.LayoutParams(wImg, hImg)
        val margin = resources.getDimensionPixelSize(R.dimen.x30)
        // Sets x30 margins on the left and right and none on top or bottom. These params replace
        // any layout params the XML gave the image.
        lParamsImg.setMargins(margin, 0, margin, 0)
        mImgStaticMap.layoutParams = lParamsImg
        mTvQylx = findViewById(R.id.company_detail_tv_qylx)
        mTvJyzt = findViewById(R.id.company_detail_tv_jyzt)
        mTvZczb = findViewById(R.id.company_detail_tv_zczb)
        mTvSshy = findViewById(R.id.company_detail_tv_sshy)
        mTvClrq = findViewById(R.id.company_detail_tv_clrq)
        mTvGsdz = findViewById(R.id.company_detail_tv_gsdz)
        mTvDjjg = findViewById(R.id.company_detail_tv_djjg)
        mTvZzjgdm = findViewById(R.id.company_detail_tv_zzjgdm)
        mTvTyshxydm = findViewById(R.id.company_detail_tv_tyshxydm)
        mTvJyfw = findViewById(R.id.company_detail_tv_jyfw)
    }

    private fun setListener() {
        val clickIds = intArrayOf(
                R.id.btn_back
        )
        // Registers this activity as the click handler for each listed id. Only the back button is
        // listed, and onClick finishes the activity for it.
        for (clickId in clickIds) {
            findViewById<View>(clickId).setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }

    override fun initParams(param: MParam) {
        when (param.api) {
            // Only the detail request gets a parameter, the company id under the key id. Other
            // APIs get no parameters.
            API.COMPANY_DETAIL -> param.addParam("id", mCompanyId)
            else -> {
            }
        }
    }

    override fun disposeResult(api: API, response: String?) {
        // A null body counts as a failed request: a toast is shown and the views keep their
        // current content.
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        when (api) {
            API.COMPANY_DETAIL -> {
                val resultDetail = fromJson(response, ResultCompanyDetail::class.java)
                // A result that reports failure shows its server message and leaves the content
                // container untouched.
                if (!resultDetail.isSuccess) {
                    showToast(resultDetail.message)
                    return
                }
                val data = resultDetail.data
                if (data != null) {
                    mTvName.text = data.name.toString()
                    mTvScore.text = data.score.toString()
                    mTvTrade.text = data.trade.toString()
                    mTvIntro.text = data.intro.toString()
                    mTvAddress.text = data.address.toString()
                    // A null coordinate becomes an empty string before parsing, with 0.0 given as
                    // the fallback value.
                    mLongitude = NumberParser.parseDouble(data.longitude ?: "", 0.0)
                    mLatitude = NumberParser.parseDouble(data.latitude ?: "", 0.0)
                    // Static map request at zoom 16 and size 750*300, with one marker at the same
                    // longitude,latitude pair used as the centre.
                    val url = "http://restapi.amap.com/v3/staticmap?" +
                            "location=${mLongitude},${mLatitude}&zoom=16&size=750*300&markers=mid,,A" +
                            ":${mLongitude},${mLatitude}&key=${mApiKey}"
                    ImageLoaderUtil.display(url, mImgStaticMap)
                    mTvQylx.text = data.type.toString()
                    // A status of "0" selects the first label; any other value, including null,
                    // selects the second.
                    mTvJyzt.text = if (data.status == "0") "注销" else "在营"
                    mTvZczb.text = data.capital.toString()
                    // trade and address each appear twice, once in the header text views and again
                    // in the registration fields.
                    mTvSshy.text = data.trade.toString()
                    mTvClrq.text = data.created.toString()
                    mTvGsdz.text = data.address.toString()
                    mTvDjjg.text = data.registrar.toString()
                    mTvZzjgdm.text = data.code.toString()
                    mTvTyshxydm.text = data.creditCode.toString()
                    mTvJyfw.text = data.business.toString()
                }
                // Made visible after any successful parse, even when data is null; in that case
                // the views keep their layout text.
                mSvContent.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }
}
