package com.galsara.el.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.query.Select;
import com.peldevia.bean.DownloadFileHistory;
import com.galsara.el.util.ToastUtils;
import com.jallemex.providers.DownloadManager;

import java.io.File;

/**
 * 下载工具类
 * 
 */
public class DownloadUtils {
    /**
     * One DownloadManager is shared by all downloads. It is built lazily from the first caller's
     * context.
     */
    private static DownloadManager mDownloadManager = null;

    /**
     * 下载文件
     * 
     * @param downloadUrl
     *            -下载url
     * @param trainName
     *            -下载的名称
     * @param course_id
     *            -通用课程id
     * @param section_id
     *            -节id
     * @param abcd
     *            -下载目录
     * @param media_type
     *            -文件类型
     * @return 下载id
     */
    private static long downloadFile(Context context, String downloadUrl,
            String trainName, String course_id, String section_id,
            String abcd, String media_type, String test_name) {
        if (mDownloadManager == null) {
            mDownloadManager = new DownloadManager(
                    context.getContentResolver(), context.getPackageName());
        }
        // 下载文件的地址
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // The file is named after the section. Example: section "12" with "mp4" is stored as
        // abcd/course_id/12.mp4.
        String fileName = section_id + "." + media_type;
        String desPath = abcd + File.separator + course_id + File.separator;
        // 先创建文件夹
        createDir(context.getExternalFilesDir("").getAbsolutePath()
                + File.separator + desPath);
        request.setDestinationInExternalFilesDir(context, desPath, fileName);
        // realPath must resolve to the same file as setDestinationInExternalFilesDir, because it
        // is stored in the history row that later lookups rely on.
        String realPath = context.getExternalFilesDir("").getAbsolutePath()
                + File.separator + desPath + section_id + "." + media_type;
        Log.e("sen", realPath);

        // The title joins trainName, course_id, section_id and test_name with "_". A value that
        // contains "_" makes the parts ambiguous.
        request.setTitle(trainName + "_" + course_id + "_" + section_id + "_"
                + test_name);
        request.setShowRunningNotification(false);
        request.setMimeType(media_type);
        request.setDescription("0");
        // The history row is saved after enqueue so it can carry the download id. Its status
        // starts at 0; the engine marks it finished under the same lock, so a download that
        // ends at once still finds its row.
        long downloadId;
        synchronized (DownloadFileHistory.class) {
            downloadId = mDownloadManager.enqueue(request);
            // 将下载内容 插入数据库
            new DownloadFileHistory(trainName, downloadId, course_id, section_id,
                    0, realPath, abcd).save();
        }
        Log.e("sen", "下载id:" + downloadId);
        return downloadId;
    }

    private static void createDir(String downloadDir) {
        File downloadFile = new File(downloadDir);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
    }

    /**
     * Returns -1 when the URL is empty or a history row already exists for section_id. Only then
     * is nothing enqueued. Duplicates are checked by section id alone, whatever the course.
     */
    public static long insterDownloadFile(Context mContext, String downloadUrl,
            String trainName, String course_id, String section_id, String abcd, String media_type,String test_name) {
        long downloadID = -1;
        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtils.showTextToast(mContext, "下载文件路径出错...");

        } else {

            /**
             * media_type 1：mp4 2：zip
             */
            if (media_type.equals("1")) {
                // "1" maps to mp4 and "2" to zip. Any other value is used as the extension
                // unchanged. A null media_type throws.
                media_type = "mp4";
            } else if (media_type.equals("2")) {
                media_type = "zip";
            }
            /** 在数据库中查询文件是否已开始下载 **/
            DownloadFileHistory downlodFile = new Select()
                    .from(DownloadFileHistory.class)
                    .where("sectionId = ?", section_id).executeSingle();
            if (downlodFile == null) {// 未开始
                ToastUtils.showTextToast(mContext, "正在下载中...");
                /** 开始下载 **/
                downloadID = downloadFile(mContext, downloadUrl, trainName,
                        course_id, section_id, abcd, media_type, test_name);

            } else {// 数据库中存在 下载任务
                ToastUtils.showTextToast(mContext, "已添加到下载队列...");
            }
        }

        return downloadID;
    }

    /**
     * 
     * @param pkgid
     *            -课程名称
     * @param sectionid
     *            -section id
     */
    public void getRealFilePath(String pkgid, String sectionid) {
        try {
            // ---------------------------encrypt
            String cl = "YOUR_CLIENT_ID_" + pkgid + "_"
                    + sectionid;
            cl = AESUtils.encryptAES(cl, "YOUR_AES_KEY");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
