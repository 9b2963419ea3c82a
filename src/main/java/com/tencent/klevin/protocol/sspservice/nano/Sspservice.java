/*
 * Defines the protobuf-nano message classes for an ad exchange. SspRequestComp bundles an App, a
 * DeviceComp with an embedded GeoComp, and repeated Position entries. SspResponseComp bundles
 * repeated PosAd entries, each holding Ad objects built from Adm data, Tracking URL lists and
 * VideoExt URL lists. Every message follows the same cycle: clear() resets fields to defaults and
 * invalidates cachedSize; writeTo and computeSerializedSize emit and measure only non-default
 * fields, in ascending field order; mergeFrom dispatches on wire tags, appending to repeated
 * fields and merging into existing nested messages. Ad, Adm and Tracking also implement Android
 * Parcelable, with a hand-written value order that each constructor and its writeToParcel must
 * share.
 */
package com.tencent.klevin.protocol.sspservice.nano;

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
 * Acts only as a namespace: every nested class here is implicitly public and static, and every int
 * field is implicitly a public static final constant, so callers write Sspservice.Ad or
 * Sspservice.PHONE.
 */
public interface Sspservice {
    /**
     * Device type codes. DeviceComp.mergeFrom keeps an incoming deviceType only when it is one of
     * these six values, 0 through 5. DeviceComp.writeTo sends whatever deviceType holds without
     * checking it.
     */
    int DEVICE_UNKNOWN = 0;
    int PHONE_TABLET = 1;
    int PC = 2;
    int TV = 3;
    int PHONE = 4;
    int TABLET = 5;

    /**
     * Location type codes. GeoComp.mergeFrom keeps an incoming locationType only when it is 0
     * through 3, the four values declared here, and otherwise leaves the field as it was.
     */
    int LOCATION_UNKNOWN = 0;
    int GPS_LOCATION = 1;
    int IP = 2;
    int USER_PROVIDED = 3;

    /**
     * One ad inside a PosAd list, carrying nested Adm, Tracking and VideoExt messages, a price and
     * the nurl string as protobuf fields 1 to 5. It can also travel in an Android Parcel, but that
     * form holds only adm, tracking, price and nurl, so videoExt is null after a parcel round
     * trip.
     */
    final class Ad extends MessageNano implements Parcelable {
        /**
         * Shared zero-length array returned by emptyArray(). It is volatile so that a thread
         * seeing it non-null also sees the fully built array created inside the lock.
         */
        private static volatile Ad[] _emptyArray;
        /**
         * Parcel.readParcelable finds this CREATOR on the class named in the parcel and calls
         * createFromParcel, which hands the parcel to the protected constructor below.
         */
        public static final Creator<Ad> CREATOR = new Creator<Ad>() {
            @Override
            public Ad createFromParcel(Parcel source) {
                return new Ad(source);
            }

            @Override
            public Ad[] newArray(int size) {
                // Returns an array of the requested size filled with nulls, as the
                // Parcelable.Creator contract requires for typed arrays.
                return new Ad[size];
            }
        };
        /**
         * Field 1, a nested message. Null means absent and writeTo skips it; mergeFrom creates it
         * on the first tag 10 it sees.
         */
        public Adm adm;
        /**
         * Field 2, a nested message read on tag 18 and written only when non-null.
         */
        public Tracking tracking;
        /**
         * Field 3, a nested message read on tag 26. It is not part of the parcel form.
         */
        public VideoExt videoExt;
        /**
         * Field 4, written as a varint int32 under tag 32, and only when non-zero.
         */
        public int price;
        /**
         * Field 5, a string under tag 42. clear() sets it to the empty string, which writeTo
         * treats as absent.
         */
        public String nurl;

        /**
         * Rebuilds an Ad from a parcel in exactly the order writeToParcel wrote it: adm, tracking,
         * price, nurl. It does not call clear(), so videoExt keeps Java's default null.
         */
        protected Ad(Parcel in) {
            // readParcelable uses the given class loader to resolve the class name that
            // writeParcelable recorded. A null written by writeParcelable comes back as null here.
            adm = in.readParcelable(Adm.class.getClassLoader());
            tracking = in.readParcelable(Tracking.class.getClassLoader());
            price = in.readInt();
            nurl = in.readString();
        }

        /**
         * Lazily creates one shared zero-length Ad array, which PosAd.clear() uses as the empty
         * value of its repeated ad field. The outer check avoids locking on every call. The inner
         * check, inside the lock, stops two threads that both saw null from each creating an
         * array.
         */
        public static Ad[] emptyArray() {
            if (_emptyArray == null) {

                // The lock object comes from the library and is the same one every emptyArray() in
                // this file synchronises on.
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Ad[0];
                    }

                }
            }
            return _emptyArray;
        }

        /**
         * Starts from the cleared state so every string field is the empty string rather than
         * null. writeTo and computeSerializedSize call equals on those strings and depend on that.
         */
        public Ad() {
            this.clear();
        }

        /**
         * Parses a complete serialized Ad from a byte array. The library wraps the bytes in an
         * input buffer and runs mergeFrom on the fresh instance. Truncated or malformed data is
         * reported as InvalidProtocolBufferNanoException.
         */
        public static Ad parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Ad(), input);
        }

        /**
         * Reads an Ad from an already positioned input buffer until readTag reports 0. That
         * happens at the end of the buffer or of its current limit, as when an enclosing message
         * calls readMessage.
         */
        public static Ad parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new Ad()).mergeFrom(input);
        }

        /**
         * Resets every field to its protobuf default (null message, 0, empty string) and returns
         * this so calls can chain, as the constructor does.
         */
        public Ad clear() {
            this.adm = null;
            this.tracking = null;
            this.videoExt = null;
            this.price = 0;
            this.nurl = "";
            // A value of -1 marks the serialized size as unknown, so the next getSerializedSize
            // call runs computeSerializedSize again instead of reusing a stale value.
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Emits fields in ascending field number and leaves out every field at its default. A
            // reader still rebuilds the same defaults, because its own clear() set them before
            // merging.
            if (this.adm != null) {
                // writeMessage writes the tag, then the nested message's length, then its fields,
                // so the nested message must report a size that matches what it writes.
                output.writeMessage(1, this.adm);
            }

            if (this.tracking != null) {
                output.writeMessage(2, this.tracking);
            }

            if (this.videoExt != null) {
                output.writeMessage(3, this.videoExt);
            }

            // A price of 0 cannot be told apart on the wire from an absent price: nothing is
            // written, and the reader keeps its default 0.
            if (this.price != 0) {
                output.writeInt32(4, this.price);
            }

            // nurl must hold a string, never null, when this runs, because equals is called on it;
            // clear() and mergeFrom only store non-null strings.
            if (!this.nurl.equals("")) {
                output.writeString(5, this.nurl);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must test exactly the same conditions as writeTo, field by field. When an Ad is
            // nested in PosAd, this size is written as its length prefix, so a mismatch would
            // throw every reader of the enclosing message out of step.
            int size = super.computeSerializedSize();
            if (this.adm != null) {
                // computeMessageSize counts the tag byte, the length varint and the nested
                // message's own size. For example, a 200-byte Adm costs 1 + 2 + 200 = 203 bytes,
                // since 200 needs a two-byte varint.
                size += CodedOutputByteBufferNano.computeMessageSize(1, this.adm);
            }

            if (this.tracking != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.tracking);
            }

            if (this.videoExt != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.videoExt);
            }

            if (this.price != 0) {
                // computeInt32Size counts a one-byte tag plus the varint. A price of 100 costs 1 +
                // 1 = 2 bytes and 300 costs 1 + 2 = 3. A negative price costs 1 + 10, because
                // int32 varints are sign-extended to 64 bits.
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.price);
            }

            if (!this.nurl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.nurl);
            }

            return size;
        }

        @Override
        public Ad mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            // readTag returns 0 once the input, or the limit set by an enclosing readMessage, is
            // used up, which ends the loop. Each tag is the field number times 8 plus the wire
            // type.
            while((tag = input.readTag()) != 0) {
                // 10 is field 1 with wire type 2 (length-delimited); 18 and 26 are fields 2 and 3
                // likewise. 32 is field 4 with wire type 0 (varint), and 42 is field 5,
                // length-delimited.
                if (tag != 10) {
                    if (tag != 18) {
                        if (tag != 26) {
                            if (tag != 32) {
                                if (tag != 42) {
                                    // Any other tag is skipped according to its wire type.
                                    // parseUnknownField returns false only for an end-group tag;
                                    // this message then stops reading and leaves the rest to its
                                    // caller.
                                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                                        return this;
                                    }
                                } else {
                                    this.nurl = input.readString();
                                }
                            } else {
                                // A later occurrence of the same scalar field overwrites the
                                // earlier one.
                                this.price = input.readInt32();
                            }
                        } else {
                            // The nested message is created only when absent, so a second
                            // occurrence of field 3 merges into the existing VideoExt instead of
                            // replacing it, and its repeated URL lists accumulate.
                            if (this.videoExt == null) {
                                this.videoExt = new VideoExt();
                            }

                            input.readMessage(this.videoExt);
                        }
                    } else {
                        if (this.tracking == null) {
                            this.tracking = new Tracking();
                        }

                        input.readMessage(this.tracking);
                    }
                } else {
                    if (this.adm == null) {
                        this.adm = new Adm();
                    }

                    // readMessage reads the length prefix, limits the input to that many bytes,
                    // lets Adm.mergeFrom consume them and then restores the outer limit.
                    input.readMessage(this.adm);
                }
            }
            return this;
        }

        /**
         * Returns 0 because the parcel form holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the contract with the Parcel constructor: adm, tracking, price, nurl.
            // A new value must go into both methods at the same position.
            dest.writeParcelable(adm, flags);
            dest.writeParcelable(tracking, flags);
            dest.writeInt(price);
            dest.writeString(nurl);
        }
    }

    /**
     * Result for one position: a posId, a status code with errMsg, and a repeated list of Ad
     * messages under field 4. mergeFrom grows the ad array by appending whole runs of consecutive
     * field-4 records.
     */
    final class PosAd extends MessageNano {
        private static volatile PosAd[] _emptyArray;
        /**
         * Field 1, an int64 varint under tag 8. 0 is not written.
         */
        public long posId;
        /**
         * Field 2, an int32 under tag 16, omitted when 0.
         */
        public int code;
        /**
         * Field 3, a string under tag 26, omitted when empty.
         */
        public String errMsg;
        /**
         * Field 4, repeated, with each element written as its own tag-34 record. clear() points it
         * at the shared zero-length array from Ad.emptyArray() rather than null.
         */
        public Ad[] ad;

        /**
         * Same double-checked lazy creation as Ad.emptyArray(); SspResponseComp.clear() uses the
         * result for its posAd field.
         */
        public static PosAd[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new PosAd[0];
                    }

                }
            }
            return _emptyArray;
        }

        public PosAd() {
            this.clear();
        }

        public static PosAd parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PosAd(), input);
        }

        /**
         * For callers that already hold an input buffer. Reading stops at tag 0 or at an end-group
         * tag.
         */
        public static PosAd parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new PosAd()).mergeFrom(input);
        }

        /**
         * Returns this. The ad list goes back to the shared empty array rather than being emptied
         * in place.
         */
        public PosAd clear() {
            this.posId = 0L;
            this.code = 0;
            this.errMsg = "";
            // Every cleared PosAd shares this single zero-length array. Since it has no slots,
            // sharing it cannot carry state from one instance to another.
            this.ad = Ad.emptyArray();
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A posId of 0 is not written. Int64 varints take 1 to 10 bytes depending on
            // magnitude.
            if (this.posId != 0L) {
                output.writeInt64(1, this.posId);
            }

            if (this.code != 0) {
                output.writeInt32(2, this.code);
            }

            if (!this.errMsg.equals("")) {
                output.writeString(3, this.errMsg);
            }

            // A null array and an empty one both produce no output. Null slots inside the array
            // are skipped, so they are gone after a round trip.
            if (this.ad != null && this.ad.length > 0) {
                for(int i = 0; i < this.ad.length; ++i) {
                    Ad element = this.ad[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.posId != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.posId);
            }

            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.code);
            }

            if (!this.errMsg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.errMsg);
            }

            // Must skip the same null slots as writeTo so the size matches the bytes actually
            // written.
            if (this.ad != null && this.ad.length > 0) {
                for(int i = 0; i < this.ad.length; ++i) {
                    Ad element = this.ad[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }

            return size;
        }

        @Override
        public PosAd mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while((tag = input.readTag()) != 0) {
                // Tags: 8 is posId (field 1, varint), 16 is code (field 2, varint), 26 is errMsg
                // (field 3, string), 34 is one Ad (field 4, message).
                if (tag != 8) {
                    if (tag != 16) {
                        if (tag != 26) {
                            if (tag != 34) {
                                if (!WireFormatNano.parseUnknownField(input, tag)) {
                                    return this;
                                }
                            } else {
                                // Counts how many tag-34 records follow back to back, including
                                // the one whose tag was just read. It then rewinds, so the input
                                // is again positioned just after that first tag.
                                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                                // Existing entries are kept: the new array holds the old ones
                                // first, then the new run.
                                int i = this.ad == null ? 0 : this.ad.length;

                                // Example: ad already holds 2 entries and 3 consecutive tag-34
                                // records arrive, so the new array has 5 slots. Indices 2 and 3
                                // are filled in the loop, and index 4 after it.
                                Ad[] newArray = new Ad[i + arrayLength];
                                if (i != 0) {
                                    System.arraycopy(this.ad, 0, newArray, 0, i);
                                }

                                // Every element but the last is followed by readTag, which
                                // consumes the next tag 34 that the count showed is there. The
                                // last element is not, because the outer while reads the following
                                // tag itself.
                                while(i < newArray.length - 1) {
                                    newArray[i] = new Ad();
                                    input.readMessage(newArray[i]);
                                    input.readTag();
                                    ++i;
                                }

                                // The slot after the loop always exists, since arrayLength is at
                                // least 1: it counts the record whose tag started this branch.
                                newArray[i] = new Ad();
                                input.readMessage(newArray[i]);
                                // The field switches to the new array only after the whole run has
                                // been read, so an IOException partway through leaves the previous
                                // array in place.
                                this.ad = newArray;
                            }
                        } else {
                            this.errMsg = input.readString();
                        }
                    } else {
                        this.code = input.readInt32();
                    }
                } else {
                    this.posId = input.readInt64();
                }
            }
            return this;
        }
    }

    /**
     * Top-level reply: a status code and errMsg, a requestId string, a repeated list of PosAd
     * under field 4 and a ticket string under field 5. parseFrom(byte[]) decodes a whole reply;
     * the nested PosAd, Ad, Adm, Tracking and VideoExt objects are built by readMessage calls down
     * the mergeFrom chain.
     */
    final class SspResponseComp extends MessageNano {
        private static volatile SspResponseComp[] _emptyArray;
        /**
         * Field 1, an int32 under tag 8.
         */
        public int code;
        /**
         * Field 2, a string under tag 18.
         */
        public String errMsg;
        /**
         * Field 3, a string under tag 26.
         */
        public String requestId;
        /**
         * Field 4, repeated PosAd, with one tag-34 record per non-null element.
         */
        public PosAd[] posAd;
        /**
         * Field 5, a string under tag 42, written after the posAd records because output follows
         * field order.
         */
        public String ticket;

        public static SspResponseComp[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SspResponseComp[0];
                    }

                }
            }
            return _emptyArray;
        }

        public SspResponseComp() {
            this.clear();
        }

        /**
         * Decodes a full reply from bytes. A truncated or malformed buffer raises
         * InvalidProtocolBufferNanoException instead of returning an object.
         */
        public static SspResponseComp parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SspResponseComp(), input);
        }

        public static SspResponseComp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new SspResponseComp()).mergeFrom(input);
        }

        /**
         * Resets the reply. cachedSize -1 makes the next size query recompute.
         */
        public SspResponseComp clear() {
            this.code = 0;
            this.errMsg = "";
            this.requestId = "";
            // Shared zero-length array from PosAd.emptyArray() instead of null.
            this.posAd = PosAd.emptyArray();
            this.ticket = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // A code of 0 is not written, so a reader cannot tell 0 from absent.
            if (this.code != 0) {
                output.writeInt32(1, this.code);
            }

            if (!this.errMsg.equals("")) {
                output.writeString(2, this.errMsg);
            }

            if (!this.requestId.equals("")) {
                output.writeString(3, this.requestId);
            }

            // Each non-null PosAd becomes its own field-4 record, in array order. A null or empty
            // array writes nothing.
            if (this.posAd != null && this.posAd.length > 0) {
                for(int i = 0; i < this.posAd.length; ++i) {
                    PosAd element = this.posAd[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }

            if (!this.ticket.equals("")) {
                output.writeString(5, this.ticket);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Sums the same fields writeTo emits. Each PosAd is measured with computeMessageSize,
            // which in turn asks that PosAd for its own size.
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

            if (this.posAd != null && this.posAd.length > 0) {
                for(int i = 0; i < this.posAd.length; ++i) {
                    PosAd element = this.posAd[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }

            if (!this.ticket.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.ticket);
            }

            return size;
        }

        @Override
        public SspResponseComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while((tag = input.readTag()) != 0) {
                // 8 is code (varint), 18 errMsg, 26 requestId, 34 one PosAd, 42 ticket. All but
                // the first are length-delimited.
                if (tag != 8) {
                    if (tag != 18) {
                        if (tag != 26) {
                            if (tag != 34) {
                                if (tag != 42) {
                                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                                        return this;
                                    }
                                } else {
                                    // ticket may arrive before or after the posAd records;
                                    // dispatching on the tag makes their order irrelevant.
                                    this.ticket = input.readString();
                                }
                            } else {
                                // Same run-append scheme as PosAd's ad field: count the
                                // consecutive tag-34 records, copy the old entries, then read each
                                // new PosAd, consuming the separating tag after every element
                                // except the last.
                                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                                int i = this.posAd == null ? 0 : this.posAd.length;

                                PosAd[] newArray = new PosAd[i + arrayLength];
                                if (i != 0) {
                                    System.arraycopy(this.posAd, 0, newArray, 0, i);
                                }

                                // Example: with posAd empty and two consecutive records,
                                // arrayLength is 2. The loop reads index 0 and the tag after it,
                                // and index 1 is read after the loop.
                                while(i < newArray.length - 1) {
                                    newArray[i] = new PosAd();
                                    input.readMessage(newArray[i]);
                                    input.readTag();
                                    ++i;
                                }

                                newArray[i] = new PosAd();
                                input.readMessage(newArray[i]);
                                this.posAd = newArray;
                            }
                        } else {
                            this.requestId = input.readString();
                        }
                    } else {
                        this.errMsg = input.readString();
                    }
                } else {
                    this.code = input.readInt32();
                }
            }
            return this;
        }
    }

    /**
     * Location block embedded in DeviceComp as field 3: two doubles for latitude and longitude, a
     * locationType code checked on read against the LOCATION_ constants, and three strings.
     */
    final class GeoComp extends MessageNano {
        private static volatile GeoComp[] _emptyArray;
        /**
         * Field 1, a 64-bit double under tag 9 (wire type 1, a fixed 8 bytes).
         */
        public double latitude;
        /**
         * Field 2, a double under tag 17.
         */
        public double longitude;
        /**
         * Field 3, an int32 under tag 24, stored by mergeFrom only when it is 0 to 3.
         */
        public int locationType;
        /**
         * Fields 4, 5 and 6 are strings under tags 34, 42 and 50.
         */
        public String geoSource;
        public String geoAddress;
        public String geoExtra;

        public static GeoComp[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new GeoComp[0];
                    }

                }
            }
            return _emptyArray;
        }

        public GeoComp() {
            this.clear();
        }

        /**
         * Decodes a GeoComp on its own. Inside DeviceComp the same mergeFrom runs through
         * readMessage instead.
         */
        public static GeoComp parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new GeoComp(), input);
        }

        public static GeoComp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new GeoComp()).mergeFrom(input);
        }

        /**
         * Resets coordinates to 0.0 and strings to the empty string, the values writeTo omits.
         */
        public GeoComp clear() {
            this.latitude = 0.0;
            this.longitude = 0.0;
            this.locationType = 0;
            this.geoSource = "";
            this.geoAddress = "";
            this.geoExtra = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Compares raw bits rather than using !=. -0.0 has a different bit pattern from 0.0,
            // so it is written, whereas a plain latitude != 0.0 test would drop it. Exactly +0.0
            // is never sent, so it cannot be told apart from a missing latitude.
            if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(1, this.latitude);
            }

            if (Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(0.0)) {
                output.writeDouble(2, this.longitude);
            }

            // locationType is sent as given, even outside 0 to 3; only the reading side filters
            // it.
            if (this.locationType != 0) {
                output.writeInt32(3, this.locationType);
            }

            if (!this.geoSource.equals("")) {
                output.writeString(4, this.geoSource);
            }

            if (!this.geoAddress.equals("")) {
                output.writeString(5, this.geoAddress);
            }

            if (!this.geoExtra.equals("")) {
                output.writeString(6, this.geoExtra);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // A double always costs 9 bytes, one tag byte plus 8 fixed bytes, whatever its value.
            if (Double.doubleToLongBits(this.latitude) != Double.doubleToLongBits(0.0)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(1, this.latitude);
            }

            if (Double.doubleToLongBits(this.longitude) != Double.doubleToLongBits(0.0)) {
                size += CodedOutputByteBufferNano.computeDoubleSize(2, this.longitude);
            }

            if (this.locationType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.locationType);
            }

            if (!this.geoSource.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.geoSource);
            }

            if (!this.geoAddress.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.geoAddress);
            }

            if (!this.geoExtra.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.geoExtra);
            }

            return size;
        }

        @Override
        public GeoComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while((tag = input.readTag()) != 0) {
                // 9 is field 1 with wire type 1 (fixed 64-bit), and 17 is field 2 likewise. 24 is
                // field 3, varint. 34, 42 and 50 are fields 4 to 6, length-delimited.
                if (tag != 9) {
                    if (tag != 17) {
                        if (tag != 24) {
                            if (tag != 34) {
                                if (tag != 42) {
                                    if (tag != 50) {
                                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                                            return this;
                                        }
                                    } else {
                                        this.geoExtra = input.readString();
                                    }
                                } else {
                                    this.geoAddress = input.readString();
                                }
                            } else {
                                this.geoSource = input.readString();
                            }
                        } else {
                            // only known location types are taken over
                            int value = input.readInt32();
                            // A value such as 7 is consumed from the input but not stored, so
                            // locationType keeps whatever it held before this record. The accepted
                            // cases fall into the empty default, which does nothing more.
                            switch(value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.locationType = value;
                            default:
                            }
                        }
                    } else {
                        // readDouble consumes exactly 8 little-endian bytes, matching wire type 1.
                        this.longitude = input.readDouble();
                    }
                } else {
                    this.latitude = input.readDouble();
                }
            }
            return this;
        }
    }

    /**
     * Device description embedded in SspRequestComp as field 3: sixteen string and int fields plus
     * a nested GeoComp. Field numbers run 1 to 17 in declaration order, and mergeFrom checks
     * deviceType against the DEVICE_ constants.
     */
    final class DeviceComp extends MessageNano {
        private static volatile DeviceComp[] _emptyArray;
        public String deviceId;
        public String deviceOs;
        /**
         * Field 3, a nested GeoComp; null means absent. mergeFrom creates it on the first tag 26
         * and merges later occurrences into it.
         */
        public GeoComp geo;
        public String deviceBrand;
        public String deviceModel;
        public String osVersion;
        public String deviceLanguage;
        /**
         * Fields 8 and 9 are int32 varints under tags 64 and 72; 0 is not written.
         */
        public int screenWidth;
        public int screenHeight;
        public String networkType;
        public String carrier;
        public String userAgent;
        /**
         * Field 13, an int32 under tag 104. Only 0 to 5 survive mergeFrom.
         */
        public int deviceType;
        public String imei;
        public String oaid;
        /**
         * Fields 14 and 15 still have one-byte tags (114, 122). Fields 16 and 17 have tags 130 and
         * 138, which need two varint bytes.
         */
        public String androidId;
        public String macAddress;

        public static DeviceComp[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new DeviceComp[0];
                    }

                }
            }
            return _emptyArray;
        }

        public DeviceComp() {
            this.clear();
        }

        public static DeviceComp parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new DeviceComp(), input);
        }

        public static DeviceComp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new DeviceComp()).mergeFrom(input);
        }

        /**
         * Resets all seventeen fields. geo goes back to null, so a reused DeviceComp drops its old
         * GeoComp instead of merging into it.
         */
        public DeviceComp clear() {
            this.deviceId = "";
            this.deviceOs = "";
            this.geo = null;
            this.deviceBrand = "";
            this.deviceModel = "";
            this.osVersion = "";
            this.deviceLanguage = "";
            this.screenWidth = 0;
            this.screenHeight = 0;
            this.networkType = "";
            this.carrier = "";
            this.userAgent = "";
            this.deviceType = 0;
            this.imei = "";
            this.oaid = "";
            this.androidId = "";
            this.macAddress = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Every string is checked with equals, so none may be null when writeTo runs; clear()
            // and mergeFrom only store non-null strings.
            if (!this.deviceId.equals("")) {
                output.writeString(1, this.deviceId);
            }

            if (!this.deviceOs.equals("")) {
                output.writeString(2, this.deviceOs);
            }

            // The nested GeoComp is written whole as a length-delimited record, even when all its
            // own fields are default. It then costs two bytes, the tag and a zero length.
            if (this.geo != null) {
                output.writeMessage(3, this.geo);
            }

            if (!this.deviceBrand.equals("")) {
                output.writeString(4, this.deviceBrand);
            }

            if (!this.deviceModel.equals("")) {
                output.writeString(5, this.deviceModel);
            }

            if (!this.osVersion.equals("")) {
                output.writeString(6, this.osVersion);
            }

            if (!this.deviceLanguage.equals("")) {
                output.writeString(7, this.deviceLanguage);
            }

            if (this.screenWidth != 0) {
                output.writeInt32(8, this.screenWidth);
            }

            if (this.screenHeight != 0) {
                output.writeInt32(9, this.screenHeight);
            }

            if (!this.networkType.equals("")) {
                output.writeString(10, this.networkType);
            }

            if (!this.carrier.equals("")) {
                output.writeString(11, this.carrier);
            }

            if (!this.userAgent.equals("")) {
                output.writeString(12, this.userAgent);
            }

            if (this.deviceType != 0) {
                output.writeInt32(13, this.deviceType);
            }

            if (!this.imei.equals("")) {
                output.writeString(14, this.imei);
            }

            if (!this.oaid.equals("")) {
                output.writeString(15, this.oaid);
            }

            if (!this.androidId.equals("")) {
                output.writeString(16, this.androidId);
            }

            if (!this.macAddress.equals("")) {
                output.writeString(17, this.macAddress);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo. The result becomes DeviceComp's length prefix inside
            // SspRequestComp.
            int size = super.computeSerializedSize();
            if (!this.deviceId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.deviceId);
            }

            if (!this.deviceOs.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.deviceOs);
            }

            if (this.geo != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.geo);
            }

            if (!this.deviceBrand.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.deviceBrand);
            }

            if (!this.deviceModel.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.deviceModel);
            }

            if (!this.osVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.osVersion);
            }

            if (!this.deviceLanguage.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.deviceLanguage);
            }

            if (this.screenWidth != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(8, this.screenWidth);
            }

            if (this.screenHeight != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(9, this.screenHeight);
            }

            if (!this.networkType.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.networkType);
            }

            if (!this.carrier.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.carrier);
            }

            if (!this.userAgent.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, this.userAgent);
            }

            if (this.deviceType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(13, this.deviceType);
            }

            if (!this.imei.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, this.imei);
            }

            if (!this.oaid.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(15, this.oaid);
            }

            if (!this.androidId.equals("")) {
                // computeStringSize accounts for the two-byte tag of field 16. For example, a
                // 16-character ASCII androidId costs 2 + 1 + 16 = 19 bytes.
                size += CodedOutputByteBufferNano.computeStringSize(16, this.androidId);
            }

            if (!this.macAddress.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(17, this.macAddress);
            }

            return size;
        }

        @Override
        public DeviceComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while((tag = input.readTag()) != 0) {
                // The label lets the inner deviceType switch leave this outer switch directly, so
                // control goes back to the while loop for the next tag.
                label126:
                switch(tag) {
                // Cases are full tag values, the field number times 8 plus the wire type: 10 for
                // field 1 string, 64 for field 8 varint, 104 for field 13 varint.
                case 10:
                    this.deviceId = input.readString();
                    break;
                case 18:
                    this.deviceOs = input.readString();
                    break;
                case 26:
                    if (this.geo == null) {
                        this.geo = new GeoComp();
                    }

                    input.readMessage(this.geo);
                    break;
                case 34:
                    this.deviceBrand = input.readString();
                    break;
                case 42:
                    this.deviceModel = input.readString();
                    break;
                case 50:
                    this.osVersion = input.readString();
                    break;
                case 58:
                    this.deviceLanguage = input.readString();
                    break;
                case 64:
                    this.screenWidth = input.readInt32();
                    break;
                case 72:
                    this.screenHeight = input.readInt32();
                    break;
                case 82:
                    this.networkType = input.readString();
                    break;
                case 90:
                    this.carrier = input.readString();
                    break;
                case 98:
                    this.userAgent = input.readString();
                    break;
                case 104:
                    // only known device types are taken over
                    int value = input.readInt32();
                    // A value such as 9 is consumed from the input but not stored, so deviceType
                    // keeps its previous value.
                    switch(value) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        this.deviceType = value;
                        // Both branches must break to the label. A plain break would only leave
                        // the inner switch and fall through into case 114, reading the next bytes
                        // into imei as a string.
                        break label126;
                    default:
                        break label126;
                    }
                case 114:
                    this.imei = input.readString();
                    break;
                case 122:
                    this.oaid = input.readString();
                    break;
                // 130 and 138 are the two-byte tags of fields 16 and 17. readTag returns the
                // decoded value, so they compare like any other case.
                case 130:
                    this.androidId = input.readString();
                    break;
                case 138:
                    this.macAddress = input.readString();
                    break;
                // Unknown tags are skipped. parseUnknownField returns false only on an end-group
                // tag, which ends this message.
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                }
            }

            return this;
        }
    }

    /**
     * Application description embedded in SspRequestComp as field 2: an int64 appId, three strings
     * under fields 2 to 4, and an int32 under field 5.
     */
    final class App extends MessageNano {
        private static volatile App[] _emptyArray;
        /**
         * Field 1, an int64 varint under tag 8. Values beyond the int32 range still fit, at up to
         * 10 bytes on the wire.
         */
        public long appId;
        public String appVer;
        public String appPkg;
        public String sdkVer;
        /**
         * Field 5, an int32 under tag 40. 0 is never sent, so a value of 0 and an absent field
         * read back the same.
         */
        public int personalRecommendSwitch;

        public static App[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new App[0];
                    }

                }
            }
            return _emptyArray;
        }

        /**
         * Constructs in the cleared state so the string fields are non-null for writeTo.
         */
        public App() {
            this.clear();
        }

        public static App parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new App(), input);
        }

        public static App parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new App()).mergeFrom(input);
        }

        public App clear() {
            this.appId = 0L;
            this.appVer = "";
            this.appPkg = "";
            this.sdkVer = "";
            this.personalRecommendSwitch = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.appId != 0L) {
                output.writeInt64(1, this.appId);
            }

            if (!this.appVer.equals("")) {
                output.writeString(2, this.appVer);
            }

            if (!this.appPkg.equals("")) {
                output.writeString(3, this.appPkg);
            }

            if (!this.sdkVer.equals("")) {
                output.writeString(4, this.sdkVer);
            }

            if (this.personalRecommendSwitch != 0) {
                output.writeInt32(5, this.personalRecommendSwitch);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Mirrors writeTo. For example, appId 1234567 needs a 3-byte varint, so it costs 1 + 3
            // = 4 bytes.
            if (this.appId != 0L) {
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

            if (this.personalRecommendSwitch != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(5, this.personalRecommendSwitch);
            }

            return size;
        }

        @Override
        public App mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while((tag = input.readTag()) != 0) {
                // 8 is appId, 18 appVer, 26 appPkg, 34 sdkVer, and 40 is field 5, varint.
                if (tag != 8) {
                    if (tag != 18) {
                        if (tag != 26) {
                            if (tag != 34) {
                                if (tag != 40) {
                                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                                        return this;
                                    }
                                } else {
                                    this.personalRecommendSwitch = input.readInt32();
                                }
                            } else {
                                this.sdkVer = input.readString();
                            }
                        } else {
                            this.appPkg = input.readString();
                        }
                    } else {
                        this.appVer = input.readString();
                    }
                } else {
                    this.appId = input.readInt64();
                }
            }
            return this;
        }
    }

    /**
     * One requested position inside SspRequestComp: an int64 posId plus two int32 values under
     * fields 2 and 3. All three are varints, so their tags are 8, 16 and 24.
     */
    final class Position extends MessageNano {
        private static volatile Position[] _emptyArray;
        public long posId;
        /**
         * Field 2, an int32 under tag 16; 0 is not sent.
         */
        public int adCount;
        /**
         * Field 3, an int32 under tag 24; 0 is not sent.
         */
        public int adRewardTrigger;

        public static Position[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Position[0];
                    }

                }
            }
            return _emptyArray;
        }

        public Position() {
            this.clear();
        }

        public static Position parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Position(), input);
        }

        public static Position parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new Position()).mergeFrom(input);
        }

        public Position clear() {
            this.posId = 0L;
            this.adCount = 0;
            this.adRewardTrigger = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.posId != 0L) {
                output.writeInt64(1, this.posId);
            }

            if (this.adCount != 0) {
                output.writeInt32(2, this.adCount);
            }

            if (this.adRewardTrigger != 0) {
                output.writeInt32(3, this.adRewardTrigger);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // For example, posId 1000 costs 1 tag byte plus 2 varint bytes, 3 in all.
            if (this.posId != 0L) {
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

        @Override
        public Position mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while((tag = input.readTag()) != 0) {
                // 8, 16 and 24 are fields 1, 2 and 3, each with wire type 0.
                if (tag != 8) {
                    if (tag != 16) {
                        if (tag != 24) {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                        } else {
                            this.adRewardTrigger = input.readInt32();
                        }
                    } else {
                        this.adCount = input.readInt32();
                    }
                } else {
                    this.posId = input.readInt64();
                }
            }
            return this;
        }
    }

    /**
     * Top-level request: a requestId string, nested App and DeviceComp, a repeated Position list
     * under field 4, and timestamp and sdkTicket strings. Serialising it walks the nested messages
     * through writeMessage, each of which relies on its own computeSerializedSize for the length
     * prefix.
     */
    final class SspRequestComp extends MessageNano {
        private static volatile SspRequestComp[] _emptyArray;
        public String requestId;
        /**
         * Field 2, a nested App; absent when null.
         */
        public App app;
        /**
         * Field 3, a nested DeviceComp; absent when null.
         */
        public DeviceComp device;
        /**
         * Field 4, repeated Position, with one tag-34 record per non-null element.
         */
        public Position[] position;
        /**
         * Field 5, carried as a string on the wire under tag 42, not as a number.
         */
        public String timestamp;
        /**
         * Field 6, a string under tag 50.
         */
        public String sdkTicket;

        public static SspRequestComp[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new SspRequestComp[0];
                    }

                }
            }
            return _emptyArray;
        }

        public SspRequestComp() {
            this.clear();
        }

        /**
         * Decodes a whole request from bytes, building App, DeviceComp and Position objects
         * through nested readMessage calls.
         */
        public static SspRequestComp parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SspRequestComp(), input);
        }

        public static SspRequestComp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new SspRequestComp()).mergeFrom(input);
        }

        /**
         * app and device become null, so writeTo skips them until they are assigned again.
         */
        public SspRequestComp clear() {
            this.requestId = "";
            this.app = null;
            this.device = null;
            // Shared zero-length array from Position.emptyArray().
            this.position = Position.emptyArray();
            this.timestamp = "";
            this.sdkTicket = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Fields are written in ascending number: requestId, app, device, each Position,
            // timestamp, sdkTicket.
            if (!this.requestId.equals("")) {
                output.writeString(1, this.requestId);
            }

            if (this.app != null) {
                output.writeMessage(2, this.app);
            }

            if (this.device != null) {
                output.writeMessage(3, this.device);
            }

            // Each non-null Position is written as a separate field-4 record in array order, so
            // the reader's appended array keeps that order.
            if (this.position != null && this.position.length > 0) {
                for(int i = 0; i < this.position.length; ++i) {
                    Position element = this.position[i];
                    if (element != null) {
                        output.writeMessage(4, element);
                    }
                }
            }

            if (!this.timestamp.equals("")) {
                output.writeString(5, this.timestamp);
            }

            if (!this.sdkTicket.equals("")) {
                output.writeString(6, this.sdkTicket);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Mirrors writeTo condition by condition. The nested App and DeviceComp sizes are
            // obtained from those objects through computeMessageSize.
            int size = super.computeSerializedSize();
            if (!this.requestId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.requestId);
            }

            if (this.app != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.app);
            }

            if (this.device != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.device);
            }

            if (this.position != null && this.position.length > 0) {
                for(int i = 0; i < this.position.length; ++i) {
                    Position element = this.position[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                    }
                }
            }

            if (!this.timestamp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.timestamp);
            }

            if (!this.sdkTicket.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.sdkTicket);
            }

            return size;
        }

        @Override
        public SspRequestComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            int tag;
            while((tag = input.readTag()) != 0) {
                // 10 is requestId, 18 app, 26 device, 34 one Position, 42 timestamp, 50 sdkTicket,
                // all length-delimited.
                if (tag != 10) {
                    if (tag != 18) {
                        if (tag != 26) {
                            if (tag != 34) {
                                if (tag != 42) {
                                    if (tag != 50) {
                                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                                            return this;
                                        }
                                    } else {
                                        this.sdkTicket = input.readString();
                                    }
                                } else {
                                    this.timestamp = input.readString();
                                }
                            } else {
                                // Appends the run of consecutive Position records to any already
                                // present, as PosAd does for its ads.
                                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                                int i = this.position == null ? 0 : this.position.length;

                                Position[] newArray = new Position[i + arrayLength];
                                if (i != 0) {
                                    System.arraycopy(this.position, 0, newArray, 0, i);
                                }

                                // Example: with no positions yet and a single tag-34 record,
                                // arrayLength is 1, the loop body never runs, and the one Position
                                // is read after it.
                                while(i < newArray.length - 1) {
                                    newArray[i] = new Position();
                                    input.readMessage(newArray[i]);
                                    input.readTag();
                                    ++i;
                                }

                                newArray[i] = new Position();
                                input.readMessage(newArray[i]);
                                this.position = newArray;
                            }
                        } else {
                            // A second DeviceComp record is merged field by field into the first
                            // rather than replacing it.
                            if (this.device == null) {
                                this.device = new DeviceComp();
                            }

                            input.readMessage(this.device);
                        }
                    } else {
                        if (this.app == null) {
                            this.app = new App();
                        }

                        input.readMessage(this.app);
                    }
                } else {
                    this.requestId = input.readString();
                }
            }
            return this;
        }
    }

    /**
     * Creative and app metadata for one ad: an int64 template value, fourteen strings and two
     * int32 values, as protobuf fields 1 to 17 in declaration order. Its Parcelable form writes
     * all seventeen values in that same order.
     */
    final class Adm extends MessageNano implements Parcelable {
        private static volatile Adm[] _emptyArray;
        public static final Creator<Adm> CREATOR = new Creator<Adm>() {
            @Override
            public Adm createFromParcel(Parcel source) {
                return new Adm(source);
            }

            @Override
            public Adm[] newArray(int size) {
                return new Adm[size];
            }
        };
        /**
         * Field 1, an int64 under tag 8.
         */
        public long template;
        public String creativeContent;
        public String landingPage;
        public String deepLinkUrl;
        public String downloadUrl;
        public String apkMd5;
        public String appName;
        public String appIconUrl;
        public String packageName;
        public String developer;
        public String permissionDescUrl;
        public String privacyPolicyUrl;
        public String appVersion;
        public String appUpdateTime;
        /**
         * Field 15, an int32 under tag 120, stored as read without a range check.
         */
        public int deliveryType;
        /**
         * Field 16, a string under tag 130, which is a two-byte tag.
         */
        public String creativeId;
        /**
         * Field 17, an int32 under tag 136, also a two-byte tag.
         */
        public int promotedType;

        /**
         * Reads the seventeen values in exactly writeToParcel's order. Inserting, removing or
         * reordering a value on only one side shifts every later read.
         */
        protected Adm(Parcel in) {
            template = in.readLong();
            creativeContent = in.readString();
            landingPage = in.readString();
            deepLinkUrl = in.readString();
            downloadUrl = in.readString();
            apkMd5 = in.readString();
            appName = in.readString();
            appIconUrl = in.readString();
            packageName = in.readString();
            developer = in.readString();
            permissionDescUrl = in.readString();
            privacyPolicyUrl = in.readString();
            appVersion = in.readString();
            appUpdateTime = in.readString();
            deliveryType = in.readInt();
            creativeId = in.readString();
            promotedType = in.readInt();
        }

        public static Adm[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Adm[0];
                    }

                }
            }
            return _emptyArray;
        }

        public Adm() {
            this.clear();
        }

        /**
         * Decodes an Adm on its own. Within an Ad it is filled by readMessage instead.
         */
        public static Adm parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Adm(), input);
        }

        public static Adm parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new Adm()).mergeFrom(input);
        }

        public Adm clear() {
            this.template = 0L;
            this.creativeContent = "";
            this.landingPage = "";
            this.deepLinkUrl = "";
            this.downloadUrl = "";
            this.apkMd5 = "";
            this.appName = "";
            this.appIconUrl = "";
            this.packageName = "";
            this.developer = "";
            this.permissionDescUrl = "";
            this.privacyPolicyUrl = "";
            this.appVersion = "";
            this.appUpdateTime = "";
            this.deliveryType = 0;
            this.creativeId = "";
            this.promotedType = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Written in field order 1 to 17, each value omitted when at its default.
            if (this.template != 0L) {
                output.writeInt64(1, this.template);
            }

            if (!this.creativeContent.equals("")) {
                output.writeString(2, this.creativeContent);
            }

            if (!this.landingPage.equals("")) {
                output.writeString(3, this.landingPage);
            }

            if (!this.deepLinkUrl.equals("")) {
                output.writeString(4, this.deepLinkUrl);
            }

            if (!this.downloadUrl.equals("")) {
                output.writeString(5, this.downloadUrl);
            }

            if (!this.apkMd5.equals("")) {
                output.writeString(6, this.apkMd5);
            }

            if (!this.appName.equals("")) {
                output.writeString(7, this.appName);
            }

            if (!this.appIconUrl.equals("")) {
                output.writeString(8, this.appIconUrl);
            }

            if (!this.packageName.equals("")) {
                output.writeString(9, this.packageName);
            }

            if (!this.developer.equals("")) {
                output.writeString(10, this.developer);
            }

            if (!this.permissionDescUrl.equals("")) {
                output.writeString(11, this.permissionDescUrl);
            }

            if (!this.privacyPolicyUrl.equals("")) {
                output.writeString(12, this.privacyPolicyUrl);
            }

            if (!this.appVersion.equals("")) {
                output.writeString(13, this.appVersion);
            }

            if (!this.appUpdateTime.equals("")) {
                output.writeString(14, this.appUpdateTime);
            }

            if (this.deliveryType != 0) {
                output.writeInt32(15, this.deliveryType);
            }

            if (!this.creativeId.equals("")) {
                output.writeString(16, this.creativeId);
            }

            if (this.promotedType != 0) {
                output.writeInt32(17, this.promotedType);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Must stay in step with writeTo, because the total is Adm's length prefix inside Ad.
            int size = super.computeSerializedSize();
            if (this.template != 0L) {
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

            if (!this.developer.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.developer);
            }

            if (!this.permissionDescUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(11, this.permissionDescUrl);
            }

            if (!this.privacyPolicyUrl.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(12, this.privacyPolicyUrl);
            }

            if (!this.appVersion.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(13, this.appVersion);
            }

            if (!this.appUpdateTime.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(14, this.appUpdateTime);
            }

            if (this.deliveryType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(15, this.deliveryType);
            }

            if (!this.creativeId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(16, this.creativeId);
            }

            // Field 17's tag 136 needs two varint bytes, so promotedType 2 costs 2 + 1 = 3 bytes,
            // while deliveryType 2 under field 15 costs 1 + 1 = 2.
            if (this.promotedType != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(17, this.promotedType);
            }

            return size;
        }

        @Override
        public Adm mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // The outer loop body runs once. The inner loop ends either when readTag gives 0 or
            // when the labelled break leaves it after an end-group tag, and both paths reach the
            // same return.
            while(true) {
                int tag;
                label247:
                while((tag = input.readTag()) != 0) {
                    switch(tag) {
                    // 8 is field 1, varint. String fields 2 to 14 use tags 18 to 114 in steps of
                    // 8. 120 and 136 are varint fields 15 and 17, and 130 is string field 16.
                    case 8:
                        this.template = input.readInt64();
                        break;
                    case 18:
                        this.creativeContent = input.readString();
                        break;
                    case 26:
                        this.landingPage = input.readString();
                        break;
                    case 34:
                        this.deepLinkUrl = input.readString();
                        break;
                    case 42:
                        this.downloadUrl = input.readString();
                        break;
                    case 50:
                        this.apkMd5 = input.readString();
                        break;
                    case 58:
                        this.appName = input.readString();
                        break;
                    case 66:
                        this.appIconUrl = input.readString();
                        break;
                    case 74:
                        this.packageName = input.readString();
                        break;
                    case 82:
                        this.developer = input.readString();
                        break;
                    case 90:
                        this.permissionDescUrl = input.readString();
                        break;
                    case 98:
                        this.privacyPolicyUrl = input.readString();
                        break;
                    case 106:
                        this.appVersion = input.readString();
                        break;
                    case 114:
                        this.appUpdateTime = input.readString();
                        break;
                    case 120:
                        this.deliveryType = input.readInt32();
                        break;
                    case 130:
                        this.creativeId = input.readString();
                        break;
                    case 136:
                        this.promotedType = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            break label247;
                        }
                    }
                }

                return this;
            }
        }

        /**
         * Returns 0 because the parcel form holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of these writes is the contract with the Parcel constructor, from template
            // first to promotedType last.
            dest.writeLong(template);
            dest.writeString(creativeContent);
            dest.writeString(landingPage);
            dest.writeString(deepLinkUrl);
            dest.writeString(downloadUrl);
            dest.writeString(apkMd5);
            dest.writeString(appName);
            dest.writeString(appIconUrl);
            dest.writeString(packageName);
            dest.writeString(developer);
            dest.writeString(permissionDescUrl);
            dest.writeString(privacyPolicyUrl);
            dest.writeString(appVersion);
            dest.writeString(appUpdateTime);
            dest.writeInt(deliveryType);
            dest.writeString(creativeId);
            dest.writeInt(promotedType);
        }
    }

    /**
     * Nine repeated lists of URL strings, protobuf fields 1 to 9, with each element written as its
     * own length-delimited record. The Parcelable form writes each list as its length followed by
     * the array, nine pairs in field order.
     */
    final class Tracking extends MessageNano implements Parcelable {
        private static volatile Tracking[] _emptyArray;
        public static final Creator<Tracking> CREATOR = new Creator<Tracking>() {
            @Override
            public Tracking createFromParcel(Parcel source) {
                return new Tracking(source);
            }

            @Override
            public Tracking[] newArray(int size) {
                return new Tracking[size];
            }
        };
        /**
         * Field 1, a repeated string under tag 10. mergeFrom appends to it, so merging two
         * messages concatenates their lists.
         */
        public String[] impTrackUrls;
        public String[] clickTrackUrls;
        public String[] downloadTrackUrls;
        public String[] installTrackUrls;
        public String[] closeTrackUrls;
        public String[] playTrackUrls;
        public String[] interactAdTrackUrls;
        public String[] impEndTrackUrls;
        /**
         * Fields 2 to 9 follow declaration order, with tags 18, 26, 34, 42, 50, 58, 66 and 74.
         */
        public String[] jumpResultTrackUrls;

        // each array is preceded by its length; a length of 0 means nothing follows
        protected Tracking(Parcel in) {
            // Because clear() is not called here, a list read as length 0 stays null, whereas a
            // cleared Tracking holds EMPTY_STRING_ARRAY. writeTo, computeSerializedSize, mergeFrom
            // and writeToParcel all check for null, so either form works.
            int size;
            // The count was written by writeToParcel just before the array, so the array can be
            // allocated at the right size before readStringArray fills it.
            if ((size = in.readInt()) > 0) {
                impTrackUrls = new String[size];
                in.readStringArray(impTrackUrls);
            }

            if ((size = in.readInt()) > 0) {
                clickTrackUrls = new String[size];
                in.readStringArray(clickTrackUrls);
            }

            if ((size = in.readInt()) > 0) {
                downloadTrackUrls = new String[size];
                in.readStringArray(downloadTrackUrls);
            }

            if ((size = in.readInt()) > 0) {
                installTrackUrls = new String[size];
                in.readStringArray(installTrackUrls);
            }

            if ((size = in.readInt()) > 0) {
                closeTrackUrls = new String[size];
                in.readStringArray(closeTrackUrls);
            }

            if ((size = in.readInt()) > 0) {
                playTrackUrls = new String[size];
                in.readStringArray(playTrackUrls);
            }

            if ((size = in.readInt()) > 0) {
                interactAdTrackUrls = new String[size];
                in.readStringArray(interactAdTrackUrls);
            }

            if ((size = in.readInt()) > 0) {
                impEndTrackUrls = new String[size];
                in.readStringArray(impEndTrackUrls);
            }

            if ((size = in.readInt()) > 0) {
                jumpResultTrackUrls = new String[size];
                in.readStringArray(jumpResultTrackUrls);
            }
        }

        /**
         * Same double-checked lazy creation as the other emptyArray() methods, under the shared
         * library lock.
         */
        public static Tracking[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Tracking[0];
                    }

                }
            }
            return _emptyArray;
        }

        public Tracking() {
            this.clear();
        }

        public static Tracking parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Tracking(), input);
        }

        public static Tracking parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new Tracking()).mergeFrom(input);
        }

        public Tracking clear() {
            // EMPTY_STRING_ARRAY is the library's shared zero-length String array, so a cleared
            // Tracking allocates nothing for its nine lists.
            this.impTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.clickTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.downloadTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.installTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.closeTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.playTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.interactAdTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.impEndTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.jumpResultTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            int i;
            String element;
            // Each non-null URL becomes a separate tag-10 record; the list is not packed into one
            // record, and null entries are dropped.
            if (this.impTrackUrls != null && this.impTrackUrls.length > 0) {
                for(i = 0; i < this.impTrackUrls.length; ++i) {
                    element = this.impTrackUrls[i];
                    if (element != null) {
                        output.writeString(1, element);
                    }
                }
            }

            if (this.clickTrackUrls != null && this.clickTrackUrls.length > 0) {
                for(i = 0; i < this.clickTrackUrls.length; ++i) {
                    element = this.clickTrackUrls[i];
                    if (element != null) {
                        output.writeString(2, element);
                    }
                }
            }

            if (this.downloadTrackUrls != null && this.downloadTrackUrls.length > 0) {
                for(i = 0; i < this.downloadTrackUrls.length; ++i) {
                    element = this.downloadTrackUrls[i];
                    if (element != null) {
                        output.writeString(3, element);
                    }
                }
            }

            if (this.installTrackUrls != null && this.installTrackUrls.length > 0) {
                for(i = 0; i < this.installTrackUrls.length; ++i) {
                    element = this.installTrackUrls[i];
                    if (element != null) {
                        output.writeString(4, element);
                    }
                }
            }

            if (this.closeTrackUrls != null && this.closeTrackUrls.length > 0) {
                for(i = 0; i < this.closeTrackUrls.length; ++i) {
                    element = this.closeTrackUrls[i];
                    if (element != null) {
                        output.writeString(5, element);
                    }
                }
            }

            if (this.playTrackUrls != null && this.playTrackUrls.length > 0) {
                for(i = 0; i < this.playTrackUrls.length; ++i) {
                    element = this.playTrackUrls[i];
                    if (element != null) {
                        output.writeString(6, element);
                    }
                }
            }

            if (this.interactAdTrackUrls != null && this.interactAdTrackUrls.length > 0) {
                for(i = 0; i < this.interactAdTrackUrls.length; ++i) {
                    element = this.interactAdTrackUrls[i];
                    if (element != null) {
                        output.writeString(7, element);
                    }
                }
            }

            if (this.impEndTrackUrls != null && this.impEndTrackUrls.length > 0) {
                for(i = 0; i < this.impEndTrackUrls.length; ++i) {
                    element = this.impEndTrackUrls[i];
                    if (element != null) {
                        output.writeString(8, element);
                    }
                }
            }

            if (this.jumpResultTrackUrls != null && this.jumpResultTrackUrls.length > 0) {
                for(i = 0; i < this.jumpResultTrackUrls.length; ++i) {
                    element = this.jumpResultTrackUrls[i];
                    if (element != null) {
                        output.writeString(9, element);
                    }
                }
            }

            super.writeTo(output);
        }

        // every non-null string costs its data plus one tag byte
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            String element;
            int i;
            // Example: two non-null URLs of 20 and 30 ASCII characters give dataCount (1 + 20) +
            // (1 + 30) = 52 and i = 2, adding 54 bytes. A null slot adds nothing.
            if (this.impTrackUrls != null && this.impTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.impTrackUrls.length; ++j) {
                    element = this.impTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                // One byte per tag holds because tags 10 to 74 are all below 128, the largest
                // value a one-byte varint can carry.
                size += i * 1;
            }

            if (this.clickTrackUrls != null && this.clickTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.clickTrackUrls.length; ++j) {
                    element = this.clickTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.downloadTrackUrls != null && this.downloadTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.downloadTrackUrls.length; ++j) {
                    element = this.downloadTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.installTrackUrls != null && this.installTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.installTrackUrls.length; ++j) {
                    element = this.installTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.closeTrackUrls != null && this.closeTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.closeTrackUrls.length; ++j) {
                    element = this.closeTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.playTrackUrls != null && this.playTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.playTrackUrls.length; ++j) {
                    element = this.playTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.interactAdTrackUrls != null && this.interactAdTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.interactAdTrackUrls.length; ++j) {
                    element = this.interactAdTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.impEndTrackUrls != null && this.impEndTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.impEndTrackUrls.length; ++j) {
                    element = this.impEndTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.jumpResultTrackUrls != null && this.jumpResultTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.jumpResultTrackUrls.length; ++j) {
                    element = this.jumpResultTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            return size;
        }

        @Override
        public Tracking mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Control leaves only by return. The innermost loop ends when readTag gives 0,
            // reaching the first return. The default case's labelled break reaches the final
            // return after an end-group tag.
            while(true) {
                label118:
                while(true) {
                    int tag;
                    while((tag = input.readTag()) != 0) {
                        switch(tag) {
                        case 10:
                            // Same run-append scheme as the repeated message fields, but each
                            // element is read directly with readString.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                            int i = 0;
                            if (this.impTrackUrls != null) {
                                i = this.impTrackUrls.length;
                            }

                            // Example: impTrackUrls holds 1 URL and 2 consecutive tag-10 records
                            // arrive. newArray has 3 slots, the old URL is copied to index 0,
                            // index 1 is read in the loop and index 2 after it.
                            String[] newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.impTrackUrls, 0, newArray, 0, i);
                            }

                            // readTag between elements consumes the next tag 10, which the count
                            // showed is there. The last element leaves the tag after it for the
                            // outer loop.
                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.impTrackUrls = newArray;
                            break;
                        case 18:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                            i = 0;
                            if (this.clickTrackUrls != null) {
                                i = this.clickTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.clickTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.clickTrackUrls = newArray;
                            break;
                        case 26:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                            i = 0;
                            if (this.downloadTrackUrls != null) {
                                i = this.downloadTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.downloadTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.downloadTrackUrls = newArray;
                            break;
                        case 34:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                            i = 0;
                            if (this.installTrackUrls != null) {
                                i = this.installTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.installTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.installTrackUrls = newArray;
                            break;
                        case 42:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                            i = 0;
                            if (this.closeTrackUrls != null) {
                                i = this.closeTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.closeTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.closeTrackUrls = newArray;
                            break;
                        case 50:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                            i = 0;
                            if (this.playTrackUrls != null) {
                                i = this.playTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.playTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.playTrackUrls = newArray;
                            break;
                        case 58:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 58);
                            i = 0;
                            if (this.interactAdTrackUrls != null) {
                                i = this.interactAdTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.interactAdTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.interactAdTrackUrls = newArray;
                            break;
                        case 66:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                            i = 0;
                            if (this.impEndTrackUrls != null) {
                                i = this.impEndTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.impEndTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.impEndTrackUrls = newArray;
                            break;
                        case 74:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                            i = 0;
                            if (this.jumpResultTrackUrls != null) {
                                i = this.jumpResultTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.jumpResultTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.jumpResultTrackUrls = newArray;
                            break;
                        // Unknown tags are skipped. An end-group tag makes parseUnknownField
                        // return false and ends parsing.
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) {
                                break;
                            }
                            break label118;
                        }
                    }

                    return this;
                }

                return this;
            }
        }

        /**
         * Returns 0 because the parcel form holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // For each list in field order, writes a count and then the array. A null or empty
            // list writes just 0, which the constructor turns back into a null field.
            if (impTrackUrls != null && impTrackUrls.length != 0) {
                dest.writeInt(impTrackUrls.length);
                // writeStringArray stores the array itself; the count written just before it is
                // what the constructor uses to size its destination array.
                dest.writeStringArray(impTrackUrls);
            } else {
                dest.writeInt(0);
            }
            if (clickTrackUrls != null && clickTrackUrls.length != 0) {
                dest.writeInt(clickTrackUrls.length);
                dest.writeStringArray(clickTrackUrls);
            } else {
                dest.writeInt(0);
            }
            if (downloadTrackUrls != null && downloadTrackUrls.length != 0) {
                dest.writeInt(downloadTrackUrls.length);
                dest.writeStringArray(downloadTrackUrls);
            } else {
                dest.writeInt(0);
            }
            if (installTrackUrls != null && installTrackUrls.length != 0) {
                dest.writeInt(installTrackUrls.length);
                dest.writeStringArray(installTrackUrls);
            } else {
                dest.writeInt(0);
            }
            if (closeTrackUrls != null && closeTrackUrls.length != 0) {
                dest.writeInt(closeTrackUrls.length);
                dest.writeStringArray(closeTrackUrls);
            } else {
                dest.writeInt(0);
            }
            if (playTrackUrls != null && playTrackUrls.length != 0) {
                dest.writeInt(playTrackUrls.length);
                dest.writeStringArray(playTrackUrls);
            } else {
                dest.writeInt(0);
            }
            if (interactAdTrackUrls != null && interactAdTrackUrls.length != 0) {
                dest.writeInt(interactAdTrackUrls.length);
                dest.writeStringArray(interactAdTrackUrls);
            } else {
                dest.writeInt(0);
            }
            if (impEndTrackUrls != null && impEndTrackUrls.length != 0) {
                dest.writeInt(impEndTrackUrls.length);
                dest.writeStringArray(impEndTrackUrls);
            } else {
                dest.writeInt(0);
            }
            if (jumpResultTrackUrls != null && jumpResultTrackUrls.length != 0) {
                dest.writeInt(jumpResultTrackUrls.length);
                dest.writeStringArray(jumpResultTrackUrls);
            } else {
                dest.writeInt(0);
            }
        }
    }

    /**
     * Nine repeated lists of video tracking URL strings, fields 1 to 9, with the same wire layout
     * and merge rules as Tracking. Unlike Tracking, it has no Parcelable form.
     */
    final class VideoExt extends MessageNano {
        private static volatile VideoExt[] _emptyArray;
        /**
         * Field 1, under tag 10. Later fields follow declaration order with tags 18 to 74 in steps
         * of 8.
         */
        public String[] startTrackUrls;
        public String[] quarterTrackUrls;
        public String[] halfTrackUrls;
        public String[] threeQuarterTrackUrls;
        public String[] pauseTrackUrls;
        public String[] resumeTrackUrls;
        public String[] completeTrackUrls;
        public String[] closeTrackUrls;
        public String[] rewardTrackUrls;

        public static VideoExt[] emptyArray() {
            if (_emptyArray == null) {

                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new VideoExt[0];
                    }

                }
            }
            return _emptyArray;
        }

        public VideoExt() {
            this.clear();
        }

        public static VideoExt parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new VideoExt(), input);
        }

        public static VideoExt parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new VideoExt()).mergeFrom(input);
        }

        public VideoExt clear() {
            // All nine lists start as the library's shared empty String array.
            this.startTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.quarterTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.halfTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.threeQuarterTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.pauseTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.resumeTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.completeTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.closeTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.rewardTrackUrls = WireFormatNano.EMPTY_STRING_ARRAY;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            int i;
            String element;
            // One tag-10 record per non-null URL. Null slots and empty lists write nothing.
            if (this.startTrackUrls != null && this.startTrackUrls.length > 0) {
                for(i = 0; i < this.startTrackUrls.length; ++i) {
                    element = this.startTrackUrls[i];
                    if (element != null) {
                        output.writeString(1, element);
                    }
                }
            }

            if (this.quarterTrackUrls != null && this.quarterTrackUrls.length > 0) {
                for(i = 0; i < this.quarterTrackUrls.length; ++i) {
                    element = this.quarterTrackUrls[i];
                    if (element != null) {
                        output.writeString(2, element);
                    }
                }
            }

            if (this.halfTrackUrls != null && this.halfTrackUrls.length > 0) {
                for(i = 0; i < this.halfTrackUrls.length; ++i) {
                    element = this.halfTrackUrls[i];
                    if (element != null) {
                        output.writeString(3, element);
                    }
                }
            }

            if (this.threeQuarterTrackUrls != null && this.threeQuarterTrackUrls.length > 0) {
                for(i = 0; i < this.threeQuarterTrackUrls.length; ++i) {
                    element = this.threeQuarterTrackUrls[i];
                    if (element != null) {
                        output.writeString(4, element);
                    }
                }
            }

            if (this.pauseTrackUrls != null && this.pauseTrackUrls.length > 0) {
                for(i = 0; i < this.pauseTrackUrls.length; ++i) {
                    element = this.pauseTrackUrls[i];
                    if (element != null) {
                        output.writeString(5, element);
                    }
                }
            }

            if (this.resumeTrackUrls != null && this.resumeTrackUrls.length > 0) {
                for(i = 0; i < this.resumeTrackUrls.length; ++i) {
                    element = this.resumeTrackUrls[i];
                    if (element != null) {
                        output.writeString(6, element);
                    }
                }
            }

            if (this.completeTrackUrls != null && this.completeTrackUrls.length > 0) {
                for(i = 0; i < this.completeTrackUrls.length; ++i) {
                    element = this.completeTrackUrls[i];
                    if (element != null) {
                        output.writeString(7, element);
                    }
                }
            }

            if (this.closeTrackUrls != null && this.closeTrackUrls.length > 0) {
                for(i = 0; i < this.closeTrackUrls.length; ++i) {
                    element = this.closeTrackUrls[i];
                    if (element != null) {
                        output.writeString(8, element);
                    }
                }
            }

            if (this.rewardTrackUrls != null && this.rewardTrackUrls.length > 0) {
                for(i = 0; i < this.rewardTrackUrls.length; ++i) {
                    element = this.rewardTrackUrls[i];
                    if (element != null) {
                        output.writeString(9, element);
                    }
                }
            }

            super.writeTo(output);
        }

        // every non-null string costs its data plus one tag byte
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            String element;
            int i;
            // Example: startTrackUrls of "a", null and "bcd" counts i = 2 and dataCount (1 + 1) +
            // (1 + 3) = 6, adding 8 bytes.
            if (this.startTrackUrls != null && this.startTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.startTrackUrls.length; ++j) {
                    element = this.startTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.quarterTrackUrls != null && this.quarterTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.quarterTrackUrls.length; ++j) {
                    element = this.quarterTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.halfTrackUrls != null && this.halfTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.halfTrackUrls.length; ++j) {
                    element = this.halfTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.threeQuarterTrackUrls != null && this.threeQuarterTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.threeQuarterTrackUrls.length; ++j) {
                    element = this.threeQuarterTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.pauseTrackUrls != null && this.pauseTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.pauseTrackUrls.length; ++j) {
                    element = this.pauseTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.resumeTrackUrls != null && this.resumeTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.resumeTrackUrls.length; ++j) {
                    element = this.resumeTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.completeTrackUrls != null && this.completeTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.completeTrackUrls.length; ++j) {
                    element = this.completeTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.closeTrackUrls != null && this.closeTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.closeTrackUrls.length; ++j) {
                    element = this.closeTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            if (this.rewardTrackUrls != null && this.rewardTrackUrls.length > 0) {
                i = 0;
                int dataCount = 0;

                for(int j = 0; j < this.rewardTrackUrls.length; ++j) {
                    element = this.rewardTrackUrls[j];
                    if (element != null) {
                        ++i;
                        dataCount += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                    }
                }

                size += dataCount;
                size += i * 1;
            }

            return size;
        }

        @Override
        public VideoExt mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // As in Tracking, the inner loop returns on tag 0, and the labelled break reaches the
            // outer return when an end-group tag stops parsing.
            while(true) {
                label118:
                while(true) {
                    int tag;
                    while((tag = input.readTag()) != 0) {
                        switch(tag) {
                        case 10:
                            // Tags 10 to 74 select fields 1 to 9. Each case grows its list by the
                            // run of consecutive records carrying that tag.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                            int i = 0;
                            if (this.startTrackUrls != null) {
                                i = this.startTrackUrls.length;
                            }

                            String[] newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.startTrackUrls, 0, newArray, 0, i);
                            }

                            // Example: with rewardTrackUrls empty and one tag-74 record,
                            // arrayLength 1 gives a one-slot array, the loop is skipped and the
                            // URL is read after it.
                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.startTrackUrls = newArray;
                            break;
                        case 18:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                            i = 0;
                            if (this.quarterTrackUrls != null) {
                                i = this.quarterTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.quarterTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.quarterTrackUrls = newArray;
                            break;
                        case 26:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                            i = 0;
                            if (this.halfTrackUrls != null) {
                                i = this.halfTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.halfTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.halfTrackUrls = newArray;
                            break;
                        case 34:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                            i = 0;
                            if (this.threeQuarterTrackUrls != null) {
                                i = this.threeQuarterTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.threeQuarterTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.threeQuarterTrackUrls = newArray;
                            break;
                        case 42:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                            i = 0;
                            if (this.pauseTrackUrls != null) {
                                i = this.pauseTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.pauseTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.pauseTrackUrls = newArray;
                            break;
                        case 50:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                            i = 0;
                            if (this.resumeTrackUrls != null) {
                                i = this.resumeTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.resumeTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.resumeTrackUrls = newArray;
                            break;
                        case 58:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 58);
                            i = 0;
                            if (this.completeTrackUrls != null) {
                                i = this.completeTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.completeTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.completeTrackUrls = newArray;
                            break;
                        case 66:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 66);
                            i = 0;
                            if (this.closeTrackUrls != null) {
                                i = this.closeTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.closeTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.closeTrackUrls = newArray;
                            break;
                        case 74:
                            arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 74);
                            i = 0;
                            if (this.rewardTrackUrls != null) {
                                i = this.rewardTrackUrls.length;
                            }

                            newArray = new String[i + arrayLength];
                            if (i != 0) {
                                System.arraycopy(this.rewardTrackUrls, 0, newArray, 0, i);
                            }

                            while(i < newArray.length - 1) {
                                newArray[i] = input.readString();
                                input.readTag();
                                ++i;
                            }

                            newArray[i] = input.readString();
                            this.rewardTrackUrls = newArray;
                            break;
                        // Unknown tags are skipped by wire type. Only an end-group tag makes
                        // parseUnknownField return false, which ends this message.
                        default:
                            if (WireFormatNano.parseUnknownField(input, tag)) {
                                break;
                            }
                            break label118;
                        }
                    }

                    return this;
                }

                return this;
            }
        }
    }
}
