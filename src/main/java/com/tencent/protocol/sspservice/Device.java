/*
 * Holds a device description as an immutable proto3 message built with the Wire library, and
 * converts it to and from the protobuf binary form. Values are gathered in the mutable
 * DeviceBuilder, whose constructor starts each field at its proto3 default, and build() hands the
 * builder to the Device constructor, which copies each field and rejects null in every string
 * field and in devicetype while allowing a null geo. DeviceAdapter writes only fields that differ
 * from those defaults and reads tags back into a fresh builder. It keeps tags it does not know as
 * unknown fields so they survive a decode and re-encode. newBuilder() copies a message back into a
 * builder for edits, and redact() reuses that path to drop unknown fields.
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

public final class Device extends Message<Device, Device.DeviceBuilder> {
	/**
	 * Single shared adapter through which Message and every encode, decode and redact call pass.
	 * The field annotations below name this and the Geo and DeviceType adapters as "Class#FIELD"
	 * strings that Wire resolves by name, so renaming an adapter constant breaks that lookup
	 * without a compile error.
	 */
	public static final ProtoAdapter<Device> ADAPTER = new DeviceAdapter();

	/**
	 * Tag 1 is the field number that encode and decode use for ua. OMIT_IDENTITY marks a proto3
	 * field whose default, here the empty string, is left out of the encoded bytes, and
	 * DeviceAdapter mirrors this by skipping values equal to "". Tags must stay unique and
	 * unchanged, or bytes encoded earlier will decode into the wrong fields.
	 */
	@WireField(
			tag = 1,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String ua;

	@WireField(
			tag = 2,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String ip;

	@WireField(
			tag = 3,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String ipv6;

	@WireField(
			tag = 4,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String language;

	/**
	 * The only field with no non-null default: the builder leaves it null, the constructor accepts
	 * null, and the adapter treats null as absent rather than writing an empty nested message.
	 */
	@WireField(
			tag = 5,
			adapter = "com.tencent.protocol.sspservice.Geo#ADAPTER",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final Geo geo;

	@WireField(
			tag = 6,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String brand;

	@WireField(
			tag = 7,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String model;

	@WireField(
			tag = 8,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String os;

	@WireField(
			tag = 9,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String osv;

	/**
	 * Primitive int, so it cannot be null and needs no check in the constructor; 0 is its identity
	 * value and is not written. A negative value is still written, and protobuf int32 sign-extends
	 * it to a 10-byte varint.
	 */
	@WireField(
			tag = 10,
			adapter = "com.squareup.wire.ProtoAdapter#INT32",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final int width;

	@WireField(
			tag = 11,
			adapter = "com.squareup.wire.ProtoAdapter#INT32",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final int height;

	@WireField(
			tag = 12,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String orientation;

	@WireField(
			tag = 13,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String network;

	@WireField(
			tag = 14,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String carrier;

	/**
	 * Enum field whose identity value is DEVICE_UNKNOWN; a message holding that constant writes
	 * nothing for tag 15, so a reader gets the same constant as if the field were absent.
	 */
	@WireField(
			tag = 15,
			adapter = "com.tencent.protocol.sspservice.DeviceType#ADAPTER",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final DeviceType devicetype;

	@WireField(
			tag = 16,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String idfa;

	/**
	 * jsonName gives the camelCase key used when Wire maps this message to JSON, while the Java
	 * field keeps its underscore name; the builder setter follows the camelCase form, setIdfaMd5.
	 */
	@WireField(
			tag = 17,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY,
			jsonName = "idfaMd5"
	)
	public final String idfa_md5;

	@WireField(
			tag = 18,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String imei;

	@WireField(
			tag = 19,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY,
			jsonName = "imeiMd5"
	)
	public final String imei_md5;

	@WireField(
			tag = 20,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String oaid;

	@WireField(
			tag = 21,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY,
			jsonName = "oaidMd5"
	)
	public final String oaid_md5;

	@WireField(
			tag = 22,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY
	)
	public final String caid;

	@WireField(
			tag = 23,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY,
			jsonName = "caidMd5"
	)
	public final String caid_md5;

	@WireField(
			tag = 24,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY,
			jsonName = "androidId"
	)
	public final String android_id;

	@WireField(
			tag = 25,
			adapter = "com.squareup.wire.ProtoAdapter#STRING",
			label = WireField.Label.OMIT_IDENTITY,
			jsonName = "androidIdM5"
	)
	public final String android_id_m5;

	/**
	 * Called from DeviceBuilder.build() with the builder's collected unknown fields. It copies the
	 * fields in declaration order and throws IllegalArgumentException at the first null it meets,
	 * naming that builder field; a builder given setUa(null), for example, fails with "builder.ua
	 * == null". A builder fresh from its constructor passes every check, since each checked field
	 * starts non-null.
	 */
	public Device(DeviceBuilder builder, ByteString unknownFields) {
		super(ADAPTER, unknownFields);
		if (builder.ua != null) {
			this.ua = builder.ua;
		} else {
			throw new IllegalArgumentException("builder.ua == null");
		}
		if (builder.ip != null) {
			this.ip = builder.ip;
		} else {
			throw new IllegalArgumentException("builder.ip == null");
		}
		if (builder.ipv6 != null) {
			this.ipv6 = builder.ipv6;
		} else {
			throw new IllegalArgumentException("builder.ipv6 == null");
		}
		if (builder.language != null) {
			this.language = builder.language;
		} else {
			throw new IllegalArgumentException("builder.language == null");
		}
		// No null check here: a missing geo is a legal state and is stored as null.
		this.geo = builder.geo;
		if (builder.brand != null) {
			this.brand = builder.brand;
		} else {
			throw new IllegalArgumentException("builder.brand == null");
		}
		if (builder.model != null) {
			this.model = builder.model;
		} else {
			throw new IllegalArgumentException("builder.model == null");
		}
		if (builder.os != null) {
			this.os = builder.os;
		} else {
			throw new IllegalArgumentException("builder.os == null");
		}
		if (builder.osv != null) {
			this.osv = builder.osv;
		} else {
			throw new IllegalArgumentException("builder.osv == null");
		}
		// width and height are primitives, so they are copied without checks.
		this.width = builder.width;
		this.height = builder.height;
		if (builder.orientation != null) {
			this.orientation = builder.orientation;
		} else {
			throw new IllegalArgumentException("builder.orientation == null");
		}
		if (builder.network != null) {
			this.network = builder.network;
		} else {
			throw new IllegalArgumentException("builder.network == null");
		}
		if (builder.carrier != null) {
			this.carrier = builder.carrier;
		} else {
			throw new IllegalArgumentException("builder.carrier == null");
		}
		if (builder.devicetype != null) {
			this.devicetype = builder.devicetype;
		} else {
			throw new IllegalArgumentException("builder.devicetype == null");
		}
		if (builder.idfa != null) {
			this.idfa = builder.idfa;
		} else {
			throw new IllegalArgumentException("builder.idfa == null");
		}
		if (builder.idfa_md5 != null) {
			this.idfa_md5 = builder.idfa_md5;
		} else {
			throw new IllegalArgumentException("builder.idfa_md5 == null");
		}
		if (builder.imei != null) {
			this.imei = builder.imei;
		} else {
			throw new IllegalArgumentException("builder.imei == null");
		}
		if (builder.imei_md5 != null) {
			this.imei_md5 = builder.imei_md5;
		} else {
			throw new IllegalArgumentException("builder.imei_md5 == null");
		}
		if (builder.oaid != null) {
			this.oaid = builder.oaid;
		} else {
			throw new IllegalArgumentException("builder.oaid == null");
		}
		if (builder.oaid_md5 != null) {
			this.oaid_md5 = builder.oaid_md5;
		} else {
			throw new IllegalArgumentException("builder.oaid_md5 == null");
		}
		if (builder.caid != null) {
			this.caid = builder.caid;
		} else {
			throw new IllegalArgumentException("builder.caid == null");
		}
		if (builder.caid_md5 != null) {
			this.caid_md5 = builder.caid_md5;
		} else {
			throw new IllegalArgumentException("builder.caid_md5 == null");
		}
		if (builder.android_id != null) {
			this.android_id = builder.android_id;
		} else {
			throw new IllegalArgumentException("builder.android_id == null");
		}
		if (builder.android_id_m5 != null) {
			this.android_id_m5 = builder.android_id_m5;
		} else {
			throw new IllegalArgumentException("builder.android_id_m5 == null");
		}
	}

	/**
	 * Copies every field and the unknown fields into a new builder, so build() on an unchanged
	 * copy yields a message equal to this one. The same Geo reference is placed in the builder
	 * rather than a new instance.
	 */
	@Override
	public DeviceBuilder newBuilder() {
		DeviceBuilder builder = new DeviceBuilder();
		builder.ua = ua;
		builder.ip = ip;
		builder.ipv6 = ipv6;
		builder.language = language;
		builder.geo = geo;
		builder.brand = brand;
		builder.model = model;
		builder.os = os;
		builder.osv = osv;
		builder.width = width;
		builder.height = height;
		builder.orientation = orientation;
		builder.network = network;
		builder.carrier = carrier;
		builder.devicetype = devicetype;
		builder.idfa = idfa;
		builder.idfa_md5 = idfa_md5;
		builder.imei = imei;
		builder.imei_md5 = imei_md5;
		builder.oaid = oaid;
		builder.oaid_md5 = oaid_md5;
		builder.caid = caid;
		builder.caid_md5 = caid_md5;
		builder.android_id = android_id;
		builder.android_id_m5 = android_id_m5;
		// Without this line, editing a decoded message and rebuilding it would drop the tags this
		// class does not know.
		builder.addUnknownFields(unknownFields());
		return builder;
	}

	/**
	 * Compares unknown fields first, then each declared field. Two messages that differ only in an
	 * unrecognized tag, or in the raw number of an unknown devicetype kept as an unknown field,
	 * are unequal. Internal.equals accepts the nullable geo; width and height are boxed for the
	 * call.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof Device)) return false;
		Device o = (Device) other;
		return unknownFields().equals(o.unknownFields())
				&& Internal.equals(ua, o.ua)
				&& Internal.equals(ip, o.ip)
				&& Internal.equals(ipv6, o.ipv6)
				&& Internal.equals(language, o.language)
				&& Internal.equals(geo, o.geo)
				&& Internal.equals(brand, o.brand)
				&& Internal.equals(model, o.model)
				&& Internal.equals(os, o.os)
				&& Internal.equals(osv, o.osv)
				&& Internal.equals(width, o.width)
				&& Internal.equals(height, o.height)
				&& Internal.equals(orientation, o.orientation)
				&& Internal.equals(network, o.network)
				&& Internal.equals(carrier, o.carrier)
				&& Internal.equals(devicetype, o.devicetype)
				&& Internal.equals(idfa, o.idfa)
				&& Internal.equals(idfa_md5, o.idfa_md5)
				&& Internal.equals(imei, o.imei)
				&& Internal.equals(imei_md5, o.imei_md5)
				&& Internal.equals(oaid, o.oaid)
				&& Internal.equals(oaid_md5, o.oaid_md5)
				&& Internal.equals(caid, o.caid)
				&& Internal.equals(caid_md5, o.caid_md5)
				&& Internal.equals(android_id, o.android_id)
				&& Internal.equals(android_id_m5, o.android_id_m5);
	}

	/**
	 * Caches the hash in the base class field hashCode, where 0 means not yet computed. Each step
	 * multiplies the running value by 37 and adds the next field's hash, with null counting as 0
	 * and int overflow wrapping; a running value of 2 followed by a field hash of 5 gives 2 * 37 +
	 * 5 = 79. A message whose hash works out to exactly 0 is recomputed on each call but still
	 * returns the same value.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode;
		if (result == 0) {
			result = unknownFields().hashCode();
			result = result * 37 + (ua != null ? ua.hashCode() : 0);
			result = result * 37 + (ip != null ? ip.hashCode() : 0);
			result = result * 37 + (ipv6 != null ? ipv6.hashCode() : 0);
			result = result * 37 + (language != null ? language.hashCode() : 0);
			result = result * 37 + (geo != null ? geo.hashCode() : 0);
			result = result * 37 + (brand != null ? brand.hashCode() : 0);
			result = result * 37 + (model != null ? model.hashCode() : 0);
			result = result * 37 + (os != null ? os.hashCode() : 0);
			result = result * 37 + (osv != null ? osv.hashCode() : 0);
			result = result * 37 + Integer.hashCode(width);
			result = result * 37 + Integer.hashCode(height);
			result = result * 37 + (orientation != null ? orientation.hashCode() : 0);
			result = result * 37 + (network != null ? network.hashCode() : 0);
			result = result * 37 + (carrier != null ? carrier.hashCode() : 0);
			result = result * 37 + (devicetype != null ? devicetype.hashCode() : 0);
			result = result * 37 + (idfa != null ? idfa.hashCode() : 0);
			result = result * 37 + (idfa_md5 != null ? idfa_md5.hashCode() : 0);
			result = result * 37 + (imei != null ? imei.hashCode() : 0);
			result = result * 37 + (imei_md5 != null ? imei_md5.hashCode() : 0);
			result = result * 37 + (oaid != null ? oaid.hashCode() : 0);
			result = result * 37 + (oaid_md5 != null ? oaid_md5.hashCode() : 0);
			result = result * 37 + (caid != null ? caid.hashCode() : 0);
			result = result * 37 + (caid_md5 != null ? caid_md5.hashCode() : 0);
			result = result * 37 + (android_id != null ? android_id.hashCode() : 0);
			result = result * 37 + (android_id_m5 != null ? android_id_m5.hashCode() : 0);
			super.hashCode = result;
		}
		return result;
	}

	/**
	 * Each present field is appended with a leading ", ". width and height are appended
	 * unconditionally, so the buffer is never empty and replace(0, 2, ...) always removes a real
	 * separator, swapping the first ", " for "Device{" before the closing brace is added. Because
	 * the builder defaults strings to "" rather than null, empty strings still appear as entries.
	 * Unknown fields are not printed.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (ua != null) builder.append(", ua=").append(Internal.sanitize(ua));
		if (ip != null) builder.append(", ip=").append(Internal.sanitize(ip));
		if (ipv6 != null) builder.append(", ipv6=").append(Internal.sanitize(ipv6));
		if (language != null) builder.append(", language=").append(Internal.sanitize(language));
		// geo and devicetype are appended through their own toString, without Internal.sanitize.
		if (geo != null) builder.append(", geo=").append(geo);
		if (brand != null) builder.append(", brand=").append(Internal.sanitize(brand));
		if (model != null) builder.append(", model=").append(Internal.sanitize(model));
		if (os != null) builder.append(", os=").append(Internal.sanitize(os));
		if (osv != null) builder.append(", osv=").append(Internal.sanitize(osv));
		builder.append(", width=").append(width);
		builder.append(", height=").append(height);
		if (orientation != null) builder.append(", orientation=").append(Internal.sanitize(orientation));
		if (network != null) builder.append(", network=").append(Internal.sanitize(network));
		if (carrier != null) builder.append(", carrier=").append(Internal.sanitize(carrier));
		if (devicetype != null) builder.append(", devicetype=").append(devicetype);
		if (idfa != null) builder.append(", idfa=").append(Internal.sanitize(idfa));
		if (idfa_md5 != null) builder.append(", idfa_md5=").append(Internal.sanitize(idfa_md5));
		if (imei != null) builder.append(", imei=").append(Internal.sanitize(imei));
		if (imei_md5 != null) builder.append(", imei_md5=").append(Internal.sanitize(imei_md5));
		if (oaid != null) builder.append(", oaid=").append(Internal.sanitize(oaid));
		if (oaid_md5 != null) builder.append(", oaid_md5=").append(Internal.sanitize(oaid_md5));
		if (caid != null) builder.append(", caid=").append(Internal.sanitize(caid));
		if (caid_md5 != null) builder.append(", caid_md5=").append(Internal.sanitize(caid_md5));
		if (android_id != null) builder.append(", android_id=").append(Internal.sanitize(android_id));
		if (android_id_m5 != null) builder.append(", android_id_m5=").append(Internal.sanitize(android_id_m5));
		return builder.replace(0, 2, "Device{").append('}').toString();
	}

	/**
	 * Binary codec for Device. encodedSize and encode apply the same skip test per field in the
	 * same tag order and must be changed together, because Wire writes the length prefix of an
	 * embedded Device from encodedSize before calling encode.
	 */
	private static final class DeviceAdapter extends ProtoAdapter<Device> {
		public DeviceAdapter() {
			// LENGTH_DELIMITED is the wire type used when a Device is embedded as a field of
			// another message. The string is the type URL that names this message, and PROTO_3
			// selects proto3 rules.
			super(
					FieldEncoding.LENGTH_DELIMITED,
					Device.class,
					"type.googleapis.com/com.tencent.protocol.sspservice.Device",
					Syntax.PROTO_3,
					null
			);
		}

		@Override
		public int encodedSize(Device value) {
			// Sums key-plus-value sizes for each field that differs from its default. For ua =
			// "abc" alone: one key byte for tag 1, one length byte and three content bytes give 5.
			// width = 200 adds one key byte and a two-byte varint, 3. Tags 16 to 25 need a
			// two-byte key, so idfa = "x" costs 2 + 1 + 1 = 4. An all-default message with no
			// unknown fields sizes to 0.
			int size = 0;
			if (!Objects.equals(value.ua, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.ua);
			if (!Objects.equals(value.ip, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.ip);
			if (!Objects.equals(value.ipv6, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.ipv6);
			if (!Objects.equals(value.language, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.language);
			// A null geo adds nothing; a non-null geo is always counted with its key and length
			// prefix, even if its own encoding is empty.
			if (!Objects.equals(value.geo, null)) size += Geo.ADAPTER.encodedSizeWithTag(5, value.geo);
			if (!Objects.equals(value.brand, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.brand);
			if (!Objects.equals(value.model, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.model);
			if (!Objects.equals(value.os, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.os);
			if (!Objects.equals(value.osv, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(9, value.osv);
			// Boxes width for the comparison; only exactly 0 is skipped, so negative values are
			// counted.
			if (!Objects.equals(value.width, 0)) size += ProtoAdapter.INT32.encodedSizeWithTag(10, value.width);
			if (!Objects.equals(value.height, 0)) size += ProtoAdapter.INT32.encodedSizeWithTag(11, value.height);
			if (!Objects.equals(value.orientation, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(12, value.orientation);
			if (!Objects.equals(value.network, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(13, value.network);
			if (!Objects.equals(value.carrier, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(14, value.carrier);
			// Skips DEVICE_UNKNOWN, the builder's default; any other constant is counted by
			// DeviceType.ADAPTER as its enum number.
			if (!Objects.equals(value.devicetype, DeviceType.DEVICE_UNKNOWN)) size += DeviceType.ADAPTER.encodedSizeWithTag(15, value.devicetype);
			if (!Objects.equals(value.idfa, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(16, value.idfa);
			if (!Objects.equals(value.idfa_md5, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(17, value.idfa_md5);
			if (!Objects.equals(value.imei, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(18, value.imei);
			if (!Objects.equals(value.imei_md5, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(19, value.imei_md5);
			if (!Objects.equals(value.oaid, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(20, value.oaid);
			if (!Objects.equals(value.oaid_md5, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(21, value.oaid_md5);
			if (!Objects.equals(value.caid, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(22, value.caid);
			if (!Objects.equals(value.caid_md5, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(23, value.caid_md5);
			if (!Objects.equals(value.android_id, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(24, value.android_id);
			if (!Objects.equals(value.android_id_m5, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(25, value.android_id_m5);
			// Unknown fields are kept as already-encoded bytes, so their raw length is added as
			// is.
			size += value.unknownFields().size();
			return size;
		}

		@Override
		public void encode(ProtoWriter writer, Device value) throws IOException {
			// Writes fields in ascending tag order using the same tests as encodedSize. Decoding
			// does not depend on this order, but the bytes written here must match the size
			// computed above.
			if (!Objects.equals(value.ua, "")) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.ua);
			if (!Objects.equals(value.ip, "")) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.ip);
			if (!Objects.equals(value.ipv6, "")) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.ipv6);
			if (!Objects.equals(value.language, "")) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.language);
			if (!Objects.equals(value.geo, null)) Geo.ADAPTER.encodeWithTag(writer, 5, value.geo);
			if (!Objects.equals(value.brand, "")) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.brand);
			if (!Objects.equals(value.model, "")) ProtoAdapter.STRING.encodeWithTag(writer, 7, value.model);
			if (!Objects.equals(value.os, "")) ProtoAdapter.STRING.encodeWithTag(writer, 8, value.os);
			if (!Objects.equals(value.osv, "")) ProtoAdapter.STRING.encodeWithTag(writer, 9, value.osv);
			if (!Objects.equals(value.width, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 10, value.width);
			if (!Objects.equals(value.height, 0)) ProtoAdapter.INT32.encodeWithTag(writer, 11, value.height);
			if (!Objects.equals(value.orientation, "")) ProtoAdapter.STRING.encodeWithTag(writer, 12, value.orientation);
			if (!Objects.equals(value.network, "")) ProtoAdapter.STRING.encodeWithTag(writer, 13, value.network);
			if (!Objects.equals(value.carrier, "")) ProtoAdapter.STRING.encodeWithTag(writer, 14, value.carrier);
			if (!Objects.equals(value.devicetype, DeviceType.DEVICE_UNKNOWN)) DeviceType.ADAPTER.encodeWithTag(writer, 15, value.devicetype);
			if (!Objects.equals(value.idfa, "")) ProtoAdapter.STRING.encodeWithTag(writer, 16, value.idfa);
			if (!Objects.equals(value.idfa_md5, "")) ProtoAdapter.STRING.encodeWithTag(writer, 17, value.idfa_md5);
			if (!Objects.equals(value.imei, "")) ProtoAdapter.STRING.encodeWithTag(writer, 18, value.imei);
			if (!Objects.equals(value.imei_md5, "")) ProtoAdapter.STRING.encodeWithTag(writer, 19, value.imei_md5);
			if (!Objects.equals(value.oaid, "")) ProtoAdapter.STRING.encodeWithTag(writer, 20, value.oaid);
			if (!Objects.equals(value.oaid_md5, "")) ProtoAdapter.STRING.encodeWithTag(writer, 21, value.oaid_md5);
			if (!Objects.equals(value.caid, "")) ProtoAdapter.STRING.encodeWithTag(writer, 22, value.caid);
			if (!Objects.equals(value.caid_md5, "")) ProtoAdapter.STRING.encodeWithTag(writer, 23, value.caid_md5);
			if (!Objects.equals(value.android_id, "")) ProtoAdapter.STRING.encodeWithTag(writer, 24, value.android_id);
			if (!Objects.equals(value.android_id_m5, "")) ProtoAdapter.STRING.encodeWithTag(writer, 25, value.android_id_m5);
			// Unknown fields are written last, so a message that is decoded and re-encoded may
			// place them after fields they came before in the input.
			writer.writeBytes(value.unknownFields());
		}

		/**
		 * Reads tag by tag into a fresh builder until nextTag returns -1 at the end of the
		 * message. Fields not present keep the builder defaults, so empty input yields a message
		 * equal to new DeviceBuilder().build(). A tag seen twice overwrites the earlier value; for
		 * geo the later Geo replaces the earlier one rather than being merged into it.
		 */
		@Override
		public Device decode(ProtoReader reader) throws IOException {
			DeviceBuilder builder = new DeviceBuilder();
			// The token from beginMessage must be passed to endMessageAndGetUnknownFields below to
			// close this nesting level and collect the unknown fields.
			long token = reader.beginMessage();
			for (int tag; (tag = reader.nextTag()) != -1;) {
				switch (tag) {
				case 1: builder.setUa(ProtoAdapter.STRING.decode(reader)); break;
				case 2: builder.setIp(ProtoAdapter.STRING.decode(reader)); break;
				case 3: builder.setIpv6(ProtoAdapter.STRING.decode(reader)); break;
				case 4: builder.setLanguage(ProtoAdapter.STRING.decode(reader)); break;
				case 5: builder.setGeo(Geo.ADAPTER.decode(reader)); break;
				case 6: builder.setBrand(ProtoAdapter.STRING.decode(reader)); break;
				case 7: builder.setModel(ProtoAdapter.STRING.decode(reader)); break;
				case 8: builder.setOs(ProtoAdapter.STRING.decode(reader)); break;
				case 9: builder.setOsv(ProtoAdapter.STRING.decode(reader)); break;
				case 10: builder.setWidth(ProtoAdapter.INT32.decode(reader)); break;
				case 11: builder.setHeight(ProtoAdapter.INT32.decode(reader)); break;
				case 12: builder.setOrientation(ProtoAdapter.STRING.decode(reader)); break;
				case 13: builder.setNetwork(ProtoAdapter.STRING.decode(reader)); break;
				case 14: builder.setCarrier(ProtoAdapter.STRING.decode(reader)); break;
				// An enum number that DeviceType has no constant for throws
				// EnumConstantNotFoundException. The raw number is then stored as a VARINT unknown
				// field under tag 15 and devicetype stays DEVICE_UNKNOWN, so re-encoding writes
				// the original number back.
				case 15: {
					try {
						builder.setDevicetype(DeviceType.ADAPTER.decode(reader));
					} catch (ProtoAdapter.EnumConstantNotFoundException e) {
						builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
					}
					break;
				}
				case 16: builder.setIdfa(ProtoAdapter.STRING.decode(reader)); break;
				case 17: builder.setIdfaMd5(ProtoAdapter.STRING.decode(reader)); break;
				case 18: builder.setImei(ProtoAdapter.STRING.decode(reader)); break;
				case 19: builder.setImeiMd5(ProtoAdapter.STRING.decode(reader)); break;
				case 20: builder.setOaid(ProtoAdapter.STRING.decode(reader)); break;
				case 21: builder.setOaidMd5(ProtoAdapter.STRING.decode(reader)); break;
				case 22: builder.setCaid(ProtoAdapter.STRING.decode(reader)); break;
				case 23: builder.setCaidMd5(ProtoAdapter.STRING.decode(reader)); break;
				case 24: builder.setAndroidId(ProtoAdapter.STRING.decode(reader)); break;
				case 25: builder.setAndroidIdM5(ProtoAdapter.STRING.decode(reader)); break;
				// Any other tag is read and held by the reader, to be returned by
				// endMessageAndGetUnknownFields.
				default: {
					reader.readUnknownField(tag);
				}
				}
			}
			// Adds the reader's unknown fields after any enum numbers added in case 15.
			builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
			// build() runs the Device constructor's null checks; the string decoder does not
			// return null, so the values read here pass them.
			return builder.build();
		}

		/**
		 * Returns a copy with the nested geo passed through Geo's redact and all unknown fields
		 * dropped. No field of Device itself is cleared, so every other value is kept as it is.
		 */
		@Override
		public Device redact(Device value) {
			DeviceBuilder builder = value.newBuilder();
			if (builder.geo != null) builder.geo = Geo.ADAPTER.redact(builder.geo);
			builder.clearUnknownFields();
			return builder.build();
		}
	}

	/**
	 * Mutable collector with public fields for Device values. Each build() creates a new Device
	 * from the current values, so one builder can produce several messages.
	 */
	public static final class DeviceBuilder extends Message.Builder<Device, DeviceBuilder> {
		public String ua;

		public String ip;

		public String ipv6;

		public String language;

		/**
		 * Left null by the constructor, matching the null that encode treats as absent.
		 */
		public Geo geo;

		public String brand;

		public String model;

		public String os;

		public String osv;

		public int width;

		public int height;

		public String orientation;

		public String network;

		public String carrier;

		public DeviceType devicetype;

		public String idfa;

		public String idfa_md5;

		public String imei;

		public String imei_md5;

		public String oaid;

		public String oaid_md5;

		public String caid;

		public String caid_md5;

		public String android_id;

		public String android_id_m5;

		/**
		 * Sets each field to the value that encode treats as absent, so new
		 * DeviceBuilder().build() encodes to zero bytes and passes every null check in the Device
		 * constructor.
		 */
		public DeviceBuilder() {
			this.ua = "";
			this.ip = "";
			this.ipv6 = "";
			this.language = "";
			this.brand = "";
			this.model = "";
			this.os = "";
			this.osv = "";
			this.width = 0;
			this.height = 0;
			this.orientation = "";
			this.network = "";
			this.carrier = "";
			this.devicetype = DeviceType.DEVICE_UNKNOWN;
			this.idfa = "";
			this.idfa_md5 = "";
			this.imei = "";
			this.imei_md5 = "";
			this.oaid = "";
			this.oaid_md5 = "";
			this.caid = "";
			this.caid_md5 = "";
			this.android_id = "";
			this.android_id_m5 = "";
		}

		/**
		 * Each setter stores the value as given and returns this for chaining. None rejects null;
		 * a null is only caught when build() runs the Device constructor.
		 */
		public DeviceBuilder setUa(String value) {
			this.ua = value;
			return this;
		}

		public DeviceBuilder setIp(String value) {
			this.ip = value;
			return this;
		}

		public DeviceBuilder setIpv6(String value) {
			this.ipv6 = value;
			return this;
		}

		public DeviceBuilder setLanguage(String value) {
			this.language = value;
			return this;
		}

		public DeviceBuilder setGeo(Geo value) {
			this.geo = value;
			return this;
		}

		public DeviceBuilder setBrand(String value) {
			this.brand = value;
			return this;
		}

		public DeviceBuilder setModel(String value) {
			this.model = value;
			return this;
		}

		public DeviceBuilder setOs(String value) {
			this.os = value;
			return this;
		}

		public DeviceBuilder setOsv(String value) {
			this.osv = value;
			return this;
		}

		public DeviceBuilder setWidth(int value) {
			this.width = value;
			return this;
		}

		public DeviceBuilder setHeight(int value) {
			this.height = value;
			return this;
		}

		public DeviceBuilder setOrientation(String value) {
			this.orientation = value;
			return this;
		}

		public DeviceBuilder setNetwork(String value) {
			this.network = value;
			return this;
		}

		public DeviceBuilder setCarrier(String value) {
			this.carrier = value;
			return this;
		}

		/**
		 * Passing DEVICE_UNKNOWN gives the same bytes as never setting this field.
		 */
		public DeviceBuilder setDevicetype(DeviceType value) {
			this.devicetype = value;
			return this;
		}

		public DeviceBuilder setIdfa(String value) {
			this.idfa = value;
			return this;
		}

		public DeviceBuilder setIdfaMd5(String value) {
			this.idfa_md5 = value;
			return this;
		}

		public DeviceBuilder setImei(String value) {
			this.imei = value;
			return this;
		}

		public DeviceBuilder setImeiMd5(String value) {
			this.imei_md5 = value;
			return this;
		}

		public DeviceBuilder setOaid(String value) {
			this.oaid = value;
			return this;
		}

		public DeviceBuilder setOaidMd5(String value) {
			this.oaid_md5 = value;
			return this;
		}

		public DeviceBuilder setCaid(String value) {
			this.caid = value;
			return this;
		}

		public DeviceBuilder setCaidMd5(String value) {
			this.caid_md5 = value;
			return this;
		}

		public DeviceBuilder setAndroidId(String value) {
			this.android_id = value;
			return this;
		}

		public DeviceBuilder setAndroidIdM5(String value) {
			this.android_id_m5 = value;
			return this;
		}

		/**
		 * buildUnknownFields() gathers the unknown fields added through addUnknownField or
		 * addUnknownFields, as decode and newBuilder do, and hands them to the constructor.
		 */
		@Override
		public Device build() {
			return new Device(this, buildUnknownFields());
		}
	}
}
