/*
 * Maps each device category to a fixed proto3 integer and back, with an adapter that Wire messages
 * use to read and write the value as a varint. Lookup goes through an explicit switch on the wire
 * number rather than on ordinal position, and returns null for numbers that are not listed.
 */
package com.tencent.protocol.sspservice;

import com.squareup.wire.EnumAdapter;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireEnum;

public enum DeviceType implements WireEnum {
  DEVICE_UNKNOWN(0),

  PHONE_TABLET(1),

  PC(2),

  TV(3),

  PHONE(4),

  TABLET(5);

  public static final ProtoAdapter<DeviceType> ADAPTER = new ProtoAdapter_DeviceType();

  public final int value;

  DeviceType(int value) {
    this.value = value;
  }

  @Override
  public int getValue() {
    return value;
  }

  /**
   * A new constant also needs a case here, or values carrying its number decode as unrecognized.
   */
  public static DeviceType fromValue(int value) {
    switch (value) {
      case 0: return DEVICE_UNKNOWN;
      case 1: return PHONE_TABLET;
      case 2: return PC;
      case 3: return TV;
      case 4: return PHONE;
      case 5: return TABLET;
      default: return null;
    }
  }

  private static final class ProtoAdapter_DeviceType extends EnumAdapter<DeviceType> {
    public ProtoAdapter_DeviceType() {
      // DEVICE_UNKNOWN is registered as the identity value, the constant for wire number 0.
      super(DeviceType.class, Syntax.PROTO_3, DEVICE_UNKNOWN);
    }

    @Override
    public DeviceType fromValue(int value) {
      return DeviceType.fromValue(value);
    }
  }
}
