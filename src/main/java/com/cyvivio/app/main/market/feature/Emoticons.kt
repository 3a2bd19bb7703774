/*
 * Turns bracketed tags such as [微笑] in text into inline images, and deletes a trailing bracketed
 * tag as one unit. The four public lists feed buildEmoticonMap once, at companion initialization,
 * producing the tag-to-drawable lookup that both replaceEmoticons and removeLastEmoticon consult.
 * replaceEmoticons scans for bracket pairs and overlays a 25 dp ImageSpan on each range found in
 * the map, leaving unknown tags as plain text.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import app.util2.ViewUtils
import dz.astock.shiji.R

class Emoticons {

    companion object {

        /**
         * Aliases are inserted first and list entries after, so a repeated key keeps one entry
         * with the last value written; [调皮], listed in both faceList and objectList, ends up once.
         * The result is a snapshot, so later edits to the mutable lists never reach the lookup.
         */
        private fun buildEmoticonMap(): Map<String, Int> {
            return mutableListOf<Pair<String, Int>>().apply {
                addAll(faceList)
                addAll(extraFaceList)
                addAll(objectList)
                addAll(gestureList)
            }.let {
                linkedMapOf<String, Int>().apply {
                    // Aliases that map to already listed drawables
                    put("[猫]", R.drawable.bc_miao)
                    put("[费解]", R.drawable.bc_yiwen)
                    put("[哈哈]", R.drawable.bc_ziya)
                    put("[哼]", R.drawable.bc_aoman)
                    put("[调谢]", R.drawable.bc_diaoxie)
                    put("[吃惊]", R.drawable.bc_jingya)
                    put("[悲伤]", R.drawable.bc_nanguo)
                    put("[花心]", R.drawable.bc_se)
                    put("[挤眼]", R.drawable.bc_tiaopi)
                    put("[鲜花]", R.drawable.bc_meigui)

                    // Empty tags are skipped, which keeps every list's trailing empty-tag entry
                    // and the zero-drawable gesture padding out of the map.
                    it.forEach { pair ->
                        pair.first.takeIf { s -> s.isNotEmpty() }?.let { s ->
                            put(s, pair.second)
                        }
                    }
                }
            }
        }

        /**
         * Returns a SpannableStringBuilder over the text, padded with one space when the text ends
         * in ']'; empty input is returned as is.
         */
        fun replaceEmoticons(context: Context, content: String): CharSequence {
            if (content == "") return content
            // Example: "hi[赞]" (length 5) becomes "hi[赞] " (length 6), so an image span on the tag
            // never reaches the end of the text.
            val c = if (content.endsWith("]")) content + " " else content
            val resultBuilder = SpannableStringBuilder(c)
            // Invisible span at the end of the text
            val emptySpan = ForegroundColorSpan(Color.TRANSPARENT)
            // When the text ends in ']' or '] ', the transparent span covers the final space,
            // indices 5 to 6 in "hi[赞] "; otherwise it is a zero-length span at the very end.
            if (content.endsWith("]") || content.endsWith("] ")) {
                resultBuilder.setSpan(emptySpan, c.length - 1, c.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                resultBuilder.setSpan(emptySpan, c.length, c.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // One pixel size is used for both width and height of every image.
            val size = ViewUtils.dpToPx(context, 25F)
            var startIndex = -1
            c.forEachIndexed { i, char ->
                when {
                    // Only the first '[' opens a candidate; a later '[' before the closing ']' is
                    // ignored, so in "[a[微笑] " the candidate is "[a[微笑]", which misses the map and
                    // gets no image.
                    char == '[' && startIndex == -1 -> startIndex = i
                    char == ']' && startIndex != -1 -> {
                        emoticonMap[c.substring(startIndex, i + 1)]?.let { res ->
                            val imageSpan = loadImageSpan(context, res, size, size)
                            imageSpan?.let { span ->
                                resultBuilder.setSpan(span, startIndex, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                        }
                        // Reset after every ']', matched or not, so the next '[' starts a fresh
                        // candidate; a ']' with no open '[' falls through the when untouched.
                        startIndex = -1
                    }
                }
            }

            return resultBuilder
        }

        /**
         * A non-positive width or height falls back to the drawable's intrinsic size; bounds must
         * be set before wrapping because ImageSpan sizes and draws the drawable by its bounds,
         * aligned to the text baseline.
         */
        private fun loadImageSpan(context: Context, drawableRes: Int, width: Int, height: Int): ImageSpan? {
            val drawable = context.resources.getDrawable(drawableRes, null)
            val w = if (width > 0) width else drawable.intrinsicWidth
            val h = if (height > 0) height else drawable.intrinsicHeight
            drawable?.setBounds(0, 0, w, h)
            return drawable?.let { ImageSpan(it, ImageSpan.ALIGN_BASELINE) }
        }

        /**
         * Drops the last character, or, when the text ends in ']' or '] ', cuts from the last '['
         * onward together with one space directly before it. Examples: "ab[赞]" gives "ab", "ab [赞]
         * " gives "ab", "abc" gives "ab".
         */
        fun removeLastEmoticon(content: String): CharSequence {
            val last = content.length
            var substring: String? = null
            var first = -1

            if (content.endsWith("] ") || content.endsWith("]")) {
                // Find the opening bracket of the trailing emoticon, including a space before it
                run breaker@ {
                    // Scans backward from the end and stops at the nearest '[' through the labeled
                    // run.
                    for (i in last - 1 downTo 0) {
                        if (content[i] == '[') {
                            first = if (i > 0 && content[i - 1] == ' ') {
                                i - 1
                            } else {
                                i
                            }
                            return@breaker
                        }
                    }
                }
                // With no '[' the bracket is ordinary text and only the final character goes: "a]"
                // gives "a", "a] " gives "a]".
                if (first == -1) return content.substring(0, last - 1)

                substring = content.substring(first, last)
                // Every outcome here cuts at first, so an unknown tag is removed whole too:
                // "ab[xy]" gives "ab".
                return if (emoticonMap[substring] != null) {
                    content.substring(0, first)
                } else if (!content.endsWith("] ") && !content.endsWith("]")) {
                    content.substring(0, last - 1)
                } else content.substring(0, first)
            }

            // The length check keeps substring from receiving an end index of -1 on empty input;
            // one character also yields "".
            return if (content.length <= 1) "" else content.substring(0, last - 1)
        }

        /**
         * Each of the four lists holds 21 pairs whose last entry has an empty tag;
         * buildEmoticonMap skips empty tags, so such entries stay in the lists only.
         */
        val faceList = mutableListOf(
                Pair("[微笑]", R.drawable.bc_weixiao),
                Pair("[撇嘴]", R.drawable.bc_piezui),
                Pair("[色]", R.drawable.bc_se),
                Pair("[发呆]", R.drawable.bc_fadai),
                Pair("[得意]", R.drawable.bc_deyi),
                Pair("[流泪]", R.drawable.bc_liulei),
                Pair("[害羞]", R.drawable.bc_haixiu),
                Pair("[闭嘴]", R.drawable.bc_bizui),
                Pair("[瞌睡]", R.drawable.bc_keshui),
                Pair("[大哭]", R.drawable.bc_daku),
                Pair("[尴尬]", R.drawable.bc_ganga),
                Pair("[发怒]", R.drawable.bc_fanu),
                Pair("[调皮]", R.drawable.bc_tiaopi),
                Pair("[呲牙]", R.drawable.bc_ziya),
                Pair("[惊讶]", R.drawable.bc_jingya),
                Pair("[难过]", R.drawable.bc_nanguo),
                Pair("[抓狂]", R.drawable.bc_zhuakuang),
                Pair("[吐]", R.drawable.bc_tu),
                Pair("[偷笑]", R.drawable.bc_touxiao),
                Pair("[可爱]", R.drawable.bc_keai),
                Pair("", R.drawable.bc_shanchu))

        val extraFaceList = mutableListOf(
                Pair("[白眼]", R.drawable.bc_baiyan),
                Pair("[傲慢]", R.drawable.bc_aoman),
                Pair("[困]", R.drawable.bc_kun),
                Pair("[惊恐]", R.drawable.bc_jingkong),
                Pair("[憨笑]", R.drawable.bc_hanxiao),
                Pair("[悠闲]", R.drawable.bc_youxian),
                Pair("[咒骂]", R.drawable.bc_zhouma),
                Pair("[疑问]", R.drawable.bc_yiwen),
                Pair("[嘘]", R.drawable.bc_xu),
                Pair("[晕]", R.drawable.bc_yun),
                Pair("[衰]", R.drawable.bc_shuai),
                Pair("[骷髅]", R.drawable.bc_kulou),
                Pair("[拜拜]", R.drawable.bc_baibai),
                Pair("[鼓掌]", R.drawable.bc_guzhang),
                Pair("[坏笑]", R.drawable.bc_huaixiao),
                Pair("[鄙视]", R.drawable.bc_bishi),
                Pair("[委屈]", R.drawable.bc_weiqu),
                Pair("[快哭了]", R.drawable.bc_kuaikule),
                Pair("[亲亲]", R.drawable.bc_qinqin),
                Pair("[可怜]", R.drawable.bc_kelian),
                Pair("", R.drawable.bc_shanchu)

        )

        /**
         * [调皮] repeats faceList's pair with the same drawable, so the map holds it once.
         */
        val objectList = mutableListOf(
                Pair("[调皮]", R.drawable.bc_tiaopi),
                Pair("[doge]", R.drawable.bc_doge),
                Pair("[二哈]", R.drawable.bc_erha),
                Pair("[喵]", R.drawable.bc_miao),
                Pair("[猪头]", R.drawable.bc_zhutou),
                Pair("[啤酒]", R.drawable.bc_pijiu),
                Pair("[咖啡]", R.drawable.bc_kafei),
                Pair("[玫瑰]", R.drawable.bc_meigui),
                Pair("[凋谢]", R.drawable.bc_diaoxie),
                Pair("[嘴巴]", R.drawable.bc_zuiba),
                Pair("[红心]", R.drawable.bc_hongxin),
                Pair("[裂开]", R.drawable.bc_liekai),
                Pair("[炸弹]", R.drawable.bc_zhadan),
                Pair("[月亮]", R.drawable.bc_yueliang),
                Pair("[太阳]", R.drawable.bc_taiyang),
                Pair("[礼物]", R.drawable.bc_liwu),
                Pair("[抱抱]", R.drawable.bc_baobao),
                Pair("[赞]", R.drawable.bc_zan),
                Pair("[踩]", R.drawable.bc_cai),
                Pair("[握手]", R.drawable.bc_woshou),
                Pair("", R.drawable.bc_shanchu)
        )

        /**
         * Fifteen empty-tag, zero-drawable pairs pad this list to the same 21 entries as the
         * others; none of them reach the map.
         */
        val gestureList = mutableListOf(
                Pair("[胜利]", R.drawable.bc_shengli),
                Pair("[抱拳]", R.drawable.bc_baoquan),
                Pair("[勾引]", R.drawable.bc_gouyin),
                Pair("[拳头]", R.drawable.bc_quantou),
                Pair("[OK]", R.drawable.bc_ok),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", 0),
                Pair("", R.drawable.bc_shanchu))

        /**
         * Declared after the four lists because companion properties initialize in textual order;
         * placed earlier, buildEmoticonMap would read lists that are still null.
         */
        private val emoticonMap: Map<String, Int> = buildEmoticonMap()
    }
}
