/*
 * Feeds a banner carousel from a list of Ad entries, one full-size, center-cropped image per
 * slide. onCreateHolder builds the ImageView in code with no layout file, and onBindView loads the
 * entry's imgPath into it through ImageLoaderUtil.
 */
package com.veltebex.job.adapter

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.R
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.model.Ad
import com.youth.banner.adapter.BannerAdapter

class BannerImageAdapter(imageUrls: List<Ad>)
    : BannerAdapter<Ad, BannerImageAdapter.ImageHolder>(imageUrls) {

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        val context = parent!!.context
        val imageView = ImageView(context)
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.layoutParams = params
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        return ImageHolder(imageView)
    }

    /**
     * The default banner image covers loading, an empty path and a failed load alike; RGB_565
     * stores two bytes per pixel instead of four, and results are cached in memory and on disk.
     */
    override fun onBindView(holder: ImageHolder?, data: Ad?, position: Int, size: Int) {
        ImageLoaderUtil.display(data?.imgPath, holder?.imageView,
                DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.img_default_banner)
                        .showImageForEmptyUri(R.mipmap.img_default_banner)
                        .showImageOnFail(R.mipmap.img_default_banner)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build())
    }

    class ImageHolder: RecyclerView.ViewHolder {
        var imageView: ImageView
        constructor(view: View): super(view) {
            // The cast holds because onCreateHolder always passes the ImageView it built.
            imageView = view as ImageView
        }
    }
}
