/*
 * seek cancels any connection and opens a new ranged GET, read pulls from its body, and close
 * cancels it; a read before a successful seek throws. open sends every request with the injected
 * headers and the Range header. It stores the total length it learns into SOURCE_INFOS, which
 * length() reads and, when empty, fills with a one-byte probe. The map is static and keyed by url,
 * so all sources of a url share what any of them learned.
 */
package com.tencent.klevin.cache;

import com.tencent.klevin.base.cache.headers.HeaderInjector;
import com.tencent.klevin.base.log.ARMLog;
import com.tencent.klevin.download.core.net.Connection;
import com.tencent.klevin.download.core.net.ConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A video url read as a stream: seek starts a GET from a position ("Range: bytes=pos-"), read
 * goes on from there. The length and type the server tells are kept per url for the process, so a
 * cache opened again over a file already on disk makes no request to know its length. Failures
 * are unchecked, as StreamSource declares none.
 */
public class HttpSource implements StreamSource {

    private static final String TAG = "KLEVIN_VideoCacheHttpSource";
    /**
     * Nothing here removes entries, so a length once learned holds for every later HttpSource of
     * that url.
     */
    private static final Map<String, SourceInfo> SOURCE_INFOS = new ConcurrentHashMap<>();

    private final String url;
    private final ConnectionFactory connectionFactory;
    private final HeaderInjector headerInjector;
    /**
     * Volatile because close may run on a thread other than the one reading.
     */
    private volatile Connection connection;
    private volatile InputStream inputStream;

    public HttpSource(String url, ConnectionFactory connectionFactory, HeaderInjector headerInjector) {
        this.url = url;
        this.connectionFactory = connectionFactory;
        this.headerInjector = headerInjector;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The total length, asked of the server (one byte's range) when not yet known; -1 when unknown.
     */
    @Override
    public long length() {
        SourceInfo info = SOURCE_INFOS.get(url);
        if (info == null) {
            Connection probe = connectionFactory.create();
            try {
                // Only the headers matter: open records the length, and the body stream is closed
                // at once.
                closeQuietly(open(probe, 0, "bytes=0-0"));
            } catch (IOException e) {
                ARMLog.d(TAG, "fetch length of " + url + " failed: " + e.getMessage(), e);
            } finally {
                // The probe connection is cancelled whether or not it succeeded.
                probe.cancel();
            }
            // Read again because open stores the info only when the response gave a length.
            info = SOURCE_INFOS.get(url);
        }
        return info != null ? info.length : -1;
    }

    @Override
    public void seek(long pos) {
        // Drops any earlier request first, so a source keeps one connection at a time.
        close();
        Connection connection = connectionFactory.create();
        // Stored before executing, so close on another thread can cancel a request that is still
        // connecting.
        this.connection = connection;
        try {
            inputStream = open(connection, pos, "bytes=" + pos + "-");
        } catch (IOException e) {
            throw new IllegalStateException("open " + url + " at " + pos + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the next bytes into buf; -1 at the end.
     */
    @Override
    public int read(byte[] buf) {
        InputStream in = inputStream;
        if (in == null) {
            throw new IllegalStateException("source " + url + " is not open");
        }
        try {
            return in.read(buf);
        } catch (IOException e) {
            throw new IllegalStateException("read " + url + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * Cancels the request under way, which also ends a read blocked in it.
     */
    @Override
    public void close() {
        Connection connection = this.connection;
        if (connection != null) {
            connection.cancel();
        }
        closeQuietly(inputStream);
        // Set to null so a later read throws until the next seek.
        inputStream = null;
    }

    /**
     * Sends the GET and returns its body positioned at pos, noting the source's length and type. A
     * server that ignores the range (200) has the first pos bytes skipped; a range that starts at
     * the very end (416 with that length) gives an empty body.
     */
    private InputStream open(Connection connection, long pos, String range) throws IOException {
        connection.setUrl(url);
        Map<String, String> headers = headerInjector.addHeaders(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.addHeader(header.getKey(), header.getValue());
        }
        connection.addHeader("Range", range);
        Connection.Response response = connection.execute();
        int code = response.getStatusCode();
        String contentRange = response.getHeader("Content-Range");
        long length = -1;
        if (code == 206 || code == 416) {
            length = totalOf(contentRange);
        } else if (code == 200) {
            // A 200 sends the whole file, so its Content-Length is the total length.
            length = parseLong(response.getHeader("Content-Length"));
        }
        if (length >= 0) {
            SOURCE_INFOS.put(url, new SourceInfo(url, length, response.getHeader("Content-Type")));
        }
        InputStream in = response.getInputStream();
        // Seeking to the exact end, e.g. pos 12345 of a 12345-byte file, gives an empty stream
        // rather than an error, so the reader sees -1 at once.
        if (code == 416 && length == pos) {
            closeQuietly(in);
            return new ByteArrayInputStream(new byte[0]);
        }
        if (code != 200 && code != 206) {
            closeQuietly(in);
            throw new IOException("response " + code + " for " + url);
        }
        // Skips until pos is reached. skip may return less than asked, and a result of 0 or less
        // ends with an error.
        for (long skip = code == 200 ? pos : 0; skip > 0; ) {
            long skipped = in.skip(skip);
            if (skipped <= 0) {
                closeQuietly(in);
                throw new IOException(url + " ends before " + pos);
            }
            skip -= skipped;
        }
        return in;
    }

    private static long totalOf(String contentRange) {
        // Uses lastIndexOf, so only the part after the final slash is parsed; no header or no
        // slash gives -1.
        int slash = contentRange != null ? contentRange.lastIndexOf('/') : -1;
        return slash >= 0 ? parseLong(contentRange.substring(slash + 1)) : -1;
    }

    private static long parseLong(String value) {
        try {
            // Missing or non-numeric values become -1, the same as an unknown length.
            return value != null ? Long.parseLong(value.trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
