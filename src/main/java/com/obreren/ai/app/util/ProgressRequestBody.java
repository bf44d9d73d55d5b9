/*
 * Wraps an OkHttp request body so that, while it is sent, a listener hears how many bytes have
 * gone out so far and the total. The content type and length come straight from the delegate.
 * writeTo puts a counting forwarding sink around the real sink and lets the delegate write into
 * it. Each write is counted and reported only after its bytes have been passed on.
 */
package com.obreren.ai.app.util;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a RequestBody and reports the bytes written so far, and the total, while it is sent.
 */
public class ProgressRequestBody extends RequestBody {

    public interface Listener {
        void onProgress(long written, long total);
    }

    private final RequestBody delegate;
    private final Listener listener;

    public ProgressRequestBody(RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // The total is read once, before any bytes are written. If the delegate reports -1 for an
        // unknown length, every callback gets -1 as its total.
        long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(@NonNull Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // The count grows by each chunk, so the listener sees running totals. For example,
                // writes of 8192 and 1808 bytes report 8192 and then 10000.
                written += byteCount;
                listener.onProgress(written, total);
            }
        });
        delegate.writeTo(counting);
        // Okio.buffer keeps bytes back until it is flushed. Without this, the tail of the body
        // would never reach the sink or be counted.
        counting.flush();
    }
}
