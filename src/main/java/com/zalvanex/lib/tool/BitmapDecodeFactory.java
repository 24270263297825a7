package com.zalvanex.lib.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap工厂类，用于根据不同设备的硬内存大小使用不同数据进行读取
 * 
 *
 */
public class BitmapDecodeFactory {
	
	/**
	 * Used doubled as a byte cap below: TEN_MB*2 is 20,971,520 bytes.
	 */
	private final static long TEN_MB = 10*1024*1024;
	
	public static Bitmap getDecodedBitmap(Context context, InputStream is){
		return decodeSampledBitmapFromResource(context, is) ;
	}
	
	public static Bitmap getDecodedBitmap(Context context, String filePath) {
		return decodeSampledBitmapFromResource(context, filePath);
	}

	/**
	 * 中间类
	 * 
	 *
	 */
	private static class OutImageSize {
		public int outWidth;
		public int outHeight;
	}

	private static Bitmap decodeSampledBitmapFromResource(Context context,InputStream is) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth/outHeight without allocating pixels, so the sample size
		// can be chosen before the real decode, which rereads the stream from the mark.
		options.inJustDecodeBounds = true;
		is = new BufferedInputStream(is);
		is.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(is, null,options);
		try {
			is.reset();
		} catch (IOException e) {
			return null;
		}
		int width = options.outWidth;
		int height = options.outHeight;
		// Estimated decoded size at 2 bytes per pixel, matching the RGB_565 config set for the
		// real decode; e.g. 1000x800 gives 1,600,000.
		long imageHeapSize = width*height*2;
		OutImageSize outSize = calculateImageSize(context, width, height, imageHeapSize);
		options.inSampleSize = calculateInSampleSize(options, outSize.outWidth, outSize.outHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;  
		options.inPurgeable = true;
		return BitmapFactory.decodeStream(is, null, options);
	}
	
	private static Bitmap decodeSampledBitmapFromResource(Context context,String filePath) {
		 // First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: fills outWidth/outHeight without allocating pixels, so the sample size
		// can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int width = options.outWidth;
		int height = options.outHeight;
		long imageHeapSize = width*height*2;
		OutImageSize outSize = calculateImageSize(context, width, height, imageHeapSize);
		options.inSampleSize = calculateInSampleSize(options, outSize.outWidth, outSize.outHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;  
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request, or 1
	 * when the image already fits. E.g. 4000x3000 requested at 1000x750 halves to 2000x1500 and
	 * stops at 2, since 1500/2 is not above 750.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		//美工的图片长宽比不一定符合标准，按照申请出的一般只可能短边与大边同时符合才算符合
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
            final int halfWidth = width / 2;

		    // Calculate the largest inSampleSize value that is a power of 2 and keeps both
		    // height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * 计算筛选后图片的大小
	 * @param imageHeapSize 
	 * 
	 * 仅在Android 3.0以下做限制：
	 * 图片占用内存最多按照20m控制，且不超过最大堆内存减去20m
	 * 
	 * @return outSize 流动类，通过里面widht与height去筛选
	 * 
	 */
	private static OutImageSize calculateImageSize(Context context,int width,int height, long imageHeapSize){
		OutImageSize outSize = new OutImageSize();
		//设置outSize为标准大小
		outSize.outWidth = width;
		outSize.outHeight = height;
		// On API 11 and later the full size is returned unchanged, so the sample size stays 1.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			if(imageHeapSize > TEN_MB*2){
				imageHeapSize = TEN_MB*2;
			}
			long maxHeapSize = Runtime.getRuntime().maxMemory();
			Log.i("PromoLibrary", "MaxHeapSize: "+maxHeapSize);
			// Leave TEN_MB*2 bytes of heap free beyond the image.
			maxHeapSize = maxHeapSize - TEN_MB*2;
			if(imageHeapSize > maxHeapSize ){
				imageHeapSize = maxHeapSize;
			}
			//高度 = 平方根(像素数/长宽比)，宽度按长宽比换算
			float ratio = (width*1.0f)/height;
			long tElement = imageHeapSize/2;
			int newHeight = (int) Math.sqrt(tElement/ratio);
			int newWidth = (int) (newHeight*ratio);
			outSize.outHeight = newHeight;
			outSize.outWidth = newWidth;
			Log.i("PromoLibrary", "ImageMaxSize: "+imageHeapSize+" width: "+newWidth+" height: "+newHeight);
		}
		return outSize;
	}
}
