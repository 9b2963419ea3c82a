/*
 * Describes a request body as a content type, a length and bytes written to a sink. The factory
 * methods wrap a byte array slice in an anonymous subclass. That subclass reports the slice's byte
 * count as its length and writes exactly that slice to the sink.
 */
package com.tencent.klevin.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.BufferedSink;

public abstract class RequestBody {

  public static RequestBody create(MediaType contentType, final byte[] content) {
    // Uses the whole array; a null array throws NullPointerException here, through content.length,
    // before the other overload's null check runs.
    return create(contentType, content, 0, content.length);
  }

  // create RequestBody instance from byte[]
  public static RequestBody create(final MediaType contentType, final byte[] content,
      final int offset, final int byteCount) {
    if (content == null) throw new NullPointerException("content == null");
    // Rejects a slice that does not fit the array, e.g. length 10 with offset 8 and count 5.
    Util.checkOffsetAndCount(content.length, offset, byteCount);
    return new RequestBody() {
      @Override
      public MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        return byteCount;
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        // The array is referenced, not copied, so changes made to it after create show up in what
        // is written.
        sink.write(content, offset, byteCount);
      }
    };
  }

  public abstract MediaType contentType();

  public abstract long contentLength();

  public abstract void writeTo(BufferedSink sink) throws IOException;

}
