/*
 * Defines the protobuf-nano messages used for log reporting: MsgItem entries batched in two
 * request shapes, and the matching replies. Every message follows one cycle: the constructor calls
 * clear to reset fields to defaults, writeTo emits the set fields in ascending field order,
 * computeSerializedSize predicts exactly those bytes, and mergeFrom reads tags until the input
 * ends. A nested or repeated message is written with a length prefix taken from its computed size,
 * so writeTo and computeSerializedSize must test the same conditions or the enclosing message is
 * corrupted. Parsing starts from cleared defaults, so an absent field reads as 0, "" or null.
 */
package com.tencent.klevin.protocol.logreport.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.io.IOException;

/**
 * Messages of the log-report endpoints: the plain pair (SDKReportLogCgiReq/Response, 004's
 * logreport, api/v1/sdk/log_report, v1 Sspservice App/Device) and the Comp pair
 * (SDKReportLogCgiReqComp/ResponseComp, 001's report.log, api/v1/sdk/log_report_comp, this
 * package's Sspservice App), both carrying MsgItem entries.
 *
 * Field numbers (no .proto came with the code; these are fixed here and the stand-in server
 * decodes with this class):
 *   MsgItem: module 1, requestId 2, cmd 3, resultCode 4, errMsg 5, param 6 (strings),
 *            logLevel 7 (int32), message 8 (string), msgTimestamp 9 (int64),
 *            reportState 10 (string), positions 11 (Sspservice.Position), costTime 12 (int32)
 *   SDKReportLogCgiReq: bizId 1, env 2 (strings), msg 3 (repeated MsgItem), app 4 (v1 App),
 *            device 5 (v1 Device)
 *   SDKReportLogCgiReqComp: bizId 1, env 2, msg 3, app 4 (App), timestamp 6, sdkTicket 7
 *            (strings; 5 is left unused so both requests agree field by field)
 *   SDKReportLogCgiResponse and SDKReportLogCgiResponseComp: code 1, logLevel 2, uploadNum 3,
 *            intervalTime 4 (int32; intervalTime in seconds, -2/-1 mean "keep the current value")
 *
 * As in Sspservice, a field equal to its default (0, "" or null) is not written; a null string
 * is treated like "".
 */
public interface Logreport {
    /**
     * One log entry. Both reporters fill it; positions is this package's Sspservice.Position.
     */
    final class MsgItem extends MessageNano {
        /**
         * Shared zero-length array used as the empty value of repeated MsgItem fields; volatile
         * plus the double check in emptyArray create it at most once across threads.
         */
        private static volatile MsgItem[] _emptyArray;
        public String module;
        public String requestId;
        public String cmd;
        public String resultCode;
        public String errMsg;
        public String param;
        public int logLevel;
        public String message;
        public long msgTimestamp;
        public String reportState;
        public Sspservice.Position positions;
        public int costTime;

        public static MsgItem[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MsgItem[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Starts from clear, so a new item serializes to zero bytes until a field is set.
         */
        public MsgItem() {
            this.clear();
        }

        /**
         * Wraps the bytes in a fresh item; malformed input raises
         * InvalidProtocolBufferNanoException.
         */
        public static MsgItem parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new MsgItem(), input);
        }

        /**
         * Reads from the buffer's current position until it reports end of input (tag 0) or an
         * end-group tag.
         */
        public static MsgItem parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new MsgItem()).mergeFrom(input);
        }

        /**
         * Resets every field to its default and returns this, so a cleared item can be refilled
         * and reused.
         */
        public MsgItem clear() {
            this.module = "";
            this.requestId = "";
            this.cmd = "";
            this.resultCode = "";
            this.errMsg = "";
            this.param = "";
            this.logLevel = 0;
            this.message = "";
            this.msgTimestamp = 0L;
            this.reportState = "";
            this.positions = null;
            this.costTime = 0;
            // -1 marks the cached size as stale, so the next size query recomputes it after a
            // reset.
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Size example: module "NativeAD" costs 1 tag byte, 1 length byte and 8 bytes of text,
            // 10 in all.
            if (this.module != null && !this.module.equals("")) {
                output.writeString(1, this.module);
            }

            if (this.requestId != null && !this.requestId.equals("")) {
                output.writeString(2, this.requestId);
            }

            if (this.cmd != null && !this.cmd.equals("")) {
                output.writeString(3, this.cmd);
            }

            if (this.resultCode != null && !this.resultCode.equals("")) {
                output.writeString(4, this.resultCode);
            }

            if (this.errMsg != null && !this.errMsg.equals("")) {
                output.writeString(5, this.errMsg);
            }

            if (this.param != null && !this.param.equals("")) {
                output.writeString(6, this.param);
            }

            // An int32 varint: logLevel 3 takes 2 bytes with its tag, while a negative level takes
            // 11, because negatives are sign-extended to ten bytes.
            if (this.logLevel != 0) {
                output.writeInt32(7, this.logLevel);
            }

            if (this.message != null && !this.message.equals("")) {
                output.writeString(8, this.message);
            }

            // Written as a signed varint; e.g. a value of 10^12 needs 40 bits, so 6 varint bytes
            // plus the tag.
            if (this.msgTimestamp != 0L) {
                output.writeInt64(9, this.msgTimestamp);
            }

            if (this.reportState != null && !this.reportState.equals("")) {
                output.writeString(10, this.reportState);
            }

            // positions is written only when set, as a length-prefixed nested message whose length
            // comes from the Position's own computed size.
            if (this.positions != null) {
                output.writeMessage(11, this.positions);
            }

            if (this.costTime != 0) {
                output.writeInt32(12, this.costTime);
            }

            // Called last, so anything the base class writes follows the known fields.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each test below mirrors the one in writeTo for the same field.
            int size = super.computeSerializedSize();
            if (this.module != null && !this.module.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.module);
            }

            if (this.requestId != null && !this.requestId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.requestId);
            }

            if (this.cmd != null && !this.cmd.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(3, this.cmd);
            }

            if (this.resultCode != null && !this.resultCode.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.resultCode);
            }

            if (this.errMsg != null && !this.errMsg.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(5, this.errMsg);
            }

            if (this.param != null && !this.param.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.param);
            }

            // logLevel 0 adds nothing; 3 adds 2 bytes, one for the tag and one for the varint.
            if (this.logLevel != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(7, this.logLevel);
            }

            if (this.message != null && !this.message.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(8, this.message);
            }

            // Same test as writeTo; e.g. 10^12 adds 1 tag byte and 6 varint bytes.
            if (this.msgTimestamp != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(9, this.msgTimestamp);
            }

            if (this.reportState != null && !this.reportState.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(10, this.reportState);
            }

            // A Position that is set but empty still costs 2 bytes: the tag and a zero length.
            if (this.positions != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(11, this.positions);
            }

            if (this.costTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(12, this.costTime);
            }

            return size;
        }

        @Override
        public MsgItem mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // readTag returns 0 once the input is exhausted, which ends the loop through case
                // 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // Each tag is the field number shifted left by three, plus the wire type: 10 =
                    // 1<<3 | 2 (length-delimited string) and 56 = 7<<3 | 0 (varint).
                    case 10:
                        this.module = input.readString();
                        break;
                    case 18:
                        this.requestId = input.readString();
                        break;
                    case 26:
                        this.cmd = input.readString();
                        break;
                    case 34:
                        this.resultCode = input.readString();
                        break;
                    case 42:
                        this.errMsg = input.readString();
                        break;
                    case 50:
                        this.param = input.readString();
                        break;
                    case 56:
                        this.logLevel = input.readInt32();
                        break;
                    case 66:
                        this.message = input.readString();
                        break;
                    // 72 = 9<<3 | 0: msgTimestamp arrives as a varint.
                    case 72:
                        this.msgTimestamp = input.readInt64();
                        break;
                    case 82:
                        this.reportState = input.readString();
                        break;
                    case 90:
                        // A repeated field 11 merges into the Position already read instead of
                        // replacing it, as protobuf requires for embedded messages.
                        if (this.positions == null) {
                            this.positions = new Sspservice.Position();
                        }
                        input.readMessage(this.positions);
                        break;
                    // 96 = 12<<3 | 0, the last known field.
                    case 96:
                        this.costTime = input.readInt32();
                        break;
                    default:
                        // Unknown fields are skipped, so messages carrying extra fields still
                        // parse; an end-group tag makes parseUnknownField return false, and
                        // parsing stops there.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Log batch of 004's LogReporter, with the v1 Sspservice App and Device.
     */
    final class SDKReportLogCgiReq extends MessageNano {
        public String bizId;
        public String env;
        /**
         * Never null after clear; a parsed batch grows by appending in mergeFrom.
         */
        public MsgItem[] msg;
        public com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice.App app;
        public com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice.Device device;

        public SDKReportLogCgiReq() {
            this.clear();
        }

        /**
         * Parses a whole serialized batch, with items kept in wire order.
         */
        public static SDKReportLogCgiReq parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SDKReportLogCgiReq(), input);
        }

        public static SDKReportLogCgiReq parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new SDKReportLogCgiReq()).mergeFrom(input);
        }

        public SDKReportLogCgiReq clear() {
            this.bizId = "";
            this.env = "";
            // The shared empty array rather than null, so callers can read msg.length without a
            // check.
            this.msg = MsgItem.emptyArray();
            this.app = null;
            this.device = null;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Strings come first, as fields 1 and 2; an empty bizId or env is left out.
            if (this.bizId != null && !this.bizId.equals("")) {
                output.writeString(1, this.bizId);
            }

            if (this.env != null && !this.env.equals("")) {
                output.writeString(2, this.env);
            }

            // Each non-null element becomes its own field-3 record, and null slots are skipped
            // rather than failing, so a batch of 3 with one null writes 2 items.
            if (this.msg != null && this.msg.length > 0) {
                for (int i = 0; i < this.msg.length; i++) {
                    MsgItem element = this.msg[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }

            // app and device are written only when set; a batch without them still parses, with
            // both left null.
            if (this.app != null) {
                output.writeMessage(4, this.app);
            }

            if (this.device != null) {
                output.writeMessage(5, this.device);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.bizId != null && !this.bizId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.bizId);
            }

            if (this.env != null && !this.env.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.env);
            }

            // Same null skip as writeTo, so a null slot adds nothing to the size.
            if (this.msg != null && this.msg.length > 0) {
                for (int i = 0; i < this.msg.length; i++) {
                    MsgItem element = this.msg[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }

            // The app and device sizes include their tag and length prefix.
            if (this.app != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.app);
            }

            if (this.device != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, this.device);
            }

            return size;
        }

        /**
         * Reads into the current object, so calling it on a batch already parsed appends the new
         * items and overwrites the single-valued strings.
         */
        @Override
        public SDKReportLogCgiReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // Tags: 10 bizId, 18 env, 26 msg, 34 app, 42 device, each field<<3 | 2.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.bizId = input.readString();
                        break;
                    case 18:
                        this.env = input.readString();
                        break;
                    case 26:
                        // Appended after the items already present.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.msg == null ? 0 : this.msg.length;
                        MsgItem[] newArray = new MsgItem[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.msg, 0, newArray, 0, i);
                        }
                        // Every record but the last is followed by a readTag that consumes the
                        // next tag 26; the last is not, so the outer loop reads the following tag.
                        // E.g. with 2 items already held and a run of 3, indices 2 and 3 are read
                        // here and index 4 below, giving 5.
                        while (i < newArray.length - 1) {
                            newArray[i] = new MsgItem();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[i] = new MsgItem();
                        input.readMessage(newArray[i]);
                        // msg is replaced only after every item in the run has been read, so a
                        // failure mid-run throws and leaves msg as it was.
                        this.msg = newArray;
                        break;
                    case 34:
                        // A second app record merges into the first instead of replacing it.
                        if (this.app == null) {
                            this.app = new com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice.App();
                        }
                        input.readMessage(this.app);
                        break;
                    case 42:
                        if (this.device == null) {
                            this.device = new com.tencent.klevin.protocol.sspservice.v1.nano.Sspservice.Device();
                        }
                        input.readMessage(this.device);
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reply to SDKReportLogCgiReq: code 0 is success; the rest set the reporter's level, batch
     * size and interval.
     */
    final class SDKReportLogCgiResponse extends MessageNano {
        /**
         * All fields are int32 and default to 0, so a reply with every field at 0 serializes to
         * nothing and parses back as code 0.
         */
        public int code;
        public int logLevel;
        public int uploadNum;
        public int intervalTime;

        public SDKReportLogCgiResponse() {
            this.clear();
        }

        public static SDKReportLogCgiResponse parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SDKReportLogCgiResponse(), input);
        }

        public static SDKReportLogCgiResponse parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new SDKReportLogCgiResponse()).mergeFrom(input);
        }

        /**
         * Resets to code 0 with every other field at 0, an empty reply.
         */
        public SDKReportLogCgiResponse clear() {
            this.code = 0;
            this.logLevel = 0;
            this.uploadNum = 0;
            this.intervalTime = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.code != 0) {
                output.writeInt32(1, this.code);
            }

            if (this.logLevel != 0) {
                output.writeInt32(2, this.logLevel);
            }

            if (this.uploadNum != 0) {
                output.writeInt32(3, this.uploadNum);
            }

            // intervalTime -1 is written as 11 bytes: the tag plus a ten-byte sign-extended
            // varint.
            if (this.intervalTime != 0) {
                output.writeInt32(4, this.intervalTime);
            }

            super.writeTo(output);
        }

        /**
         * Each int32 costs 1 tag byte plus 1 to 5 varint bytes when positive and 10 when negative;
         * e.g. uploadNum 100 costs 2.
         */
        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            }

            if (this.logLevel != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.logLevel);
            }

            if (this.uploadNum != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.uploadNum);
            }

            if (this.intervalTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.intervalTime);
            }

            return size;
        }

        /**
         * A later occurrence of a field overwrites an earlier one; e.g. code records 1 then 0
         * leave code 0.
         */
        @Override
        public SDKReportLogCgiResponse mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                // Varint tags are field<<3 | 0: 8, 16, 24 and 32 for fields 1 to 4.
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.code = input.readInt32();
                        break;
                    case 16:
                        this.logLevel = input.readInt32();
                        break;
                    case 24:
                        this.uploadNum = input.readInt32();
                        break;
                    case 32:
                        this.intervalTime = input.readInt32();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Log batch of 001's LogReporter, signed with timestamp and sdkTicket.
     */
    final class SDKReportLogCgiReqComp extends MessageNano {
        public String bizId;
        public String env;
        public MsgItem[] msg;
        public Sspservice.App app;
        /**
         * timestamp is carried as a string, not as an int64 like MsgItem.msgTimestamp.
         */
        public String timestamp;
        public String sdkTicket;

        public SDKReportLogCgiReqComp() {
            this.clear();
        }

        public static SDKReportLogCgiReqComp parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SDKReportLogCgiReqComp(), input);
        }

        public static SDKReportLogCgiReqComp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new SDKReportLogCgiReqComp()).mergeFrom(input);
        }

        public SDKReportLogCgiReqComp clear() {
            this.bizId = "";
            this.env = "";
            this.msg = MsgItem.emptyArray();
            this.app = null;
            this.timestamp = "";
            this.sdkTicket = "";
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Written in field order 1, 2, 3, 4, 6, 7; only msg can repeat.
            if (this.bizId != null && !this.bizId.equals("")) {
                output.writeString(1, this.bizId);
            }

            if (this.env != null && !this.env.equals("")) {
                output.writeString(2, this.env);
            }

            // Null items are skipped as in the plain request.
            if (this.msg != null && this.msg.length > 0) {
                for (int i = 0; i < this.msg.length; i++) {
                    MsgItem element = this.msg[i];
                    if (element != null) {
                        output.writeMessage(3, element);
                    }
                }
            }

            if (this.app != null) {
                output.writeMessage(4, this.app);
            }

            if (this.timestamp != null && !this.timestamp.equals("")) {
                output.writeString(6, this.timestamp);
            }

            if (this.sdkTicket != null && !this.sdkTicket.equals("")) {
                output.writeString(7, this.sdkTicket);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.bizId != null && !this.bizId.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(1, this.bizId);
            }

            if (this.env != null && !this.env.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.env);
            }

            if (this.msg != null && this.msg.length > 0) {
                for (int i = 0; i < this.msg.length; i++) {
                    MsgItem element = this.msg[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                    }
                }
            }

            if (this.app != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.app);
            }

            // Mirrors writeTo for fields 6 and 7; an empty timestamp or sdkTicket adds nothing.
            if (this.timestamp != null && !this.timestamp.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(6, this.timestamp);
            }

            if (this.sdkTicket != null && !this.sdkTicket.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(7, this.sdkTicket);
            }

            return size;
        }

        /**
         * Merges like SDKReportLogCgiReq.mergeFrom: repeated msg runs append, app merges and
         * strings overwrite.
         */
        @Override
        public SDKReportLogCgiReqComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 10:
                        this.bizId = input.readString();
                        break;
                    case 18:
                        this.env = input.readString();
                        break;
                    case 26:
                        // Appended after the items already present.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.msg == null ? 0 : this.msg.length;
                        MsgItem[] newArray = new MsgItem[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.msg, 0, newArray, 0, i);
                        }
                        // Same run-reading as in SDKReportLogCgiReq: readTag after every item but
                        // the last, which leaves the following tag to the outer loop.
                        while (i < newArray.length - 1) {
                            newArray[i] = new MsgItem();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            i++;
                        }
                        newArray[i] = new MsgItem();
                        input.readMessage(newArray[i]);
                        // msg is replaced only after the whole run has parsed.
                        this.msg = newArray;
                        break;
                    case 34:
                        // A repeated app record merges into the one already read.
                        if (this.app == null) {
                            this.app = new Sspservice.App();
                        }
                        input.readMessage(this.app);
                        break;
                    // 50 = 6<<3 | 2 and 58 = 7<<3 | 2 are the string tags for timestamp and
                    // sdkTicket; a field-5 record, such as a device from the plain request, falls
                    // to default and is skipped.
                    case 50:
                        this.timestamp = input.readString();
                        break;
                    case 58:
                        this.sdkTicket = input.readString();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reply to SDKReportLogCgiReqComp, with the same fields as SDKReportLogCgiResponse.
     */
    final class SDKReportLogCgiResponseComp extends MessageNano {
        /**
         * Same fields and tags as SDKReportLogCgiResponse, so the bytes of either reply parse as
         * the other.
         */
        public int code;
        public int logLevel;
        public int uploadNum;
        public int intervalTime;

        public SDKReportLogCgiResponseComp() {
            this.clear();
        }

        /**
         * Parses a reply body; a zero-length input yields all-zero fields, that is code 0.
         */
        public static SDKReportLogCgiResponseComp parseFrom(byte[] input) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SDKReportLogCgiResponseComp(), input);
        }

        public static SDKReportLogCgiResponseComp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new SDKReportLogCgiResponseComp()).mergeFrom(input);
        }

        public SDKReportLogCgiResponseComp clear() {
            this.code = 0;
            this.logLevel = 0;
            this.uploadNum = 0;
            this.intervalTime = 0;
            this.cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Zero fields are left out, so a reply with every field at 0 has no bytes at all.
            if (this.code != 0) {
                output.writeInt32(1, this.code);
            }

            if (this.logLevel != 0) {
                output.writeInt32(2, this.logLevel);
            }

            if (this.uploadNum != 0) {
                output.writeInt32(3, this.uploadNum);
            }

            // A negative intervalTime such as -2 is still written, since the test is != 0, and
            // costs 11 bytes.
            if (this.intervalTime != 0) {
                output.writeInt32(4, this.intervalTime);
            }

            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Computed with the same != 0 tests as writeTo.
            int size = super.computeSerializedSize();
            if (this.code != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.code);
            }

            if (this.logLevel != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.logLevel);
            }

            if (this.uploadNum != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.uploadNum);
            }

            if (this.intervalTime != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(4, this.intervalTime);
            }

            return size;
        }

        @Override
        public SDKReportLogCgiResponseComp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads until tag 0; fields may come in any order, and the last value of a field wins.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    // 8 is field 1 as a varint; a code sent as -1 reads back as -1, because
                    // readInt32 keeps the low 32 bits of the sign-extended value.
                    case 8:
                        this.code = input.readInt32();
                        break;
                    case 16:
                        this.logLevel = input.readInt32();
                        break;
                    case 24:
                        this.uploadNum = input.readInt32();
                        break;
                    case 32:
                        this.intervalTime = input.readInt32();
                        break;
                    // Unknown tags are skipped; an end-group tag stops the parse.
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }
    }
}
