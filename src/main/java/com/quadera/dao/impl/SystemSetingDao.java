/*
 * Declares the settings store: integer flags and a first-launch boolean that implementations read
 * and save, plus a version lookup that takes the OS, the version and two phone fields.
 */
package com.quadera.dao.impl;

import com.quadera.bean.VersionBean;

public interface SystemSetingDao {
    public int getZdShowFlag();
    public void saveZdShowFlag(int flag);
    public VersionBean getVersion(String os, String version, String phoneCode, String phoneDef);

    /**
     * 获取刷新频率
     */
    public int getRefreshRateFlag();
    /**
     * 保存刷新频率
     */
    public void saveRefreshRateFlag(int flag);
    /**
     * 获取国际化语言标识
     */
    public int getLocaleFlag();
    /**
     * 保存国际化语言标识
     */
    public void saveLocaleFlag(int flag);

    /**
     * 保存第一次进入软件的标志
     */
    public void saveIsFirstIn(boolean isFirstIn);
    /**
     * 第一次进入软件的标志
     */
    public boolean isFirstIn();
}
