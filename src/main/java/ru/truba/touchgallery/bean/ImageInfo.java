/*
 * Holds one image's record (path, size, type, name, rotation, modification date and an
 * original-picture flag) as a Serializable, so a list of them can travel in an intent extra.
 * Equality depends on the path alone, and all other fields are ignored.
 */
package ru.truba.touchgallery.bean;

import java.io.Serializable;

/**
 * 图片属性类。包括图片路径、图片原图。
 */
public class ImageInfo implements Serializable {

    /**
     * Fixing the id keeps serialized records readable by this class while its fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private long imageId;
    public String picSize;
    public String mContentType;
    public String mName;
    public long mSize;

    public String mUrl;
    private int rotateDegree;
    private String dateModify;
    public boolean isOriginPic = false;

    public ImageInfo() {
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    /**
     * The path lives in mUrl, so this getter and the public field always agree.
     */
    public String getImagePath() {
        return mUrl;
    }

    public void setImagePath(String imagePath) {
        this.mUrl = imagePath;
    }

    public int getRotateDegree() {
        return rotateDegree;
    }

    public void setRotateDegree(int rotateDegree) {
        this.rotateDegree = rotateDegree;
    }

    public String getDateModify() {
        return dateModify;
    }

    public void setDateModify(String dataModify) {
        this.dateModify = dataModify;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ImageInfo) {
            String path = ((ImageInfo) obj).getImagePath();
            // Both paths must be non-null, so a record with a null path equals no record, itself
            // included.
            if (path != null && mUrl != null && path.equals(mUrl)) {
                return true;
            }
        }
        return false;
    }
}
