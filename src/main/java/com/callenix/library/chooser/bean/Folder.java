/*
 * Holds a named group of media items and an optional directory path; equals(String) matches that
 * path exactly, and a folder with a null path never matches.
 */
package com.callenix.library.chooser.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件夹
 */
public class Folder {
  public String name;//文件夹名称
  public String path;//文件夹路径
  public List<Media> medias=new ArrayList<>();

  public Folder(String name) {
    this.name = name;
  }

  public boolean equals(String pathDir) {
    if (this.path != null) {
      if (this.path.equals(pathDir)) {
        return true;
      }
    }
    return false;
  }
}
