package com.cyvivio.app.main.launcher.view;

import app.callback.BasePresenter;

public interface AccountView extends BasePresenter {
    /**
     * 显示提示消息
     *
     * @param msg 消息
     */
    void showMessage(String msg);

    /**
     * 显示错误消息
     *
     * @param msg 消息
     */
    void showError(String msg);

    /**
     * 显示对话框
     *
     * @param title   标题
     * @param message 信息
     */
    void showDialog(String title, String message);

    /**
     * 用保存的账号按保存的登录方式登录
     */
    void loginWithSavedAccount();

    /**
     * 重置登录重试次数和状态
     */
    void resetLoginState();

    /**
     * 升级信息
     *
     * @param version     新版本号
     * @param type        类型
     * @param msg         消息
     * @param url         链接
     * @param md5         md5
     * @param releaseTime 发布时间
     */
    void showUpgradeInfo(String version, String msg, String url, String md5, int type, String releaseTime);
}
