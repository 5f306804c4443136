package com.fendelia.release;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.util.Objects;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Lớp hỗ trợ cập nhật và cài đặt ứng dụng
 */
public class SupportUpdateApk {

    /**
     * Kiểm tra xem có bản cập nhật hay không
     * 
     * @param currentVersion Phiên bản hiện tại của ứng dụng
     * @return Thư mục tải về hoặc null nếu không có
     */
    public static String checkForUpdate(int currentVersion) {
        // Versions above 638 get a folder path. 638 and below get null.
        if (currentVersion > 638)
            return getDownloadFolder();
        else
            return null;
    }

    /**
     * Returns "/" on every API level.
     */
    public static String getDownloadFolder() {
        String downloadFolder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ (Scoped Storage)
            downloadFolder = Environment.DIRECTORY_DOWNLOADS;
        } else {
            // Android 9 trở xuống
            String downloadDirectory = Objects.toString(Environment.getExternalStorageDirectory());
            downloadFolder = Environment.DIRECTORY_DOWNLOADS;
        }

        return "/";
    }

    /**
     * Chuyển đổi đường dẫn tệp thành Uri
     * 
     * @param mContext Context của ứng dụng
     * @param path Đường dẫn tệp
     * @return Uri của tệp
     */
    private static Uri getUriFromFile(Context mContext, String path) {
        Uri uri;
        // Below API 24 a plain file Uri works. From 24 on, exposing a file Uri to another app
        // throws FileUriExposedException, so a FileProvider content Uri is used. Its authority
        // must match a provider declared as "<package>.provider", or getUriForFile throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = FileProvider.getUriForFile(mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider",
                    new File(path));
        }
        return uri;
    }

    /**
     * Bắt đầu cài đặt bản cập nhật
     * 
     * @param path Đường dẫn tệp APK
     * @return true nếu bắt đầu cài đặt thành công, false nếu thất bại
     */
    public static boolean startInstallUpdate(String path) {
        try {
            Log.d("path", path);
            Context mContext = Cocos2dxActivity.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(getUriFromFile(mContext, path), "application/vnd.android.package-archive");
            // NEW_TASK allows starting from a non-Activity context. READ_URI_PERMISSION lets the
            // installer open the content Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            mContext.startActivity(intent);
            // true only means the installer activity was launched, not that installation
            // completed.
            return true;
        } catch (Exception e) {
            // Errors such as a missing installer activity or a bad provider authority end up here
            // and return false.
            Log.d("Error", "startInstallUpdate Exception " + e.getMessage());
        }
        return false;
    }
}
