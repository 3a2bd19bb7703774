/*
 * Full-screen image gallery. start packs the URL list and a clamped start index into the intent,
 * readArguments unpacks them, and initListeners builds one ImageView per URL, places them in a
 * ViewPager and jumps to the start index. Each ImageView loads its bitmap asynchronously through
 * BitmapLoader, and the callback draws it on the UI thread only if the bitmap is non-null and the
 * activity is not finishing. Tapping any image closes the activity.
 */
package com.cyvivio.app.base

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.resource.ViewIds
import app.util2.BitmapLoader
import app.util2.ImageLoader
import dz.astock.shiji.R

class MoreImagesShownActivity : BaseActivity() {
    private var images: ArrayList<String>? = null

    private var initPos: Int = 0

    companion object {

        fun start(context: Context, images: ArrayList<String>, index: Int) {
            val bundle = Bundle()
            val intent = Intent(context, MoreImagesShownActivity::class.java)
            bundle.putStringArrayList("object", images)
            val arctivityimahecount: Int = images.size
            index.let {
                // An index outside 0 until size becomes 0. Example: with 5 images, index 7 stores
                // 0 and index 3 stores 3; an empty list always stores 0.
                if (0 > it || arctivityimahecount <= it)
                    0
                else
                    it
            }.let {
                bundle.putInt("arg", it)
            }
            // NEW_TASK lets a non-activity context, such as an application context, start this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

    }


    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        // Missing extras give an empty list and position 0.
        images = args?.getStringArrayList("object") ?: ArrayList()
        initPos = args?.getInt("arg") ?: 0
    }

    override fun initViews() {
    }

    override fun initListeners() {
        // An empty list leaves the pager with no adapter, so nothing is shown.
        if (images!!.isEmpty()) return
        val list = mutableListOf<ImageView>()
        for (image in images!!) {
            list.add(createImageView(image))
        }
        // All views are created up front, one per URL, and loading starts for every image at once,
        // not only for visible pages.
        val adapter = ImagePagerAdapter(list)
        findViewById<ViewPager>(ViewIds.viewPagerId)!!.adapter = adapter
        // initPos is already within range from start, but readArguments does not re-check it.
        findViewById<ViewPager>(ViewIds.viewPagerId)!!.currentItem = initPos
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_more_images_shown
    }

    /**
     * 使用viewpager 查看大图
     */
    private fun createImageView(url: String): ImageView {
        val img = ImageView(this)
        val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        img.layoutParams = layoutParams
        img.scaleType = ImageView.ScaleType.FIT_CENTER


        BitmapLoader.loadBitmapAsync(url, ImageLoadCallback(img))
        img.setOnClickListener { finish() }
        return img
    }


    /**
     * Holds prebuilt views; instantiateItem only attaches the view for a position and destroyItem
     * detaches it, so each page reuses its same view.
     */
    class ImagePagerAdapter(private var images: List<ImageView>) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val img = images[position]
            container.addView(img)
            return img
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    inner class ImageLoadCallback(private val view: ImageView) : BitmapLoader.SimpleBitmapCallback() {

        override fun onBitmapLoaded(uuid: String?, bitmap: Bitmap?) {
            // runOnUiThread moves drawing onto the main thread whichever thread delivers the
            // bitmap.
            runOnUiThread(PostBitmapRunnable(bitmap))
        }


        private inner class PostBitmapRunnable(private val bitmap: Bitmap?) : Runnable {

            override fun run() {
                // Skips drawing when the load gave no bitmap or the screen is closing.
                if (bitmap != null && !isFinishing) {
                    ImageLoader.loadBitmap(activity, bitmap, view)
                }
            }
        }
    }
}
