/*
 * Wraps an OkHttp request body so that its upload can be followed. ProgressHelper builds one
 * around a body and a listener. While OkHttp writes the request, each chunk passing through is
 * counted and reported together with the total length.
 */
package com.aldeza.app.yunzhan.utils.uploadListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装请求体，写入时回调上传进度
 */
public class MyProgressRequestBody extends RequestBody {
    private final RequestBody requestBody;
    private final MyProgressListener progressListener;

    public MyProgressRequestBody(RequestBody requestBody, MyProgressListener progressListener) {
        this.requestBody = requestBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return requestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The length is read once for each write. If the length is unknown and comes back as -1,
        // done is never reported as true.
        final long contentLength = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long bytesWritten = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                bytesWritten += byteCount;
                progressListener.onProgress(bytesWritten, contentLength, bytesWritten == contentLength);
            }
        });
        requestBody.writeTo(progressSink);
        // Without this flush, bytes still held in the Okio buffer would not reach the sink, and
        // the last progress call, the one with done true, would not be made.
        progressSink.flush();
    }
}
