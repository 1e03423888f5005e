/*
 * Encodes protobuf messages into packets with an 8-byte header and queues them in MeterCommand's
 * shared send buffer. The auth and init reports go through sendPacket, which stamps the constant's
 * type and the caller's sequence. buildProtobufPacket wraps an already framed meter command and
 * returns it for MeterCommand.send to queue.
 */
package com.dortano.command;

import com.dortano.proto.AuthRequest;
import com.dortano.proto.Device;
import com.dortano.proto.DeviceRequest;
import com.dortano.proto.DeviceStatus;
import com.dortano.proto.EddtTarget;
import com.dortano.proto.SendDataRequest;
import com.dortano.utils.HexUtil;
import com.google.protobuf.ByteString;
import com.dortano.utils.LogUtil;

import java.util.zip.CRC32;

public enum ReportProtocol {
    RESQ_AUTH(20001),
    RESQ_SENDDATA(20002),
    RESQ_INIT(20003),
    ECI_PUSH_DATA(30001),
    VALID_COMMAND(65535);
    
    private int type;

    ReportProtocol(int type) {
        this.type = type;
    }

    public static void reportAuth(int sequence) {
        // Any exception while building or encoding is printed and swallowed, so nothing is queued.
        try {
            DeviceRequest sProductInfo = DeviceRequest.newBuilder().setCode(0).build();
            AuthRequest sReqSignCertificate = AuthRequest.newBuilder().setProductInfo(sProductInfo).setCertificate(ByteString.copyFrom("", "UTF-8")).build();
            LogUtil.log("SN_ReportProtoBufLib", "" + sReqSignCertificate.toByteArray());
            sendPacket(RESQ_AUTH, sReqSignCertificate.toByteArray(), sequence);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public static void sendAll(byte[] dataArray) {
        // Feeds the bytes one at a time, in array order, to SerialCommand.
        for (int i = 0; i < dataArray.length; i++) {
            SerialCommand.feed(dataArray[i]);
        }
    }

    public static void reportInit(byte[] dataArray, int sequence) {
        try {
            CRC32 crc32 = new CRC32();
            // The CRC32 of the whole array goes into the status; the cast to int keeps the low 32
            // bits, so values of 2^31 and above become negative.
            crc32.update(dataArray);
            DeviceStatus deviceStatus = DeviceStatus.newBuilder().setMagic(4660).setTag(22136).setCrc((int) crc32.getValue()).setProductInfo(DeviceRequest.newBuilder().setCode(0)).build();
            sendPacket(RESQ_INIT, deviceStatus.toByteArray(), sequence);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private static boolean sendPacket(ReportProtocol request, byte[] protoBody, int sequence) {
        boolean isSend = false;
        int type = request.getType();
        if (protoBody != null) {
            // 8-byte header: magic, version, total length, command type, sequence
            byte[] dataComplete = new byte[protoBody.length + 8];
            dataComplete[0] = -2;
            dataComplete[1] = 1;
            dataComplete[2] = (byte) ((dataComplete.length >> 8) & 255);
            dataComplete[3] = (byte) (dataComplete.length & 255);
            dataComplete[4] = (byte) ((type >> 8) & 255);
            dataComplete[5] = (byte) (type & 255);
            dataComplete[6] = (byte) ((sequence >> 8) & 255);
            dataComplete[7] = (byte) (sequence & 255);
            for (int i = 0; i < dataComplete.length - 8; i++) {
                dataComplete[i + 8] = protoBody[i];
            }
            MeterCommand.appendSendBuffer(dataComplete, dataComplete.length);
            LogUtil.log("SN_ReportProtoBufLib", HexUtil.toHex(dataComplete));
            isSend = true;
        }
        // True for any non-null body; a null body queues nothing.
        return isSend;
    }

    public static byte[] buildProtobufPacket(byte[] cmd) {
        // The framed command becomes the data of a SendDataRequest with a Device built with no
        // fields set and the EDDT_manufatureSvr target.
        byte[] sB = SendDataRequest.newBuilder().setHeader(Device.newBuilder().build()).setData(ByteString.copyFrom(cmd)).setDataType(EddtTarget.EDDT_manufatureSvr).build().toByteArray();
        byte[] finalByte = new byte[sB.length + 8];
        finalByte[0] = -2;
        finalByte[1] = 1;
        byte length0 = (byte) (finalByte.length & 255);
        finalByte[2] = (byte) (((finalByte.length & 65535) >> 8) & 255);
        finalByte[3] = length0;
        // Bytes 4-5 read as 0x75, 0x31, i.e. 30001, the type of ECI_PUSH_DATA, and the sequence is
        // fixed at 0.
        finalByte[4] = 117;
        finalByte[5] = 49;
        finalByte[6] = 0;
        finalByte[7] = 0;
        System.arraycopy(sB, 0, finalByte, 8, sB.length);
        LogUtil.log("SN_ReportProtoBufLib", HexUtil.toHex(finalByte));
        return finalByte;
    }

    public int getType() {
        return this.type;
    }
}
