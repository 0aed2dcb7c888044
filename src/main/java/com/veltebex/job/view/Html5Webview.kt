package com.veltebex.job.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * WebView for HTML5 pages: JavaScript and DOM storage on, links open in this view.
 */
class Html5Webview(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        webViewClient = WebViewClient()
    }
}
