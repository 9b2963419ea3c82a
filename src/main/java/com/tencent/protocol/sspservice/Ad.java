/*
 * Holds one ad as an immutable Wire proto3 message made of three optional nested parts: the
 * creative material, the monitoring and tracking info, and the video extras. ProtoAdapter_Ad
 * writes each non-null part under tags 1 to 3, then appends any unknown-field bytes kept from
 * decoding. When reading, it fills a Builder and builds a new instance. newBuilder copies a
 * message back into a Builder, which is how redact makes a modified copy.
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

/**
 * Ad ssp的广告信息
 */
public final class Ad extends Message<Ad, Ad.Builder> {
    /**
     * Single adapter instance handed to the Message base by both constructors, so encoding,
     * decoding and redaction of this type all go through ProtoAdapter_Ad.
     */
    public static final ProtoAdapter<Ad> ADAPTER = new ProtoAdapter_Ad();
    /**
     * 广告创意素材详情
     */
    @WireField(
            tag = 1,
            adapter = "com.tencent.protocol.sspservice.Adm#ADAPTER",
            label = WireField.Label.OMIT_IDENTITY
    )
    public final Adm adm;
    /**
     * 监测商跟踪上报信息
     */
    @WireField(
            tag = 2,
            adapter = "com.tencent.protocol.sspservice.Tracking#ADAPTER",
            label = WireField.Label.OMIT_IDENTITY
    )
    public final Tracking tracking;
    /**
     * 视频广告额外信息
     */
    @WireField(
            tag = 3,
            adapter = "com.tencent.protocol.sspservice.VideoExt#ADAPTER",
            label = WireField.Label.OMIT_IDENTITY
    )
    public final VideoExt videoExt;

    public Ad(Adm adm, Tracking tracking, VideoExt videoExt) {
        this(adm, tracking, videoExt, ByteString.EMPTY);
    }

    /**
     * Any of the three parts may be null. A null part is left out of the encoding and of toString.
     * unknownFields holds the raw bytes of tags this class does not know, so they survive a decode
     * and re-encode.
     */
    public Ad(Adm adm, Tracking tracking, VideoExt videoExt, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.adm = adm;
        this.tracking = tracking;
        this.videoExt = videoExt;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.adm = adm;
        builder.tracking = tracking;
        // The builder field is named video_ext while the message field is videoExt; both carry tag
        // 3.
        builder.video_ext = videoExt;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Ad)) return false;
        Ad o = (Ad) other;
        // Unknown-field bytes take part in equality, so two ads with the same three parts but
        // different preserved unknown tags are not equal.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(adm, o.adm)
                && Internal.equals(tracking, o.tracking)
                && Internal.equals(videoExt, o.videoExt);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        // Zero marks the cached hash as not yet computed. A message whose hash really comes out as
        // 0 is recomputed on every call, which gives the same answer because every field is final.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + (adm != null ? adm.hashCode() : 0);
            result = result * 37 + (tracking != null ? tracking.hashCode() : 0);
            result = result * 37 + (videoExt != null ? videoExt.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (adm != null) builder.append(", adm=").append(adm);
        if (tracking != null) builder.append(", tracking=").append(tracking);
        if (videoExt != null) builder.append(", videoExt=").append(videoExt);
        // Each present part was appended with a leading ", ", and replacing the first two
        // characters with "Ad{" removes it. For example, with only adm set, ", adm=X" becomes
        // "Ad{adm=X}". With nothing set the builder is empty, so the replace only inserts, giving
        // "Ad{}".
        return builder.replace(0, 2, "Ad{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Ad, Builder> {
        public Adm adm;

        public Tracking tracking;

        public VideoExt video_ext;

        public Builder() {
        }

        /**
         * 广告创意素材详情
         */
        public Builder adm(Adm adm) {
            this.adm = adm;
            return this;
        }

        /**
         * 监测商跟踪上报信息
         */
        public Builder tracking(Tracking tracking) {
            this.tracking = tracking;
            return this;
        }

        /**
         * 视频广告额外信息
         */
        public Builder video_ext(VideoExt video_ext) {
            this.video_ext = video_ext;
            return this;
        }

        @Override
        public Ad build() {
            // Parts that were never set stay null. buildUnknownFields packs whatever was added
            // through addUnknownFields.
            return new Ad(adm, tracking, video_ext, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Ad extends ProtoAdapter<Ad> {
        ProtoAdapter_Ad() {
            // The message is written as a length-delimited nested block. The type URL names it
            // when it is packed into google.protobuf.Any, and PROTO_3 matches the
            // identity-omitting fields.
            super(FieldEncoding.LENGTH_DELIMITED, Ad.class, "type.googleapis.com/com.tencent.protocol.sspservice.Ad", Syntax.PROTO_3, null);
        }

        @Override
        public int encodedSize(Ad value) {
            // Must use the same null checks as encode. Otherwise the length prefix an enclosing
            // message writes for this ad would disagree with the bytes actually written.
            int size = 0;
            if (!Objects.equals(value.adm, null)) size += Adm.ADAPTER.encodedSizeWithTag(1, value.adm);
            if (!Objects.equals(value.tracking, null))
                size += Tracking.ADAPTER.encodedSizeWithTag(2, value.tracking);
            if (!Objects.equals(value.videoExt, null))
                size += VideoExt.ADAPTER.encodedSizeWithTag(3, value.videoExt);
            size += value.unknownFields().size();
            return size;
        }

        @Override
        public void encode(ProtoWriter writer, Ad value) throws IOException {
            if (!Objects.equals(value.adm, null)) Adm.ADAPTER.encodeWithTag(writer, 1, value.adm);
            if (!Objects.equals(value.tracking, null))
                Tracking.ADAPTER.encodeWithTag(writer, 2, value.tracking);
            if (!Objects.equals(value.videoExt, null))
                VideoExt.ADAPTER.encodeWithTag(writer, 3, value.videoExt);
            // Unknown fields go last, after the known tags, as raw bytes that already carry their
            // own tags.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Ad decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message's bounds. If a tag appears twice, the
            // later value overwrites the earlier one.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.adm(Adm.ADAPTER.decode(reader));
                        break;
                    case 2:
                        builder.tracking(Tracking.ADAPTER.decode(reader));
                        break;
                    case 3:
                        builder.video_ext(VideoExt.ADAPTER.decode(reader));
                        break;
                    default:
                        // The reader keeps the skipped raw field, so endMessageAndGetUnknownFields
                        // below can return it.
                        reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public Ad redact(Ad value) {
            // Each present part is redacted by its own adapter, and unknown fields are dropped
            // because their contents cannot be inspected field by field.
            Builder builder = value.newBuilder();
            if (builder.adm != null) builder.adm = Adm.ADAPTER.redact(builder.adm);
            if (builder.tracking != null) builder.tracking = Tracking.ADAPTER.redact(builder.tracking);
            if (builder.video_ext != null) builder.video_ext = VideoExt.ADAPTER.redact(builder.video_ext);
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
