/*
 * Renders a chat-style feed of Living messages in a RecyclerView. getViewType marks messages sent
 * by the signed-in customer as type 1, and getLayoutResId maps that type to its own layout. The
 * base adapter is given layout id 0 and an empty list. The bind lambda looks up the same view ids
 * in either layout and picks bubble and text colours from theme attributes. The colours depend on
 * whether the message comes from the current customer, another user or a teacher. It then hands
 * the avatar and both image grids to the optional ChatImageHelper.
 */
package com.cyvivio.app.main.market.feature.aistrategy

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.AccountManager
import app.util.AppUtil
import app.util.ThemeUtil
import app.util2.DateTimeUtils
import app.util2.NumberUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.main.market.feature.Emoticons
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.widget.ChatLinearLayout
import com.cyvivio.app.widget.RoundCornerImageView
import dz.astock.shiji.R

class LivingAdapter(context: Context, mImageHelper: ChatImageHelper?) :
    SimpleRecyclerAdapter<Living>(context, 0, ArrayList<Living>(),
        { itemView: View, item: Living, _: Int ->
            val cl = itemView.findViewById<ChatLinearLayout>(R.id.living_content_layout_id)
            val title = itemView.findViewById<TextView>(R.id.living_title_id)
            val time = itemView.findViewById<TextView>(R.id.living_time_id)
            val content = itemView.findViewById<TextView>(R.id.living_content_id)
            val head = itemView.findViewById<RoundCornerImageView>(R.id.living_head_id)
            val mark = itemView.findViewById<TextView>(R.id.living_mark_id)
            val images = itemView.findViewById<RecyclerView>(R.id.living_content_image_rv_id)
            val fromMessage = itemView.findViewById<View?>(R.id.living_from_message_layout_id)
            val fromMessageTitle =
                itemView.findViewById<TextView?>(R.id.living_from_message_title_id)
            val fromMessageTime = itemView.findViewById<TextView?>(R.id.living_from_message_time_id)
            val fromMessageContent =
                itemView.findViewById<TextView?>(R.id.living_from_message_content_id)
            val fromMessageImage =
                itemView.findViewById<RecyclerView?>(R.id.living_from_message_rv_id)

            /**
             * The customer id is read again on every bind and is used only to tell whether a user
             * message is the customer's own.
             */
            val customerId = AccountManager.getCustomerId(context)
            /**
             * User messages always use the user attributes. For others, the theme's living font
             * background string is compared exactly with "#F6F6F6": equal picks the teacher
             * attribute, anything else picks teacher2.
             */
            val isUser = (item.isUser())
            // 消息背景色与文字色
            val msgBgColorId =
                if (isUser) R.attr.living_chat_content_bg_user else (if (ThemeUtil.getLivingFontBg(
                        context
                    ) ==
                    "#F6F6F6"
                ) R.attr.living_chat_content_bg_teacher else R.attr.living_chat_content_bg_teacher2)
            val msgBgColor = ViewUtils.getThemeColor(context, msgBgColorId)

            /**
             * The text colour uses the same scheme, comparing the font colour string exactly with
             * "#212121"; a string that differs only in letter case still falls to teacher2.
             */
            val msgTxtColorId =
                if (isUser) R.attr.living_chat_content_user else (if (ThemeUtil.getLivingFontColor(
                        context
                    ) ==
                    "#212121"
                ) R.attr.living_chat_content_teacher else R.attr.living_chat_content_teacher2)
            val msgTxtColor = ViewUtils.getThemeColor(context, msgTxtColorId)
            content.setTextColor(msgTxtColor)
            content.setTextSize(ThemeUtil.getLivingFontSize(context).toFloat())
            /**
             * The customer's own messages get a right bubble in the "me" colours, which replace
             * the text colour set just above. Other users' and teachers' messages get a left
             * bubble in msgBgColor, and the mark is shown only for non-user messages.
             */
            if (isUser) {
                if (item.isMe(customerId)) {
                    val bgColor = ViewUtils.getThemeColor(
                        context,
                        R.attr.living_chat_content_bg_me
                    )
                    cl.setRightBubbleColor(bgColor)
                    val textColor =
                        ViewUtils.getThemeColor(context, R.attr.living_chat_content_me)
                    content.setTextColor(textColor)
                } else {
                    cl.setLeftBubbleColor(msgBgColor)
                }
                mark.setVisibility(View.GONE)
            } else {
                cl.setLeftBubbleColor(msgBgColor)
                mark.setVisibility(View.VISIBLE)
            }

            title.setText(item.teacherName)
            /**
             * pushTime is converted to Long for LivingApi.formatTime, unlike the quoted message
             * below, which formats its time directly.
             */
            time.setText(LivingApi.formatTime(item.pushTime.toLong()))
            content.setText(Emoticons.replaceEmoticons(context, item.message ?: ""))
            /**
             * The text is set to an empty string first, so a recycled row keeps no old text even
             * when the view is hidden for a null or empty message.
             */
            content.setVisibility(if (TextUtils.isEmpty(item.message)) View.GONE else View.VISIBLE)
            /**
             * The listener is replaced on every bind and acts only for teacher messages; taps on a
             * user's avatar do nothing.
             */
            head.setOnClickListener(View.OnClickListener { v: View? ->
                if (item.isTeacher()) {
                    AppUtil.openGreatMaster(context, item)
                }
            })

            //原始消息
            if (item.fromMessage != null) {
                // The quoted-message views are looked up as nullable, so every access here is
                // null-safe; with a layout that lacks them, these calls simply do nothing.
                val message = item.fromMessage!!
                fromMessage?.setVisibility(View.VISIBLE)
                fromMessageTitle?.setText(message.teacherName)
                // createTime is parsed with NumberUtils.parseLong and shown as HH:mm:ss.
                fromMessageTime?.setText(
                    DateTimeUtils.formatMillis(
                        NumberUtils.parseLong(message.createTime),
                        "HH:mm:ss"
                    )
                )
                fromMessageContent?.setText(Emoticons.replaceEmoticons(context, message.message ?: ""))
                if (!message.imgs.isNullOrEmpty() && fromMessageImage != null) {
                    fromMessageImage.setVisibility(View.VISIBLE)
                    // Quoted images use an 80 dp width when there is a single image, instead of
                    // the 120 dp default used for the main images.
                    mImageHelper?.showImageGrid(message.imgs!!, fromMessageImage, 80f)
                } else {
                    fromMessageImage?.setVisibility(View.GONE)
                }
            } else {
                fromMessage?.setVisibility(View.GONE)
            }

            /**
             * Without a header, the tag is cleared as well as the bitmap. loadHeader only draws an
             * async result when the tag still equals its header, so a load started for an earlier
             * item on this recycled view will not paint over this row.
             */
            if (!TextUtils.isEmpty(item.header)) {
                mImageHelper?.loadHeader(head, item.header)
            } else {
                head.tag = null
                head.setImageBitmap(null)
            }

            if (!item.imgs.isNullOrEmpty()) {
                images.setVisibility(View.VISIBLE)
                mImageHelper?.showImageGrid(item.imgs!!, images)
            } else {
                images.setVisibility(View.GONE)
            }
        }) {
    
    // Returns type 1 for the current customer's messages and the base type otherwise. getItem is
    // force-unwrapped, so the position must hold an item.
    override fun getViewType(position: Int): Int {
        // 自己的消息显示不一样
        val item = getItem(position)!!
        if (item.isMe(AccountManager.getCustomerId(context))) {
            return 1
        }
        return super.getViewType(position)
    }

    override fun getLayoutResId(viewType: Int): Int {
        // Only type 1 gets the "my" layout; every other type, including any the base returns, uses
        // the shared detail layout.
        if (viewType == 1) {
            return R.layout.item_home_living_my_detail
        }
        return R.layout.item_home_living_detail
    }
}
