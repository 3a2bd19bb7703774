package com.cyvivio.app.main.launcher.view;

import android.content.Context;

import app.callback.LoadCallback;

import com.cyvivio.app.wechat.model.WxUserInfoBean;

public interface MainView extends LoadCallback<AccountView> {

    /**
     * 加载触发
     */
    void onLoaded();

    /**
     * 授权结果
     *
     * @param bean 用户信息
     */
    void showResult(WxUserInfoBean bean);

    /**
     * 状态显示
     *
     * @param reqType 请求类型
     * @param state   状态
     * @param msg     消息
     */
    void showStatus(int reqType, int state, String msg);

    /**
     * 消息
     *
     * @param type 类型
     * @param msg  消息
     */
    void showNotice(int type, String msg);

    /**
     * 提示
     *
     * @param type 类型
     * @param msg  消息
     */
    void showTip(int type, String msg);

    /**
     * 获取上下文
     *
     * @return 上下文
     */
    Context getViewContext();

    /**
     * 刷新
     */
    void onRefresh();

    /**
     * 重试
     */
    void onRetry();

    /**
     * 无数据
     */
    void onEmpty();
}
