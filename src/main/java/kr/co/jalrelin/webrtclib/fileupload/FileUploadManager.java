/*
 * Keeps one process-wide list of FileUploader instances and lets callers queue, start, cancel and
 * update them by the uploader's id. Every uploader created here has this manager as its status
 * listener. The manager drops an uploader from the list once it reports success, error or
 * exception, so finished and failed uploads leave the list. Adds, lookups and removals run under
 * the instance monitor, and the copy-on-write list lets loops run over a snapshot while entries
 * are removed.
 */
package kr.co.jalrelin.webrtclib.fileupload;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.callmsg.event.WaivCallMessageFileUploaderEvent;
import kr.co.jalrelin.webrtclib.callmsg.fileupload.FileUploader;

public class FileUploadManager implements FileUploader.StatusListener {

    private static final String LOG_PREFIX = "waiv, call message, file_upload, ";

    /**
     * Eagerly created singleton; with the constructor private, getInstance is the only way in.
     */
    private static final FileUploadManager INSTANCE = new FileUploadManager();

    /**
     * Copy-on-write list: iteration sees a snapshot, so a removal during a loop never throws
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<FileUploader> uploaders = new CopyOnWriteArrayList<>();

    private FileUploadManager() {

    }

    public static FileUploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the first uploader whose id equals key, or null if none does. TextUtils.equals also
     * matches a null key to a null id.
     */
    private FileUploader findUploader(String key) {
        synchronized (this) {
            for (FileUploader uploader : uploaders) {
                if (TextUtils.equals(uploader.getId(), key)) {
                    LogUtil.info(LOG_PREFIX + "list management, getFileUploader, id: '" + key + "'");
                    return uploader;
                }
            }
            return null;
        }
    }

    /**
     * Removes only the first match, so an id listed twice leaves the second entry in place.
     */
    private void removeUploader(String key) {
        synchronized (this) {
            for (FileUploader uploader : uploaders) {
                if (TextUtils.equals(uploader.getId(), key)) {
                    LogUtil.info(LOG_PREFIX + "list management, removeFileUploader, id: '" + key + "'");
                    uploaders.remove(uploader);
                    break;
                }
            }
        }
    }

    /**
     * The listener is set before the uploader joins the list, so its status reports reach
     * onStatusChanged.
     */
    public String enqueueUpload(String key, @NonNull String baseUrl, @NonNull String uploadUrl, @NonNull String fieldName, @NonNull File file, @Nullable HashMap<String, Object> hashMap) {
        FileUploader uploader = new FileUploader(key, baseUrl, uploadUrl, fieldName, file, hashMap);
        uploader.setListener(this);
        addUploader(uploader);
        return uploader.getId();
    }

    public String enqueueAndStart(String key, @NonNull String baseUrl, @NonNull String uploadUrl, @NonNull String fieldName, @NonNull File file, @Nullable HashMap<String, Object> hashMap) {
        FileUploader uploader = new FileUploader(key, baseUrl, uploadUrl, fieldName, file, hashMap);
        uploader.setListener(this);
        addUploader(uploader);
        // Started only after it is in the list, so a status report from upload() can find and
        // remove it. upload()'s return value is not passed back.
        uploader.upload();
        return uploader.getId();
    }

    /**
     * Cancelling does not remove the uploader here; it leaves the list only through
     * onStatusChanged.
     */
    public void cancelUpload(String key) {
        FileUploader fileUploader = findUploader(key);
        if (fileUploader == null) {
            LogUtil.error(LOG_PREFIX + "cancel, fileUploader is null, fileUploader not found with id value '" + key + "'.");
            return;
        }
        fileUploader.cancel();
    }

    /**
     * Holds the lock for the whole loop. The monitor is reentrant, so a cancel that reports back
     * on this thread can still enter removeUploader. One failing cancel is logged and the rest
     * still run.
     */
    public void cancelAll() {
        synchronized (this) {
            for (FileUploader uploader : uploaders) {
                try {
                    uploader.cancel();
                } catch(Exception e) {
                    LogUtil.error("cancelAll, Exception", e);
                }
            }
        }
    }

    /**
     * Returns false for an unknown key, otherwise that uploader's upload() result.
     */
    public boolean startUpload(String key) {
        FileUploader fileUploader = findUploader(key);
        if (fileUploader == null) {
            return false;
        }
        return fileUploader.upload();
    }

    /**
     * The map is passed on as given, null included.
     */
    public void updateParams(String key, @Nullable HashMap<String, Object> hashMap) {
        FileUploader uploader = findUploader(key);
        if (uploader == null) {
            LogUtil.error(LOG_PREFIX + "updateHasMap, callMsgFileUploader is null, fileUploader not found with id value '" + key + "'.");
            return;
        }
        uploader.updateHashMap(hashMap);
    }

    private void addUploader(FileUploader uploader) {
        synchronized (this) {
            LogUtil.info(LOG_PREFIX + "list management, addFileUploader, fileName: " + uploader.getFileName());
            uploaders.add(uploader);
        }
    }

    // 완료(2), 오류/취소(-1, -2) 상태면 목록에서 제거
    @Override
    public void onStatusChanged(String key, int status, String fileUrl, String fileName, long fileSize, int percent) {

        // Statuses other than these three, such as progress reports, leave the uploader in the
        // list.
        switch (status) {
            case WaivCallMessageFileUploaderEvent.FILE_UPLOAD_SUCCESS: {
                removeUploader(key);

                LogUtil.info(LOG_PREFIX + "onChangeStatus, id: '" + key + "', status: " + status + "(" + WaivCallMessageFileUploaderEvent.getStatusName(status) + "), fileUrl: " + fileUrl + ", fileName: " + fileName + ", fileSize: " + fileSize + ", percent: " + percent);
            }
            break;

            case WaivCallMessageFileUploaderEvent.FILE_UPLOAD_ERROR:
            case WaivCallMessageFileUploaderEvent.FILE_UPLOAD_EXCEPTION: {
                removeUploader(key);

                LogUtil.error(LOG_PREFIX + "onChangeStatus, id: '" + key + "', status: " + status + "(" + WaivCallMessageFileUploaderEvent.getStatusName(status) + "), fileUrl: " + fileUrl + ", fileName: " + fileName + ", fileSize: " + fileSize + ", percent: " + percent);

            }
            break;

        }
    }

}
