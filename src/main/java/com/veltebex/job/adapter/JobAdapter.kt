/*
 * Shows a list of Job records as RecyclerView rows inflated from item_job, filling the text views
 * and loading avatar and advert images through ImageLoaderUtil. The adapter is itself the click
 * listener for the row views that are tapped. onBindViewHolder stores the row position in each
 * view's tag, and onClick reads it back and routes by view id to one OnJobActionListener. Until
 * setOnJobActionListener is called, taps do nothing because the listener is null. The
 * constructor's list is read directly, so getItemCount and binding always reflect its current
 * contents.
 */
package com.veltebex.job.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.makeramen.roundedimageview.RoundedImageView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.veltebex.job.F
import com.veltebex.job.R
import com.veltebex.job.common.util.ImageLoaderUtil
import com.veltebex.job.model.Job

class JobAdapter(private val mContext: Context, private val mData: ArrayList<Job>) : RecyclerView.Adapter<JobAdapter.MyHolder>(), View.OnClickListener {

    /**
     * Each dispatch in onClick uses a safe call, so this may stay null without crashing.
     */
    private var mListener: OnJobActionListener? = null

    /**
     * Every callback gets the position that onBindViewHolder stored in the tapped view's tag,
     * which is the index into mData at bind time.
     */
    interface OnJobActionListener {
        fun onItemDetail(position: Int)

        fun onLove(position: Int)

        fun onTransmit(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobAdapter.MyHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.item_job, parent, false)
        return MyHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Tags and listeners are rewritten on every bind because holders are recycled, and a reused
     * holder must report its new position.
     */
    override fun onBindViewHolder(holder: JobAdapter.MyHolder, position: Int) {
        val item = mData[position]
        holder.setContent(item)

        // The position is stored as a boxed Int, and onClick casts it back with as Int.
        holder.imgHeart.tag = position
        holder.imgHeart.setOnClickListener(this)
        holder.imgTransmit.tag = position
        holder.imgTransmit.setOnClickListener(this)
        holder.tvCompany.tag = position
        holder.tvCompany.setOnClickListener(this)
        holder.tvName.tag = position
        holder.tvName.setOnClickListener(this)
        holder.tvSalary.tag = position
        holder.tvSalary.setOnClickListener(this)
        holder.tvAge.tag = position
        holder.tvAge.setOnClickListener(this)
        holder.tvExperience.tag = position
        holder.tvExperience.setOnClickListener(this)
        holder.tvRequire.tag = position
        holder.tvRequire.setOnClickListener(this)
        holder.mImgAdvert.tag = position
        holder.mImgAdvert.setOnClickListener(this)
        holder.tvHour.tag = position
        holder.tvHour.setOnClickListener(this)
        holder.tvApply.tag = position
        holder.tvApply.setOnClickListener(this)
        holder.tvCity.tag = position
        holder.tvCity.setOnClickListener(this)
        holder.tvUser.tag = position
        holder.tvUser.setOnClickListener(this)
        holder.mImgAvatar.tag = position
        holder.mImgAvatar.setOnClickListener(this)

        // The avatar URL is F.domain joined with item.avatar. The default avatar shows while
        // loading or for an empty URI, and img_chat shows on failure. RGB_565 uses 2 bytes per
        // pixel instead of the 4 bytes of ARGB_8888.
        ImageLoaderUtil.display(F.domain + item.avatar, holder.mImgAvatar,
                DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.img_default_avatar)
                        .showImageForEmptyUri(R.mipmap.img_default_avatar)
                        .showImageOnFail(R.mipmap.img_chat)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build())

        // Every fifth item shows an advert image
        if (position % 5 == 0) {
            // Positions 0, 5, 10 and so on match, so the first row always carries an advert, while
            // rows 1 to 4 do not.
            holder.mImgAdvert.visibility = View.VISIBLE
            // Passing null placeholders leaves the view without a fallback image while loading,
            // for an empty URI or on failure.
            ImageLoaderUtil.display(F.domain + item.advert, holder.mImgAdvert,
                    DisplayImageOptions.Builder().showImageOnLoading(null)
                            .showImageForEmptyUri(null)
                            .showImageOnFail(null)
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build())
        } else {
            // Hidden explicitly because a recycled holder may have shown an advert at its earlier
            // position.
            holder.mImgAdvert.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        // The cast throws unless the tag is an Int. When it succeeds, v is also known to be
        // non-null, which lets v.id compile without a safe call.
        val position = v?.tag as Int
        when (v.id) {
            // Any id listed here that onBindViewHolder gave no listener never reaches onClick.
            // Every tapped row view other than the heart and transmit icons opens the details.
            R.id.img_avatar,
            R.id.item_address_img,
            R.id.item_job_age,
            R.id.item_job_apply,
            R.id.item_job_city,
            R.id.item_job_experience,
            R.id.item_job_gender,
            R.id.item_job_hour,
            R.id.item_job_img,
            R.id.item_job_require,
            R.id.item_job_time,
            R.id.item_job_tv_company,
            R.id.item_job_tv_name,
            R.id.item_job_tv_salary,
            R.id.item_job_tv_settle,
            R.id.item_job_user -> {
                mListener?.onItemDetail(position)
            }
            R.id.img_job_heart -> {
                mListener?.onLove(position)
            }
            R.id.img_job_transmit -> {
                mListener?.onTransmit(position)
            }
        }
    }

    /**
     * The holder is inner so that setContent can reach the adapter's mContext for resources.
     */
    inner class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once when the holder is created and then reused on every bind.
         */
        var tvName: TextView = itemView.findViewById(R.id.item_job_tv_name)
        var tvCompany: TextView = itemView.findViewById(R.id.item_job_tv_company)
        var tvSettle: TextView = itemView.findViewById(R.id.item_job_tv_settle)
        var tvGender: TextView = itemView.findViewById(R.id.item_job_gender)
        var tvAge: TextView = itemView.findViewById(R.id.item_job_age)
        var tvTime: TextView = itemView.findViewById(R.id.item_job_time)
        var tvSalary: TextView = itemView.findViewById(R.id.item_job_tv_salary)
        var tvUnit: TextView = itemView.findViewById(R.id.item_job_tv_unit)
        var tvUser: TextView = itemView.findViewById(R.id.item_job_user)
        var tvHour: TextView = itemView.findViewById(R.id.item_job_hour)
        var tvCity: TextView = itemView.findViewById(R.id.item_job_city)
        var tvApply: TextView = itemView.findViewById(R.id.item_job_apply)
        var tvRequire: TextView = itemView.findViewById(R.id.item_job_require)
        var tvExperience: TextView = itemView.findViewById(R.id.item_job_experience)
        var tvGood: TextView = itemView.findViewById(R.id.item_job_good)
        var tvTransmit: TextView = itemView.findViewById(R.id.item_job_transmit)

        var imgHeart: ImageView = itemView.findViewById(R.id.img_job_heart)
        var imgTransmit: ImageView = itemView.findViewById(R.id.img_job_transmit)
        var mImgAvatar: RoundedImageView = itemView.findViewById(R.id.img_avatar)
        var mImgAdvert: RoundedImageView = itemView.findViewById(R.id.item_job_img)

        fun setContent(item: Job) {

            // Example: if F.mUser.id is 0 and item.user_id is 0, the plain heart shows. The red
            // heart appears only when the ids match and the user id is nonzero.
            if (item.user_id == F.mUser.id && F.mUser.id != 0L) {
                val drawableR = mContext.resources.getDrawable(R.mipmap.redheart)
                // Bounds of 36 by 36 pixels are set on the drawable before it is handed to the
                // ImageView.
                drawableR.setBounds(0, 0, 36, 36)
                imgHeart.setImageDrawable(drawableR)
            } else {
                imgHeart.setImageResource(R.mipmap.heart)
            }
            // Joining with "" turns each field into a String whatever its type. For example, a
            // numeric good count of 12 becomes "12".
            tvName.text = item.name + ""
            tvCompany.text = item.abbname + ""
            tvUser.text = item.user_name + ""
            tvHour.text = item.ago + ""
            tvCity.text = item.city + ""
            tvGood.text = item.good + ""
            tvExperience.text = item.experience + ""
            tvRequire.text = item.require + ""
            tvTransmit.text = item.transmit + ""
            tvApply.text = item.apply + ""

            // An empty string hides the view. Otherwise the text is set, and the visibility is
            // then assigned in that same branch.
            if (item.settle == "") {
                tvSettle.visibility = View.GONE
            } else {
                tvSettle.text = item.settle + ""
                tvSettle.visibility = View.GONE
            }
            // Of settle, age, time and gender, age is the only view made visible, and only when
            // its value is not empty.
            if (item.age == "") {
                tvAge.visibility = View.GONE
            } else {
                tvAge.text = item.age + ""
                tvAge.visibility = View.VISIBLE
            }
            if (item.time == "") {
                tvTime.visibility = View.GONE
            } else {
                tvTime.text = item.time + ""
                tvTime.visibility = View.GONE
            }

            if (item.gender == "") {
                tvGender.visibility = View.GONE
            } else {
                tvGender.text = item.gender + ""
                tvGender.visibility = View.GONE
            }

            // Salary and unit are always written and never hidden.
            tvSalary.text = item.salary + ""
            tvUnit.text = item.unit + ""
        }
    }

    /**
     * 设置接口回调
     */
    fun setOnJobActionListener(listener: OnJobActionListener) {
        // Replaces any earlier listener, so only the last one set receives callbacks.
        mListener = listener
    }
}
