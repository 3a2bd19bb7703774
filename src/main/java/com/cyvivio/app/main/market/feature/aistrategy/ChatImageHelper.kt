package com.cyvivio.app.main.market.feature.aistrategy

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.BitmapLoader
import app.util2.ImageLoader
import app.util2.ViewUtils
import com.cyvivio.app.base.MoreImagesShownActivity
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.widget.RoundCornerImageView
import dz.astock.shiji.R

/**
 * The handler posts view updates made from loader callbacks.
 */
class ChatImageHelper(val context: Context, val handler: Handler) {
    /**
     * 显示图片列表
     */
    fun showImageGrid(images: List<String>, container: RecyclerView, width: Float = 120f) {
        if (images.isEmpty()) {
            return  // 空集合，不显示
        }

        // One image gives 1 column at width dp. Two give 2 columns with wrap-content width. Three
        // or more give 3 columns, also with wrap-content width (a reused container may still
        // carry a single image's width).
        var spanCount = images.size
        if (spanCount > 2) spanCount = 3 // 最多3列

        if (spanCount == 1) {
            container.layoutParams.width = ViewUtils.dpToPx(context, width)
        } else  // 2 item 及以上, 宽度自适应
            container.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

        val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(context, spanCount)
        container.setLayoutManager(layoutManager)
        // Nested scrolling is turned off so the grid moves with the outer list instead of
        // scrolling on its own.
        container.setNestedScrollingEnabled(false)
        val imagesAdapter: SimpleRecyclerAdapter<String> = object : SimpleRecyclerAdapter<String>(
            context,
            R.layout.item_living_chat_iv,
            images.toMutableList(),
            { viewHolder: View, data: String, position: Int ->
                val image = viewHolder.findViewById<ImageView>(R.id.living_chat_iv_id)

                // An empty URL is skipped, so nothing is loaded for it.
                if (data.length > 0) {
                    loadImageCachedOrDownload(image, data)
                }
            }
        ) {
        }
        // The list is copied into an ArrayList for the image viewer. The viewer opens at the tapped
        // position.
        imagesAdapter.setOnItemClickListener { view, holder, position, id ->
            val imageList = ArrayList<String>(images.size)
            imageList.addAll(images)
            MoreImagesShownActivity.start(context, imageList, position)
        }
        container.setAdapter(imagesAdapter)
    }

    /**
     * 加载头像
     */
    fun loadHeader(image: RoundCornerImageView, header: String) {
        // The LivingApi cache is checked first. On a miss the bitmap loads async and is cached
        // once it arrives; it is shown only if the view still waits for this header. A null
        // result leaves the view untouched.
        image.tag = header
        val bitmap = LivingApi.getBitmap(header)
        if (bitmap == null) {
            BitmapLoader.loadBitmapAsync(header, object : BitmapLoader.SimpleBitmapCallback() {
                override fun onBitmapLoaded(url: String?, bitmap: Bitmap?) {
                    if (bitmap != null) {
                        handler.post {
                            LivingApi.putBitmap(url!!, bitmap)
                            if (image.tag == header) image.setImageBitmap(bitmap)
                        }
                    }
                }
            })
        } else image.setImageBitmap(bitmap)
    }

    private fun loadImageCachedOrDownload(image: ImageView, url: String) {
        val bitmap = LivingApi.getBitmap(url)
        if (bitmap == null) {
            // Here the bitmap is cached right in the callback. loadHeader only caches it inside
            // the posted block.
            BitmapLoader.downloadBitmapAsync(url, false, object : BitmapLoader.SimpleBitmapCallback() {
                override fun onBitmapLoaded(url: String?, bitmap: Bitmap?) {
                    if (bitmap != null) {
                        LivingApi.putBitmap(url!!, bitmap)
                        handler.post { ImageLoader.loadBitmap(context, bitmap, image) }
                    }
                }
            })
        } else ImageLoader.loadBitmap(context, bitmap, image)
    }
}
