/*
 * Declares the packet-builder operations that ProtocolAPI implements. The interface is
 * package-private, so it is only visible inside this package. Each method returns a framed packet,
 * or throws when an argument fails the implementation's checks. Several commands come in pairs:
 * one form uses the fixed internal sequence byte and the other takes a seq byte from the caller,
 * usually as the first parameter.
 */
package com.belrotia.protocol;

import java.util.List;

interface ProtocolAPIInterface {
    //Device Info
    byte[] bleGetFirmwareVersion(byte[] deviceID) throws Exception;

    //Auth
    byte[] bleConnect(byte[] deviceID, byte time) throws Exception;

    //Upload&Upgrade
    byte[] bleCheckFlash(byte seq, byte[] deviceID, byte result) throws Exception;

    byte[] bleClearFlash(byte seq, byte[] deviceID, byte result) throws Exception;

    byte[] bleUpload(byte[] deviceID, int packetNum, int packetLen, byte[] data) throws Exception;

    byte[] checkUploadResult(byte seq, byte[] deviceID, byte checkResult) throws Exception;

    /**
     * This form sends a 5-byte payload (a 4-byte code plus a status byte), while the next one
     * sends only one byte.
     */
    byte[] bleConnectResponse(byte[] deviceID, int result, byte isSuccess) throws Exception;

    byte[] bleConnectResponse(byte[] deviceID, int result) throws Exception;

    byte[] bleSynchronizedTime(byte[] deviceID, int time) throws Exception;

    byte[] bleSetReaderID(byte[] deviceID, byte[] userdeviceID) throws Exception;

    byte[] bleSetOpenTime(byte[] deviceID, int openTime) throws Exception;

    /**
     * Add and delete share one command code and differ only in the op code in the first payload
     * byte.
     */
    byte[] bleAddWhiteList(byte[] deviceID, List<byte[]> whiteids) throws Exception;

    byte[] bleDeleteWhiteList(byte[] deviceID, List<byte[]> whiteids) throws Exception;

    /**
     * Here seq comes after deviceID, unlike the other seq-taking methods, so it is easy to
     * misplace at call sites.
     */
    byte[] bleResponseHeartbeat(byte[] deviceID, byte seq, int result) throws Exception;

    byte[] bleGetWhieList(byte[] deviceID, int index, int length) throws Exception;

    byte[] bleOpenDoor(byte[] deviceID, byte[] openType) throws Exception;

    /**
     * This takes the same payload as the form above but uses the caller's seq.
     */
    byte[] bleOpenDoor(byte seq, byte[] deviceID, byte[] openType) throws Exception;

    byte[] reboot(byte[] deviceID, byte[] data) throws Exception;

    byte[] reboot(byte seq, byte[] deviceID, byte result) throws Exception;

    byte[] bleSetWorkParameters(byte[] deviceID, byte[] data) throws Exception;

    byte[] bleGetWorkParameters(byte[] deviceID) throws Exception;

    byte[] bleGetWhiteListCount(byte[] deviceID) throws Exception;

    byte[] bleClearAllWhiteList(byte[] deviceID) throws Exception;

    byte[] bleGetLogcatCount(byte[] deviceID) throws Exception;

    byte[] bleClearLogcat(byte[] deviceID) throws Exception;

    /**
     * Only counts above 10 are rejected.
     */
    byte[] bleGetLogcat(byte[] deviceID, int index, int length) throws Exception;

    byte[] bleEarseApp(byte[] deviceID) throws Exception;

    /**
     * The implementation needs data to hold at least length bytes, and it needs 7 + length to fit
     * in its 512-byte buffer.
     */
    byte[] bleLoadAppData(byte[] deviceID, int indexTimes, int perPacketLen, int fileSize, byte[] data, int length) throws Exception;

    byte[] bleCheckApp(byte[] deviceID, int address, int filesize, int checksum) throws Exception;

    byte[] bleSetAuthMode(byte[] deviceID, byte key, byte state) throws Exception;

    byte[] bleSetAuthMode(byte seq,byte[] deviceID, byte key, byte state) throws Exception;

    byte[] bleGetAuthMode(byte[] deviceID) throws Exception;

    /**
     * Each key part must supply at least 4 bytes; only the first 4 are used.
     */
    byte[] bleApplyKey(byte seq,byte[] deviceID, byte randomNum, byte[] part1Key, byte[] part2Key) throws Exception;

}
