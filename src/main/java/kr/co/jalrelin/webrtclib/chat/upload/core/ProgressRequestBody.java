/*
 * Streams a file as an OkHttp request body in small chunks and calls a listener after each chunk
 * with the running byte total and the file length. FileUploader uses those calls to produce its
 * percent events.
 */
package kr.co.jalrelin.webrtclib.chat.upload.core;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    private final String id;
    private final File file;
    private final String mediaType;
    private final ProgressListener listener;

    public interface ProgressListener {
        void onProgress(String id, long bytesWritten, long contentLength);
    }

    /**
     * Each read moves at most this many bytes, so a 2048000-byte file yields 1000 progress calls.
     */
    private static final int BUFFER_SIZE = 2048;

    public ProgressRequestBody(String id, final File file, final String mediaType, final ProgressListener listener) {
        this.id = id;
        this.file = file;
        this.mediaType = mediaType;
        this.listener = listener;
    }

    /**
     * Read from the file each time it is asked for, rather than fixed when the body is created.
     */
    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(mediaType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;

        try {
            long fileLength = file.length();
            source = Okio.source(this.file);
            long uploaded = 0;
            long read = 0;

            // Reads straight into the sink's buffer. The flush before each report makes progress
            // follow bytes handed to the network rather than bytes only buffered. If the body is
            // written more than once, the counts start again from 0.
            while ((read = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                uploaded += read;
                sink.flush();

                this.listener.onProgress(this.id, uploaded, fileLength);
            }
        }
        finally {
            Util.closeQuietly(source);
        }
    }
}
