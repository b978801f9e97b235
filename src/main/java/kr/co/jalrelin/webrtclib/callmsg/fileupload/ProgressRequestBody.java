package kr.co.jalrelin.webrtclib.callmsg.fileupload;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 파일 업로드 과정에서 진행 상황을 반환한다.
 */
public class ProgressRequestBody extends RequestBody {
    /**
     * Bytes read per loop, so progress is reported about every 2 KB.
     */
    private static final int BUFFER_SIZE = 2048;

    private final String uploadId;
    private final File file;
    private final String contentType;
    private final ProgressListener listener;

    public ProgressRequestBody(String uploadId, File file, String contentType, ProgressListener listener) {
        this.uploadId = uploadId;
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    @Override
    public void writeTo(BufferedSink sink) throws RuntimeException {
        Source source = null;
        try {
            // The total is read once here, and progress counts against it even if the file changes
            // during the write.
            long fileLength = file.length();
            source = Okio.source(file);

            // source.read() 로 읽어온 전체 데이터 크기.
            // -1 은 더 이상 읽을 바이트가 없음을 나타낸다.
            long totalRead = 0;
            while (true) {
                // buffer() 은 데이터를 저장하는 곳을 열고, 해당 공간을 반환한다.
                long readCount = source.read(sink.buffer(), BUFFER_SIZE);

                // 파일의 끝에 도달했다.
                if (readCount == -1) {
                    // For an empty file this returns on the first read, so onProgress is never
                    // called.
                    return;
                }

                // Flushing every chunk makes progress follow bytes handed to the network rather
                // than bytes held in the buffer.
                totalRead += readCount;

                // flush() 는 buffer()에 쌓아둔 데이터를 실제로 출력한다.
                sink.flush();

                // The total contentLength was requested from the File itself.
                listener.onProgress(uploadId, totalRead, fileLength);
            }
        } catch (Throwable e) {
            // IOException and other exceptions pass through unchanged, although writeTo declares
            // only RuntimeException.
            throw rethrowUnchecked(e);
        } finally {
            Util.closeQuietly(source);
        }
    }

    /**
     * The cast to T is erased and never checked, which lets a checked exception escape. The return
     * type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
            throws T {
        throw (T) throwable;
    }


    public interface ProgressListener {
        void onProgress(String uploadId, long numBytes, long totalBytes);
    }
}
