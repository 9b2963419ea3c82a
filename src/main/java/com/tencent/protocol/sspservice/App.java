/*
 * Defines an immutable proto3 message holding one 64-bit id and three strings, plus a mutable
 * Builder and a nested adapter that reads and writes the protobuf wire format. Decoding fills a
 * Builder tag by tag, then build() hands its values and the collected unknown-field bytes to the
 * full constructor, which rejects null strings. Encoding skips every field equal to its proto3
 * default (0 or the empty string) and then appends the preserved unknown bytes. Because of this,
 * encodedSize and encode must test the same conditions to stay in agreement.
 */
package com.tencent.protocol.sspservice;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.Objects;

import okio.ByteString;

public final class App extends Message<App, App.Builder> {
  /**
   * Created once during class initialization and passed to every instance through super; callers
   * encode and decode App values through it.
   */
  public static final ProtoAdapter<App> ADAPTER = new ProtoAdapter_App();

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "appId"
  )
  public final long app_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "appVer"
  )
  public final String app_ver;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "appPkg"
  )
  public final String app_pkg;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "sdkVer"
  )
  public final String sdk_ver;

  /**
   * Used for freshly built values, so no unknown fields are carried.
   */
  public App(long app_id, String app_ver, String app_pkg, String sdk_ver) {
    this(app_id, app_ver, app_pkg, sdk_ver, ByteString.EMPTY);
  }

  /**
   * Builder.build and decoding both end here; the empty string, not null, stands for an absent
   * string, and app_id needs no check because it is a primitive.
   */
  public App(long app_id, String app_ver, String app_pkg, String sdk_ver, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (app_ver == null) {
      throw new IllegalArgumentException("app_ver == null");
    }
    if (app_pkg == null) {
      throw new IllegalArgumentException("app_pkg == null");
    }
    if (sdk_ver == null) {
      throw new IllegalArgumentException("sdk_ver == null");
    }
    this.app_id = app_id;
    this.app_ver = app_ver;
    this.app_pkg = app_pkg;
    this.sdk_ver = sdk_ver;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.appId = app_id;
    builder.appVer = app_ver;
    builder.appPkg = app_pkg;
    builder.sdkVer = sdk_ver;
    // Carrying the unknown bytes over lets tags this class does not recognize survive a decode,
    // edit and re-encode cycle.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof App)) return false;
    App o = (App) other;
    // The unknown bytes take part in equality, so two messages with identical named fields but
    // different unrecognized tags are not equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(app_id, o.app_id)
        && Internal.equals(app_ver, o.app_ver)
        && Internal.equals(app_pkg, o.app_pkg)
        && Internal.equals(sdk_ver, o.sdk_ver);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning "not yet computed", so a hash
    // that really is 0 is simply recomputed on each call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + Long.hashCode(app_id);
      result = result * 37 + (app_ver != null ? app_ver.hashCode() : 0);
      result = result * 37 + (app_pkg != null ? app_pkg.hashCode() : 0);
      result = result * 37 + (sdk_ver != null ? sdk_ver.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", app_id=").append(app_id);
    if (app_ver != null) builder.append(", app_ver=").append(Internal.sanitize(app_ver));
    if (app_pkg != null) builder.append(", app_pkg=").append(Internal.sanitize(app_pkg));
    if (sdk_ver != null) builder.append(", sdk_ver=").append(Internal.sanitize(sdk_ver));
    // Each part starts with ", ", and replacing the first two characters turns the leading
    // separator into the type name; for example app_id 7 and app_ver "1.0" give "App{app_id=7,
    // app_ver=1.0, app_pkg=, sdk_ver=}".
    return builder.replace(0, 2, "App{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<App, Builder> {
    public long appId;

    public String appVer;

    public String appPkg;

    public String sdkVer;

    /**
     * These defaults match the proto3 defaults, so a message decoded from zero bytes builds
     * without error and re-encodes to zero bytes.
     */
    public Builder() {
      appId = 0L;
      appVer = "";
      appPkg = "";
      sdkVer = "";
    }

    public Builder setAppId(long appId) {
      this.appId = appId;
      return this;
    }

    /**
     * No null check is made here; a null only fails later, when build() reaches the constructor.
     */
    public Builder setAppVer(String appVer) {
      this.appVer = appVer;
      return this;
    }

    public Builder setAppPkg(String appPkg) {
      this.appPkg = appPkg;
      return this;
    }

    public Builder setSdkVer(String sdkVer) {
      this.sdkVer = sdkVer;
      return this;
    }

    @Override
    public App build() {
      return new App(appId, appVer, appPkg, sdkVer, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_App extends ProtoAdapter<App> {
    public ProtoAdapter_App() {
      // Length-delimited encoding is what lets an App be nested inside another message, and the
      // type URL identifies it when packed into an Any.
      super(FieldEncoding.LENGTH_DELIMITED, App.class, "type.googleapis.com/com.tencent.protocol.sspservice.App", Syntax.PROTO_3, null);
    }

    @Override
    public int encodedSize(App value) {
      int size = 0;
      // Worked sizes: app_id 1 costs one key byte (tag 1, varint) plus one value byte, giving 2;
      // app_ver "1.0" costs one key byte, one length byte and 3 data bytes, giving 5.
      if (!Objects.equals(value.app_id, 0L)) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.app_id);
      if (!Objects.equals(value.app_ver, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.app_ver);
      if (!Objects.equals(value.app_pkg, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.app_pkg);
      if (!Objects.equals(value.sdk_ver, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.sdk_ver);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, App value) throws IOException {
      // Fields are written in tag order and under the same default checks as encodedSize, followed
      // by the raw unknown bytes.
      if (!Objects.equals(value.app_id, 0L)) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.app_id);
      if (!Objects.equals(value.app_ver, "")) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.app_ver);
      if (!Objects.equals(value.app_pkg, "")) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.app_pkg);
      if (!Objects.equals(value.sdk_ver, "")) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.sdk_ver);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public App decode(ProtoReader reader) throws IOException {
      // Starting from Builder defaults means tags absent from the input keep their proto3
      // defaults, and a tag that appears twice keeps its last value.
      App.Builder builder = new App.Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the bounds opened by beginMessage are exhausted.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.setAppId(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.setAppVer(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.setAppPkg(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.setSdkVer(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // The reader records the skipped field, and endMessageAndGetUnknownFields hands those
            // bytes back below.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public App redact(App value) {
      // No field is marked as redacted, so redaction keeps every named value and drops only the
      // unknown bytes.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
