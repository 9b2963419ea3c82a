/*
 * Defines an immutable proto3 message for a location: two doubles, a LocationType, and three
 * place-name strings, together with a Builder and a nested wire adapter. Decoding fills the
 * Builder tag by tag and builds through the full constructor, which rejects a null type or null
 * strings. Encoding omits each field that equals its default (0.0, LOCATION_UNKNOWN or the empty
 * string) and appends the preserved unknown bytes. An enum number that LocationType does not
 * recognize is kept as an unknown varint under tag 3 instead of failing the decode.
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

public final class Geo extends Message<Geo, Geo.Builder> {
  /**
   * Shared by every instance through super and used by callers for encoding and decoding.
   */
  public static final ProtoAdapter<Geo> ADAPTER = new ProtoAdapter_Geo();

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final double lat;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#DOUBLE",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final double lon;

  /**
   * LOCATION_UNKNOWN is this field's default, so it is never written to the wire.
   */
  @WireField(
      tag = 3,
      adapter = "com.tencent.protocol.sspservice.LocationType#ADAPTER",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final LocationType type;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String country;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String region;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.OMIT_IDENTITY
  )
  public final String city;

  public Geo(double lat, double lon, LocationType type, String country, String region, String city) {
    this(lat, lon, type, country, region, city, ByteString.EMPTY);
  }

  /**
   * Builder.build and decoding both land here; lat and lon are primitives and need no check, while
   * type and the three strings must be non-null.
   */
  public Geo(double lat, double lon, LocationType type, String country, String region, String city, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    if (type == null) {
      throw new IllegalArgumentException("type == null");
    }
    if (country == null) {
      throw new IllegalArgumentException("country == null");
    }
    if (region == null) {
      throw new IllegalArgumentException("region == null");
    }
    if (city == null) {
      throw new IllegalArgumentException("city == null");
    }
    this.lat = lat;
    this.lon = lon;
    this.type = type;
    this.country = country;
    this.region = region;
    this.city = city;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.lat = lat;
    builder.lon = lon;
    builder.type = type;
    builder.country = country;
    builder.region = region;
    builder.city = city;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Geo)) return false;
    Geo o = (Geo) other;
    // Internal.equals boxes the doubles, so Double.equals semantics apply; the hashCode below uses
    // Double.hashCode, which agrees with them.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(lat, o.lat)
        && Internal.equals(lon, o.lon)
        && Internal.equals(type, o.type)
        && Internal.equals(country, o.country)
        && Internal.equals(region, o.region)
        && Internal.equals(city, o.city);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited field, with 0 meaning "not yet computed".
    int result = super.hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + Double.hashCode(lat);
      result = result * 37 + Double.hashCode(lon);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (country != null ? country.hashCode() : 0);
      result = result * 37 + (region != null ? region.hashCode() : 0);
      result = result * 37 + (city != null ? city.hashCode() : 0);
      super.hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(", lat=").append(lat);
    builder.append(", lon=").append(lon);
    // The enum is printed by name without sanitizing, whereas the free-text strings pass through
    // Internal.sanitize.
    if (type != null) builder.append(", type=").append(type);
    if (country != null) builder.append(", country=").append(Internal.sanitize(country));
    if (region != null) builder.append(", region=").append(Internal.sanitize(region));
    if (city != null) builder.append(", city=").append(Internal.sanitize(city));
    // Replacing the leading ", " with the type name gives, for example, "Geo{lat=0.0, lon=0.0,
    // type=LOCATION_UNKNOWN, country=, region=, city=}" for a default message.
    return builder.replace(0, 2, "Geo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Geo, Builder> {
    public double lat;

    public double lon;

    public LocationType type;

    public String country;

    public String region;

    public String city;

    /**
     * These defaults equal the values that encode omits, so an empty input decodes to a default
     * Geo that re-encodes to zero bytes.
     */
    public Builder() {
      lat = 0.0;
      lon = 0.0;
      type = LocationType.LOCATION_UNKNOWN;
      country = "";
      region = "";
      city = "";
    }

    public Builder setLat(double lat) {
      this.lat = lat;
      return this;
    }

    public Builder setLon(double lon) {
      this.lon = lon;
      return this;
    }

    /**
     * A null passes here but is rejected when build() reaches the constructor.
     */
    public Builder setType(LocationType type) {
      this.type = type;
      return this;
    }

    public Builder setCountry(String country) {
      this.country = country;
      return this;
    }

    public Builder setRegion(String region) {
      this.region = region;
      return this;
    }

    public Builder setCity(String city) {
      this.city = city;
      return this;
    }

    @Override
    public Geo build() {
      return new Geo(lat, lon, type, country, region, city, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Geo extends ProtoAdapter<Geo> {
    public ProtoAdapter_Geo() {
      // Length-delimited encoding lets Geo be embedded in other messages; the type URL names it
      // inside an Any.
      super(FieldEncoding.LENGTH_DELIMITED, Geo.class, "type.googleapis.com/com.tencent.protocol.sspservice.Geo", Syntax.PROTO_3, null);
    }

    @Override
    public int encodedSize(Geo value) {
      int size = 0;
      // The boxed comparison uses Double.equals, so -0.0 does not match 0.0 and is written. Worked
      // size: lat 39.9 costs one key byte (tag 1, fixed64) plus 8 data bytes, giving 9.
      if (!Objects.equals(value.lat, 0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(1, value.lat);
      if (!Objects.equals(value.lon, 0.0)) size += ProtoAdapter.DOUBLE.encodedSizeWithTag(2, value.lon);
      // For example GPS_LOCATION costs one key byte plus one varint byte for the number 1, giving
      // 2 bytes.
      if (!Objects.equals(value.type, LocationType.LOCATION_UNKNOWN)) size += LocationType.ADAPTER.encodedSizeWithTag(3, value.type);
      if (!Objects.equals(value.country, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.country);
      if (!Objects.equals(value.region, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.region);
      if (!Objects.equals(value.city, "")) size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.city);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, Geo value) throws IOException {
      // The conditions here mirror encodedSize one for one; changing either side alone would make
      // the declared size disagree with the bytes written.
      if (!Objects.equals(value.lat, 0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 1, value.lat);
      if (!Objects.equals(value.lon, 0.0)) ProtoAdapter.DOUBLE.encodeWithTag(writer, 2, value.lon);
      if (!Objects.equals(value.type, LocationType.LOCATION_UNKNOWN)) LocationType.ADAPTER.encodeWithTag(writer, 3, value.type);
      if (!Objects.equals(value.country, "")) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.country);
      if (!Objects.equals(value.region, "")) ProtoAdapter.STRING.encodeWithTag(writer, 5, value.region);
      if (!Objects.equals(value.city, "")) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.city);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Geo decode(ProtoReader reader) throws IOException {
      // Tags missing from the input keep the Builder defaults, and a repeated tag keeps its last
      // value.
      Geo.Builder builder = new Geo.Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.setLat(ProtoAdapter.DOUBLE.decode(reader)); break;
          case 2: builder.setLon(ProtoAdapter.DOUBLE.decode(reader)); break;
          // An unrecognized number such as 7 throws EnumConstantNotFoundException. The number is
          // then stored as an unknown varint under tag 3, so re-encoding still emits it, while
          // type keeps its earlier value, LOCATION_UNKNOWN unless set before.
          case 3: {
            try {
              builder.setType(LocationType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          case 4: builder.setCountry(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.setRegion(ProtoAdapter.STRING.decode(reader)); break;
          case 6: builder.setCity(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            // The reader stores the skipped field, and endMessageAndGetUnknownFields returns those
            // bytes after the loop.
            reader.readUnknownField(tag);
          }
        }
      }
      builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
      return builder.build();
    }

    @Override
    public Geo redact(Geo value) {
      // No field is marked as redacted, so only the unknown bytes, including any unrecognized type
      // number, are removed.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
