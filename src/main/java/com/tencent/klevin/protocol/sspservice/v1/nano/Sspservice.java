/*
 * Defines the request and response messages of an ad-serving exchange on the protobuf nano
 * runtime. SspRequest carries an App, a Device with an optional Geo, and a list of Position
 * entries; SspResponse returns a status plus PosAd entries, each holding Ad objects built from
 * Adm, Tracking and VideoExt. Every message follows one cycle: clear() sets defaults, writeTo and
 * computeSerializedSize walk the same fields in ascending field order and skip the same default
 * values, and mergeFrom reads tags until a zero or end-group tag, merging into existing nested
 * objects and appending to repeated arrays. Ad, Adm, Tracking and VideoExt can also be written
 * into an Android Parcel, and each one's Parcel constructor must read values in the order its
 * writeToParcel wrote them. The integer constants at the end list the same value ranges that the
 * device type and location type parsers accept.
 */
package com.tencent.klevin.protocol.sspservice.v1.nano;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Serves as a namespace. Classes declared inside an interface are implicitly public and static,
 * and its int fields are implicitly public static final, so callers write Sspservice.SspRequest or
 * Sspservice.PHONE without creating anything.
 */
public interface Sspservice
{
    /**
     * Top-level request message. Field numbers on the wire are requestId 1 (string), app 2 and
     * device 3 (nested messages), and position 4 (repeated message). A nested message that is null
     * is treated as absent and produces no bytes.
     */
    final class SspRequest extends MessageNano
    {
        /**
         * Backing store for emptyArray(). It is volatile so that the double-checked initialization
         * below hands other threads a fully constructed array reference.
         */
        private static volatile SspRequest[] _emptyArray;
                                  
        /**
         * Field 1. The default is the empty string, which is never written. writeTo and
         * computeSerializedSize call equals on it, so it must hold "" rather than null when the
         * message is serialized.
         */
        public String requestId;
                          
        /**
         * Field 2. If mergeFrom meets this field more than once, later occurrences merge into the
         * same App instance instead of replacing it.
         */
        public App app;
                        
        /**
         * Field 3. A null value means no device block is sent at all.
         */
        public Device device;
                                      
        /**
         * Field 4. clear() points this at the shared empty array, and mergeFrom grows it by
         * copying into a larger array, so parsing adds to any entries already held.
         */
        public Position[] position;
                    
        /**
         * Returns one shared zero-length array. The unsynchronized null check keeps repeat calls
         * lock-free, and the second check inside the lock stops two threads that both saw null
         * from each building their own array. A zero-length array has no slots to change, so one
         * instance serves every caller.
         */
        public static SspRequest[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                // The lock object comes from the nano runtime and is used by every emptyArray
                // method in this file, so all first-time initializations here serialize on it.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    // Re-checked under the lock because another thread may have assigned the array
                    // between the first check and acquiring the lock.
                    if ( _emptyArray == null) {
                        _emptyArray = new SspRequest[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Delegates to clear() so a new instance starts with the same defaults as a reset one:
         * empty requestId, null app and device, and an empty position array.
         */
        public SspRequest()
        {
            clear();
        }
          
        /**
         * Decodes a complete serialized request from a byte array into a fresh instance. Malformed
         * input surfaces as InvalidProtocolBufferNanoException rather than a half-filled object
         * being returned.
         */
        public static SspRequest parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new SspRequest(), bytes);
        }

        /**
         * Reads from a stream that is already positioned. Parsing stops where readTag returns 0,
         * that is at end of input or at a length limit the caller has pushed.
         */
        public static SspRequest parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new SspRequest()).mergeFrom(protoInput);
        }
                
        /**
         * Resets every field to its default and returns this so calls can be chained. Setting
         * cachedSize to -1 marks the serialized size as not yet computed, so the next size query
         * recomputes it instead of reusing a value from before the reset.
         */
        public SspRequest clear()
        {
            requestId = "";
            app = null;
            device = null;
            // Using the shared empty array instead of null keeps the length checks and the copy in
            // mergeFrom working without a null branch for freshly cleared messages.
            position = Position.emptyArray();
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Emits fields in ascending field-number order and omits defaults: an empty requestId, a
         * null app or device, and null position slots all produce no bytes. The tests here mirror
         * computeSerializedSize exactly; if one side skipped a field the other wrote, any length
         * prefix derived from the computed size would disagree with the bytes actually written.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            // Comparing with "" rather than checking length keeps the skip rule identical to the
            // one in computeSerializedSize below.
            if (!this.requestId.equals("")) {
                protoOutput.writeString(1, this.requestId);
            }
            if (this.app != null) {
                protoOutput.writeMessage(2, this.app);
            }
            if (this.device != null) {
                protoOutput.writeMessage(3, this.device);
            }
            // Each element is written as its own field-4 entry with tag, length and body. A null
            // slot is skipped, so an array {p, null, q} goes out as two positions and parses back
            // as an array of length 2.
            if (this.position != null && this.position.length > 0) {
                for (int i = 0; i < this.position.length; i++) {
                    Position position = this.position[i];
                    if (position != null) {
                        protoOutput.writeMessage(4, position);
                    }
                }
            }
            // Appends whatever the base class contributes after the declared fields.
            super.writeTo(protoOutput);
        }
                      
        /**
         * Sums tag, length and payload bytes for exactly the fields writeTo emits. Example: with
         * only requestId = "abc" set, computeStringSize(1, "abc") is 1 tag byte + 1 length byte +
         * 3 UTF-8 bytes = 5, and that is the total.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            // The string size counts UTF-8 bytes, not Java chars, so a character outside ASCII
            // adds more than one byte here.
            if (!this.requestId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.requestId);
            }
            if (this.app != null) {
                // A nested message costs its one-byte tag, a varint length prefix and its own
                // serialized size, which the nested computeSerializedSize supplies.
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.app);
            }
            if (this.device != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.device);
            }
                                    
            // Null slots are skipped here for the same reason they are skipped in writeTo.
            // Example: a Position with only posId = 5 is 2 bytes inside (tag 8 plus one varint
            // byte), so it adds 1 + 1 + 2 = 4 bytes to this total.
            if (this.position != null && this.position.length > 0) {
                for (int i = 0; i < this.position.length; i++) {
                    Position position = this.position[i];
                    if (position != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, position);
                    }
                }
            }
            return size;
        }
          
        /**
         * Loops over tags until readTag returns 0. A tag is (field number << 3) | wire type, so 10
         * is field 1 with wire type 2 (length-delimited), and 18, 26 and 34 are fields 2, 3 and 4
         * with the same wire type. Scalars are overwritten, nested messages merge into existing
         * instances, and repeated positions are appended.
         */
        @Override
        public SspRequest mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag == 0) {
                    break;
                } else if (tag == 10) {
                    // A second field-1 entry on the wire overwrites the first, so the last
                    // requestId seen wins.
                    this.requestId = protoInput.readString();
                } else if (tag == 18) {
                    // Reusing an existing App means two field-2 entries combine into one object,
                    // with later values overwriting earlier ones field by field.
                    if (this.app == null) {
                        this.app = new App();
                    }
                    // readMessage reads the length prefix, limits the stream to that many bytes
                    // and lets the nested mergeFrom consume exactly that range.
                    protoInput.readMessage(this.app);
                } else if (tag == 26) {
                    // Same merge rule as app: an existing Device is filled in further rather than
                    // replaced.
                    if (this.device == null) {
                        this.device = new Device();
                    }
                    protoInput.readMessage(this.device);
                } else if (tag == 34) {
                    // getRepeatedFieldArrayLength counts how many consecutive field-4 entries
                    // start at the current position, including the one whose tag was just read,
                    // then rewinds, so the array can be sized once. Example: with 2 positions
                    // already held and 3 entries in a row on the wire, arrayLength is 3 and the
                    // new array has 5 slots.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 34);
                    // A null array is treated as holding nothing, so assigning null to position
                    // before parsing is handled.
                    int i = this.position == null ? 0 : this.position.length;
                    Position[] newArray = new Position[(i + arrayLength)];
                    if (i != 0) {
                        // Keeps the entries already held in slots 0 to i-1; continuing the
                        // example, the 2 existing positions land in slots 0 and 1.
                        System.arraycopy(this.position, 0, newArray, 0, i);
                    }
                    // Every entry except the last is read and then followed by readTag, which
                    // consumes the next field-4 tag so the stream sits at that entry's length
                    // prefix. In the example, slots 2 and 3 are filled in this loop.
                    while (i < newArray.length - 1) {
                        newArray[i] = new Position();
                        protoInput.readMessage(newArray[i]);
                        protoInput.readTag();
                        i++;
                    }
                    // The final slot is read without consuming a tag, so the outer loop's readTag
                    // sees whatever field follows the run; in the example this fills slot 4.
                    newArray[i] = new Position();
                    protoInput.readMessage(newArray[i]);
                    this.position = newArray;
                } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                    break;
                }
            }
            return this;
        }
    }
                  
        
    /**
     * One requested placement: posId is field 1 (int64), adCount field 2 and adRewardTrigger field
     * 3 (both int32). All three default to 0 and a 0 value is never written, so a receiver cannot
     * tell 0 from absent.
     */
    final class Position extends MessageNano
    {
        private static volatile Position[] _emptyArray;
                            
        /**
         * Field 1, varint-encoded int64. Matches the posId that PosAd carries in the response.
         */
        public long posId;
                              
        /**
         * Field 2, varint-encoded int32; 0 is the default and is not sent.
         */
        public int adCount;
                              
        /**
         * Field 3, varint-encoded int32; 0 is the default and is not sent.
         */
        public int adRewardTrigger;
                    
        /**
         * Supplies SspRequest.clear() with a non-null default for its position list without
         * allocating a new array per message.
         */
        public static Position[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new Position[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts from the cleared state, with all three numbers at 0.
         */
        public Position()
        {
            clear();
        }
          
        /**
         * Decodes a standalone serialized Position from a byte array into a new instance.
         */
        public static Position parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new Position(), bytes);
        }

        /**
         * Reads a Position from a positioned stream until a zero tag or an end-group tag.
         */
        public static Position parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new Position()).mergeFrom(protoInput);
        }
                
        /**
         * Zeroes all three numbers and marks the cached size as not computed.
         */
        public Position clear()
        {
            posId = 0L;
            adCount = 0;
            adRewardTrigger = 0;
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Numbers are varint encoded, so small values take few bytes. Example: posId = 300 goes
         * out as tag byte 8 followed by the two bytes 0xAC 0x02.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (this.posId != 0) {
                protoOutput.writeInt64(1, this.posId);
            }
            // A negative int32 is sign-extended and takes the full 10-byte varint under the
            // protobuf encoding, so adCount = -1 costs 11 bytes with its tag.
            if (this.adCount != 0) {
                protoOutput.writeInt32(2, this.adCount);
            }
            if (this.adRewardTrigger != 0) {
                protoOutput.writeInt32(3, this.adRewardTrigger);
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Mirrors the writeTo tests. Example: posId = 300 and adCount = 2 give (1 + 2) + (1 + 1) =
         * 5 bytes.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            if (this.posId != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.posId);
            }
            if (this.adCount != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.adCount);
            }
            if (this.adRewardTrigger != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.adRewardTrigger);
            }
            return size;
        }
          
        /**
         * Tags 8, 16 and 24 are fields 1 to 3 with wire type 0 (varint). When a field appears
         * twice, the later value overwrites the earlier one, so the last occurrence wins.
         */
        @Override
        public Position mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    if (tag == 8) {
                        this.posId = protoInput.readInt64();
                    } else if (tag == 16) {
                        this.adCount = protoInput.readInt32();
                    } else if (tag == 24) {
                        this.adRewardTrigger = protoInput.readInt32();
                    } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return this;
        }
    }
                  
        
    /**
     * Describes the calling application: appId is field 1 (int64), and appVer, appPkg and sdkVer
     * are string fields 2, 3 and 4. A 0 or empty value is treated as absent and not written.
     */
    final class App extends MessageNano
    {
        private static volatile App[] _emptyArray;
                            
        /**
         * Field 1, varint int64; 0 is not sent.
         */
        public long appId;
                          
        /**
         * Field 2; must be non-null when serializing because writeTo calls equals on it.
         */
        public String appVer;
                          
        /**
         * Field 3; same non-null requirement as the other strings here.
         */
        public String appPkg;
                          
        /**
         * Field 4; same non-null requirement as the other strings here.
         */
        public String sdkVer;
                    
        /**
         * Shared zero-length App array, created once under the runtime lock on first use.
         */
        public static App[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new App[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts with appId 0 and all three strings empty.
         */
        public App()
        {
            clear();
        }
          
        /**
         * Decodes a serialized App from a byte array into a new instance.
         */
        public static App parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new App(), bytes);
        }

        /**
         * Reads an App from a positioned stream; when called through SspRequest.mergeFrom the
         * stream is already limited to the app's length prefix.
         */
        public static App parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new App()).mergeFrom(protoInput);
        }
                
        /**
         * Resets the number to 0 and each string to "", the values writeTo treats as absent.
         */
        public App clear()
        {
            appId = 0L;
            appVer = "";
            appPkg = "";
            sdkVer = "";
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Writes fields 1 to 4 in order, skipping the zero number and empty strings.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (this.appId != 0) {
                protoOutput.writeInt64(1, this.appId);
            }
            if (!this.appVer.equals("")) {
                protoOutput.writeString(2, this.appVer);
            }
            if (!this.appPkg.equals("")) {
                protoOutput.writeString(3, this.appPkg);
            }
            if (!this.sdkVer.equals("")) {
                protoOutput.writeString(4, this.sdkVer);
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Example: appId = 1 and sdkVer = "1.0" give (1 + 1) + (1 + 1 + 3) = 7 bytes.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            if (this.appId != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.appId);
            }
            if (!this.appVer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.appVer);
            }
            if (!this.appPkg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.appPkg);
            }
            if (!this.sdkVer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.sdkVer);
            }
            return size;
        }
          
        /**
         * Tag 8 is field 1 as a varint; 18, 26 and 34 are fields 2 to 4 as length-delimited
         * strings. The last occurrence of each field wins.
         */
        @Override
        public App mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    if (tag == 8) {
                        this.appId = protoInput.readInt64();
                    } else if (tag == 18) {
                        this.appVer = protoInput.readString();
                    } else if (tag == 26) {
                        this.appPkg = protoInput.readString();
                    } else if (tag == 34) {
                        this.sdkVer = protoInput.readString();
                    } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return this;
        }
    }
                  
        
    /**
     * Describes the device making the request. Strings and ints follow the usual rule that "" and
     * 0 are absent; geo (field 5) is a nested message that is absent when null. Fields 16 to 25
     * have tag values of 128 or more, so their tags take two bytes on the wire instead of one.
     */
    final class Device extends MessageNano
    {
        private static volatile Device[] _emptyArray;
                            
        /**
         * Field 1, string.
         */
        public String ua;
                          
        /**
         * Field 2, string.
         */
        public String ip;
                          
        /**
         * Field 3, string.
         */
        public String ipv6;
                          
        /**
         * Field 4, string.
         */
        public String language;
                        
        /**
         * Field 5, nested Geo message; mergeFrom fills an existing instance instead of replacing
         * it.
         */
        public Geo geo;
                          
        public String brand;
                          
        public String model;
                          
        public String os;
                          
        public String osv;
                              
        /**
         * Field 10, varint int32; 0 is not sent.
         */
        public int width;
                              
        /**
         * Field 11, varint int32; 0 is not sent.
         */
        public int height;
                          
        public String orientation;
                          
        public String network;
                          
        public String carrier;
                              
        /**
         * Field 15. mergeFrom stores only values 0 to 5, the same range as the DEVICE_UNKNOWN to
         * TABLET constants at the end of the interface; writeTo sends any nonzero value.
         */
        public int devicetype;
                          
        /**
         * Field 16, the first field whose tag, 130, needs a two-byte varint.
         */
        public String idfa;
                          
        public String idfaMd5;
                          
        public String imei;
                          
        public String imeiMd5;
                          
        public String oaid;
                          
        public String oaidMd5;
                          
        public String caid;
                          
        public String caidMd5;
                          
        public String androidId;
                          
        /**
         * Field 25, the highest field number in this message; its tag is 202.
         */
        public String androidIdM5;
                    
        /**
         * Shared zero-length Device array, built once under the runtime lock.
         */
        public static Device[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new Device[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts cleared: every string empty, geo null, and width, height and devicetype 0.
         */
        public Device()
        {
            clear();
        }
          
        /**
         * Decodes a serialized Device from a byte array into a new instance.
         */
        public static Device parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new Device(), bytes);
        }

        /**
         * Reads a Device from a positioned stream until a zero or end-group tag.
         */
        public static Device parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new Device()).mergeFrom(protoInput);
        }
                
        /**
         * Resets all twenty-five fields to the defaults that writeTo skips, and marks the cached
         * size as not computed.
         */
        public Device clear()
        {
            ua = "";
            ip = "";
            ipv6 = "";
            language = "";
            geo = null;
            brand = "";
            model = "";
            os = "";
            osv = "";
            width = 0;
            height = 0;
            orientation = "";
            network = "";
            carrier = "";
            devicetype = 0;
            idfa = "";
            idfaMd5 = "";
            imei = "";
            imeiMd5 = "";
            oaid = "";
            oaidMd5 = "";
            caid = "";
            caidMd5 = "";
            androidId = "";
            androidIdM5 = "";
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Walks fields 1 to 25 in order; each string is skipped when empty, each int when 0, and
         * geo when null. Every test here has a matching test in computeSerializedSize.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (!this.ua.equals("")) {
                protoOutput.writeString(1, this.ua);
            }
            if (!this.ip.equals("")) {
                protoOutput.writeString(2, this.ip);
            }
            if (!this.ipv6.equals("")) {
                protoOutput.writeString(3, this.ipv6);
            }
            if (!this.language.equals("")) {
                protoOutput.writeString(4, this.language);
            }
            // The nested Geo is written with its own length prefix, taken from the size the Geo
            // computes for itself.
            if (this.geo != null) {
                protoOutput.writeMessage(5, this.geo);
            }
            if (!this.brand.equals("")) {
                protoOutput.writeString(6, this.brand);
            }
            if (!this.model.equals("")) {
                protoOutput.writeString(7, this.model);
            }
            if (!this.os.equals("")) {
                protoOutput.writeString(8, this.os);
            }
            if (!this.osv.equals("")) {
                protoOutput.writeString(9, this.osv);
            }
            // Width and height are plain int32 varints; a value up to 127 takes one byte after its
            // one-byte tag.
            if (this.width != 0) {
                protoOutput.writeInt32(10, this.width);
            }
            if (this.height != 0) {
                protoOutput.writeInt32(11, this.height);
            }
            if (!this.orientation.equals("")) {
                protoOutput.writeString(12, this.orientation);
            }
            if (!this.network.equals("")) {
                protoOutput.writeString(13, this.network);
            }
            if (!this.carrier.equals("")) {
                protoOutput.writeString(14, this.carrier);
            }
            // Any nonzero devicetype is written here, including values that mergeFrom would refuse
            // to store.
            if (this.devicetype != 0) {
                protoOutput.writeInt32(15, this.devicetype);
            }
            // From here on each field's tag needs two bytes, which computeStringSize accounts for
            // from the field number.
            if (!this.idfa.equals("")) {
                protoOutput.writeString(16, this.idfa);
            }
            if (!this.idfaMd5.equals("")) {
                protoOutput.writeString(17, this.idfaMd5);
            }
            if (!this.imei.equals("")) {
                protoOutput.writeString(18, this.imei);
            }
            if (!this.imeiMd5.equals("")) {
                protoOutput.writeString(19, this.imeiMd5);
            }
            if (!this.oaid.equals("")) {
                protoOutput.writeString(20, this.oaid);
            }
            if (!this.oaidMd5.equals("")) {
                protoOutput.writeString(21, this.oaidMd5);
            }
            if (!this.caid.equals("")) {
                protoOutput.writeString(22, this.caid);
            }
            if (!this.caidMd5.equals("")) {
                protoOutput.writeString(23, this.caidMd5);
            }
            if (!this.androidId.equals("")) {
                protoOutput.writeString(24, this.androidId);
            }
            if (!this.androidIdM5.equals("")) {
                protoOutput.writeString(25, this.androidIdM5);
            }
            super.writeTo(protoOutput);
        }
                      
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            if (!this.ua.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.ua);
            }
            if (!this.ip.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.ip);
            }
            if (!this.ipv6.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.ipv6);
            }
            if (!this.language.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.language);
            }
            if (this.geo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.geo);
            }
            if (!this.brand.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.brand);
            }
            if (!this.model.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.model);
            }
            if (!this.os.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.os);
            }
            if (!this.osv.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.osv);
            }
            if (this.width != 0) {
                // Example: width = 1080 is a two-byte varint, so this adds 1 + 2 = 3 bytes.
                size += CodedOutputByteBufferNano.computeInt32Size(10, this.width);
            }
            if (this.height != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(11, this.height);
            }
            if (!this.orientation.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, this.orientation);
            }
            if (!this.network.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, this.network);
            }
            if (!this.carrier.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, this.carrier);
            }
            if (this.devicetype != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(15, this.devicetype);
            }
            if (!this.idfa.equals("")) {
                // The tag for field 16 is 130, which is 128 or more and so takes two varint bytes;
                // a one-character idfa therefore costs 2 + 1 + 1 = 4 bytes.
                size += CodedOutputByteBufferNano.computeStringSize(16, this.idfa);
            }
            if (!this.idfaMd5.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(17, this.idfaMd5);
            }
            if (!this.imei.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(18, this.imei);
            }
            if (!this.imeiMd5.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(19, this.imeiMd5);
            }
            if (!this.oaid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(20, this.oaid);
            }
            if (!this.oaidMd5.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(21, this.oaidMd5);
            }
            if (!this.caid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(22, this.caid);
            }
            if (!this.caidMd5.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(23, this.caidMd5);
            }
            if (!this.androidId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(24, this.androidId);
            }
            if (!this.androidIdM5.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(25, this.androidIdM5);
            }
            return size;
        }
          
        /**
         * Dispatches on tag, which is (field number << 3) | wire type: string fields use wire type
         * 2, so field 1 is tag 10 and field 25 is tag 202, while width, height and devicetype use
         * wire type 0 and appear as tags 80, 88 and 120. The last occurrence of a scalar wins, and
         * geo merges across occurrences.
         */
        @Override
        public Device mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    // The nested != tests send each of the first nine string tags to the else
                    // branch at the matching depth: tag 10 fails the first test and lands in the
                    // outermost else, which reads ua; tag 18 lands one level in and reads ip; and
                    // so on through tag 74 for osv. Tag 42 is handled in the middle because geo is
                    // a message, not a string.
                    if (tag != 10) {
                        if (tag != 18) {
                            if (tag != 26) {
                                if (tag != 34) {
                                    if (tag == 42) {
                                        // Reusing an existing Geo means repeated field-5 entries
                                        // combine into one object.
                                        if (this.geo == null) {
                                            this.geo = new Geo();
                                        }
                                        protoInput.readMessage(this.geo);
                                    } else if (tag != 50) {
                                        if (tag != 58) {
                                            if (tag != 66) {
                                                if (tag != 74) {
                                                    // Tag 80 is field 10 with wire type 0, read as a
                                                    // varint int32.
                                                    if (tag == 80) {
                                                        this.width = protoInput.readInt32();
                                                    } else if (tag == 88) {
                                                        this.height = protoInput.readInt32();
                                                    } else if (tag != 98) {
                                                        if (tag != 106) {
                                                            if (tag == 114) {
                                                                this.carrier = protoInput.readString();
                                                            } else if (tag == 120) {
                                                            // The varint is consumed even when it is not stored,
                                                            // so the stream stays aligned. Only 0 to 5 are kept;
                                                            // a value such as 7 is dropped, and devicetype keeps
                                                            // whatever it held before, 0 after clear().
                                                            int value = protoInput.readInt32();
                                                            switch (value) {
                                                                case 0:
                                                                case 1:
                                                                case 2:
                                                                case 3:
                                                                case 4:
                                                                case 5:
                                                                    this.devicetype = value;
                                                                    // This break leaves only the switch; the read loop
                                                                    // continues with the next tag.
                                                                    break;
                                                            }
                                                            } else if (tag == 130) {
                                                                this.idfa = protoInput.readString();
                                                            } else if (tag == 138) {
                                                                this.idfaMd5 = protoInput.readString();
                                                            } else if (tag == 146) {
                                                                this.imei = protoInput.readString();
                                                            } else if (tag == 154) {
                                                                this.imeiMd5 = protoInput.readString();
                                                            } else if (tag == 162) {
                                                                this.oaid = protoInput.readString();
                                                            } else if (tag == 170) {
                                                                this.oaidMd5 = protoInput.readString();
                                                            } else if (tag == 178) {
                                                                this.caid = protoInput.readString();
                                                            } else if (tag == 186) {
                                                                this.caidMd5 = protoInput.readString();
                                                            } else if (tag == 194) {
                                                                this.androidId = protoInput.readString();
                                                            } else if (tag == 202) {
                                                                this.androidIdM5 = protoInput.readString();
                                                            } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                                                                break;
                                                            }
                                                        } else {
                                                            this.network = protoInput.readString();
                                                        }
                                                    } else {
                                                        this.orientation = protoInput.readString();
                                                    }
                                                } else {
                                                    this.osv = protoInput.readString();
                                                }
                                            } else {
                                                this.os = protoInput.readString();
                                            }
                                        } else {
                                            this.model = protoInput.readString();
                                        }
                                    } else {
                                        this.brand = protoInput.readString();
                                    }
                                } else {
                                    this.language = protoInput.readString();
                                }
                            } else {
                                this.ipv6 = protoInput.readString();
                            }
                        } else {
                            this.ip = protoInput.readString();
                        }
                    } else {
                        this.ua = protoInput.readString();
                    }
                } else {
                    // A zero tag means the end of input or of the length limit set by an enclosing
                    // readMessage.
                    break;
                }
            }
            return this;
        }
    }
                  
        
    /**
     * Location block nested inside Device: lat and lon are doubles (fields 1 and 2, fixed 8 bytes
     * each), type is int32 field 3, and country, region and city are string fields 4 to 6.
     */
    final class Geo extends MessageNano
    {
        private static volatile Geo[] _emptyArray;
                              
        /**
         * Field 1, encoded as a fixed 64-bit value rather than a varint.
         */
        public double lat;
                              
        /**
         * Field 2, same encoding as lat.
         */
        public double lon;
                                      
        /**
         * Field 3. mergeFrom keeps only 0 to 3, the same range as LOCATION_UNKNOWN to
         * USER_PROVIDED at the end of the interface.
         */
        public int type;
                          
        public String country;
                          
        public String region;
                          
        public String city;
                    
        /**
         * Shared zero-length Geo array, built once under the runtime lock.
         */
        public static Geo[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new Geo[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts with both coordinates +0.0, type 0 and all strings empty.
         */
        public Geo()
        {
            clear();
        }
          
        /**
         * Decodes a serialized Geo from a byte array into a new instance.
         */
        public static Geo parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new Geo(), bytes);
        }

        /**
         * Reads a Geo from a positioned stream until a zero or end-group tag.
         */
        public static Geo parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new Geo()).mergeFrom(protoInput);
        }
                
        /**
         * Resets coordinates to +0.0, which is the only value writeTo treats as an absent double.
         */
        public Geo clear()
        {
            lat = 0.0;
            lon = 0.0;
            type = 0;
            country = "";
            region = "";
            city = "";
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Writes fields 1 to 6 in order, skipping defaults.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            // Bit patterns are compared instead of using !=, so -0.0, whose sign bit differs from
            // +0.0, is still written, and a NaN is written too; only +0.0 counts as absent.
            if (Double.doubleToLongBits(this.lat) != Double.doubleToLongBits(0.0)) {
                protoOutput.writeDouble(1, this.lat);
            }
            if (Double.doubleToLongBits(this.lon) != Double.doubleToLongBits(0.0)) {
                protoOutput.writeDouble(2, this.lon);
            }
            // Any nonzero type is written here, even one outside the range mergeFrom stores.
            if (this.type != 0) {
                protoOutput.writeInt32(3, this.type);
            }
            if (!this.country.equals("")) {
                protoOutput.writeString(4, this.country);
            }
            if (!this.region.equals("")) {
                protoOutput.writeString(5, this.region);
            }
            if (!this.city.equals("")) {
                protoOutput.writeString(6, this.city);
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Mirrors writeTo. A set double always costs 1 tag byte + 8 data bytes, so lat and lon
         * together add 18; city = "ab" adds 1 + 1 + 2 = 4 more.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            if (Double.doubleToLongBits(this.lat) != Double.doubleToLongBits(0.0)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(1, this.lat);
            }
            if (Double.doubleToLongBits(this.lon) != Double.doubleToLongBits(0.0)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(2, this.lon);
            }
            if (this.type != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.type);
            }
            if (!this.country.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.country);
            }
            if (!this.region.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.region);
            }
            if (!this.city.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.city);
            }
            return size;
        }
          
        /**
         * Tag 9 is field 1 and tag 17 field 2, both wire type 1 (fixed 64-bit); tag 24 is field 3
         * as a varint; tags 34, 42 and 50 are the three strings.
         */
        @Override
        public Geo mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    if (tag == 9) {
                        this.lat = protoInput.readDouble();
                    } else if (tag == 17) {
                        this.lon = protoInput.readDouble();
                    } else if (tag == 24) {
                        // The value is always consumed so the stream stays aligned, but only 0 to
                        // 3 are stored; any other number leaves type unchanged.
                        int value = protoInput.readInt32();
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.type = value;
                                break;
                        }
                    } else if (tag == 34) {
                        this.country = protoInput.readString();
                    } else if (tag == 42) {
                        this.region = protoInput.readString();
                    } else if (tag == 50) {
                        this.city = protoInput.readString();
                    } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return this;
        }
    }
                      
                  
        
    /**
     * Top-level response message: code is field 1 (int32), errMsg field 2 and requestId field 3
     * (strings), and posAd field 4 (repeated PosAd). Unlike the other messages, its mergeFrom
     * dispatches through a switch and returns from inside the loop.
     */
    final class SspResponse extends MessageNano
    {
        private static volatile SspResponse[] _emptyArray;
                              
        /**
         * Field 1, varint int32; a 0 is the default and is never written, so a response reporting
         * 0 carries no code field.
         */
        public int code;
                          
        /**
         * Field 2, string; must be non-null when serializing.
         */
        public String errMsg;
                          
        /**
         * Field 3, string; SspRequest carries a requestId as field 1, whereas here it is field 3.
         */
        public String requestId;
                                    
        /**
         * Field 4. clear() sets the shared empty array, and mergeFrom appends parsed entries to
         * whatever is already present.
         */
        public PosAd[] posAd;
                    
        /**
         * Shared zero-length SspResponse array, built once under the runtime lock.
         */
        public static SspResponse[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new SspResponse[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts cleared: code 0, both strings empty and no posAd entries.
         */
        public SspResponse()
        {
            clear();
        }
          
        /**
         * Decodes a complete serialized response from a byte array into a fresh instance;
         * malformed input surfaces as InvalidProtocolBufferNanoException.
         */
        public static SspResponse parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new SspResponse(), bytes);
        }

        /**
         * Reads a response from a positioned stream until a zero or end-group tag.
         */
        public static SspResponse parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new SspResponse()).mergeFrom(protoInput);
        }
                
        /**
         * Resets all fields to the values writeTo skips and marks the cached size as not computed.
         */
        public SspResponse clear()
        {
            code = 0;
            errMsg = "";
            requestId = "";
            posAd = PosAd.emptyArray();
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Writes code, errMsg, requestId and then each non-null posAd entry, with the same skip
         * tests as computeSerializedSize.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (this.code != 0) {
                protoOutput.writeInt32(1, this.code);
            }
            if (!this.errMsg.equals("")) {
                protoOutput.writeString(2, this.errMsg);
            }
            if (!this.requestId.equals("")) {
                protoOutput.writeString(3, this.requestId);
            }
            // Each PosAd becomes its own field-4 entry; null slots are dropped, so they do not
            // survive a round trip.
            if (this.posAd != null && this.posAd.length > 0) {
                for (int i = 0; i < this.posAd.length; i++) {
                    PosAd posAd = this.posAd[i];
                    if (posAd != null) {
                        protoOutput.writeMessage(4, posAd);
                    }
                }
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Example: code = 1 and requestId = "r1" give (1 + 1) + (1 + 1 + 2) = 6 bytes before any
         * posAd entries are added.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            }
            if (!this.errMsg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.errMsg);
            }
            if (!this.requestId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.requestId);
            }
                                    
            // Each non-null PosAd adds a one-byte tag, a varint length and its own size.
            if (this.posAd != null && this.posAd.length > 0) {
                for (int i = 0; i < this.posAd.length; i++) {
                    PosAd posAd = this.posAd[i];
                    if (posAd != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, posAd);
                    }
                }
            }
            return size;
        }
          
        /**
         * Uses a switch on the tag: case 0 returns at end of input, and the default branch returns
         * when parseUnknownField reports an end-group tag. A break inside a case leaves only the
         * switch, so the loop goes on to the next tag.
         */
        @Override
        public SspResponse mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Tag 8 is field 1 as a varint; a negative code arrives as a 10-byte varint
                    // and is read back as the same int.
                    case 8:
                        this.code = protoInput.readInt32();
                        break;
                    case 18:
                        this.errMsg = protoInput.readString();
                        break;
                    case 26:
                        this.requestId = protoInput.readString();
                        break;
                    case 34:
                        // Counts the run of consecutive field-4 entries, then rewinds. Example: an
                        // empty array and 2 entries in a row give a new array of 2; slot 0 is read
                        // and followed by readTag, and slot 1 is read last without consuming a
                        // tag.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 34);
                        // A null posAd is treated as empty, so the merge also works if a caller
                        // assigned null.
                        int i = this.posAd == null ? 0 : this.posAd.length;
                        PosAd[] newArray = new PosAd[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.posAd, 0, newArray, 0, i);
                        }
                        // Each readTag here consumes the field-4 tag of the next entry in the run,
                        // leaving the stream at its length prefix.
                        while (i < newArray.length - 1) {
                            newArray[i] = new PosAd();
                            protoInput.readMessage(newArray[i]);
                            protoInput.readTag();
                            i++;
                        }
                        // The last entry is read without a following readTag, so the next loop
                        // pass reads the tag after the run.
                        newArray[i] = new PosAd();
                        protoInput.readMessage(newArray[i]);
                        this.posAd = newArray;
                        break;
                    default:
                        // Unknown fields are skipped and dropped, and parsing continues.
                        if (WireFormatNano.parseUnknownField(protoInput, tag)) {
                            break;
                        } else {
                            return this;
                        }
                }
            }
        }
    }
                  
        
    /**
     * Result for one requested placement: posId field 1 (int64), code field 2 (int32), errMsg
     * field 3 (string), and ad field 4 (repeated Ad).
     */
    final class PosAd extends MessageNano
    {
        private static volatile PosAd[] _emptyArray;
                              
        /**
         * Field 1, varint int64; 0 is not sent.
         */
        public long posId;
                              
        /**
         * Field 2, varint int32; 0 is not sent.
         */
        public int code;
                          
        /**
         * Field 3, string; must be non-null when serializing.
         */
        public String errMsg;
                                    
        /**
         * Field 4. Starts as the shared empty array and grows as mergeFrom appends entries.
         */
        public Ad[] ad;
                    
        /**
         * Supplies SspResponse.clear() with a non-null default for its posAd list.
         */
        public static PosAd[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new PosAd[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts cleared: posId and code 0, errMsg empty and no ads.
         */
        public PosAd()
        {
            clear();
        }
          
        /**
         * Decodes a serialized PosAd from a byte array into a new instance.
         */
        public static PosAd parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new PosAd(), bytes);
        }

        /**
         * Reads a PosAd from a positioned stream until a zero or end-group tag.
         */
        public static PosAd parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new PosAd()).mergeFrom(protoInput);
        }
                
        /**
         * Resets to defaults and points ad at the shared empty Ad array.
         */
        public PosAd clear()
        {
            posId = 0L;
            code = 0;
            errMsg = "";
            ad = Ad.emptyArray();
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Writes the three scalars when non-default and then each non-null Ad as a field-4 entry.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (this.posId != 0) {
                protoOutput.writeInt64(1, this.posId);
            }
            if (this.code != 0) {
                protoOutput.writeInt32(2, this.code);
            }
            if (!this.errMsg.equals("")) {
                protoOutput.writeString(3, this.errMsg);
            }
            // Null Ad slots are skipped, so they are not counted in the size and are not written.
            if (this.ad != null && this.ad.length > 0) {
                for (int i = 0; i < this.ad.length; i++) {
                    Ad ad = this.ad[i];
                    if (ad != null) {
                        protoOutput.writeMessage(4, ad);
                    }
                }
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Example: posId = 1 with a single empty Ad gives (1 + 1) + (1 + 1 + 0) = 4 bytes; an Ad
         * with no parts still costs its tag and a zero length.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            if (this.posId != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.posId);
            }
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.code);
            }
            if (!this.errMsg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.errMsg);
            }
                                    
            if (this.ad != null && this.ad.length > 0) {
                for (int i = 0; i < this.ad.length; i++) {
                    Ad ad = this.ad[i];
                    if (ad != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, ad);
                    }
                }
            }
            return size;
        }
          
        /**
         * Tags 8 and 16 are varint fields 1 and 2; 26 is the errMsg string; 34 starts a run of Ad
         * entries that are appended to the array.
         */
        @Override
        public PosAd mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    if (tag == 8) {
                        this.posId = protoInput.readInt64();
                    } else if (tag == 16) {
                        this.code = protoInput.readInt32();
                    } else if (tag == 26) {
                        this.errMsg = protoInput.readString();
                    } else if (tag == 34) {
                        // Sized from the run length plus the existing count. Example: 1 ad held
                        // and 2 entries on the wire give 3 slots, with the old ad copied into slot
                        // 0.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 34);
                        int i = this.ad == null ? 0 : this.ad.length;
                        Ad[] newArray = new Ad[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.ad, 0, newArray, 0, i);
                        }
                        // Entries before the last are read and followed by readTag, which consumes
                        // the next field-4 tag.
                        while (i < newArray.length - 1) {
                            newArray[i] = new Ad();
                            protoInput.readMessage(newArray[i]);
                            protoInput.readTag();
                            i++;
                        }
                        // The last entry leaves the following tag for the outer loop to read.
                        newArray[i] = new Ad();
                        protoInput.readMessage(newArray[i]);
                        this.ad = newArray;
                    } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return this;
        }
    }
                  
                      
        
    /**
     * One ad, made of up to three nested parts: adm (field 1), tracking (field 2) and videoExt
     * (field 3). It can be sent over protobuf or written into an Android Parcel, where the parts
     * are written in the same order.
     */
    final class Ad extends MessageNano implements Parcelable
    {
        private static volatile Ad[] _emptyArray;
                          
        /**
         * Field 1, nested Adm; null means absent on the wire and is written as null into a Parcel.
         */
        public Adm adm;
                          
        /**
         * Field 2, nested Tracking; null means absent.
         */
        public Tracking tracking;
                            
        /**
         * Field 3, nested VideoExt; null means absent.
         */
        public VideoExt videoExt;
                    
        /**
         * Supplies PosAd.clear() with a non-null default for its ad list.
         */
        public static Ad[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new Ad[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts with all three parts null.
         */
        public Ad()
        {
            clear();
        }
          
        /**
         * Decodes a serialized Ad from a byte array into a new instance.
         */
        public static Ad parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new Ad(), bytes);
        }

        /**
         * Reads an Ad from a positioned stream until a zero or end-group tag.
         */
        public static Ad parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new Ad()).mergeFrom(protoInput);
        }
                
        /**
         * Sets all three parts to null, which both writeTo and writeToParcel accept.
         */
        public Ad clear()
        {
            adm = null;
            tracking = null;
            videoExt = null;
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Writes each present part as a length-delimited nested message in field order.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (this.adm != null) {
                protoOutput.writeMessage(1, this.adm);
            }
            if (this.tracking != null) {
                protoOutput.writeMessage(2, this.tracking);
            }
            if (this.videoExt != null) {
                protoOutput.writeMessage(3, this.videoExt);
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Example: an Ad holding only an Adm with template = 1 gives 1 + 1 + 2 = 4 bytes, the
         * inner 2 being tag 8 and one varint byte.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            if (this.adm != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.adm);
            }
            if (this.tracking != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.tracking);
            }
            if (this.videoExt != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.videoExt);
            }
            return size;
        }
          
        /**
         * Tags 10, 18 and 26 are fields 1 to 3, all length-delimited messages. A part that appears
         * twice is merged into the same instance, not replaced.
         */
        @Override
        public Ad mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    if (tag == 10) {
                        if (this.adm == null) {
                            this.adm = new Adm();
                        }
                        protoInput.readMessage(this.adm);
                    } else if (tag == 18) {
                        if (this.tracking == null) {
                            this.tracking = new Tracking();
                        }
                        protoInput.readMessage(this.tracking);
                    } else if (tag == 26) {
                        if (this.videoExt == null) {
                            this.videoExt = new VideoExt();
                        }
                        protoInput.readMessage(this.videoExt);
                    } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return this;
        }
        
        /**
         * Returns 0 because none of the fields written to the Parcel is a file descriptor.
         */
        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * writeParcelable records each part's class name and then its own writeToParcel output, or
         * a null marker when the part is null. The constructor below must read the three parts in
         * this same order.
         */
        @Override
        public void writeToParcel(Parcel p, int flags)
        {
            p.writeParcelable(adm, flags);
            p.writeParcelable(tracking, flags);
            p.writeParcelable(videoExt, flags);
        }
        /**
         * Android looks up this public static CREATOR field by name to rebuild Ad objects from a
         * Parcel; newArray supplies typed arrays for Parcel's array reads.
         */
        public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
            @Override
            public Ad createFromParcel(Parcel source)
            {
                return new Ad(source);
            }

            @Override
            public Ad[] newArray(int size)
            {
                return new Ad[size];
            }
        };
        /**
         * Reads the three parts in the order writeToParcel wrote them, passing each part's own
         * class loader so the recorded class name can be resolved. A null marker yields a null
         * part.
         */
        protected Ad(Parcel in)
        {
            adm = (Adm) in.readParcelable(Adm.class.getClassLoader());
            tracking = (Tracking) in.readParcelable(Tracking.class.getClassLoader());
            videoExt = (VideoExt) in.readParcelable(VideoExt.class.getClassLoader());
        }
    }
                      
        
    /**
     * Ad content: template is field 1 (int64), and creativeContent, landingPage, deepLinkUrl,
     * downloadUrl, apkMd5, appName, appIconUrl and packageName are string fields 2 to 9. It can
     * also be written into an Android Parcel as one long followed by eight strings.
     */
    final class Adm extends MessageNano implements Parcelable
    {
        private static volatile Adm[] _emptyArray;
                              
        /**
         * Field 1, varint int64; 0 is not sent.
         */
        public long template;
                          
        /**
         * Field 2, the first of eight string fields, numbered 2 to 9 in the order declared here.
         */
        public String creativeContent;
                          
        public String landingPage;
                          
        public String deepLinkUrl;
                          
        public String downloadUrl;
                          
        public String apkMd5;
                          
        public String appName;
                          
        public String appIconUrl;
                          
        public String packageName;
                    
        /**
         * Shared zero-length Adm array, built once under the runtime lock.
         */
        public static Adm[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new Adm[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts with template 0 and all eight strings empty.
         */
        public Adm()
        {
            clear();
        }
          
        /**
         * Decodes a serialized Adm from a byte array into a new instance.
         */
        public static Adm parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new Adm(), bytes);
        }

        /**
         * Reads an Adm from a positioned stream until a zero or end-group tag.
         */
        public static Adm parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new Adm()).mergeFrom(protoInput);
        }
                
        /**
         * Resets every field to the default that writeTo skips.
         */
        public Adm clear()
        {
            template = 0L;
            creativeContent = "";
            landingPage = "";
            deepLinkUrl = "";
            downloadUrl = "";
            apkMd5 = "";
            appName = "";
            appIconUrl = "";
            packageName = "";
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Writes template and then each non-empty string in field order 2 to 9; each string must
         * be non-null because equals is called on it.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (this.template != 0) {
                protoOutput.writeInt64(1, this.template);
            }
            if (!this.creativeContent.equals("")) {
                protoOutput.writeString(2, this.creativeContent);
            }
            if (!this.landingPage.equals("")) {
                protoOutput.writeString(3, this.landingPage);
            }
            if (!this.deepLinkUrl.equals("")) {
                protoOutput.writeString(4, this.deepLinkUrl);
            }
            if (!this.downloadUrl.equals("")) {
                protoOutput.writeString(5, this.downloadUrl);
            }
            if (!this.apkMd5.equals("")) {
                protoOutput.writeString(6, this.apkMd5);
            }
            if (!this.appName.equals("")) {
                protoOutput.writeString(7, this.appName);
            }
            if (!this.appIconUrl.equals("")) {
                protoOutput.writeString(8, this.appIconUrl);
            }
            if (!this.packageName.equals("")) {
                protoOutput.writeString(9, this.packageName);
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Example: template = 2 and appName = "app" give (1 + 1) + (1 + 1 + 3) = 7 bytes.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
            if (this.template != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.template);
            }
            if (!this.creativeContent.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.creativeContent);
            }
            if (!this.landingPage.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.landingPage);
            }
            if (!this.deepLinkUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.deepLinkUrl);
            }
            if (!this.downloadUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.downloadUrl);
            }
            if (!this.apkMd5.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.apkMd5);
            }
            if (!this.appName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.appName);
            }
            if (!this.appIconUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.appIconUrl);
            }
            if (!this.packageName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(9, this.packageName);
            }
            return size;
        }
          
        /**
         * Tag 8 is the template varint; tags 18 to 74 step by 8 through string fields 2 to 9. The
         * last occurrence of each field wins.
         */
        @Override
        public Adm mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    if (tag == 8) {
                        this.template = protoInput.readInt64();
                    } else if (tag == 18) {
                        this.creativeContent = protoInput.readString();
                    } else if (tag == 26) {
                        this.landingPage = protoInput.readString();
                    } else if (tag == 34) {
                        this.deepLinkUrl = protoInput.readString();
                    } else if (tag == 42) {
                        this.downloadUrl = protoInput.readString();
                    } else if (tag == 50) {
                        this.apkMd5 = protoInput.readString();
                    } else if (tag == 58) {
                        this.appName = protoInput.readString();
                    } else if (tag == 66) {
                        this.appIconUrl = protoInput.readString();
                    } else if (tag == 74) {
                        this.packageName = protoInput.readString();
                    } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return this;
        }
        
        /**
         * Returns 0 because the Parcel holds only a long and strings.
         */
        @Override
        public int describeContents()
        {
            return 0;
        }

        /**
         * Writes the long first and then the eight strings in declaration order; the Parcel
         * constructor reads them back in exactly this order, so reordering either side shifts
         * every later value.
         */
        @Override
        public void writeToParcel(Parcel p, int flags)
        {
            p.writeLong(template);
            p.writeString(creativeContent);
            p.writeString(landingPage);
            p.writeString(deepLinkUrl);
            p.writeString(downloadUrl);
            p.writeString(apkMd5);
            p.writeString(appName);
            p.writeString(appIconUrl);
            p.writeString(packageName);
        }
        /**
         * Android finds this public static CREATOR field by name when rebuilding Adm objects,
         * including through Ad's readParcelable.
         */
        public static final Parcelable.Creator<Adm> CREATOR = new Parcelable.Creator<Adm>() {
            @Override
            public Adm createFromParcel(Parcel source)
            {
                return new Adm(source);
            }

            @Override
            public Adm[] newArray(int size)
            {
                return new Adm[size];
            }
        };
        /**
         * Reads the long and then the eight strings in the order writeToParcel wrote them; a null
         * string written by writeString reads back as null.
         */
        protected Adm(Parcel in)
        {
            template = in.readLong();
            creativeContent = in.readString();
            landingPage = in.readString();
            deepLinkUrl = in.readString();
            downloadUrl = in.readString();
            apkMd5 = in.readString();
            appName = in.readString();
            appIconUrl = in.readString();
            packageName = in.readString();
        }
    }
                  
                      
        
    /**
     * Event tracking lists: impTrackUrls, clickTrackUrls, downloadTrackUrls, installTrackUrls,
     * closeTrackUrls and playTrackUrls are repeated string fields 1 to 6. On the wire each list
     * element is its own tagged entry; in a Parcel each list is a count followed by a string
     * array.
     */
    final class Tracking extends MessageNano implements Parcelable
    {
        private static volatile Tracking[] _emptyArray;
                                            
        /**
         * Field 1, repeated string; starts as the shared empty string array from the runtime.
         */
        public String[] impTrackUrls;
                                                
        /**
         * Field 2, repeated string.
         */
        public String[] clickTrackUrls;
                                                
        /**
         * Field 3, repeated string.
         */
        public String[] downloadTrackUrls;
                                                
        /**
         * Field 4, repeated string.
         */
        public String[] installTrackUrls;
                                                
        /**
         * Field 5, repeated string.
         */
        public String[] closeTrackUrls;
                                                
        /**
         * Field 6, repeated string.
         */
        public String[] playTrackUrls;
                    
        /**
         * Shared zero-length Tracking array, built once under the runtime lock.
         */
        public static Tracking[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new Tracking[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts with all six lists pointing at the shared empty string array.
         */
        public Tracking()
        {
            clear();
        }
          
        /**
         * Decodes a serialized Tracking from a byte array into a new instance.
         */
        public static Tracking parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new Tracking(), bytes);
        }

        /**
         * Reads a Tracking from a positioned stream until a zero or end-group tag.
         */
        public static Tracking parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new Tracking()).mergeFrom(protoInput);
        }
                
        /**
         * Sharing one empty array across all six lists avoids allocation; because it has no slots,
         * no list can change it through this reference.
         */
        public Tracking clear()
        {
            impTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            clickTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            downloadTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            installTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            closeTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            playTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Writes each list element as a separate entry with the list's field number; null elements
         * are skipped, so {"a", null} goes out as one entry.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (this.impTrackUrls != null && this.impTrackUrls.length > 0) {
                for (int i = 0; i < this.impTrackUrls.length; i++) {
                    String element = this.impTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(1, element);
                    }
                }
            }
            if (this.clickTrackUrls != null && this.clickTrackUrls.length > 0) {
                for (int i = 0; i < this.clickTrackUrls.length; i++) {
                    String element = this.clickTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(2, element);
                    }
                }
            }
            if (this.downloadTrackUrls != null && this.downloadTrackUrls.length > 0) {
                for (int i = 0; i < this.downloadTrackUrls.length; i++) {
                    String element = this.downloadTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(3, element);
                    }
                }
            }
            if (this.installTrackUrls != null && this.installTrackUrls.length > 0) {
                for (int i = 0; i < this.installTrackUrls.length; i++) {
                    String element = this.installTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(4, element);
                    }
                }
            }
            if (this.closeTrackUrls != null && this.closeTrackUrls.length > 0) {
                for (int i = 0; i < this.closeTrackUrls.length; i++) {
                    String element = this.closeTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(5, element);
                    }
                }
            }
            if (this.playTrackUrls != null && this.playTrackUrls.length > 0) {
                for (int i = 0; i < this.playTrackUrls.length; i++) {
                    String element = this.playTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(6, element);
                    }
                }
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Sums each list as payload bytes plus one tag byte per non-null element. The tag fits in
         * one byte because field numbers 1 to 6 shifted left by three stay below 128.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
                                                
            // Example: impTrackUrls = {"ab", "cde"} gives dataSize = (1 + 2) + (1 + 3) = 7, where
            // each leading 1 is the length byte, then dataCount = 2 adds 2 tag bytes, for 9 bytes
            // in all.
            if (this.impTrackUrls != null && this.impTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.impTrackUrls.length; i++) {
                    String element = this.impTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                // The factor 1 is the tag width for these field numbers; a field numbered 16 or
                // above would need 2 here.
                size += 1 * dataCount;
            }
                                                
            if (this.clickTrackUrls != null && this.clickTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.clickTrackUrls.length; i++) {
                    String element = this.clickTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.downloadTrackUrls != null && this.downloadTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.downloadTrackUrls.length; i++) {
                    String element = this.downloadTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.installTrackUrls != null && this.installTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.installTrackUrls.length; i++) {
                    String element = this.installTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.closeTrackUrls != null && this.closeTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.closeTrackUrls.length; i++) {
                    String element = this.closeTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.playTrackUrls != null && this.playTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.playTrackUrls.length; i++) {
                    String element = this.playTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
            return size;
        }
          
        /**
         * Tags 10, 18, 26, 34, 42 and 50 are fields 1 to 6, all length-delimited strings. Each run
         * of consecutive same-tag entries is appended to its list, so entries already held are
         * kept in front.
         */
        @Override
        public Tracking mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    if (tag == 10) {
                        // Counts the run including the current entry, then rewinds. Example: an
                        // empty list and 3 entries in a row give a new array of 3; slots 0 and 1
                        // are read and followed by readTag, and slot 2 is read last.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 10);
                        // A null list is treated as empty, so the merge also works after a caller
                        // assigned null.
                        int i = this.impTrackUrls == null ? 0 : this.impTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.impTrackUrls, 0, newArray, 0, i);
                        }
                        // Each readTag here consumes the repeated tag of the next entry, leaving
                        // the stream at its length prefix.
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        // The last string is read without consuming a tag, so the outer loop sees
                        // the field after the run.
                        newArray[i] = protoInput.readString();
                        this.impTrackUrls = newArray;
                    } else if (tag == 18) {
                        // Same append pattern for the click list under tag 18.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 18);
                        int i = this.clickTrackUrls == null ? 0 : this.clickTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.clickTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.clickTrackUrls = newArray;
                    } else if (tag == 26) {
                        // Same append pattern for the download list under tag 26.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 26);
                        int i = this.downloadTrackUrls == null ? 0 : this.downloadTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.downloadTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.downloadTrackUrls = newArray;
                    } else if (tag == 34) {
                        // Same append pattern for the install list under tag 34.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 34);
                        int i = this.installTrackUrls == null ? 0 : this.installTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.installTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.installTrackUrls = newArray;
                    } else if (tag == 42) {
                        // Same append pattern for the close list under tag 42.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 42);
                        int i = this.closeTrackUrls == null ? 0 : this.closeTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.closeTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.closeTrackUrls = newArray;
                    } else if (tag == 50) {
                        // Same append pattern for the play list under tag 50.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 50);
                        int i = this.playTrackUrls == null ? 0 : this.playTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.playTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.playTrackUrls = newArray;
                    } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return this;
        }
        
        /**
         * Returns 0 because only ints and strings are written.
         */
        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int flags)
        {
            // Null and empty lists are both written as a count of 0. On reading, the Parcel
            // constructor then leaves the shared empty array that clear() set.
            if (impTrackUrls == null || impTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                // writeStringArray also records its own length; the extra count written first lets
                // the constructor allocate an array of exactly that size before readStringArray
                // fills it.
                p.writeInt(impTrackUrls.length);
                p.writeStringArray(impTrackUrls);
            }
            // The six lists are written in field order; the constructor reads six counts in that
            // same order.
            if (clickTrackUrls == null || clickTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(clickTrackUrls.length);
                p.writeStringArray(clickTrackUrls);
            }
            if (downloadTrackUrls == null || downloadTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(downloadTrackUrls.length);
                p.writeStringArray(downloadTrackUrls);
            }
            if (installTrackUrls == null || installTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(installTrackUrls.length);
                p.writeStringArray(installTrackUrls);
            }
            if (closeTrackUrls == null || closeTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(closeTrackUrls.length);
                p.writeStringArray(closeTrackUrls);
            }
            if (playTrackUrls == null || playTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(playTrackUrls.length);
                p.writeStringArray(playTrackUrls);
            }
        }
        /**
         * Android finds this public static CREATOR field by name when rebuilding Tracking objects,
         * including through Ad's readParcelable.
         */
        public static final Parcelable.Creator<Tracking> CREATOR = new Parcelable.Creator<Tracking>() {
            @Override
            public Tracking createFromParcel(Parcel source)
            {
                return new Tracking(source);
            }

            @Override
            public Tracking[] newArray(int size)
            {
                return new Tracking[size];
            }
        };
        /**
         * Counts are read in the same order writeToParcel wrote them. A list with count 0 stays
         * the shared empty array that clear() set.
         */
        protected Tracking(Parcel in)
        {
            clear();
            int len;
            // Example: counts 2, 0, 0, 0, 0, 1 in the Parcel give impTrackUrls two strings and
            // playTrackUrls one, while the four lists in between keep the shared empty array.
            if ((len = in.readInt()) > 0) {
                impTrackUrls = new String[len];
                // readStringArray fills the given array from the Parcel, so its length must match
                // the length writeStringArray recorded; the count read just above provides that
                // size.
                in.readStringArray(impTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                clickTrackUrls = new String[len];
                in.readStringArray(clickTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                downloadTrackUrls = new String[len];
                in.readStringArray(downloadTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                installTrackUrls = new String[len];
                in.readStringArray(installTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                closeTrackUrls = new String[len];
                in.readStringArray(closeTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                playTrackUrls = new String[len];
                in.readStringArray(playTrackUrls);
            }
        }
    }
                  
                      
        
    /**
     * Video playback event lists: startTrackUrls, quarterTrackUrls, halfTrackUrls,
     * threeQuarterTrackUrls, pauseTrackUrls, resumeTrackUrls, completeTrackUrls, closeTrackUrls
     * and rewardTrackUrls are repeated string fields 1 to 9, handled like the lists in Tracking.
     */
    final class VideoExt extends MessageNano implements Parcelable
    {
        private static volatile VideoExt[] _emptyArray;
                                            
        /**
         * Field 1, repeated string; starts as the shared empty string array.
         */
        public String[] startTrackUrls;
                                                
        /**
         * Field 2, repeated string.
         */
        public String[] quarterTrackUrls;
                                                
        /**
         * Field 3, repeated string.
         */
        public String[] halfTrackUrls;
                                                
        /**
         * Field 4, repeated string.
         */
        public String[] threeQuarterTrackUrls;
                                                
        /**
         * Field 5, repeated string.
         */
        public String[] pauseTrackUrls;
                                                
        /**
         * Field 6, repeated string.
         */
        public String[] resumeTrackUrls;
                                                
        /**
         * Field 7, repeated string.
         */
        public String[] completeTrackUrls;
                                                
        /**
         * Field 8, repeated string; separate from Tracking's closeTrackUrls, which is field 5 of
         * that message.
         */
        public String[] closeTrackUrls;
                                                
        /**
         * Field 9, repeated string; the highest field number here, whose tag 74 still fits in one
         * byte.
         */
        public String[] rewardTrackUrls;
                    
        /**
         * Shared zero-length VideoExt array, built once under the runtime lock.
         */
        public static VideoExt[] emptyArray()
        {
            // Lazily initializes the empty array
            if ( _emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if ( _emptyArray == null) {
                        _emptyArray = new VideoExt[0];
                    }
                }
                                        }
            return _emptyArray;
        }
          
        /**
         * Starts with all nine lists pointing at the shared empty string array.
         */
        public VideoExt()
        {
            clear();
        }
          
        /**
         * Decodes a serialized VideoExt from a byte array into a new instance.
         */
        public static VideoExt parseFrom( byte[] bytes ) throws InvalidProtocolBufferNanoException
        {
            return MessageNano.mergeFrom( new VideoExt(), bytes);
        }

        /**
         * Reads a VideoExt from a positioned stream until a zero or end-group tag.
         */
        public static VideoExt parseFrom( CodedInputByteBufferNano protoInput ) throws IOException
        {
            return (new VideoExt()).mergeFrom(protoInput);
        }
                
        /**
         * Resets all nine lists to the shared empty array and marks the cached size as not
         * computed.
         */
        public VideoExt clear()
        {
            startTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            quarterTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            halfTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            threeQuarterTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            pauseTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            resumeTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            completeTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            closeTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            rewardTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            cachedSize = -1;
            return this;
        }
                                                      
        /**
         * Writes each non-null element of each list as its own entry under the list's field
         * number, in field order 1 to 9.
         */
        @Override
        public void writeTo( CodedOutputByteBufferNano protoOutput ) throws IOException
        {
            if (this.startTrackUrls != null && this.startTrackUrls.length > 0) {
                for (int i = 0; i < this.startTrackUrls.length; i++) {
                    String element = this.startTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(1, element);
                    }
                }
            }
            if (this.quarterTrackUrls != null && this.quarterTrackUrls.length > 0) {
                for (int i = 0; i < this.quarterTrackUrls.length; i++) {
                    String element = this.quarterTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(2, element);
                    }
                }
            }
            if (this.halfTrackUrls != null && this.halfTrackUrls.length > 0) {
                for (int i = 0; i < this.halfTrackUrls.length; i++) {
                    String element = this.halfTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(3, element);
                    }
                }
            }
            if (this.threeQuarterTrackUrls != null && this.threeQuarterTrackUrls.length > 0) {
                for (int i = 0; i < this.threeQuarterTrackUrls.length; i++) {
                    String element = this.threeQuarterTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(4, element);
                    }
                }
            }
            if (this.pauseTrackUrls != null && this.pauseTrackUrls.length > 0) {
                for (int i = 0; i < this.pauseTrackUrls.length; i++) {
                    String element = this.pauseTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(5, element);
                    }
                }
            }
            if (this.resumeTrackUrls != null && this.resumeTrackUrls.length > 0) {
                for (int i = 0; i < this.resumeTrackUrls.length; i++) {
                    String element = this.resumeTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(6, element);
                    }
                }
            }
            if (this.completeTrackUrls != null && this.completeTrackUrls.length > 0) {
                for (int i = 0; i < this.completeTrackUrls.length; i++) {
                    String element = this.completeTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(7, element);
                    }
                }
            }
            if (this.closeTrackUrls != null && this.closeTrackUrls.length > 0) {
                for (int i = 0; i < this.closeTrackUrls.length; i++) {
                    String element = this.closeTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(8, element);
                    }
                }
            }
            if (this.rewardTrackUrls != null && this.rewardTrackUrls.length > 0) {
                for (int i = 0; i < this.rewardTrackUrls.length; i++) {
                    String element = this.rewardTrackUrls[i];
                    if (element != null) {
                        protoOutput.writeString(9, element);
                    }
                }
            }
            super.writeTo(protoOutput);
        }
                      
        /**
         * Same scheme as Tracking: payload bytes plus one tag byte per non-null element, since
         * tags 10 to 74 fit in one byte.
         */
        @Override
        protected int computeSerializedSize() 
        {
            int size = super.computeSerializedSize();
                                                
            // Example: startTrackUrls = {"u"} with a null second slot counts one element: (1 + 1)
            // payload plus 1 tag byte = 3 bytes.
            if (this.startTrackUrls != null && this.startTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.startTrackUrls.length; i++) {
                    String element = this.startTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.quarterTrackUrls != null && this.quarterTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.quarterTrackUrls.length; i++) {
                    String element = this.quarterTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.halfTrackUrls != null && this.halfTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.halfTrackUrls.length; i++) {
                    String element = this.halfTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.threeQuarterTrackUrls != null && this.threeQuarterTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.threeQuarterTrackUrls.length; i++) {
                    String element = this.threeQuarterTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.pauseTrackUrls != null && this.pauseTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.pauseTrackUrls.length; i++) {
                    String element = this.pauseTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.resumeTrackUrls != null && this.resumeTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.resumeTrackUrls.length; i++) {
                    String element = this.resumeTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.completeTrackUrls != null && this.completeTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.completeTrackUrls.length; i++) {
                    String element = this.completeTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.closeTrackUrls != null && this.closeTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.closeTrackUrls.length; i++) {
                    String element = this.closeTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
                                                
            if (this.rewardTrackUrls != null && this.rewardTrackUrls.length > 0) {
                int dataCount = 0;
                int dataSize = 0;
                for (int i = 0; i < this.rewardTrackUrls.length; i++) {
                    String element = this.rewardTrackUrls[i];
                    if (element != null) {
                        dataCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }
                size += dataSize;
                size += 1 * dataCount;
            }
            return size;
        }
          
        /**
         * Tags 10 to 74 step by 8 through fields 1 to 9, all length-delimited strings; each run is
         * appended to the matching list.
         */
        @Override
        public VideoExt mergeFrom( CodedInputByteBufferNano protoInput) throws IOException
        {
            while (true) {
                int tag = protoInput.readTag();
                if (tag != 0) {
                    if (tag == 10) {
                        // Counts the run including the current entry, then rewinds so the array
                        // can be sized once. Example: 1 URL held and 2 incoming give 3 slots, with
                        // the old URL copied into slot 0.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 10);
                        int i = this.startTrackUrls == null ? 0 : this.startTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.startTrackUrls, 0, newArray, 0, i);
                        }
                        // Slots before the last are read and followed by readTag, which consumes
                        // the next repeated tag.
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        // The last slot is read without consuming a tag, leaving the next field's
                        // tag for the outer loop.
                        newArray[i] = protoInput.readString();
                        this.startTrackUrls = newArray;
                    } else if (tag == 18) {
                        // Same append pattern for the quarter list under tag 18.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 18);
                        int i = this.quarterTrackUrls == null ? 0 : this.quarterTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.quarterTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.quarterTrackUrls = newArray;
                    } else if (tag == 26) {
                        // Same append pattern for the half list under tag 26.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 26);
                        int i = this.halfTrackUrls == null ? 0 : this.halfTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.halfTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.halfTrackUrls = newArray;
                    } else if (tag == 34) {
                        // Same append pattern for the three-quarter list under tag 34.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 34);
                        int i = this.threeQuarterTrackUrls == null ? 0 : this.threeQuarterTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.threeQuarterTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.threeQuarterTrackUrls = newArray;
                    } else if (tag == 42) {
                        // Same append pattern for the pause list under tag 42.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 42);
                        int i = this.pauseTrackUrls == null ? 0 : this.pauseTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.pauseTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.pauseTrackUrls = newArray;
                    } else if (tag == 50) {
                        // Same append pattern for the resume list under tag 50.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 50);
                        int i = this.resumeTrackUrls == null ? 0 : this.resumeTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.resumeTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.resumeTrackUrls = newArray;
                    } else if (tag == 58) {
                        // Same append pattern for the complete list under tag 58.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 58);
                        int i = this.completeTrackUrls == null ? 0 : this.completeTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.completeTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.completeTrackUrls = newArray;
                    } else if (tag == 66) {
                        // Same append pattern for the close list under tag 66.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 66);
                        int i = this.closeTrackUrls == null ? 0 : this.closeTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.closeTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.closeTrackUrls = newArray;
                    } else if (tag == 74) {
                        // Same append pattern for the reward list under tag 74.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(protoInput, 74);
                        int i = this.rewardTrackUrls == null ? 0 : this.rewardTrackUrls.length;
                        String[] newArray = new String[(i + arrayLength)];
                        if (i != 0) {
                            System.arraycopy(this.rewardTrackUrls, 0, newArray, 0, i);
                        }
                        while (i < newArray.length - 1) {
                            newArray[i] = protoInput.readString();
                            protoInput.readTag();
                            i++;
                        }
                        newArray[i] = protoInput.readString();
                        this.rewardTrackUrls = newArray;
                    } else if (!WireFormatNano.parseUnknownField(protoInput, tag)) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return this;
        }
        
        /**
         * Returns 0 because only ints and strings are written.
         */
        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int flags)
        {
            // Each of the nine lists is written as a count, with null and empty both giving 0,
            // followed by the string array only when the count is positive. The constructor reads
            // nine counts in this same field order, so adding or reordering a list must change
            // both sides.
            if (startTrackUrls == null || startTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                // The count comes before writeStringArray's own length so the reader can allocate
                // the exact array first.
                p.writeInt(startTrackUrls.length);
                p.writeStringArray(startTrackUrls);
            }
            if (quarterTrackUrls == null || quarterTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(quarterTrackUrls.length);
                p.writeStringArray(quarterTrackUrls);
            }
            if (halfTrackUrls == null || halfTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(halfTrackUrls.length);
                p.writeStringArray(halfTrackUrls);
            }
            if (threeQuarterTrackUrls == null || threeQuarterTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(threeQuarterTrackUrls.length);
                p.writeStringArray(threeQuarterTrackUrls);
            }
            if (pauseTrackUrls == null || pauseTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(pauseTrackUrls.length);
                p.writeStringArray(pauseTrackUrls);
            }
            if (resumeTrackUrls == null || resumeTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(resumeTrackUrls.length);
                p.writeStringArray(resumeTrackUrls);
            }
            if (completeTrackUrls == null || completeTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(completeTrackUrls.length);
                p.writeStringArray(completeTrackUrls);
            }
            if (closeTrackUrls == null || closeTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(closeTrackUrls.length);
                p.writeStringArray(closeTrackUrls);
            }
            if (rewardTrackUrls == null || rewardTrackUrls.length == 0) {
                p.writeInt(0);
            } else {
                p.writeInt(rewardTrackUrls.length);
                p.writeStringArray(rewardTrackUrls);
            }
        }
        /**
         * Android finds this public static CREATOR field by name when rebuilding VideoExt objects,
         * including through Ad's readParcelable.
         */
        public static final Parcelable.Creator<VideoExt> CREATOR = new Parcelable.Creator<VideoExt>() {
            @Override
            public VideoExt createFromParcel(Parcel source)
            {
                return new VideoExt(source);
            }

            @Override
            public VideoExt[] newArray(int size)
            {
                return new VideoExt[size];
            }
        };
        /**
         * A count of 0 leaves the matching list as the empty array clear() set. Only positive
         * counts allocate an array and read it.
         */
        protected VideoExt(Parcel in)
        {
            // clear() runs first so that every list whose count is 0 ends up non-null.
            clear();
            int len;
            if ((len = in.readInt()) > 0) {
                startTrackUrls = new String[len];
                // readStringArray fills this array in place, so it must have exactly the length
                // writeStringArray recorded, which the preceding count provides.
                in.readStringArray(startTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                quarterTrackUrls = new String[len];
                in.readStringArray(quarterTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                halfTrackUrls = new String[len];
                in.readStringArray(halfTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                threeQuarterTrackUrls = new String[len];
                in.readStringArray(threeQuarterTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                pauseTrackUrls = new String[len];
                in.readStringArray(pauseTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                resumeTrackUrls = new String[len];
                in.readStringArray(resumeTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                completeTrackUrls = new String[len];
                in.readStringArray(completeTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                closeTrackUrls = new String[len];
                in.readStringArray(closeTrackUrls);
            }
            if ((len = in.readInt()) > 0) {
                rewardTrackUrls = new String[len];
                in.readStringArray(rewardTrackUrls);
            }
        }
    }
                  
                      
                                                                                                                                                      
    /**
     * Device type values. Device.mergeFrom stores devicetype only when it is one of 0 to 5, which
     * is exactly this group.
     */
    int DEVICE_UNKNOWN = 0;
    int PHONE_TABLET = 1;
    int PC = 2;
    int TV = 3;
    int PHONE = 4;
    int TABLET = 5;

    /**
     * Location type values. Geo.mergeFrom stores type only when it is one of 0 to 3, which is
     * exactly this group.
     */
    int LOCATION_UNKNOWN = 0;
    int GPS_LOCATION = 1;
    int IP = 2;
    int USER_PROVIDED = 3;
}
