/*
 * Background IntentService with two actions. A delete request removes this app's path reported by
 * ThemeFiles. A copy request stages all top-level assets under
 * DataReport.basePath/<package>/assets, packs that tree with ThemeFiles.pack, and then deletes it.
 * requestDelete and requestCopy only start the service with the matching action; IntentService
 * runs the work one intent at a time, off the main thread.
 */
package com.elbelix.utils;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zenvivel.common.AppEnv;
import com.zenvivel.common.FileHelper;
import com.zenvivel.app.DataReport;
import com.zenvivel.files.ThemeFiles;

import java.io.File;
import java.io.IOException;

public class ThemeFileHandleService extends IntentService{

    public ThemeFileHandleService() {
        super("themeFileHandle");
    }
    
    public static void requestDelete() {
        Intent intent = new Intent(AppEnv.getContext(), ThemeFileHandleService.class);
        intent.setAction("action_del");
        AppEnv.getContext().startService(intent);
    }
    
    public static void requestCopy() {
        Intent intent = new Intent(AppEnv.getContext(), ThemeFileHandleService.class);
        intent.setAction("action_copy");
        AppEnv.getContext().startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if ("action_del".equals(intent.getAction())) {
                String packPath = ThemeFiles.getPath(getPackageName());

                // An empty path from ThemeFiles means there is nothing to delete.
                if (!TextUtils.isEmpty(packPath)) {
                    FileHelper.delete(new File(packPath));
                }

            } else if ("action_copy".equals(intent.getAction())) {
                String pkg = AppEnv.getAppPackageName();
                // Example: package a.b gives basePath + "a.b/assets".
                String sPath = DataReport.basePath + pkg + File.separator + "assets";
                Context context = AppEnv.getContext();

                // 资源只在目标目录不存在时拷贝一次
                File file = new File(sPath);
                // An existing folder is reused as it is, and its current contents are packed
                // without a fresh copy.
                if (!file.exists()) {
                    file.mkdirs();

                    AssetManager am = context.getAssets();
                    try {
                        // list("") returns the names at the root of assets, and copyAssetDir
                        // treats each one as a file.
                        String[] files = am.list("");
                        FileUtils.copyAssetDir(am, sPath, files);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Packing and deleting run whether or not the folder was newly filled in this
                // call.
                ThemeFiles.pack(DataReport.basePath + pkg, pkg);
                FileHelper.delete(DataReport.basePath + pkg);
            }
        }
    }
}
