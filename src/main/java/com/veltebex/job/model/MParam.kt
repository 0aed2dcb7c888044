/*
 * Collects the request parameters for one API call and builds its URL. Callers fill the map with
 * addParam, addParams or setParams, then read params as strings or call getRequestUrl, which for
 * POST_ appends them as an encoded query string.
 */
package com.veltebex.job.model

import com.veltebex.job.constants.API
import com.veltebex.job.constants.HttpMethod
import java.net.URLEncoder

class MParam(var api: API, var loadHint: Boolean) {

    /**
     * setParams replaces this with the caller's own map, and getParamsMap returns it directly, so
     * later writes from either side land in the same map.
     */
    private var paramsMap: HashMap<String, Any> = HashMap()

    /** Parameters with every value converted to its string form. */
    val params: Map<String, String>
        get() {
            val params = LinkedHashMap<String, String>()
            for (s in paramsMap.entries) {
                params.put(s.key, s.value.toString())
            }
            return params
        }

    fun getParamsMap(): HashMap<String, Any> {
        return paramsMap
    }

    fun setParams(params: HashMap<String, Any>) {
        paramsMap = params
    }

    fun addParam(key: String, value: Any) {
        paramsMap.put(key, value)
    }

    fun addParams(params: Map<String, Any>) {
        paramsMap.putAll(params)
    }

    fun getRequestUrl(): String {
        val url = StringBuilder()
        when (api.httpMethod) {
            // APK_UPLOAD uses getVerUrl and every other API uses getUrl; for these methods the
            // parameters are left out of the URL.
            HttpMethod.GET, HttpMethod.POST, HttpMethod.POST_JSON -> url.append(if (api == API.APK_UPLOAD) api.getVerUrl() else api.getUrl())
            HttpMethod.POST_ -> {
                // Parameters are appended to the URL as a query string, each value URL-encoded
                url.append(if (api == API.APK_UPLOAD) api.getVerUrl() else api.getUrl()).append("?")
                for (s in paramsMap.entries) {
                    url.append(s.key).append("=").append(URLEncoder.encode(s.value.toString(), "UTF-8")).append("&")
                }
                // Drops the trailing '&', or the '?' when the map is empty; for example {a=1, b="x
                // y"} yields url?a=1&b=x+y.
                url.deleteCharAt(url.length - 1)
            }
        }
        return url.toString()
    }
}
