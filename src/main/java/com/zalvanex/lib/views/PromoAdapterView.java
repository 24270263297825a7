package com.zalvanex.lib.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvanex.lib.PromoScreenAPIWrapper;
import com.zalvanex.lib.PromoViewWrapper;
import com.zalvanex.lib.promo.PromoItem.ImageInfo;
import com.zalvanex.lib.tool.BitmapDecodeFactory;
import com.zalvanex.lib.tool.ConfigManager;

import java.util.List;

/**
 * The adapter our {@link PromoViewPager} use to create pages to wrap the Bitmaps we decoded from images.
 */
public class PromoAdapterView {

    //consider a crop as insinificant if the cropped part is less than 50 pixels
    private static final float TOREENCE_RANGE = 50.0f; 
    
    private Context mContext;
    private List<ImageInfo> mImages;
    /**
     * Written by checkIfneedCrop for each page, so these always hold the size of the page built
     * most recently.
     */
    private int mTargetWidth;
    private int mTargetHeight;
    /**
     * Constructor
     * @param context
     * @param images A list of {@link ImageInfo}, which can be get from a genuine promo.indexes file.
     */
    public PromoAdapterView(Context context, List<ImageInfo> images){
        mContext = context;
        mImages = images;
    }
    
    /**
     * Total numbers of pages.
     * @return number of pages.
     */
    public int getCount(){
        return mImages.size();
    }
    
    /**
     * Create a {@link PromoViewWrapper} for the page
     * @param position The position of a page
     * @return the {@link PromoViewWrapper} for the page 
     */
    public View getView(final int position){
        
        // checkIfneedCrop also sets mTargetWidth and mTargetHeight, so it must run before the
        // wrapper and ImageView read them.
        final boolean needCrop = checkIfneedCrop(position);
        
        PromoViewWrapper wrapper = new PromoViewWrapper(mContext, needCrop,mTargetWidth, mTargetHeight);
        wrapper.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap anywhere on any page dismisses the whole promo screen.
                PromoScreenAPIWrapper.dismiss();
                
            }
        });
        ImageView iv = new ImageView(mContext);
        
        iv.setLayoutParams(new ViewGroup.LayoutParams(mTargetWidth,mTargetHeight));
        
        final ImageInfo image = mImages.get(position);
        
        Bitmap bitmap = BitmapDecodeFactory.getDecodedBitmap(mContext, image.filePath);
        
        if (bitmap != null) {
            // setBackground exists from API 16; earlier releases only have setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                iv.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
              } else {
                  iv.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
              }
        }
        
        // The wrapper receives the bitmap even when decoding returned null.
        wrapper.setBitmap(bitmap);
        
        wrapper.addView(iv);
        
        return wrapper;
    }
    
   
    /**
     * Returns true only when the scaled image overshoots the screen by more than TOREENCE_RANGE
     * pixels. For example, a 1000x1500 image on a 500x600 screen scales by 0.5 to a height of 750,
     * overshoots by 150 and is cropped.
     */
    @SuppressWarnings("deprecation")
    private boolean checkIfneedCrop(int position){
        
        int width = mImages.get(position).width;
        int height = mImages.get(position).height;
        int scaledWidth = width;
        int scaledHeight = height;
        
        ConfigManager cfManager = ConfigManager.getInstance(mContext);
        int screenWidth = cfManager.getScreenWidth();
        int screenHeight = cfManager.getScreenHeight();
        
        float scale = 1.0f;
        
        float delV = 0.0f;
        //In this case, scale the image to let its height == screen
        if (cfManager.isOrienVertical() == 1) {
            mTargetHeight =  screenHeight;
            // Multiplying by 1.0f forces float division; integer division would truncate 1920/1080
            // to 1.
            scale = screenHeight*1.0f/height;
            // The int cast truncates, so the scaled side can come out one pixel short.
            scaledWidth = (int)(scale*width);
            mTargetWidth = scaledWidth;
            
            delV = mTargetWidth - screenWidth;

            //The width of scaled image is smaller than screen width, should scale to fill the screen.
            if (delV < 0.0f) {
                mTargetWidth = screenWidth;
                return false;
            }
        }else{//we should scale the image to width == screen
            //the image's width shoud be resized to width of the screen
            mTargetWidth = screenWidth;
            scale = screenWidth*1.0f / width;
            scaledHeight = (int) (scale*height);
            mTargetHeight = scaledHeight;
            
            delV = mTargetHeight - screenHeight;
            
            //The height of scaled image is smaller than screen height, should scale to fill the screen.
            if (delV < 0.0f) {
                mTargetHeight = screenHeight;
                return false;
            }
        }
        
        //We need cut off the exceed part if its height > screen height
        if (delV > TOREENCE_RANGE) {
            return true;
        }
        
        return false;
    }
}
