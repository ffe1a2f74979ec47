/*
 * Shows a list of image records in a full-screen, portrait-only gallery, opening at a chosen
 * image. Callers use the static launcher, which packs the list and start index into the intent.
 * onCreate reads them back through initData. It closes the screen unless the index points at a
 * non-null entry. Otherwise it passes the shared image loader, an MD5 file-name generator, the
 * list and the index to the gallery view.
 */
package ru.truba.touchgallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.melvenix.lib.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.bean.ImageInfo;

public class KDGalleryActivity extends Activity {
    private static final String PARAM_PICTURES = "extra_images";
    private static final String CLICK_POSITION = "extra_currentindex";
    private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();

    private int mCurrentIndex;

    public static void actionViewImageGallery(Context context, ArrayList<ImageInfo> datas, int imageClickPosition) {
        Intent intent = new Intent(context, KDGalleryActivity.class);
        intent.putExtra(PARAM_PICTURES, datas);
        intent.putExtra(CLICK_POSITION, imageClickPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_touchablegallery);

        // Must run before the check below, since it replaces the empty list from the field
        // initializer; the result is null when the extra is absent.
        initData();

        // 数据不正确直接结束
        if (mImageList == null || mCurrentIndex < 0 || mImageList.size() <= mCurrentIndex || mImageList.get(mCurrentIndex) == null) {
            // Example: with three images and index 3, size 3 <= 3 holds, so the screen closes
            // without showing anything.
            finish();
            return;
        }

        KDGalleryView galleryWidget = (KDGalleryView) findViewById(R.id.gallery);
        galleryWidget.initImageLoader(ImageLoader.getInstance());
        galleryWidget.initImageLoaderNameGenerator(new Md5FileNameGenerator());
        galleryWidget.showImageList(mImageList);
        galleryWidget.setCurrentIndex(mCurrentIndex);
    }

    private void initData() {
        mImageList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(PARAM_PICTURES);
        // A missing position falls back to -1, which the check in onCreate always rejects.
        mCurrentIndex = getIntent().getIntExtra(CLICK_POSITION, -1);
    }
}
