/*
 * Builds a dialog of five wheels for year, month, day, hour and minute, kept between the start and
 * end bounds. Each wheel change calls select, which sets that field on mSelected, clamps the time
 * to the bounds and calls refresh to reset every wheel's range and value. show parses the opening
 * time and runs select once, so the wheels are filled before the dialog appears. Confirming
 * formats mSelected and passes it to the handler.
 */
package com.veltebex.job.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Date and time picker dialog bounded by startDate and endDate ("yyyy-MM-dd HH:mm"). Confirming
 * hands the chosen time to the handler in the same format.
 */
class CustomDatePicker(context: Context, private val mHandler: ResultHandler, startDate: String, endDate: String) {

    interface ResultHandler {
        fun handle(time: String?)
    }

    /**
     * A date-only bound means midnight of that day; unparseable bound text throws while the picker
     * is constructed.
     */
    private val mStart = parse(startDate)
    private val mEnd = parse(endDate)
    /**
     * The only selection state; the wheels only display it and are rewritten by refresh after each
     * change.
     */
    private val mSelected = Calendar.getInstance()
    /**
     * Ordered from largest to smallest. refresh relies on this order to narrow ranges, and
     * mPickers uses the same index for each field.
     */
    private val mFields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE)
    // The month picker shows 1..12 for Calendar's 0..11.
    private val mOffsets = intArrayOf(0, 1, 0, 0, 0)
    private val mPickers = mFields.mapIndexed { i, field ->
        NumberPicker(context).apply {
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // newVal is the shown number, so the offset is removed, e.g. month 3 on the wheel sets
            // Calendar.MONTH to 2.
            setOnValueChangedListener { _, _, newVal -> select(field, newVal - mOffsets[i]) }
        }
    }
    private val mDialog = Dialog(context)

    init {
        val bar = LinearLayout(context)
        bar.addView(button(context, "取消") { mDialog.dismiss() }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(button(context, "确定") {
            mHandler.handle(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(mSelected.time))
            mDialog.dismiss()
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        val pickers = LinearLayout(context)
        pickers.gravity = Gravity.CENTER
        mPickers.forEach { pickers.addView(it) }
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.addView(bar)
        content.addView(pickers)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(content)
    }

    private fun button(context: Context, text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        setOnClickListener { onClick() }
    }

    private fun parse(time: String): Calendar = Calendar.getInstance().apply {
        // Only the length picks the pattern: a bare date is 10 characters, so anything longer is
        // read as date plus time.
        this.time = SimpleDateFormat(if (time.length > 10) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd", Locale.CHINA).parse(time)!!
    }

    /**
     * Sets one field, keeping the day within the new month, then keeps the time within the bounds.
     */
    private fun select(field: Int, value: Int) {
        val day = mSelected.get(Calendar.DAY_OF_MONTH)
        // Setting day 1 first keeps a month or year change from rolling over. Without it, day 31
        // moved into a 28-day month would spill into the next month.
        mSelected.set(Calendar.DAY_OF_MONTH, 1)
        mSelected.set(field, value)
        if (field != Calendar.DAY_OF_MONTH) {
            // Restores the old day, capped at the new month's length, so 31 becomes 28.
            mSelected.set(Calendar.DAY_OF_MONTH, minOf(day, mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)))
        }
        // Clamping copies the whole bound, so leaving the range resets every field, minutes
        // included, to that bound.
        if (mSelected.before(mStart)) mSelected.timeInMillis = mStart.timeInMillis
        if (mSelected.after(mEnd)) mSelected.timeInMillis = mEnd.timeInMillis
        refresh()
    }

    /**
     * Each picker spans its field's whole range, narrowed to the bound's value while every larger
     * field equals that bound's.
     */
    private fun refresh() {
        // Example: while the selected year equals the start year, the month wheel starts at the
        // start month. Once the month matches too, the day wheel starts at the start day, and so
        // on. From the first field that differs, every smaller wheel spans its full range.
        var atStart = true
        var atEnd = true
        mFields.forEachIndexed { i, field ->
            val picker = mPickers[i]
            picker.minValue = (if (atStart) mStart.get(field) else mSelected.getActualMinimum(field)) + mOffsets[i]
            // getActualMaximum follows mSelected's current month, so the day wheel tops out at 28
            // to 31 as that month allows.
            picker.maxValue = (if (atEnd) mEnd.get(field) else mSelected.getActualMaximum(field)) + mOffsets[i]
            picker.value = mSelected.get(field) + mOffsets[i]
            atStart = atStart && mSelected.get(field) == mStart.get(field)
            atEnd = atEnd && mSelected.get(field) == mEnd.get(field)
        }
    }

    fun showSpecificTime(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        // Indices 3 and 4 are hour and minute in mFields order; hiding them keeps their values in
        // mSelected and in the confirmed text.
        mPickers[3].visibility = visibility
        mPickers[4].visibility = visibility
    }

    fun setIsLoop(isLoop: Boolean) {
        // Applies to all five wheels. setMonIsLoop and setDayIsLoop then override single wheels,
        // so the call order decides the result.
        mPickers.forEach { it.wrapSelectorWheel = isLoop }
    }

    fun setMonIsLoop(isLoop: Boolean) {
        mPickers[1].wrapSelectorWheel = isLoop
    }

    fun setDayIsLoop(isLoop: Boolean) {
        mPickers[2].wrapSelectorWheel = isLoop
    }

    fun setCancel(cancelable: Boolean) {
        mDialog.setCancelable(cancelable)
    }

    /**
     * Opens on time ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm"), moved within the bounds.
     */
    fun show(time: String) {
        mSelected.timeInMillis = parse(time).timeInMillis
        // Wheels have no ranges until refresh runs. Re-selecting the current minute changes
        // nothing in itself but still runs the clamp and refresh.
        select(Calendar.MINUTE, mSelected.get(Calendar.MINUTE))
        mDialog.show()
    }
}
