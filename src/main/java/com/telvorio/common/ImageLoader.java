/*
 * Wraps the shared Universal Image Loader instance behind a lazily created singleton. It
 * configures the library once with memory and disk caching, then lets callers display a URL into
 * an ImageView.
 */
package com.telvorio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 *     异步加载图片
 */
public class ImageLoader {
	public static ImageLoader mImageLoader;
	com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	public static ImageLoader getImageLoader(Context context){

		// Creation is lazy and takes no lock, so the first caller's Context is the one used to
		// configure the library.
		if(mImageLoader==null)
			mImageLoader=new ImageLoader(context);
		return mImageLoader;
	}
	@SuppressWarnings("deprecation")
	ImageLoader(Context context){
		imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Uses one worker thread that takes the most recently queued task first, so images just
		// scrolled into view load before older requests.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(1)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		imageLoader.init(config);
	}

	public  void loaderImage(ImageView imageView, String url){
		imageLoader.displayImage(url, imageView);
	}



}
