/*
 * Decodes an image stored in the app's assets into a Bitmap, opening it through the application
 * context held by AppEnv; the preview layout passes each preview's asset-relative path here.
 */
package com.elbelix.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvivel.common.AppEnv;

import java.io.IOException;
import java.io.InputStream;

public final class AssetBitmaps {
    
    /**
     * Returns null when the asset cannot be opened, since the IOException is only logged, or when
     * BitmapFactory cannot decode the bytes. The stream is closed in finally whether or not
     * decoding succeeded.
     */
    public static Bitmap loadAssetBitmap(String name) {
        
        AssetManager assetManager = AppEnv.getContext().getResources().getAssets();
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try{
            inputStream= assetManager.open(name);
            
            bitmap= BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return bitmap;
        
    }

}
