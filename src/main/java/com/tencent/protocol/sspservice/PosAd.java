/*
 * Holds one ad position's reply, made of a position id, a numeric code, an error message and a
 * list of Ad messages, as an immutable proto3 Wire message. PosAdAdapter turns it into protobuf
 * bytes and reads it back. It reads each field into a PosAdBuilder, whose build() calls the full
 * constructor. newBuilder() goes the other way, so a reply can be edited and rebuilt. Fields
 * holding their default (0, empty string, empty list) are left out of the bytes. Unrecognized tags
 * are kept as unknownFields and written back after the known ones.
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

public final class PosAd extends Message<PosAd, PosAd.PosAdBuilder> {

  public static final ProtoAdapter<PosAd> ADAPTER = new PosAdAdapter();

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "posId"
  )
  public final long pos_id;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final int code;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "errMsg"
  )
  public final String err_msg;

  /**
   * 有可能返回多广告
   */
  @WireField(
      tag = 4,
      adapter = "com.tencent.protocol.sspservice.Ad#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Ad> ad;

  public PosAd(long pos_id, int code, String err_msg, List<Ad> ad) {
    this(pos_id, code, err_msg, ad, ByteString.EMPTY);
  }

  /**
   * A null err_msg is rejected with IllegalArgumentException, and "" stands for no message. The
   * constructor is reached from build(), so a builder whose errMsg was set to null fails only at
   * build time.
   */
  public PosAd(long pos_id, int code, String err_msg, List<Ad> ad, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.pos_id = pos_id;
    this.code = code;
    if (err_msg == null) {
      throw new IllegalArgumentException("err_msg == null");
    }
    this.err_msg = err_msg;
    this.ad = Internal.immutableCopyOf("ad", ad);
  }

  @Override
  public PosAdBuilder newBuilder() {
    PosAdBuilder builder = new PosAdBuilder();
    builder.posId = pos_id;
    builder.code = code;
    builder.errMsg = err_msg;
    builder.ad = Internal.copyOf(this.ad);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PosAd)) return false;
    PosAd o = (PosAd) other;
    // Unknown fields take part in equality, so two replies with the same known fields but
    // different kept unknown bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(pos_id, o.pos_id)
        && Internal.equals(code, o.code)
        && Internal.equals(err_msg, o.err_msg)
        && ad.equals(o.ad);
  }

  @Override
  public int hashCode() {
    // super.hashCode caches the result, and 0 means not yet computed. A hash that comes out as 0
    // is therefore recomputed on every call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + Long.hashCode(pos_id);
      result = result * 37 + Integer.hashCode(code);
      result = result * 37 + (err_msg != null ? err_msg.hashCode() : 0);
      result = result * 37 + ad.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", pos_id=").append(pos_id);
    builder.append(", code=").append(code);
    if (err_msg != null) builder.append(", err_msg=").append(Internal.sanitize(err_msg));
    if (!ad.isEmpty()) builder.append(", ad=").append(ad);
    // pos_id is always appended first, so the text always starts with ", ", which replace swaps
    // for the class prefix. For example, pos_id=7 and code=0 give text starting PosAd{pos_id=7,
    // code=0.
    return builder.replace(0, 2, "PosAd{").append('}').toString();
  }

  private static final class PosAdAdapter extends ProtoAdapter<PosAd> {
    public PosAdAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, PosAd.class, "type.googleapis.com/com.tencent.protocol.sspservice.PosAd", Syntax.PROTO_3, null);
    }

    @Override
    public int encodedSize(PosAd value) {
      int size = 0;
      // Each test here must match the one in encode, or the length prefix written for this message
      // would not match its bytes. For example, pos_id=1 alone costs 2 bytes: one tag byte and a
      // one-byte varint.
      if (!Objects.equals(value.pos_id, 0L)) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.pos_id);
      if (!Objects.equals(value.code, 0)) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.code);
      if (!Objects.equals(value.err_msg, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.err_msg);
      // There is no default check here: an empty list adds 0 bytes, and each Ad is sized as its
      // own tag-4 length-delimited entry.
      size += Ad.ADAPTER.asRepeated().encodedSizeWithTag(4, value.ad);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, PosAd value) throws IOException {
      if (!Objects.equals(value.pos_id, 0L)) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.pos_id);
      if (!Objects.equals(value.code, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.code);
      if (!Objects.equals(value.err_msg, "")) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.err_msg);
      Ad.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.ad);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PosAd decode(ProtoReader reader) throws IOException {
      PosAdBuilder builder = new PosAdBuilder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message. A scalar tag seen twice keeps its last
      // value, while each tag-4 entry appends one Ad in wire order.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.setPosId(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.setCode(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.setErrMsg(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.ad.add(Ad.ADAPTER.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      // Tags missing from the input leave the builder defaults, which are exactly what encode
      // skipped. Decoding an encoded reply therefore gives back an equal message.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public PosAd redact(PosAd value) {
      PosAdBuilder builder = value.newBuilder();
      // Each nested Ad is replaced by its own redacted form, while scalar fields are kept and only
      // unknown fields are dropped.
      Internal.redactElements(builder.ad, Ad.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class PosAdBuilder extends Message.Builder<PosAd, PosAdBuilder> {
    public long posId = 0L;

    public int code = 0;

    /**
     * Defaults to "" rather than null, so a builder with no error message still builds.
     */
    public String errMsg = "";

    public List<Ad> ad = Internal.newMutableList();

    public PosAdBuilder() {
    }

    public PosAdBuilder setPosId(long posId) {
      this.posId = posId;
      return this;
    }

    public PosAdBuilder setCode(int code) {
      this.code = code;
      return this;
    }

    public PosAdBuilder setErrMsg(String errMsg) {
      this.errMsg = errMsg;
      return this;
    }

    @Override
    public PosAd build() {
      return new PosAd(posId, code, errMsg, ad, super.buildUnknownFields());
    }
  }
}
