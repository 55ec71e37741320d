/*
 * Serializable, chainable settings for the chooser. They cover whether a camera entry is shown,
 * the maximum selection count, the output directory, paths already selected and which media types
 * to list. Each setter returns this so calls can be chained before the object is passed to
 * Chooser. getFilePath is not a plain getter, because it creates or fills in the directory. clone
 * makes a field-by-field copy in which the selection list is shared rather than duplicated.
 */
package com.callenix.library.chooser;

import android.os.Environment;

import com.callenix.library.utils.FileUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Chooser config.
 */
public class ChooserConfig implements Serializable {

    /**
     * Allowed values for chooserType; the default below is TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE_AND_VIDEO = 2;

    private boolean needCamera;
    /**
     * With no setMaxNum call, up to 9 items may be picked.
     */
    private int maxNum = 9;
    private String filePath;
    private List<String> listSelect;
    private int chooserType = TYPE_IMAGE;

    public ChooserConfig() {
    }

    private ChooserConfig(ChooserConfig chooserConfig) {
        this.needCamera = chooserConfig.needCamera;
        this.maxNum = chooserConfig.maxNum;
        this.filePath = chooserConfig.filePath;
        // Only the reference is copied, so a clone and its source see the same list.
        this.listSelect = chooserConfig.listSelect;
        this.chooserType = chooserConfig.chooserType;
    }

    public boolean isNeedCamera() {
        return needCamera;
    }

    public ChooserConfig setNeedCamera(boolean needCamera) {
        this.needCamera = needCamera;
        return this;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public ChooserConfig setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public String getFilePath() {
        // A set path has its directory created on each read; an unset path falls back to the
        // external storage root and is stored, so later calls return that same value.
        if (filePath != null) {
            FileUtils.createDir(filePath);
        } else {
            filePath = Environment.getExternalStorageDirectory().toString();
        }
        return filePath;
    }

    public ChooserConfig setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public List<String> getListSelect() {
        return listSelect;
    }

    public ChooserConfig setListSelect(List<String> listSelect) {
        this.listSelect = listSelect;
        return this;
    }

    public int getChooserType() {
        return chooserType;
    }

    public ChooserConfig setChooserType(int chooserType) {
        this.chooserType = chooserType;
        return this;
    }

    @Override
    public ChooserConfig clone() {
        // Builds the copy through the private constructor rather than super.clone, so the class
        // needs no Cloneable.
        return new ChooserConfig(this);
    }
}
