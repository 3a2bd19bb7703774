/*
 * Shows the signed-in account's details and the stored server list as HTML in one TextView, with
 * the avatar loaded over the network. initContent builds the HTML string and renders it through
 * Html.fromHtml, passing this activity as the ImageGetter. Html.fromHtml then calls getDrawable
 * for each img tag. getDrawable returns a LevelListDrawable that shows the launcher icon and
 * starts an ImageLoadTask. When the bitmap arrives, the task adds it as level 1 and the callback
 * re-sets the text so the TextView draws the new level. initContent and the image callback both
 * write to contentView, so both rely on applyTitleBackground having bound it.
 */
package com.cyvivio.app.main.userset.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.util.AccountManager;
import app.callback.ResponseListener;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;

import dz.astock.shiji.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class AppInfoActivity extends AppBaseActivity implements Html.ImageGetter {

    private TextView contentView;

    @Override
    protected int registerFinishReceiver() {
        // Supplies the layout resource id for this screen.
        return R.layout.activity_app_info;
    }

    @Override
    protected void applyTitleBackground(View titleView) {
        // The view is looked up under the view passed in, not through the activity.
        contentView = titleView.findViewById(R.id.app_info_content_id);

    }

    @Override
    public Drawable getDrawable(String source) {
        // Level 0 holds the launcher icon at its intrinsic size, so Html reserves room for the
        // image before the download finishes.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty;
        try {
            empty = getResources().getDrawable(R.mipmap.ic_launcher);
            d.addLevel(0, 0, empty);
            d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

            // Setting the same text again makes the TextView lay out once more, which picks up the
            // drawable's new bounds and level.
            new ImageLoadTask(new ResponseListener<Object>() {
                @Override
                public void onResponse(Object data, int code, String message) {
                    contentView.setText(contentView.getText());
                }
            }).execute(source, d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned at once, before any download completes; if loading the placeholder throws, the
        // drawable is returned with no levels.
        return d;
    }

    @Override
    protected void initContent() {
        setTitle("基础信息");
        try {
            // Without user info, only this header precedes the server section.
            String sb = "<p><h4>账号</h4></p>";
            UserInfoBean info = AccountManager.getUserInfo(this);
            if (info != null) {
                // Assigns rather than appends, so the header is written once. The avatar URL goes
                // into src, which Html hands to getDrawable as source.
                sb = "<p><h4>账号</h4></p>" + "头像：" + "<img src=\"" + info.getPic() + "\" alt='头像' ismap=\"" + info.getPic() + "\"/>" + "<br/>";
                sb += "账号：" + "<b><i>" + info.getLoginName() + "</i></b>" + "<br/>";
                sb += "昵称：" + "<b><i>" + info.getNickName() + "</i></b>" + "<br/>";
                sb += "手机：" + "<b><i>" + info.getMobile() + "</i></b>" + "<br/>";
                sb += "用户id：" + "<b><i>" + info.getCustomerId() + "</i></b>" + "<br/>";
                sb += "到期日：" + "<b><i>" + info.getEndDate() + "</i></b>" + "<br/>";
                sb += "会话：" + "<b><i>" + info.getSessionCode() + "</i></b>" + "<br/>";
                sb += "机构：" + "<b><i>" + info.getOrgCode() + "</i></b>" + "<br/>";
                sb += "平台：" + "<b><i>" + info.getPlatformCode() + "</i></b>" + "<br/>";
                sb += "注册tip：" + "<b><i>" + info.getRegistTip() + "</i></b>" + "<br/><br/>";
            }
            // The server section is added whether or not user info was found.
            sb += "<h4>所有服务器地址</h4>";
            StringBuilder tmp = new StringBuilder();
            UrlConfigBean.Server currentServer = AccountManager.getCurrentServer(this);
            List<UrlConfigBean.Server> servers = AccountManager.loadServerListFromStore(this);
            boolean hasCurrent;
            // Each server becomes a block of six labelled lines. The block whose id equals the
            // current server's id is wrapped in bold-italic tags. For example, with ids 1, 2 and 3
            // and current id 2, only the second block is emphasised.
            for (UrlConfigBean.Server s : servers) {
                hasCurrent = currentServer.getServerId() == s.getServerId();
                if (hasCurrent) {
                    tmp.append("<b><i>");
                }
                tmp.append("serverName: ").append(s.getServerName()).append("<br/>");
                tmp.append("serverKey: ").append(s.getServerKey()).append("<br/>");
                tmp.append("ip: ").append(s.getIp()).append("<br/>");
                tmp.append("httpPort: ").append(s.getHttpPort()).append("<br/>");
                tmp.append("serverPort: ").append(s.getServerPort()).append("<br/>");
                tmp.append("serverId: ").append(s.getServerId()).append("<br/>");
                if (hasCurrent) {
                    tmp.append("</i></b>");
                }
                // An extra break separates one server block from the next.
                tmp.append("<br/>");
            }
            sb += tmp.toString();
            // No tag handler is given, so only tags that Html handles itself take effect.
            contentView.setText(Html.fromHtml(sb, this, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no implicit reference to the activity; it reaches the screen only
     * through the callback.
     */
    private static class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
        private ResponseListener<Object> callback;
        /**
         * Assigned in doInBackground from the second parameter and read in onPostExecute.
         */
        private LevelListDrawable drawable;

        ImageLoadTask(ResponseListener<Object> callback) {
            this.callback = callback;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap (failed download or decode) leaves the placeholder showing and skips
            // the callback.
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                // The image is added at level 1 with fixed 200×200 bounds, whatever the bitmap's
                // own size. Switching to level 1 makes it visible.
                this.drawable.addLevel(1, 1, drawable);
                this.drawable.setBounds(0, 0, 200, 200);
                this.drawable.setLevel(1);
                if (callback != null) {//result callback
                    // The activity's listener ignores these arguments and only refreshes the text.
                    callback.onResponse(null, 0, "");
                }
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Parameters arrive in the order getDrawable passes them: the URL string, then the
            // target drawable.
            String source = (String) params[0];
            Bitmap bitmap = null;
            drawable = (LevelListDrawable) params[1];

            try {
                // Any exception while opening or decoding leaves bitmap null, which onPostExecute
                // treats as no image.
                InputStream is = new URL(source).openStream();
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }
}
