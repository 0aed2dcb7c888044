/*
 * Binds each Job in mData to an item_job_ds_weekly card. Each bind sizes the card and picks a
 * picture and a sign-up button background by position % 7. It then calls MyHolder.setContent to
 * request the advert and avatar images and fill the texts, and finally sets the text colours. The
 * adapter is the one click listener shared by every card. It reads the position that bind stored
 * in the card's tag and passes it to whatever listener setOnDsJobItemClickListener registered
 * last.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.model.Job

class DsWeeklyAdapter(private val mContext: Context, private val mData: ArrayList<Job>) :
        RecyclerView.Adapter<DsWeeklyAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Null until setOnDsJobItemClickListener is called; while it is null, onClick drops every
     * click.
     */
    private var mListener: OnDsJobItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        // Passing parent with attachToRoot false gives the view the parent's layout params type,
        // and RecyclerView attaches it itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_job_ds_weekly, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Runs again each time a recycled card is shown for another job, so every property set here
     * overwrites what the previous job left on the views.
     */
    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val item = mData[position]
        // onClick reads this tag back as the item index; it must be rewritten on each bind because
        // the same view is reused for other positions.
        holder.itemView.tag = position
        holder.itemView.setOnClickListener(this)
        // One x11 dimension is used as the margin on all four sides.
        val margin = mContext.resources.getDimensionPixelSize(R.dimen.x11)
        // The width is F.mDisplayWidth * 1.5 / 3, which is half of it, since 3 / 2.0 is
        // floating-point division; for example 1080 gives 540.0, truncated to 540.
        val layoutParams = LinearLayout.LayoutParams(
                (F.mDisplayWidth * (3 / 2.0) / 3).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(margin, margin, margin, margin)
        }
        holder.itemView.layoutParams = layoutParams
        var resId: Int
        // Cycles through seven pictures; for example position 8 gives 8 % 7 = 1 and so
        // img_weekly_2, and position 14 wraps back to rmtj_1.
        when (position % 7) {
            0 -> resId = R.mipmap.rmtj_1
            1 -> resId = R.mipmap.img_weekly_2
            2 -> resId = R.mipmap.img_weekly_3
            3 -> resId = R.mipmap.img_weekly_4
            4 -> resId = R.mipmap.img_weekly_5
            5 -> resId = R.mipmap.img_weekly_6
            6 -> resId = R.mipmap.img_weekly_7
            else -> resId = R.mipmap.rmtj_1
        }

        holder.img.setImageResource(resId)
        // The advert request comes after the picture above, so a cached advert image is not
        // covered by it.
        holder.setContent(item)

        // position % 7 only yields 0 to 6, so in this and the five whens below every card's name,
        // settle, apply count, salary, unit and button text are coloured #000000.
        var color: String = "#000000"
        when (position % 7) {
            0 -> color = "#000000"
            1 -> color = "#000000"
            2 -> color = "#000000"
            3 -> color = "#000000"
            4 -> color = "#000000"
            5 -> color = "#000000"
            6 -> color = "#000000"
            7 -> color = "#000000"
            8 -> color = "#000000"
            9 -> color = "#000000"
            10 -> color = "#0E89CC"
            11 -> color = "#F67B0E"
            12 -> color = "#5184EE"
            13 -> color = "#19A06A"
            14 -> color = "#F85430"
            15 -> color = "#0CB1A0"
            16 -> color = "#6758CF"
        }
        holder.tvName.setTextColor(Color.parseColor(color))

        when (position % 7) {
            0 -> color = "#000000"
            1 -> color = "#000000"
            2 -> color = "#000000"
            3 -> color = "#000000"
            4 -> color = "#000000"
            5 -> color = "#000000"
            6 -> color = "#000000"
            7 -> color = "#000000"
            8 -> color = "#000000"
            9 -> color = "#000000"
            10 -> color = "#0E89CC"
            11 -> color = "#F67B0E"
            12 -> color = "#5184EE"
            13 -> color = "#19A06A"
            14 -> color = "#F85430"
            15 -> color = "#0CB1A0"
            16 -> color = "#6758CF"
        }
        holder.tvSettle.setTextColor(Color.parseColor(color))

        when (position % 7) {
            0 -> color = "#000000"
            1 -> color = "#000000"
            2 -> color = "#000000"
            3 -> color = "#000000"
            4 -> color = "#000000"
            5 -> color = "#000000"
            6 -> color = "#000000"
            7 -> color = "#000000"
            8 -> color = "#000000"
            9 -> color = "#000000"
            10 -> color = "#0E89CC"
            11 -> color = "#F67B0E"
            12 -> color = "#5184EE"
            13 -> color = "#19A06A"
            14 -> color = "#F85430"
            15 -> color = "#0CB1A0"
            16 -> color = "#6758CF"
        }
        holder.tvApplyCnt.setTextColor(Color.parseColor(color))

        when (position % 7) {
            0 -> color = "#000000"
            1 -> color = "#000000"
            2 -> color = "#000000"
            3 -> color = "#000000"
            4 -> color = "#000000"
            5 -> color = "#000000"
            6 -> color = "#000000"
            7 -> color = "#000000"
            8 -> color = "#000000"
            9 -> color = "#000000"
            10 -> color = "#0E89CC"
            11 -> color = "#F67B0E"
            12 -> color = "#5184EE"
            13 -> color = "#19A06A"
            14 -> color = "#F85430"
            15 -> color = "#0CB1A0"
            16 -> color = "#6758CF"
        }
        holder.tvSalary.setTextColor(Color.parseColor(color))

        when (position % 7) {
            0 -> color = "#000000"
            1 -> color = "#000000"
            2 -> color = "#000000"
            3 -> color = "#000000"
            4 -> color = "#000000"
            5 -> color = "#000000"
            6 -> color = "#000000"
            7 -> color = "#000000"
            8 -> color = "#000000"
            9 -> color = "#000000"
            10 -> color = "#0E89CC"
            11 -> color = "#F67B0E"
            12 -> color = "#5184EE"
            13 -> color = "#19A06A"
            14 -> color = "#F85430"
            15 -> color = "#0CB1A0"
            16 -> color = "#6758CF"
        }
        holder.tvUnit.setTextColor(Color.parseColor(color))

        when (position % 7) {
            0 -> color = "#000000"
            1 -> color = "#000000"
            2 -> color = "#000000"
            3 -> color = "#000000"
            4 -> color = "#000000"
            5 -> color = "#000000"
            6 -> color = "#000000"
            7 -> color = "#000000"
            8 -> color = "#000000"
            9 -> color = "#000000"
            10 -> color = "#0E89CC"
            11 -> color = "#F67B0E"
            12 -> color = "#5184EE"
            13 -> color = "#19A06A"
            14 -> color = "#F85430"
            15 -> color = "#0CB1A0"
            16 -> color = "#6758CF"
        }
        holder.btnSignUp.setTextColor(Color.parseColor(color))

        // Follows the same seven-step cycle as the picture, so position 9 (9 % 7 = 2) gets
        // sign_3_bg alongside img_weekly_3.
        when (position % 7) {
            0 -> resId = R.drawable.item_job_ds_weekly_btn_sign_1_bg
            1 -> resId = R.drawable.item_job_ds_weekly_btn_sign_2_bg
            2 -> resId = R.drawable.item_job_ds_weekly_btn_sign_3_bg
            3 -> resId = R.drawable.item_job_ds_weekly_btn_sign_4_bg
            4 -> resId = R.drawable.item_job_ds_weekly_btn_sign_5_bg
            5 -> resId = R.drawable.item_job_ds_weekly_btn_sign_6_bg
            6 -> resId = R.drawable.item_job_ds_weekly_btn_sign_7_bg
            else -> resId = R.drawable.item_job_ds_weekly_btn_sign_1_bg
        }
        holder.btnSignUp.setBackgroundResource(resId)
    }

    /**
     * Looks up each view once, when the holder is created; every !! throws if item_job_ds_weekly
     * lacks that id.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img = itemView.findViewById<RoundedImageView>(R.id.item_job_ds_weekly_img)!!
        var tvName = itemView.findViewById<TextView>(R.id.item_job_ds_weekly_tv_name)!!
        var tvSettle = itemView.findViewById<TextView>(R.id.item_job_ds_weekly_tv_settle)!!
        var tvApplyCnt = itemView.findViewById<TextView>(R.id.item_job_ds_weekly_tv_apply_cnt)!!
        var tvSalary = itemView.findViewById<TextView>(R.id.item_job_ds_weekly_tv_salary)!!
        var tvUnit = itemView.findViewById<TextView>(R.id.item_job_ds_weekly_tv_unit)!!
        var btnSignUp = itemView.findViewById<TextView>(R.id.item_job_ds_weekly_btn_sign_up)!!
        var tvUser = itemView.findViewById<TextView>(R.id.item_job_user)!!
        var mImgAvatar = itemView.findViewById<RoundedImageView>(R.id.img_avatar)!!

        /**
         * Both option sets are rebuilt on every call. Each image URL is F.domain followed by the
         * job's field, and the six texts are written straight onto the views.
         */
        fun setContent(item: Job) {
            val displayImageOptions = DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.jxtj_1) // 加载图片时展示的资源
                    .showImageForEmptyUri(R.mipmap.jxtj_2) // Uri为空时展示的图片资源
                    .showImageOnFail(R.mipmap.rmtj_1) // 加载失败时展示的资源
                    .cacheInMemory(true) // 开启内存缓存
                    .cacheOnDisc(true) // 开启磁盘缓存
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                    .build()
            // A failed load falls back to rmtj_1, the same picture bind uses for position 0.
            ImageLoaderUtil.display(F.domain + item.advert, img, displayImageOptions)

            val displayAvatarOptions = DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.img_default_avatar) // 加载图片时展示的资源
                    .showImageForEmptyUri(R.mipmap.img_default_avatar) // Uri为空时展示的图片资源
                    .showImageOnFail(R.mipmap.img_chat) // 加载失败时展示的资源
                    .cacheInMemory(true) // 开启内存缓存
                    .cacheOnDisc(true) // 开启磁盘缓存
                    .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                    .build()
            // An empty URI keeps the default avatar, while a failed load shows img_chat instead.
            ImageLoaderUtil.display(F.domain + item.avatar, mImgAvatar, displayAvatarOptions)

            // Each field goes through toString(), so non-text values such as the apply count
            // appear in their default string form.
            tvName.text = item.abbname.toString()
            tvSettle.text = item.settle.toString()
            tvUser.text = item.user_name.toString()
            tvApplyCnt.text = item.apply.toString()
            tvSalary.text = item.salary.toString()
            tvUnit.text = item.unit.toString()
        }
    }

    /**
     * The tag set in onBindViewHolder is read back as an Int, and that index is the only thing
     * passed to the listener.
     */
    override fun onClick(v: View?) {
        val position = v?.tag as Int
        if (mListener != null) {
            mListener!!.onDsJobItemClick(position)
        }
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    fun setOnDsJobItemClickListener(listener: OnDsJobItemClickListener) {
        this.mListener = listener
    }
}
