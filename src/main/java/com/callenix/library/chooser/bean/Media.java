/*
 * A picked picture or video, kept as its path, file name, time added and MediaStore type.
 */
package com.callenix.library.chooser.bean;

/**
 * 媒体文件（图片或视频）
 */
public class Media {
    public String path;//文件路径
    public String name;//文件名
    public long time;//添加时间
    public int mediaType;//MediaStore的类型，1图片 3视频

    public Media(String path, String name, long time, int mediaType) {
        this.path = path;
        this.name = name;
        this.time = time;
        this.mediaType = mediaType;
    }
}
