/*
 * Holds a named group of ImageItem entries beside a separate count field.
 */
package com.caldadex.pic_tools;

import java.util.List;

/** * 封装一个文件夹 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
