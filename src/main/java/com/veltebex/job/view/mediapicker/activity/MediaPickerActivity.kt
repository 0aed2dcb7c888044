/*
 * Lists image file paths from the media store, newest first, in a three-column grid and lets the
 * user choose up to maxSum of them. Tapping a cell calls toggle, which adds or removes the path in
 * mSelected and redraws the grid and the done button from that list. The done button is enabled
 * only while something is chosen. It returns the chosen paths, in the order they were chosen,
 * through setResult, then finishes.
 */
package com.veltebex.job.view.mediapicker.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.constants.Key

/**
 * Grid of the device's images, newest first. Up to "maxSum" can be chosen; done returns their
 * paths under Key.SELECT_PHOTO_PATH with Key.SELECT_PHOTO_CODE 100.
 */
class MediaPickerActivity : Activity() {
    /**
     * Filled once in onCreate; grid positions index into it.
     */
    private val mPaths = ArrayList<String>()
    /**
     * Kept in choice order with the earliest first, which toggle relies on when it drops the
     * oldest.
     */
    private val mSelected = ArrayList<String>()
    private var mMaxSum = 1
    private lateinit var mBtnDone: TextView
    private lateinit var mAdapter: BaseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the extra the limit is 1, so each tap replaces the previous choice.
        mMaxSum = intent.getIntExtra("maxSum", 1)
        // Only the DATA column, the file path, is read; a null cursor leaves the grid empty.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use {
            while (it.moveToNext()) mPaths.add(it.getString(0))
        }

        val padding = (12 * resources.displayMetrics.density).toInt()
        val bar = LinearLayout(this)
        bar.setBackgroundColor(Color.WHITE)
        bar.addView(TextView(this).apply {
            text = "返回"
            setPadding(padding, padding, padding, padding)
            setOnClickListener { finish() }
        })
        bar.addView(TextView(this).apply {
            text = "选择图片"
            gravity = Gravity.CENTER
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        mBtnDone = TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            setOnClickListener { done() }
        }
        bar.addView(mBtnDone)

        // Cells are as tall as a third of the screen width, so with three columns they are about
        // square.
        val size = resources.displayMetrics.widthPixels / 3
        mAdapter = object : BaseAdapter() {
            override fun getCount() = mPaths.size
            override fun getItem(position: Int) = mPaths[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                // Recycled cells are reused, so background and padding are set on every bind
                // rather than only on creation.
                val img = convertView as ImageView? ?: ImageView(this@MediaPickerActivity).apply {
                    layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size)
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                // A chosen image gets a blue frame.
                val selected = mSelected.contains(mPaths[position])
                img.setBackgroundColor(if (selected) Color.parseColor("#01A6FF") else Color.TRANSPARENT)
                // The blue background shows only in the padded margin, so half of the 12 dp
                // padding becomes the frame width.
                val frame = if (selected) padding / 2 else 0
                img.setPadding(frame, frame, frame, frame)
                ImageLoaderUtil.display("file://" + mPaths[position], img)
                return img
            }
        }
        val grid = GridView(this)
        grid.numColumns = 3
        grid.adapter = mAdapter
        grid.setOnItemClickListener { _, _, position, _ -> toggle(mPaths[position]) }

        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.addView(bar)
        content.addView(grid, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(content)
        updateDone()
    }

    /**
     * Choosing past maxSum drops the earliest choice.
     */
    private fun toggle(path: String) {
        // remove returns true when the path was already chosen, so a second tap deselects it.
        // Example with maxSum 2 and choices a, b: tapping c drops a and leaves b, c.
        if (!mSelected.remove(path)) {
            if (mSelected.size >= mMaxSum) mSelected.removeAt(0)
            mSelected.add(path)
        }
        // Redraws every cell, because dropping the oldest choice clears a frame on a cell other
        // than the tapped one.
        mAdapter.notifyDataSetChanged()
        updateDone()
    }

    private fun updateDone() {
        mBtnDone.text = "完成(${mSelected.size}/$mMaxSum)"
        mBtnDone.isEnabled = mSelected.isNotEmpty()
    }

    private fun done() {
        // The fixed 100 travels as an extra; the result code itself is RESULT_OK.
        setResult(RESULT_OK, Intent().putExtra(Key.SELECT_PHOTO_CODE, 100).putStringArrayListExtra(Key.SELECT_PHOTO_PATH, mSelected))
        finish()
    }
}
