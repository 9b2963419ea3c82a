/*
 * Maps each location source to a fixed proto3 integer and back, with an adapter that Wire messages
 * use to read and write it as a varint. Numbers that are not listed map to null, and Geo's decoder
 * catches the resulting decode error and keeps the number as an unknown field.
 */
package com.tencent.protocol.sspservice;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireEnum;

public enum LocationType implements WireEnum {
  LOCATION_UNKNOWN(0),

  GPS_LOCATION(1),

  IP(2),

  USER_PROVIDED(3);

  public static final ProtoAdapter<LocationType> ADAPTER = new ProtoAdapter_LocationType();

  public final int value;

  LocationType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * The lookup is keyed on wire number, not ordinal, so a new constant needs a matching case here.
   */
  public static LocationType fromValue(int value) {
    switch (value) {
      case 0: return LOCATION_UNKNOWN;
      case 1: return GPS_LOCATION;
      case 2: return IP;
      case 3: return USER_PROVIDED;
      default: return null;
    }
  }

  private static final class ProtoAdapter_LocationType extends EnumAdapter<LocationType> {
    public ProtoAdapter_LocationType() {
      // LOCATION_UNKNOWN is the identity value, the constant whose number 0 is omitted when
      // encoding.
      super(LocationType.class, Syntax.PROTO_3, LOCATION_UNKNOWN);
    }

    @Override
    public LocationType fromValue(int value) {
      return LocationType.fromValue(value);
    }
  }
}
