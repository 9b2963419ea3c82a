/*
 * Carries one requested ad slot, made of a position id, a requested ad count and a reward trigger
 * value, as an immutable proto3 Wire message. PositionAdapter writes the three varint fields and
 * skips any that equal 0. It reads them back through a PositionBuilder and keeps unrecognized tags
 * as unknownFields, which are written again on encode. newBuilder() and build() convert between
 * the immutable message and the mutable builder.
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

public final class Position extends Message<Position, Position.PositionBuilder> {

  public static final ProtoAdapter<Position> ADAPTER = new PositionAdapter();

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
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "adCount"
  )
  public final int ad_count;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32",
      label = WireField.Label.OMIT_IDENTITY,
      jsonName = "adRewardTrigger"
  )
  public final int ad_reward_trigger;

  public Position(long pos_id, int ad_count, int ad_reward_trigger) {
    this(pos_id, ad_count, ad_reward_trigger, ByteString.EMPTY);
  }

  /**
   * All three fields are primitives, so nothing here can be null and no argument check is needed.
   */
  public Position(long pos_id, int ad_count, int ad_reward_trigger, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.pos_id = pos_id;
    this.ad_count = ad_count;
    this.ad_reward_trigger = ad_reward_trigger;
  }

  @Override
  public PositionBuilder newBuilder() {
    PositionBuilder builder = new PositionBuilder();
    builder.posId = pos_id;
    builder.adCount = ad_count;
    builder.adRewardTrigger = ad_reward_trigger;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Position)) return false;
    Position o = (Position) other;
    // Unknown fields count toward equality along with the three values.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(pos_id, o.pos_id)
        && Internal.equals(ad_count, o.ad_count)
        && Internal.equals(ad_reward_trigger, o.ad_reward_trigger);
  }

  @Override
  public int hashCode() {
    // The hash is cached in super.hashCode, with 0 meaning not yet computed, so a real hash of 0
    // is recomputed on each call.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + Long.hashCode(pos_id);
      result = result * 37 + Integer.hashCode(ad_count);
      result = result * 37 + Integer.hashCode(ad_reward_trigger);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", pos_id=").append(pos_id);
    builder.append(", ad_count=").append(ad_count);
    builder.append(", ad_reward_trigger=").append(ad_reward_trigger);
    // All three values are always appended, even when 0, so the leading ", " is always there for
    // replace to swap. For example, 5, 2 and 0 give Position{pos_id=5, ad_count=2,
    // ad_reward_trigger=0}.
    return builder.replace(0, 2, "Position{").append('}').toString();
  }

  private static final class PositionAdapter extends ProtoAdapter<Position> {
    public PositionAdapter() {
      super(FieldEncoding.LENGTH_DELIMITED, Position.class, "type.googleapis.com/com.tencent.protocol.sspservice.Position", Syntax.PROTO_3, null);
    }

    @Override
    public int encodedSize(Position value) {
      int size = 0;
      // The tests must match encode. The 0L literal matters because Objects.equals compares boxed
      // values, and a Long never equals an Integer. Worked size: pos_id=1, ad_count=3 and
      // ad_reward_trigger=0 give 2 + 2 + 0 = 4 bytes, plus any unknown field bytes.
      if (!Objects.equals(value.pos_id, 0L)) size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.pos_id);
      // A negative INT32 is written as a sign-extended 10-byte varint, so ad_count=-1 costs 11
      // bytes with its tag.
      if (!Objects.equals(value.ad_count, 0)) size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.ad_count);
      if (!Objects.equals(value.ad_reward_trigger, 0)) size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.ad_reward_trigger);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, Position value) throws IOException {
      if (!Objects.equals(value.pos_id, 0L)) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.pos_id);
      if (!Objects.equals(value.ad_count, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.ad_count);
      if (!Objects.equals(value.ad_reward_trigger, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.ad_reward_trigger);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Position decode(ProtoReader reader) throws IOException {
      PositionBuilder builder = new PositionBuilder();
      long token = reader.beginMessage();
      // Reads until nextTag gives -1. A repeated tag keeps its last value, and any other tag is
      // skipped into the unknown-field buffer.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.setPosId(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.setAdCount(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.setAdRewardTrigger(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            reader.readUnknownField(tag);
          }
        }
      }
      // Gathers the skipped fields so the rebuilt Position writes them back unchanged.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public Position redact(Position value) {
      // There are no nested messages, so redaction only drops unknown fields and keeps all three
      // values.
      PositionBuilder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class PositionBuilder extends Message.Builder<Position, PositionBuilder> {
    /**
     * These defaults match the values encode omits, so fields not found during decode stay 0.
     */
    public long posId = 0L;

    public int adCount = 0;

    public int adRewardTrigger = 0;

    public PositionBuilder() {
    }

    public PositionBuilder setPosId(long posId) {
      this.posId = posId;
      return this;
    }

    public PositionBuilder setAdCount(int adCount) {
      this.adCount = adCount;
      return this;
    }

    public PositionBuilder setAdRewardTrigger(int adRewardTrigger) {
      this.adRewardTrigger = adRewardTrigger;
      return this;
    }

    @Override
    public Position build() {
      return new Position(posId, adCount, adRewardTrigger, super.buildUnknownFields());
    }
  }
}
