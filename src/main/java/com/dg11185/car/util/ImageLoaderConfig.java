/*
 * Maps an image purpose code to Universal Image Loader display options and sets up the loader
 * itself. Each init call builds a fresh options object whose placeholder depends on the code, and
 * unknown codes fall to the general default. initImageLoader must run before ImageLoader is used,
 * and its default options are the ones for code 0.
 */
package com.dg11185.car.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.dg11185.car.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 图片加载配置。init(type) 按图片用途选择占位图与显示方式：
 * 0 通用，2 车系图，6 用户头像（圆形），11 商家/团购列表封面，12 商家详情封面，13 团购/优惠详情封面，21 保险公司标志
 */
public class ImageLoaderConfig {

    private final DisplayImageOptions options;

    private ImageLoaderConfig(int type) {
        int loading;
        // Codes 11, 12 and 13 share one cover placeholder; any code not listed gets img_default.
        switch (type) {
            case 2:
                loading = R.drawable.img_car_default;
                break;
            case 6:
                loading = R.drawable.img_avatar_default;
                break;
            case 11:
            case 12:
            case 13:
                loading = R.drawable.img_cover_default;
                break;
            case 21:
                loading = R.drawable.img_logo_default;
                break;
            default:
                loading = R.drawable.img_default;
                break;
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(loading)
                .showImageForEmptyUri(loading)
                .showImageOnFail(type == 6 ? loading : R.drawable.img_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(type == 6 ? new CircleBitmapDisplayer() : new SimpleBitmapDisplayer());
        options = builder.build();
    }

    public static ImageLoaderConfig init(int type) {
        return new ImageLoaderConfig(type);
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return options;
    }

    /** 全局配置，应用启动时调用一次 */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(init(0).getDisplayImageOptions())
                .build();
        ImageLoader.getInstance().init(config);
    }
}
