/*
 * Builds the top-level ad request, made of a request id, optional App and Device messages, and a
 * list of Position slots, as an immutable proto3 Wire message. SspRequestAdapter serializes it and
 * hands the nested parts to App.ADAPTER, Device.ADAPTER and Position.ADAPTER. It decodes through
 * an SspRequestBuilder, appending one Position per tag-4 entry in wire order. An empty request id
 * and a null App or Device count as absent and are not written. Unrecognized tags are kept and
 * written out again. Redaction walks into every nested message.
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
import java.util.List;
import java.util.Objects;

import okio.ByteString;

public final class SspRequest extends Message<SspRequest, SspRequest.SspRequestBuilder> {

  public static final ProtoAdapter<SspRequest> ADAPTER = new SspRequestAdapter();

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "requestId"
  )
  public final String request_id;

  @WireField(
      tag = 2,
      adapter = "com.tencent.protocol.sspservice.App#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final App app;

  @WireField(
      tag = 3,
      adapter = "com.tencent.protocol.sspservice.Device#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final Device device;

  @WireField(
      tag = 4,
      adapter = "com.tencent.protocol.sspservice.Position#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Position> position;

  public SspRequest(String request_id, App app, Device device, List<Position> position) {
    this(request_id, app, device, position, ByteString.EMPTY);
  }

  /**
   * request_id must not be null, with "" meaning absent, while app and device may be null. The
   * builder defaults requestId to "", so only an explicit setRequestId(null) makes build() throw
   * IllegalArgumentException.
   */
  public SspRequest(String request_id, App app, Device device, List<Position> position, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (request_id == null) {
      throw new IllegalArgumentException("request_id == null");
    }
    this.request_id = request_id;
    this.app = app;
    this.device = device;
    this.position = Internal.immutableCopyOf("position", position);
  }

  @Override
  public SspRequestBuilder newBuilder() {
    SspRequestBuilder builder = new SspRequestBuilder();
    builder.requestId = request_id;
    builder.app = app;
    builder.device = device;
    builder.position = Internal.copyOf(this.position);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof SspRequest)) return false;
    SspRequest o = (SspRequest) other;
    // Unknown bytes count toward equality, and a null app or device equals only another null.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(request_id, o.request_id)
        && Internal.equals(app, o.app)
        && Internal.equals(device, o.device)
        && position.equals(o.position);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // request_id is never null after construction, so its null test has no effect. A null app or
      // device adds 0 to the hash.
      result = result * 37 + (request_id != null ? request_id.hashCode() : 0);
      result = result * 37 + (app != null ? app.hashCode() : 0);
      result = result * 37 + (device != null ? device.hashCode() : 0);
      result = result * 37 + position.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // request_id is always non-null, so it is always printed and supplies the leading ", " that
    // replace swaps. A null app or device and an empty position list are left out.
    if (request_id != null) builder.append(", request_id=").append(Internal.sanitize(request_id));
    if (app != null) builder.append(", app=").append(app);
    if (device != null) builder.append(", device=").append(device);
    if (!position.isEmpty()) builder.append(", position=").append(position);
    return builder.replace(0, 2, "SspRequest{").append('}').toString();
  }

  private static final class SspRequestAdapter extends ProtoAdapter<SspRequest> {
    public SspRequestAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, SspRequest.class, "type.googleapis.com/com.tencent.protocol.sspservice.SspRequest", Syntax.PROTO_3, null);
    }

    @Override
    public int encodedSize(SspRequest value) {
      int size = 0;
      // These tests must match encode so the length prefix is right. For example, request_id "ab"
      // alone costs 1 tag byte + 1 length byte + 2 = 4 bytes.
      if (!Objects.equals(value.request_id, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.request_id);
      // Only null is skipped, so an App whose fields are all default is still sized as a tag plus
      // a zero-length entry.
      if (!Objects.equals(value.app, null)) size += App.ADAPTER.encodedSizeWithTag(2, value.app);
      if (!Objects.equals(value.device, null)) size += Device.ADAPTER.encodedSizeWithTag(3, value.device);
      size += Position.ADAPTER.asRepeated().encodedSizeWithTag(4, value.position);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, SspRequest value) throws IOException {
      if (!Objects.equals(value.request_id, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.request_id);
      if (!Objects.equals(value.app, null)) App.ADAPTER.encodeWithTag(writer, 2, value.app);
      if (!Objects.equals(value.device, null)) Device.ADAPTER.encodeWithTag(writer, 3, value.device);
      Position.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.position);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public SspRequest decode(ProtoReader reader) throws IOException {
      SspRequestBuilder builder = new SspRequestBuilder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.setRequestId(ProtoAdapter.STRING.decode(reader)); break;
          // A second tag-2 or tag-3 entry replaces the App or Device read before it rather than
          // merging with it.
          case 2: builder.setApp(App.ADAPTER.decode(reader)); break;
          case 3: builder.setDevice(Device.ADAPTER.decode(reader)); break;
          // There is no setter for the list, so each tag-4 entry appends one Position and the list
          // keeps wire order.
          case 4: builder.position.add(Position.ADAPTER.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      // Gathers skipped fields so that encode writes them back after the known ones.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public SspRequest redact(SspRequest value) {
      SspRequestBuilder builder = value.newBuilder();
      // App and Device are redacted by their own adapters only when present. Then each Position in
      // the builder's list is redacted, and request_id is kept.
      if (builder.app != null) builder.app = App.ADAPTER.redact(builder.app);
      if (builder.device != null) builder.device = Device.ADAPTER.redact(builder.device);
      Internal.redactElements(builder.position, Position.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class SspRequestBuilder extends Message.Builder<SspRequest, SspRequestBuilder> {
    /**
     * Defaults to "" so a builder with no request id still passes the constructor's null check.
     */
    public String requestId = "";

    public App app;

    public Device device;

    public List<Position> position = Internal.newMutableList();

    public SspRequestBuilder() {
    }

    public SspRequestBuilder setRequestId(String requestId) {
      this.requestId = requestId;
      return this;
    }

    public SspRequestBuilder setApp(App app) {
      this.app = app;
      return this;
    }

    public SspRequestBuilder setDevice(Device device) {
      this.device = device;
      return this;
    }

    @Override
    public SspRequest build() {
      return new SspRequest(requestId, app, device, position, super.buildUnknownFields());
    }
  }
}
