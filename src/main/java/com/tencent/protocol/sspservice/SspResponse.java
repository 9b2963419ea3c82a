/*
 * Models a proto3 response holding a status code, an error text, a request id and a repeated list
 * of PosAd entries, on the Wire runtime. Instances come from SspResponseBuilder.build, either
 * filled by hand or by SspResponseAdapter.decode, which reads the stream tag by tag into a
 * builder. newBuilder turns a message back into a mutable builder. encodedSize and encode skip the
 * same default values (0 and ""), so the computed size matches the bytes actually written. Tags
 * the adapter does not know are kept during decode and written back after the known fields.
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

public final class SspResponse extends Message<SspResponse, SspResponse.SspResponseBuilder> {
    /**
     * The one adapter for this type; the constructor hands it to the Message superclass, and
     * PosAd's adapter is reached through the annotation string and in the encode and decode code.
     */
    public static final ProtoAdapter<SspResponse> ADAPTER = new SspResponseAdapter();

    /**
     * OMIT_IDENTITY means a code of 0 is never written, so a message with code 0 and one with no
     * tag 1 decode to the same value.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT32",
            label = WireField.Label.OMIT_IDENTITY
    )
    public final int code;

    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "errMsg"
    )
    public final String err_msg;

    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "requestId"
    )
    public final String request_id;

    @WireField(
            tag = 4,
            adapter = "com.tencent.protocol.sspservice.PosAd#ADAPTER",
            label = WireField.Label.REPEATED,
            jsonName = "posAd"
    )
    public final List<PosAd> pos_ad;

    public SspResponse(int code, String err_msg, String request_id, List<PosAd> pos_ad) {
        this(code, err_msg, request_id, pos_ad, ByteString.EMPTY);
    }

    /**
     * Null err_msg or null request_id is rejected with IllegalArgumentException, checked in that
     * order, so a builder whose setter was given null fails here at build time rather than when
     * encoding.
     */
    public SspResponse(int code, String err_msg, String request_id, List<PosAd> pos_ad, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.code = code;
        if (err_msg == null) {
            throw new IllegalArgumentException("err_msg == null");
        } else {
            this.err_msg = err_msg;
            if (request_id == null) {
                throw new IllegalArgumentException("request_id == null");
            } else {
                this.request_id = request_id;
                this.pos_ad = Internal.immutableCopyOf("pos_ad", pos_ad);
            }
        }
    }

    @Override
    public SspResponseBuilder newBuilder() {
        SspResponseBuilder builder = new SspResponseBuilder();
        builder.code = this.code;
        builder.errMsg = this.err_msg;
        builder.requestId = this.request_id;
        // The builder gets its own list to add to through Internal.copyOf, since pos_ad on the
        // message is built with Internal.immutableCopyOf and is meant to stay read-only.
        builder.posAd = Internal.copyOf(this.pos_ad);
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof SspResponse)) {
            return false;
        } else {
            SspResponse o = (SspResponse)other;
            // Unknown fields count toward equality, so two responses with equal known fields but
            // different preserved unknown bytes are not equal.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.code, o.code) && Internal.equals(this.err_msg, o.err_msg) && Internal.equals(this.request_id, o.request_id) && this.pos_ad.equals(o.pos_ad);
        }
    }

    @Override
    public int hashCode() {
        // The hash is cached in the inherited hashCode field, with 0 meaning not yet computed;
        // each field is folded in with a multiplier of 37 in declaration order.
        int result = this.hashCode;
        if (result == 0) {
            int hash = this.unknownFields().hashCode();
            hash = hash * 37 + Integer.hashCode(this.code);
            hash = hash * 37 + (this.err_msg != null ? this.err_msg.hashCode() : 0);
            hash = hash * 37 + (this.request_id != null ? this.request_id.hashCode() : 0);
            hash = hash * 37 + this.pos_ad.hashCode();
            result = this.hashCode = hash;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Every part starts with ", ", so the first two characters can later be swapped for the
        // type name; pos_ad is printed only when non-empty.
        builder.append(", code=").append(this.code);
        if (this.err_msg != null) {
            builder.append(", err_msg=").append(Internal.sanitize(this.err_msg));
        }

        if (this.request_id != null) {
            builder.append(", request_id=").append(Internal.sanitize(this.request_id));
        }

        if (!this.pos_ad.isEmpty()) {
            builder.append(", pos_ad=").append(this.pos_ad);
        }

        // For code 5, err_msg "x", request_id "" and no ads, ", code=5, err_msg=x, request_id="
        // becomes "SspResponse{code=5, err_msg=x, request_id=}".
        return builder.replace(0, 2, "SspResponse{").append('}').toString();
    }

    private static final class SspResponseAdapter extends ProtoAdapter<SspResponse> {
        public SspResponseAdapter() {
            // Length-delimited encoding, a type URL of the form used for packing into Any, and
            // proto3 syntax.
            super(FieldEncoding.LENGTH_DELIMITED, SspResponse.class, "type.googleapis.com/com.tencent.protocol.sspservice.SspResponse", Syntax.PROTO_3, null);
        }

        @Override
        public int encodedSize(SspResponse value) {
            int size = 0;
            // Example: code 5 adds 2 bytes (one key byte, one varint byte), err_msg "ab" adds 4
            // (key, length, two bytes), and empty strings and code 0 add nothing.
            if (!Objects.equals(value.code, 0)) {
                size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.code);
            }

            if (!Objects.equals(value.err_msg, "")) {
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.err_msg);
            }

            if (!Objects.equals(value.request_id, "")) {
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.request_id);
            }

            // Each PosAd is a separate tag-4 record, so an empty list adds 0 bytes, and
            // unknown-field bytes are counted as-is because encode writes them verbatim.
            size += PosAd.ADAPTER.asRepeated().encodedSizeWithTag(4, value.pos_ad);
            size += value.unknownFields().size();
            return size;
        }

        @Override
        public void encode(ProtoWriter writer, SspResponse value) throws IOException {
            // The conditions here must mirror encodedSize exactly, or the length prefix written by
            // an enclosing message would not match the bytes.
            if (!Objects.equals(value.code, 0)) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.code);
            }

            if (!Objects.equals(value.err_msg, "")) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.err_msg);
            }

            if (!Objects.equals(value.request_id, "")) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.request_id);
            }

            PosAd.ADAPTER.asRepeated().encodeWithTag(writer, 4, value.pos_ad);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public SspResponse decode(ProtoReader reader) throws IOException {
            SspResponse.SspResponseBuilder builder = new SspResponse.SspResponseBuilder();
            long token = reader.beginMessage();

            while(true) {
                while(true) {
                    int tag;
                    // nextTag returns -1 at the end of this message; only then are the skipped
                    // unknown fields collected with the token from beginMessage and the builder is
                    // built.
                    if ((tag = reader.nextTag()) == -1) {
                        builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
                        return builder.build();
                    }

                    switch (tag) {
                        case 1:
                            // A scalar tag that appears twice simply overwrites, so the last value
                            // in the stream wins.
                            builder.setCode(ProtoAdapter.INT32.decode(reader).intValue());
                            break;
                        case 2:
                            builder.setErrMsg(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 3:
                            builder.setRequestId(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 4:
                            // Each tag-4 record appends one PosAd, so stream order is kept and
                            // duplicates are not merged.
                            builder.posAd.add(PosAd.ADAPTER.decode(reader));
                            break;
                        default:
                            // Unrecognised tags are buffered by the reader rather than dropped,
                            // and come back through endMessageAndGetUnknownFields.
                            reader.readUnknownField(tag);
                    }
                }
            }
        }

        @Override
        public SspResponse redact(SspResponse value) {
            SspResponse.SspResponseBuilder builder = value.newBuilder();
            // Each nested PosAd is redacted through its own adapter and unknown fields are
            // discarded, while code, err_msg and request_id are kept unchanged.
            Internal.redactElements(builder.posAd, PosAd.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class SspResponseBuilder extends com.squareup.wire.Message.Builder<SspResponse, SspResponseBuilder> {
        /**
         * Defaults equal the proto3 identity values, so a decoded message missing tags 1 to 3 gets
         * 0 and "" and passes the constructor's null checks.
         */
        public int code = 0;
        public String errMsg = "";
        public String requestId = "";
        public List<PosAd> posAd = Internal.newMutableList();

        public SspResponseBuilder() {
        }

        public SspResponseBuilder setCode(int code) {
            this.code = code;
            return this;
        }

        public SspResponseBuilder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public SspResponseBuilder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        @Override
        public SspResponse build() {
            // Unknown fields added to the builder, for example by decode or newBuilder, are
            // attached to the new message here.
            return new SspResponse(this.code, this.errMsg, this.requestId, this.posAd, super.buildUnknownFields());
        }
    }
}
