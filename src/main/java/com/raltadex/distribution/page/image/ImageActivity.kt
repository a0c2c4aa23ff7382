/*
 * Shows a full-screen, horizontally paged gallery of image URLs that gotoActivity passes in as
 * intent extras. The same list feeds two adapters. ImageAdapter renders each page with Glide
 * through PhotoTarget, and IndicatorAdapter draws a row of dots whose highlight follows
 * checkPosition. A PagerSnapHelper snaps the pages, and when scrolling stops, the snapped page's
 * position updates both the dots and the "n/total" label. Tapping an image, the zoomable photo or
 * imageView2 closes the activity.
 */
package com.raltadex.distribution.page.image

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.statusBarHeight
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.android.synthetic.main.activity_img.*

/**
 * 图片查看
 *
 */
class ImageActivity : BaseActivity() {

    // Read lazily from the intent on first use, under the key that gotoActivity writes.
    private val images: ArrayList<String> by lazy { intent.getStringArrayListExtra(KEY_IMAGE_DATA) }

    // Starting page, already clamped by gotoActivity; it is 0 when the extra is absent.
    private val checkPosition: Int by lazy { intent.getIntExtra(KEY_CHECK_POSITION, 0) }

    override val layoutRes: Int = R.layout.activity_img

    private val imgAdapter: ImageAdapter by lazy { ImageAdapter() }
    private val indicatorAdapter: IndicatorAdapter by lazy { IndicatorAdapter() }

    override fun initViews(savedInstanceState: Bundle?) {
        img_rv.layoutManager = LinearLayoutManager(obtainContext(), LinearLayoutManager.HORIZONTAL, false)
        // Clicks on the plain ImageView close the viewer; ImageAdapter.convert registers that view
        // for child clicks.
        imgAdapter.onItemChildClickListener =
                BaseQuickAdapter.OnItemChildClickListener { _, view, _ ->
                    if (view.id == R.id.img) finish()
                }
        img_rv.adapter = imgAdapter
        // 页面滚动监听，得到当前显示图片的位置
        val helper = PagerSnapHelper()
        // Snapping moves the list one whole page at a time and lets the scroll listener ask which
        // page is showing.
        helper.attachToRecyclerView(img_rv)
        img_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val v = helper.findSnapView(img_rv.layoutManager)
                    // The snapped view is read only once scrolling is idle, when it is final; for
                    // example, position 2 of 5 images sets the label to "3/5".
                    val position = img_rv.layoutManager!!.getPosition(v!!)
                    indicatorAdapter.checkPosition = position
                    tv_page_indicate.text = "${position + 1}/${images.size}"
                    // A full rebind is used because both the previously selected dot and the new
                    // one change background.
                    indicatorAdapter.notifyDataSetChanged()
                }
            }
        })

        // Pushes the fl container below the status bar; the nullable cast means a parent other
        // than RelativeLayout gets no margin.
        val lp = fl.layoutParams as? RelativeLayout.LayoutParams
        lp?.setMargins(0, statusBarHeight, 0, 0)

        imageView2.setOnClickListener {
            finish()
        }
        tab_rv.layoutManager = LinearLayoutManager(obtainContext(), LinearLayoutManager.HORIZONTAL, false)
        tab_rv.adapter = indicatorAdapter

        imgAdapter.setNewData(images)
        // With a single image no dots are added, so the indicator row stays empty while the label
        // still reads "1/1".
        if (images.size > 1){
            indicatorAdapter.setNewData(images)
        }
        // Sets the starting dot, page and label directly so they are right before any scroll
        // happens.
        indicatorAdapter.checkPosition = checkPosition
        img_rv.scrollToPosition(checkPosition)
        tv_page_indicate.text = "${checkPosition + 1}/${images.size}"
    }

    // Each page registers its ImageView for child clicks and loads its URL through PhotoTarget,
    // which picks which of the two views shows the result.
    inner class ImageAdapter: BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_normal_img) {

        override fun convert(helper: BaseViewHolder, item: String) {
            helper.addOnClickListener(R.id.img)
            val pv = helper.getView<PhotoView>(R.id.pv)
            GlideApp.with(mContext)
                    .load(item)
                    .into(PhotoTarget(pv, helper.getView(R.id.img)))
            // Taps on the zoomable photo also close the viewer, matching the ImageView's child
            // click.
            pv.setOnPhotoTapListener { _, _, _ ->
                finish()
            }
        }
    }

    /**
     * 图片加载
     */
    inner class PhotoTarget(view: PhotoView, private val imageView: ImageView) : CustomViewTarget<PhotoView, Drawable>(view) {
        /**
         * Failures and clears leave both views as they are.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {

        }

        override fun onResourceCleared(placeholder: Drawable?) {
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // Animated drawables go into the plain ImageView, where they are started, and the
            // PhotoView is hidden. Static ones go into the PhotoView, which supports zoom, shown
            // again over an emptied ImageView, as a recycled page may have hidden it.
            if (resource is Animatable) {
                imageView.setImageDrawable(resource)
                resource.start()
                this.view.visibility = View.GONE
            } else {
                imageView.setImageDrawable(null)
                view.setImageDrawable(resource)
                view.visibility = View.VISIBLE
            }
        }
    }

    // A nested class with no link to the activity; the selected dot depends only on checkPosition,
    // which callers set before notifyDataSetChanged.
    class IndicatorAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_indicator) {

        var checkPosition: Int = 0

        override fun convert(helper: BaseViewHolder, item: String) {
            // Compares the holder's adapter position to checkPosition; for example, checkPosition
            // 1 gives the second dot img_indcator_select and every other dot img_indcator_normal.
            helper.setBackgroundRes(
                    R.id.view,
                    if (helper.adapterPosition == checkPosition) R.drawable.img_indcator_select
                    else R.drawable.img_indcator_normal
            )
        }
    }

    companion object {
        private const val KEY_IMAGE_DATA = "KEY_IMG_DATA"
        private const val KEY_CHECK_POSITION = "KEY_CHECK_POSITION"

        fun gotoActivity(context: Context, images: ArrayList<String>, position: Int = 0){
            // A position at or past the end falls back to the first image; for example, position 5
            // with 3 images opens at 0.
            val checkPosition = if (position >= images.size) 0 else position
            val intent = Intent(context, ImageActivity::class.java)
            // The list is sent as a string array-list extra and read back by the lazy images
            // property.
            intent.putStringArrayListExtra(KEY_IMAGE_DATA, images)
            intent.putExtra(KEY_CHECK_POSITION, checkPosition)
            context.startActivity(intent)
        }
    }

}
