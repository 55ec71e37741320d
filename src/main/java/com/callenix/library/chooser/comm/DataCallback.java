package com.callenix.library.chooser.comm;

import com.callenix.library.chooser.bean.Folder;
import com.callenix.library.chooser.bean.Media;

import java.util.ArrayList;

/**
 * MediaLoader 的结果
 */
public interface DataCallback {
    /**
     * 全部文件夹，第一个为所有媒体
     */
    void onData(ArrayList<Folder> list);

    /**
     * 每个读到的媒体，用于恢复配置中已选的
     */
    void isSelectByConfig(Media media);
}
