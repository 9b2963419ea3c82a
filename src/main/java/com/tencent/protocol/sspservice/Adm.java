/*
 * Carries an ad's creative material as an immutable Wire proto3 message: a numeric template type
 * plus five strings for the creative content, landing page, deep link, download address and APK
 * MD5. The Builder starts every field at its proto3 default, 0 or the empty string, and the full
 * constructor rejects any null string, so a built Adm never holds a null field. ProtoAdapter_Adm
 * writes only the values that differ from those defaults, in tag order 1 to 6, then appends any
 * preserved unknown bytes. Decoding fills a fresh Builder tag by tag and builds from it. equals,
 * hashCode and toString cover all six values, and equals and hashCode also cover the unknown
 * bytes.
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
 * Adm ssp广告创意素材详情
 */
public final class Adm extends Message<Adm, Adm.Builder> {
    /**
     * Single adapter instance given to the Message base by both constructors, so every encode,
     * decode and redact of this type runs through ProtoAdapter_Adm.
     */
    public static final ProtoAdapter<Adm> ADAPTER = new ProtoAdapter_Adm();
    /**
     * 模板类型
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#INT64",
            label = WireField.Label.OMIT_IDENTITY
    )
    public final long template;
    /**
     * 创意内容
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "creativeContent"
    )
    public final String creative_content;
    /**
     * 落地页的url
     */
    @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "landingPage"
    )
    public final String landing_page;
    /**
     * 深度链接地址
     */
    @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "deepLinkUrl"
    )
    public final String deep_link_url;
    /**
     * 下载地址
     */
    @WireField(
            tag = 5,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "downloadUrl"
    )
    public final String download_url;
    /**
     * Apk Md5
     */
    @WireField(
            tag = 6,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.OMIT_IDENTITY,
            jsonName = "apkMd5"
    )
    public final String apk_md5;

    /**
     * Shorthand with no unknown fields. A null string still throws here, because this delegates to
     * the checking constructor.
     */
    public Adm(long template, String creative_content, String landing_page, String deep_link_url, String download_url, String apk_md5) {
        this(template, creative_content, landing_page, deep_link_url, download_url, apk_md5, ByteString.EMPTY);
    }

    /**
     * Each string must be non-null; pass "" for an absent value, which is also what the encoder
     * leaves out. A failed check throws before the constructor returns, so no partly filled Adm is
     * handed out, and the exception message names the offending argument.
     */
    public Adm(long template, String creative_content, String landing_page, String deep_link_url, String download_url, String apk_md5, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.template = template;
        if (creative_content == null) {
            throw new IllegalArgumentException("creative_content == null");
        }
        this.creative_content = creative_content;
        if (landing_page == null) {
            throw new IllegalArgumentException("landing_page == null");
        }
        this.landing_page = landing_page;
        if (deep_link_url == null) {
            throw new IllegalArgumentException("deep_link_url == null");
        }
        this.deep_link_url = deep_link_url;
        if (download_url == null) {
            throw new IllegalArgumentException("download_url == null");
        }
        this.download_url = download_url;
        if (apk_md5 == null) {
            throw new IllegalArgumentException("apk_md5 == null");
        }
        this.apk_md5 = apk_md5;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        // The builder uses camelCase field names while the message uses snake_case; each pair maps
        // to the same tag.
        builder.template = template;
        builder.creativeContent = creative_content;
        builder.landingPage = landing_page;
        builder.deepLinkUrl = deep_link_url;
        builder.downloadUrl = download_url;
        builder.apkMd5 = apk_md5;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Adm)) return false;
        Adm o = (Adm) other;
        // Unknown bytes count toward equality, so an Adm decoded with extra tags differs from one
        // built with the same six values but no unknown fields.
        return unknownFields().equals(o.unknownFields())
                && Internal.equals(template, o.template)
                && Internal.equals(creative_content, o.creative_content)
                && Internal.equals(landing_page, o.landing_page)
                && Internal.equals(deep_link_url, o.deep_link_url)
                && Internal.equals(download_url, o.download_url)
                && Internal.equals(apk_md5, o.apk_md5);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode;
        // Lazy caching: 0 means not yet computed. Long.hashCode folds the 64-bit template into 32
        // bits by XOR-ing its high and low halves, so template 5 contributes 5.
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + Long.hashCode(template);
            result = result * 37 + (creative_content != null ? creative_content.hashCode() : 0);
            result = result * 37 + (landing_page != null ? landing_page.hashCode() : 0);
            result = result * 37 + (deep_link_url != null ? deep_link_url.hashCode() : 0);
            result = result * 37 + (download_url != null ? download_url.hashCode() : 0);
            result = result * 37 + (apk_md5 != null ? apk_md5.hashCode() : 0);
            super.hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // template is a primitive and is always printed. The strings are passed through
        // Internal.sanitize before being appended.
        builder.append(", template=").append(template);
        if (creative_content != null)
            builder.append(", creative_content=").append(Internal.sanitize(creative_content));
        if (landing_page != null)
            builder.append(", landing_page=").append(Internal.sanitize(landing_page));
        if (deep_link_url != null)
            builder.append(", deep_link_url=").append(Internal.sanitize(deep_link_url));
        if (download_url != null)
            builder.append(", download_url=").append(Internal.sanitize(download_url));
        if (apk_md5 != null)
            builder.append(", apk_md5=").append(Internal.sanitize(apk_md5));
        // Drops the leading ", " of the template entry. With the builder defaults the result is
        // "Adm{template=0, creative_content=, landing_page=, deep_link_url=, download_url=,
        // apk_md5=}", because empty strings are non-null and still appended.
        return builder.replace(0, 2, "Adm{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Adm, Builder> {
        public long template;

        public String creativeContent;

        public String landingPage;

        public String deepLinkUrl;

        public String downloadUrl;

        public String apkMd5;

        /**
         * These defaults equal the proto3 identity values. A Builder built with no setters
         * therefore gives a valid Adm that encodes to nothing but its unknown fields.
         */
        public Builder() {
            template = 0L;
            creativeContent = "";
            landingPage = "";
            deepLinkUrl = "";
            downloadUrl = "";
            apkMd5 = "";
        }

        /**
         * 模板类型
         */
        public Builder template(long template) {
            this.template = template;
            return this;
        }

        /**
         * 创意内容
         */
        public Builder creative_content(String creative_content) {
            this.creativeContent = creative_content;
            return this;
        }

        /**
         * 落地页的url
         */
        public Builder landing_page(String landing_page) {
            this.landingPage = landing_page;
            return this;
        }

        /**
         * 深度链接地址
         */
        public Builder deep_link_url(String deep_link_url) {
            this.deepLinkUrl = deep_link_url;
            return this;
        }

        /**
         * 下载地址
         */
        public Builder download_url(String download_url) {
            this.downloadUrl = download_url;
            return this;
        }

        /**
         * Apk Md5
         */
        public Builder apk_md5(String apk_md5) {
            this.apkMd5 = apk_md5;
            return this;
        }

        @Override
        public Adm build() {
            // If any string setter was given null, this throws IllegalArgumentException from the
            // constructor, so check inputs before building.
            return new Adm(template, creativeContent, landingPage, deepLinkUrl, downloadUrl, apkMd5, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Adm extends ProtoAdapter<Adm> {
        ProtoAdapter_Adm() {
            // Length-delimited because an Adm is always embedded as a nested block. The type URL
            // names it inside google.protobuf.Any.
            super(FieldEncoding.LENGTH_DELIMITED, Adm.class, "type.googleapis.com/com.tencent.protocol.sspservice.Adm", Syntax.PROTO_3, null);
        }

        @Override
        public int encodedSize(Adm value) {
            // Skips the same values as encode: template 0 and empty strings add nothing. For
            // example, template 2 alone costs one tag byte (field 1, varint) plus one value byte,
            // giving 2. A negative template needs ten value bytes, because INT64 writes it as a
            // sign-extended varint.
            int size = 0;
            if (!Objects.equals(value.template, 0L))
                size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.template);
            if (!Objects.equals(value.creative_content, ""))
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.creative_content);
            if (!Objects.equals(value.landing_page, ""))
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.landing_page);
            if (!Objects.equals(value.deep_link_url, ""))
                size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.deep_link_url);
            if (!Objects.equals(value.download_url, ""))
                size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.download_url);
            if (!Objects.equals(value.apk_md5, ""))
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.apk_md5);
            size += value.unknownFields().size();
            return size;
        }

        @Override
        public void encode(ProtoWriter writer, Adm value) throws IOException {
            // Fields are written in tag order, skipping defaults. A field that arrived explicitly
            // as 0 or "" is therefore dropped on re-encode, which proto3 readers cannot tell apart
            // from the original.
            if (!Objects.equals(value.template, 0L))
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.template);
            if (!Objects.equals(value.creative_content, ""))
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.creative_content);
            if (!Objects.equals(value.landing_page, ""))
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.landing_page);
            if (!Objects.equals(value.deep_link_url, ""))
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.deep_link_url);
            if (!Objects.equals(value.download_url, ""))
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.download_url);
            if (!Objects.equals(value.apk_md5, ""))
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.apk_md5);
            // The unknown bytes are appended after all known tags, unchanged from when they were
            // read.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Adm decode(ProtoReader reader) throws IOException {
            // Starting from the Builder defaults means a tag absent on the wire leaves 0 or "", as
            // proto3 requires. If a tag is repeated, the later value overwrites the earlier one.
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1:
                        builder.template(ProtoAdapter.INT64.decode(reader));
                        break;
                    case 2:
                        builder.creative_content(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.landing_page(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.deep_link_url(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 5:
                        builder.download_url(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 6:
                        builder.apk_md5(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are skipped here but kept by the reader for
                        // endMessageAndGetUnknownFields.
                        reader.readUnknownField(tag);
                }
            }
            // The token from beginMessage must be passed back here, so the reader closes exactly
            // this message's bounds and returns its unknown fields.
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public Adm redact(Adm value) {
            // Only unknown fields are removed. All six values are kept as they are, since no field
            // carries a redaction flag and none is a nested message to recurse into.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}
