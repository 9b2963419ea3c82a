/*
 * Holds the tracking URL lists for video playback events as an immutable Wire protobuf message
 * with nine repeated string fields, a nested adapter for the proto3 wire format, and a mutable
 * builder. Decoding goes from the adapter's decode, which appends each string to a fresh builder's
 * lists tag by tag, to build(), which hands the lists to the full constructor for immutable
 * copying. newBuilder goes the other way and copies the immutable lists back into mutable ones.
 * Unknown fields read from the wire are kept alongside the known lists and written back after them
 * when encoding.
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

import okio.ByteString;

public final class VideoExt extends Message<VideoExt, VideoExt.VideoExtBuilder> {
  /**
   * The single shared adapter, which is passed to the Message superclass by every instance and
   * used for encoding, decoding and redaction.
   */
  public static final ProtoAdapter<VideoExt> ADAPTER = new VideoExtAdapter();

  /**
   * start
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "startTrackUrls"
  )
  public final List<String> start_track_urls;

  /**
   * 1/4
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "quarterTrackUrls"
  )
  public final List<String> quarter_track_urls;

  /**
   * 1/2
   */
  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "halfTrackUrls"
  )
  public final List<String> half_track_urls;

  /**
   * 3/4
   */
  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "threeQuarterTrackUrls"
  )
  public final List<String> three_quarter_track_urls;

  /**
   * pause
   */
  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "pauseTrackUrls"
  )
  public final List<String> pause_track_urls;

  /**
   * resume
   */
  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "resumeTrackUrls"
  )
  public final List<String> resume_track_urls;

  /**
   * complete
   */
  @WireField(
      tag = 7,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "completeTrackUrls"
  )
  public final List<String> complete_track_urls;

  /**
   * close
   */
  @WireField(
      tag = 8,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "closeTrackUrls"
  )
  public final List<String> close_track_urls;

  /**
   * reward
   */
  @WireField(
      tag = 9,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED,
      jsonName = "rewardTrackUrls"
  )
  public final List<String> reward_track_urls;

  /**
   * Convenience form for callers with no unknown fields; it passes ByteString.EMPTY as the unknown
   * fields to the full constructor.
   */
  public VideoExt(List<String> start_track_urls, List<String> quarter_track_urls,
      List<String> half_track_urls, List<String> three_quarter_track_urls,
      List<String> pause_track_urls, List<String> resume_track_urls,
      List<String> complete_track_urls, List<String> close_track_urls,
      List<String> reward_track_urls) {
    this(start_track_urls, quarter_track_urls, half_track_urls, three_quarter_track_urls, pause_track_urls, resume_track_urls, complete_track_urls, close_track_urls, reward_track_urls, ByteString.EMPTY);
  }

  public VideoExt(List<String> start_track_urls, List<String> quarter_track_urls,
      List<String> half_track_urls, List<String> three_quarter_track_urls,
      List<String> pause_track_urls, List<String> resume_track_urls,
      List<String> complete_track_urls, List<String> close_track_urls,
      List<String> reward_track_urls, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // Each list is stored as an immutable copy, so later changes to the caller's list, usually a
    // builder's, do not reach this message. The field name is passed so that a rejected input,
    // such as a null list, reports which field it was.
    this.start_track_urls = Internal.immutableCopyOf("start_track_urls", start_track_urls);
    this.quarter_track_urls = Internal.immutableCopyOf("quarter_track_urls", quarter_track_urls);
    this.half_track_urls = Internal.immutableCopyOf("half_track_urls", half_track_urls);
    this.three_quarter_track_urls = Internal.immutableCopyOf("three_quarter_track_urls", three_quarter_track_urls);
    this.pause_track_urls = Internal.immutableCopyOf("pause_track_urls", pause_track_urls);
    this.resume_track_urls = Internal.immutableCopyOf("resume_track_urls", resume_track_urls);
    this.complete_track_urls = Internal.immutableCopyOf("complete_track_urls", complete_track_urls);
    this.close_track_urls = Internal.immutableCopyOf("close_track_urls", close_track_urls);
    this.reward_track_urls = Internal.immutableCopyOf("reward_track_urls", reward_track_urls);
  }

  @Override
  public VideoExtBuilder newBuilder() {
    VideoExtBuilder builder = new VideoExtBuilder();
    // Internal.copyOf gives the builder its own mutable lists, so adding to them cannot alter this
    // immutable message.
    builder.start_track_urls = Internal.copyOf(this.start_track_urls);
    builder.quarter_track_urls = Internal.copyOf(this.quarter_track_urls);
    builder.half_track_urls = Internal.copyOf(this.half_track_urls);
    builder.three_quarter_track_urls = Internal.copyOf(this.three_quarter_track_urls);
    builder.pause_track_urls = Internal.copyOf(this.pause_track_urls);
    builder.resume_track_urls = Internal.copyOf(this.resume_track_urls);
    builder.complete_track_urls = Internal.copyOf(this.complete_track_urls);
    builder.close_track_urls = Internal.copyOf(this.close_track_urls);
    builder.reward_track_urls = Internal.copyOf(this.reward_track_urls);
    // Carrying the unknown fields over means a decode, edit and re-encode cycle keeps data this
    // class has no field for.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    // A message is always equal to itself, so the field-by-field comparison is skipped.
    if (other == this) return true;
    if (!(other instanceof VideoExt)) return false;
    VideoExt o = (VideoExt) other;
    // Unknown fields count toward equality, so two messages with identical URL lists but different
    // unknown bytes are unequal. List comparison is also order-sensitive, so [a, b] and [b, a]
    // differ.
    return unknownFields().equals(o.unknownFields())
        && start_track_urls.equals(o.start_track_urls)
        && quarter_track_urls.equals(o.quarter_track_urls)
        && half_track_urls.equals(o.half_track_urls)
        && three_quarter_track_urls.equals(o.three_quarter_track_urls)
        && pause_track_urls.equals(o.pause_track_urls)
        && resume_track_urls.equals(o.resume_track_urls)
        && complete_track_urls.equals(o.complete_track_urls)
        && close_track_urls.equals(o.close_track_urls)
        && reward_track_urls.equals(o.reward_track_urls);
  }

  @Override
  public int hashCode() {
    // The superclass field caches the hash, with 0 meaning not yet computed. A hash that really
    // works out to 0 is simply recomputed on each call, with the same result.
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each field is folded in as result * 37 + list hash, in declaration order. For example, a
      // running value of 5 and a list hash of 2 give 187.
      result = result * 37 + start_track_urls.hashCode();
      result = result * 37 + quarter_track_urls.hashCode();
      result = result * 37 + half_track_urls.hashCode();
      result = result * 37 + three_quarter_track_urls.hashCode();
      result = result * 37 + pause_track_urls.hashCode();
      result = result * 37 + resume_track_urls.hashCode();
      result = result * 37 + complete_track_urls.hashCode();
      result = result * 37 + close_track_urls.hashCode();
      result = result * 37 + reward_track_urls.hashCode();
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Only non-empty lists are printed, each one prefixed with ", ". List contents go through
    // Internal.sanitize before they are appended.
    StringBuilder builder = new StringBuilder();
    if (!start_track_urls.isEmpty()) builder.append(", start_track_urls=").append(Internal.sanitize(start_track_urls));
    if (!quarter_track_urls.isEmpty()) builder.append(", quarter_track_urls=").append(Internal.sanitize(quarter_track_urls));
    if (!half_track_urls.isEmpty()) builder.append(", half_track_urls=").append(Internal.sanitize(half_track_urls));
    if (!three_quarter_track_urls.isEmpty()) builder.append(", three_quarter_track_urls=").append(Internal.sanitize(three_quarter_track_urls));
    if (!pause_track_urls.isEmpty()) builder.append(", pause_track_urls=").append(Internal.sanitize(pause_track_urls));
    if (!resume_track_urls.isEmpty()) builder.append(", resume_track_urls=").append(Internal.sanitize(resume_track_urls));
    if (!complete_track_urls.isEmpty()) builder.append(", complete_track_urls=").append(Internal.sanitize(complete_track_urls));
    if (!close_track_urls.isEmpty()) builder.append(", close_track_urls=").append(Internal.sanitize(close_track_urls));
    if (!reward_track_urls.isEmpty()) builder.append(", reward_track_urls=").append(Internal.sanitize(reward_track_urls));
    // This replaces the leading ", " of the first entry with the class name and brace. With only
    // pause_track_urls = [a], the text ", pause_track_urls=[a]" becomes
    // "VideoExt{pause_track_urls=[a]}". With every list empty, the replace works on an empty
    // string and gives "VideoExt{}".
    return builder.replace(0, 2, "VideoExt{").append('}').toString();
  }

  private static final class VideoExtAdapter extends ProtoAdapter<VideoExt> {
    public VideoExtAdapter() {
      // LENGTH_DELIMITED is the wire encoding used when this message is embedded in another one.
      // The type URL and proto3 syntax identify the schema type.
      super(FieldEncoding.LENGTH_DELIMITED, VideoExt.class, "type.googleapis.com/com.tencent.protocol.sspservice.VideoExt", Syntax.PROTO_3, null);
    }

    @Override
    public int encodedSize(VideoExt value) {
      // The size must match what encode writes byte for byte. It sums each repeated field with its
      // tag, where an empty list contributes 0, and then adds the raw length of the unknown-field
      // bytes.
      return ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.start_track_urls)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.quarter_track_urls)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.half_track_urls)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.three_quarter_track_urls)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.pause_track_urls)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.resume_track_urls)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(7, value.complete_track_urls)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(8, value.close_track_urls)
          + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(9, value.reward_track_urls)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, VideoExt value) throws IOException {
      // Fields are written in tag order 1 to 9, and each list element is written as its own tagged
      // string.
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.start_track_urls);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.quarter_track_urls);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.half_track_urls);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.three_quarter_track_urls);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.pause_track_urls);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.resume_track_urls);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 7, value.complete_track_urls);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 8, value.close_track_urls);
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 9, value.reward_track_urls);
      // Unknown fields are appended after all known fields, so the re-encoded bytes can be ordered
      // differently from the input even though they decode to an equal message.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public VideoExt decode(ProtoReader reader) throws IOException {
      VideoExtBuilder builder = new VideoExtBuilder();
      // The token returned here must be handed back to endMessageAndGetUnknownFields so the reader
      // can close this nested message and return its unknown fields.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each occurrence of a tag adds one string. Repeated occurrences therefore accumulate in
          // arrival order, and occurrences spread across the input still end up in one list.
          case 1: builder.start_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.quarter_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.half_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.three_quarter_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.pause_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.resume_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          case 7: builder.complete_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          case 8: builder.close_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          case 9: builder.reward_track_urls.add(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // An unrecognised tag is consumed rather than rejected, and its bytes are kept by the
            // reader until the message ends.
            reader.readUnknownField(tag);
          }
        }
      }
      // This runs after the loop ends, once nextTag has returned -1 for the end of this message.
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public VideoExt redact(VideoExt value) {
      // Redaction keeps every URL list, because no field here is marked for redaction. It only
      // drops the unknown fields, working on a fresh builder so the original message is not
      // modified.
      VideoExtBuilder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * The lists are public and mutable, so callers can add to them directly before calling build.
   */
  public static final class VideoExtBuilder extends Message.Builder<VideoExt, VideoExtBuilder> {
    public List<String> start_track_urls;

    public List<String> quarter_track_urls;

    public List<String> half_track_urls;

    public List<String> three_quarter_track_urls;

    public List<String> pause_track_urls;

    public List<String> resume_track_urls;

    public List<String> complete_track_urls;

    public List<String> close_track_urls;

    public List<String> reward_track_urls;

    /**
     * Every list starts out as an empty mutable list, which lets decode append without null
     * checks. If a caller replaces one with null, build fails when the constructor copies it.
     */
    public VideoExtBuilder() {
      start_track_urls = Internal.newMutableList();
      quarter_track_urls = Internal.newMutableList();
      half_track_urls = Internal.newMutableList();
      three_quarter_track_urls = Internal.newMutableList();
      pause_track_urls = Internal.newMutableList();
      resume_track_urls = Internal.newMutableList();
      complete_track_urls = Internal.newMutableList();
      close_track_urls = Internal.newMutableList();
      reward_track_urls = Internal.newMutableList();
    }

    @Override
    public VideoExt build() {
      // buildUnknownFields collects whatever was added through addUnknownFields, and the
      // constructor then takes immutable copies of all nine lists.
      return new VideoExt(start_track_urls, quarter_track_urls, half_track_urls, three_quarter_track_urls, pause_track_urls, resume_track_urls, complete_track_urls, close_track_urls, reward_track_urls, super.buildUnknownFields());
    }
  }
}
