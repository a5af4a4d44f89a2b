/*
 * Contract for the push and recommendation service that activities obtain from BrisatoRecomd.
 * Callers initialize it, forward resume and pause from their own lifecycle, report what the user
 * did with a push item through handlePushData, and call exit when done. The other members cover
 * checking for and showing pushed data and images, update checks and installing updates.
 */
package com.brisato.push.lib;

import java.util.List;

public interface BrisatoRecomdService {

    public void initialize();

    public void initialize(boolean autoCheckUpdate);

    public PushData getAvailablePushData(String packageName);

    public void startCheckPushData(String packageName);

    public void showRecomdUI();

    public void showRecomdImg();

    public void setIconResource(int resId);

    public void setChannelCode(String channel);

    public void setAutoRecomdImg(boolean value);

    public void setAutoCheckUpdate(boolean v);

    /**
     * The activities here pass true when the user chose to act on the item and false when it was
     * declined or dismissed.
     */
    public void handlePushData(int dataId, boolean startClientAction);

    public void handlePushData(int dataId, boolean startClientAction, String packageName);

    public void syncCheckComponent(List<PushItem> items);

    public void setVersionId(int id); // 本地版本号

    public void installUpdate(); // 安装

    public boolean isExistUpdate(); // 是否存在更新版本

    public boolean isExistUpdateForce(); // 是否存在更新版本(强制更新)

    public boolean isExistRecomdImg();

    public void resume(); // 恢复到前台运行时调用

    public void pause(); // 转换到后台运行时调用

    public void exit(); // 销毁资源
    
    public void removeCheckUnit(String packageName);

}
