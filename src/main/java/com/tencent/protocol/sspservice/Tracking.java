/*
 * Models a proto3 message of six repeated string lists of tracking URLs (impression, click,
 * download, install, close and play) on the Wire runtime. TrackingAdapter.decode fills a
 * TrackingBuilder one string at a time and build turns it into an immutable Tracking; newBuilder
 * reverses this. encodedSize and encode walk the six lists in tag order 1 to 6 and then append the
 * preserved unknown-field bytes, so the size they report and the bytes written stay in step. No
 * field has a scalar default, so an empty list is the only "unset" state, and empty lists write
 * nothing.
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

public final class Tracking extends Message<Tracking, Tracking.TrackingBuilder> {
    /**
     * The shared adapter passed to Message in the constructor and used by callers to encode or
     * decode this type.
     */
    public static final ProtoAdapter<Tracking> ADAPTER = new TrackingAdapter();

    /**
     * A repeated string field: each URL is its own tag-1 record on the wire, and an empty list
     * means the field is absent.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            jsonName = "impTrackUrls"
    )
    public final List<String> imp_track_urls;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            jsonName = "clickTrackUrls"
    )
    public final List<String> click_track_urls;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            jsonName = "downloadTrackUrls"
    )
    public final List<String> download_track_urls;

    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            jsonName = "installTrackUrls"
    )
    public final List<String> install_track_urls;

    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            jsonName = "closeTrackUrls"
    )
    public final List<String> close_track_urls;

    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            jsonName = "playTrackUrls"
    )
    public final List<String> play_track_urls;

    public Tracking(List<String> imp_track_urls, List<String> click_track_urls, List<String> download_track_urls, List<String> install_track_urls, List<String> close_track_urls, List<String> play_track_urls) {
        this(imp_track_urls, click_track_urls, download_track_urls, install_track_urls, close_track_urls, play_track_urls, ByteString.EMPTY);
    }

    /**
     * Every list is stored through Internal.immutableCopyOf under its field name, so the message's
     * lists are read-only and kept apart from the builder's mutable ones.
     */
    public Tracking(List<String> imp_track_urls, List<String> click_track_urls, List<String> download_track_urls, List<String> install_track_urls, List<String> close_track_urls, List<String> play_track_urls, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.imp_track_urls = Internal.immutableCopyOf("imp_track_urls", imp_track_urls);
        this.click_track_urls = Internal.immutableCopyOf("click_track_urls", click_track_urls);
        this.download_track_urls = Internal.immutableCopyOf("download_track_urls", download_track_urls);
        this.install_track_urls = Internal.immutableCopyOf("install_track_urls", install_track_urls);
        this.close_track_urls = Internal.immutableCopyOf("close_track_urls", close_track_urls);
        this.play_track_urls = Internal.immutableCopyOf("play_track_urls", play_track_urls);
    }

    @Override
    public TrackingBuilder newBuilder() {
        TrackingBuilder builder = new TrackingBuilder();
        // The builder gets mutable lists through Internal.copyOf so it can append to them, which
        // the immutable lists on the message do not allow.
        builder.impTrackUrls = Internal.copyOf(this.imp_track_urls);
        builder.clickTrackUrls = Internal.copyOf(this.click_track_urls);
        builder.downloadTrackUrls = Internal.copyOf(this.download_track_urls);
        builder.installTrackUrls = Internal.copyOf(this.install_track_urls);
        builder.closeTrackUrls = Internal.copyOf(this.close_track_urls);
        builder.playTrackUrls = Internal.copyOf(this.play_track_urls);
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Tracking)) {
            return false;
        } else {
            Tracking o = (Tracking)other;
            // Lists are compared in order, element by element, and unknown fields are compared
            // first, so the same URLs in another order or with different preserved unknown bytes
            // make two messages unequal.
            return this.unknownFields().equals(o.unknownFields()) && this.imp_track_urls.equals(o.imp_track_urls) && this.click_track_urls.equals(o.click_track_urls) && this.download_track_urls.equals(o.download_track_urls) && this.install_track_urls.equals(o.install_track_urls) && this.close_track_urls.equals(o.close_track_urls) && this.play_track_urls.equals(o.play_track_urls);
        }
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, 0 meaning not yet computed; the
        // unknown fields' hash seeds it and each list is folded in with a multiplier of 37 in tag
        // order.
        int result = this.hashCode;
        if (result == 0) {
            int hash = this.unknownFields().hashCode();
            hash = hash * 37 + this.imp_track_urls.hashCode();
            hash = hash * 37 + this.click_track_urls.hashCode();
            hash = hash * 37 + this.download_track_urls.hashCode();
            hash = hash * 37 + this.install_track_urls.hashCode();
            hash = hash * 37 + this.close_track_urls.hashCode();
            hash = hash * 37 + this.play_track_urls.hashCode();
            result = this.hashCode = hash;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only non-empty lists are printed, each after a ", " prefix, and list contents pass
        // through Internal.sanitize.
        if (!this.imp_track_urls.isEmpty()) {
            builder.append(", imp_track_urls=").append(Internal.sanitize(this.imp_track_urls));
        }

        if (!this.click_track_urls.isEmpty()) {
            builder.append(", click_track_urls=").append(Internal.sanitize(this.click_track_urls));
        }

        if (!this.download_track_urls.isEmpty()) {
            builder.append(", download_track_urls=").append(Internal.sanitize(this.download_track_urls));
        }

        if (!this.install_track_urls.isEmpty()) {
            builder.append(", install_track_urls=").append(Internal.sanitize(this.install_track_urls));
        }

        if (!this.close_track_urls.isEmpty()) {
            builder.append(", close_track_urls=").append(Internal.sanitize(this.close_track_urls));
        }

        if (!this.play_track_urls.isEmpty()) {
            builder.append(", play_track_urls=").append(Internal.sanitize(this.play_track_urls));
        }

        // With all six lists empty the buffer is empty, and StringBuilder.replace clamps the end
        // index to the length, so the result is "Tracking{}"; with only impressions ["a"] the text
        // ", imp_track_urls=[a]" becomes "Tracking{imp_track_urls=[a]}".
        return builder.replace(0, 2, "Tracking{").append('}').toString();
    }

    private static final class TrackingAdapter extends ProtoAdapter<Tracking> {
        public TrackingAdapter() {
            // Length-delimited encoding, a type URL of the form used for packing into Any, and
            // proto3 syntax.
            super(FieldEncoding.LENGTH_DELIMITED, Tracking.class, "type.googleapis.com/com.tencent.protocol.sspservice.Tracking", Syntax.PROTO_3, null);
        }

        @Override
        public int encodedSize(Tracking value) {
            int size = 0;
            // Strings cannot be packed, so each element is sized as its own tagged record: ["a",
            // "bc"] for tag 1 gives (1 key + 1 length + 1) + (1 + 1 + 2) = 7 bytes, and an empty
            // list gives 0.
            size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.imp_track_urls);
            size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.click_track_urls);
            size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.download_track_urls);
            size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.install_track_urls);
            size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(5, value.close_track_urls);
            size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(6, value.play_track_urls);
            // Unknown bytes are counted at their raw size because encode writes them back
            // unchanged after the known fields.
            size += value.unknownFields().size();
            return size;
        }

        @Override
        public void encode(ProtoWriter writer, Tracking value) throws IOException {
            // The write order, tags 1 to 6 then unknown fields, matches encodedSize term by term;
            // a field added to one must be added to the other, or an enclosing length prefix would
            // be wrong.
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.imp_track_urls);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.click_track_urls);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.download_track_urls);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.install_track_urls);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 5, value.close_track_urls);
            ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 6, value.play_track_urls);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Tracking decode(ProtoReader reader) throws IOException {
            TrackingBuilder builder = new TrackingBuilder();
            long token = reader.beginMessage();

            while(true) {
                while(true) {
                    int tag;
                    // nextTag returns -1 once this message's bytes are used up; the token from
                    // beginMessage then recovers the unknown fields skipped along the way before
                    // the builder is built.
                    if ((tag = reader.nextTag()) == -1) {
                        builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
                        return builder.build();
                    }

                    switch (tag) {
                        case 1:
                            // Each tag-1 record appends one string, so duplicates are kept and the
                            // list order follows stream order; a list's records need not be
                            // contiguous on the wire.
                            builder.impTrackUrls.add(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.clickTrackUrls.add(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 3:
                            builder.downloadTrackUrls.add(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 4:
                            builder.installTrackUrls.add(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 5:
                            builder.closeTrackUrls.add(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 6:
                            builder.playTrackUrls.add(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            // Tags outside 1 to 6 are buffered by the reader rather than dropped,
                            // so re-encoding a decoded message keeps them.
                            reader.readUnknownField(tag);
                    }
                }
            }
        }

        @Override
        public Tracking redact(Tracking value) {
            // Redaction keeps every URL list as it is and drops only the unknown fields.
            TrackingBuilder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class TrackingBuilder extends com.squareup.wire.Message.Builder<Tracking, TrackingBuilder> {
        /**
         * Each list starts empty and is appended to directly by decode; a caller can also replace
         * a list wholesale, since the fields are public and non-final.
         */
        public List<String> impTrackUrls = Internal.newMutableList();
        public List<String> clickTrackUrls = Internal.newMutableList();
        public List<String> downloadTrackUrls = Internal.newMutableList();
        public List<String> installTrackUrls = Internal.newMutableList();
        public List<String> closeTrackUrls = Internal.newMutableList();
        public List<String> playTrackUrls = Internal.newMutableList();

        public TrackingBuilder() {
        }

        @Override
        public Tracking build() {
            // The builder's current lists and any unknown fields it gathered are handed to the
            // full constructor, which makes the read-only copies.
            return new Tracking(this.impTrackUrls, this.clickTrackUrls, this.downloadTrackUrls, this.installTrackUrls, this.closeTrackUrls, this.playTrackUrls, super.buildUnknownFields());
        }
    }
}
