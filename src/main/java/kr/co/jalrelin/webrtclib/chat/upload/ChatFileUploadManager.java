/*
 * Keeps a process-wide list of chat uploaders and finds them by id. Each uploader gets this
 * manager as its listener and is added before it starts. A success, error or exception status
 * removes it, so the list holds only uploaders that have not finished or never reported a result.
 * createUploader registers without starting, uploadById starts a registered uploader later, and
 * createAndUpload does both at once. Cancel and extra-data calls are forwarded by id.
 */
package kr.co.jalrelin.webrtclib.chat.upload;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.jalrelin.lib.common.util.LogUtil;
import kr.co.jalrelin.webrtclib.chat.event.WaivChatFileUploaderEvent;
import kr.co.jalrelin.webrtclib.chat.upload.core.FileUploader;

/**
 * 파일 업로드 작업을 담당하는 관리 객체.
 * 다중 업로드 가능.
 */
public class ChatFileUploadManager implements FileUploader.UploadListener {
    private static final String logPrefix = "waiv, chat, file_upload, ";

    /**
     * Created eagerly when the class loads, so every caller shares this one list.
     */
    private static final ChatFileUploadManager INSTANCE = new ChatFileUploadManager();

    /**
     * Copy-on-write lets iteration run over a snapshot while entries are removed; mutations also
     * hold the manager's lock, so a lookup followed by a removal cannot interleave with another.
     */
    private final CopyOnWriteArrayList<FileUploader> uploaders;

    private ChatFileUploadManager() {
        uploaders = new CopyOnWriteArrayList<>();
    }

    public static ChatFileUploadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Linear scan that returns the first match; TextUtils.equals treats two nulls as equal, and
     * with duplicate ids only the first uploader is ever found.
     */
    private FileUploader findUploader(String uploaderId) {
        synchronized (this) {
            for (FileUploader uploader : uploaders) {
                if (TextUtils.equals(uploader.getId(), uploaderId)) {
                    LogUtil.info(logPrefix + "list management, getFileUploader, id: '" + uploaderId + "'");
                    return uploader;
                }
            }
        }

        return null;
    }

    /**
     * Removes only the first uploader with this id; removing inside the loop works because the
     * iterator walks a snapshot.
     */
    private void removeUploader(String uploaderId) {
        synchronized (this) {
            for (FileUploader uploader : uploaders) {
                if (TextUtils.equals(uploader.getId(), uploaderId)) {
                    LogUtil.info(logPrefix + "list management, removeFileUploader, id: '" + uploaderId + "'");
                    uploaders.remove(uploader);
                    break;
                }
            }
        }
    }

    /**
     * 업로드 업로드 핸들러 생성.
     *
     * @param baseUrl
     * @param fileUrl
     * @param file
     * @return 업로더 아이디.
     */
    public String createUploader(String uploaderId,
                                 @NonNull String baseUrl,
                                 @NonNull String fileUrl,
                                 @NonNull String formDataName,
                                 @NonNull File file,
                                 @Nullable HashMap<String, Object> data) {
        // Nothing is uploaded here; the uploader waits in the list until uploadById is called.
        final FileUploader uploader = new FileUploader(uploaderId, baseUrl, fileUrl, formDataName, file, data);
        uploader.setListener(this);
        addUploader(uploader);

        // Callers should keep the uploader's own getId() for later calls.
        return uploader.getId();
    }

    /**
     * 업로드 생성 및 실행.
     *
     * @param baseUrl
     * @param fileUrl
     * @param file
     * @return uploaderId
     */
    public String createAndUpload(String uploaderId,
                                  @NonNull String baseUrl,
                                  @NonNull String fileUrl,
                                  @NonNull String formDataName,
                                  @NonNull File file,
                                  @Nullable HashMap<String, Object> data) {
        final FileUploader uploader = new FileUploader(uploaderId, baseUrl, fileUrl, formDataName, file, data);
        // The listener is set before upload() so that every status reaches onStatusChanged.
        uploader.setListener(this);
        // Added before starting, so a result that arrives quickly still finds the entry to remove.
        addUploader(uploader);

        // The return value is ignored; whatever upload() returns, the uploader stays registered
        // and its id is returned.
        uploader.upload();

        return uploader.getId();
    }

    /**
     * 이미 생성된 업로더를 취소한다.
     */
    public void cancelUpload(String uploaderId) {
        // An unknown id is logged and ignored; the entry is not removed here, only through
        // onStatusChanged.
        final FileUploader chatFileUploader = findUploader(uploaderId);
        if (chatFileUploader == null) {
            LogUtil.error(logPrefix + "cancel, chatFileUploader is null, chatFileUploader not found with id value '" + uploaderId + "', return.");
            return;
        }

        chatFileUploader.cancel();
    }

    /**
     * Cancels all of your operations, whether they're enqueued or running.
     * if there are any.
     */
    public void cancelAll() {
        // The lock is held for the whole loop, and each cancel's exception is caught so that the
        // remaining uploaders are still cancelled; no entry is removed here.
        synchronized (this) {
            for (FileUploader uploader : uploaders) {
                try {
                    uploader.cancel();
                } catch (Exception e) {
                    LogUtil.error("cancelAll, Exception", e);
                }
            }
        }
    }

    /**
     * 아이디에 해당하는 미리 생성된 업로더를 실행한다.
     *
     * @param uploaderId 업로더 아이디.
     * @return 업로드 시작 여부.
     */
    public boolean uploadById(String uploaderId) {
        final FileUploader chatFileUploader = findUploader(uploaderId);
        if (chatFileUploader == null) {
            LogUtil.error(logPrefix + "upload, chatFileUploader is null, chatFileUploader not found with id value '" + uploaderId + "', return false.");
            return false;
        }

        // Returns the uploader's own answer on whether the upload started.
        return chatFileUploader.upload();
    }

    /**
     * 이미 생성된 업로더의 반환 데이터를 추가한다.
     *
     * @param uploaderId
     * @param data
     */
    public void updateHashMap(String uploaderId, @Nullable HashMap<String, Object> data) {
        final FileUploader chatFileUploader = findUploader(uploaderId);
        if (chatFileUploader == null) {
            LogUtil.error(logPrefix + "updateHasMap, chatFileUploader is null, chatFileUploader not found with id value '" + uploaderId + "', return.");
            return;
        }

        // An unknown id is logged and the data dropped.
        chatFileUploader.addExtras(data);
    }

    // 업로더를 리스트에 추가한다.
    private void addUploader(FileUploader uploader) {
        synchronized (this) {
            LogUtil.info(logPrefix + "list management, addFileUploader, fileName: '" + uploader.getFileName() + "'");

            uploaders.add(uploader);
        }
    }


    @Override
    public void onStatusChanged(String uploaderId, int status, String fileUrl, String fileName, long fileSize, int percent) {
        // Only terminal statuses remove the uploader; in-progress and other statuses fall to
        // default and leave the list unchanged.
        switch (status) {
            case WaivChatFileUploaderEvent.FILE_UPLOAD_ERROR: // 응답 오류
            case WaivChatFileUploaderEvent.FILE_UPLOAD_EXCEPTION: // 요청 실패
                removeUploader(uploaderId);

                LogUtil.error(logPrefix + "onChangeStatus, id: '" + uploaderId + "', status: " + status + "(" + WaivChatFileUploaderEvent.getStatusName(status) + "), fileUrl: " + fileUrl + ", fileName: " + fileName + ", fileSize: " + fileSize + ", percent: " + percent);
                break;
            case WaivChatFileUploaderEvent.FILE_UPLOAD_SUCCESS: // 성공
                removeUploader(uploaderId);

                LogUtil.info(logPrefix + "onChangeStatus, id: '" + uploaderId + "', status: " + status + "(" + WaivChatFileUploaderEvent.getStatusName(status) + "), fileUrl: " + fileUrl + ", fileName: " + fileName + ", fileSize: " + fileSize + ", percent: " + percent);
                break;
            default:
                break;
        }

    }

}
