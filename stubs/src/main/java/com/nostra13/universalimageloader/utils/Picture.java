/*
 * Stand-in for the forked Universal-Image-Loader's utils.Picture: not a class of the published
 * UIL library but the app's picture model kept in the UIL package (an image attached to a status,
 * comment, private message or draft). Written from the app's callers.
 */
package com.nostra13.universalimageloader.utils;

import org.json.JSONObject;

import java.io.Serializable;

public class Picture implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 原图地址（本地图片时为文件路径） */
    public String original_pic;
    /** 缩略图地址 */
    public String thumbnail_pic;
    /** 中等尺寸图地址 */
    public String bmiddle_pic;
    /** 文件服务器上的文件id */
    public String fileId;
    public String fileName;
    /** MIME类型，如image/jpeg */
    public String contentType;

    public Picture() {
    }

    /**
     * @param json 接口返回的图片对象
     */
    public Picture(JSONObject json) {
        if (json == null) {
            return;
        }
        original_pic = json.optString("original_pic", null);
        thumbnail_pic = json.optString("thumbnail_pic", null);
        bmiddle_pic = json.optString("bmiddle_pic", null);
        fileId = json.optString("fileId", null);
        fileName = json.optString("fileName", null);
        contentType = json.optString("contentType", null);
    }
}
