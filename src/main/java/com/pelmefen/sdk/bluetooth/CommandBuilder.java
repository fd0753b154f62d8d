/*
 * Builds the fixed 20-byte command frames sent to a Bluetooth reader and holds the 16 random bytes
 * and the 16-byte key that some of them use. Every frame has 2 at byte 0, 20 (its own length) at
 * byte 1 and 3 at byte 19, with the payload in bytes 3..18 padded with 0xFF or 0 depending on the
 * builder method. sendRandCommand sends the random bytes, while verifyCommand and openDoorCommand
 * encrypt their payloads with AES or TEA as chosen by encryptType. openDoorCommand needs a key
 * stored first through setKey or writeKeyCommand; the static hex and cipher helpers work without
 * an instance.
 */
package com.pelmefen.sdk.bluetooth;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CommandBuilder {
    private EncryptType encryptType;
    /**
     * Filled once by the constructor and not rewritten by this class, so every sendRandCommand
     * from one builder sends the same 16 bytes.
     */
    private byte[] rand = new byte[16];
    /**
     * Starts all zero; only setKey writes it, always copying exactly 16 bytes, and keySet records
     * whether that has happened.
     */
    private byte[] key = new byte[16];
    /**
     * Becomes true on the first successful setKey and is never reset; openDoorCommand refuses to
     * build a frame while it is false.
     */
    private boolean keySet = false;

    /**
     * Defaults to AES and fills rand from a SecureRandom.
     */
    public CommandBuilder() {
        encryptType = EncryptType.AES;
        Random random = new SecureRandom();
        for (int i = 0; i < 16; ++i) {
            rand[i] = (byte) (random.nextInt(255));
        }
    }

    public CommandBuilder(EncryptType encryptType) {
        // Java requires this() to run first, so the default AES is set and then replaced by the
        // given type.
        this();
        this.setEncryptType(encryptType);
    }

    /**
     * Most fixed-field commands use this variant, so their unused payload bytes read as 0xFF.
     */
    protected static byte[] newFilledBuffer(int length) {
        byte[] buffer = new byte[length];
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = (byte) 0xFF;
        }
        return buffer;
    }

    /**
     * Only the low 8 bits of value are kept; the commands that carry text pass 0, so shorter text
     * is followed by zero bytes.
     */
    protected static byte[] newFilledBuffer(int length, int value) {
        byte[] buffer = new byte[length];
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = (byte) value;
        }
        return buffer;
    }

    public static byte[] decode_aes(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skey = new SecretKeySpec(key, "AES");
        // ECB with PKCS5 padding and no IV; the key length selects AES-128/192/256, and any other
        // length makes init throw InvalidKeyException. Input must be a multiple of 16 bytes or
        // doFinal throws IllegalBlockSizeException, and a wrong key usually surfaces as
        // BadPaddingException.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skey);
        return cipher.doFinal(data);
    }

    public static byte[] decode_tea(byte[] data, byte[] key) {
        return Tea.getInstance().decode(data, key);
    }

    public static byte[] encode_aes(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skey = new SecretKeySpec(key, "AES");
        // PKCS5 always adds padding, so a 16-byte input yields 32 bytes of output; callers that
        // copy 16 bytes into a frame send only the first block.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skey);
        return cipher.doFinal(data);
    }

    public static byte[] encode_tea(byte[] data, byte[] key) {
        return Tea.getInstance().encode(data, key);
    }

    public static String parseByte2HexStr(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The formatter treats a negative Byte as unsigned, so (byte) 0xAB becomes "AB"; each
            // byte gives exactly two upper-case digits.
            String hex = String.format("%02X", data[i]);
            sb.append(hex);
        }
        return sb.toString();
    }

    public static byte[] parseHexStr2Byte(String hexStr) {
        // An odd-length string gets a leading zero, so "ABC" becomes "0ABC" and decodes to {0x0A,
        // 0xBC}. Non-hex characters make Integer.parseInt throw NumberFormatException, and an
        // empty string yields an empty array.
        if (hexStr.length() % 2 != 0) {
            hexStr = "0" + hexStr;
        }
        byte[] result = new byte[hexStr.length() / 2];
        for (int i = 0; i < hexStr.length(); i = i + 2) {
            result[i / 2] = (byte) Integer.parseInt(hexStr.substring(i, i + 2), 16);
        }
        return result;
    }

    public byte[] addRecordCommand(int id, byte[] record) {
        // The record must fill exactly bytes 4..18, between the id byte and the trailer, so any
        // other length is rejected.
        if (record.length != 15) {
            throw new IllegalArgumentException("文件数据必须15字节");
        }
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'G';
        // Only the low byte of id is sent, so id 256 goes out as 0.
        data[3] = (byte) (id & 0xff);

        System.arraycopy(record, 0, data, 4, record.length);

        data[19] = 3;

        return data;
    }

    public byte[] bindCommand(int kind, int no, int uidLen, int accessId, String name) {
        byte[] result = newFilledBuffer(20, 0);
        result[0] = 2;
        result[1] = 20;
        result[2] = 'S';
        result[19] = 3;

        byte[] content = new byte[16];
        // kind takes the high nibble and no the low nibble: kind 2 with no 5 gives 0x25; kind bits
        // above the fourth are lost in the byte cast.
        content[0] = (byte) ((kind << 4) | (no & 0xF));
        content[1] = (byte) (accessId);
        // uidLen goes out as 3 little-endian bytes, so 0x012345 is sent as 45 23 01.
        content[2] = (byte) (uidLen & 0xFF);
        content[3] = (byte) ((uidLen >> 8) & 0xFF);
        content[4] = (byte) ((uidLen >> 16) & 0xFF);

        // The name is encoded with the platform default charset and cut to 11 bytes, the room left
        // after the 5 fixed bytes; shorter names are followed by the zeros of the fresh content
        // array.
        byte[] b = name.getBytes();
        System.arraycopy(b, 0, content, 5, Math.min(11, b.length));
        System.arraycopy(content, 0, result, 3, 16);
        return result;
    }

    @Deprecated
    public byte[] bindCommand(int kind, int no, int uidLen, String name) {
        return bindCommand(kind, no, uidLen, 0x08, name);
    }

    public byte[] decode(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Any type other than AES falls through to TEA.
        return encryptType == EncryptType.AES ? decode_aes(data, key) : decode_tea(data, key);
    }

    public byte[] deleteFileCommand(int id) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = '8';
        data[3] = (byte) (id & 0xff);

        data[19] = 3;

        return data;
    }

    public byte[] deleteRecordCommand(int id, byte[] record) {
        if (record.length != 15) {
            throw new IllegalArgumentException("文件数据必须15字节");
        }
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'H';
        data[3] = (byte) (id & 0xff);

        System.arraycopy(record, 0, data, 4, record.length);

        data[19] = 3;

        return data;
    }

    public byte[] enableBrushCardCommand(boolean enabled) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = '4';
        data[3] = (byte) (enabled ? 0x1 : 0x0);

        data[19] = 3;

        return data;
    }

    public byte[] encode(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return encryptType == EncryptType.AES ? encode_aes(data, key) : encode_tea(data, key);
    }

    public byte[] getBindCommand() {
        byte[] buffer = newFilledBuffer(20);
        buffer[0] = 2;
        buffer[1] = 20;
        buffer[2] = 'V';
        buffer[3] = 1; // 请求查询绑定状态

        buffer[19] = 3;
        return buffer;
    }

    /**
     * Returns the internal array itself, so changes made by the caller alter the key used by later
     * encryption; getRand below likewise exposes the array sendRandCommand sends.
     */
    public byte[] getKey() {
        return key;
    }

    public byte[] getRand() {
        return rand;
    }

    public byte[] getReadCountCommand(int id) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'K';
        data[3] = (byte) (id & 0xff);

        data[19] = 3;

        return data;
    }

    public byte[] getTimeCommand() {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'B';

        data[19] = 3;

        return data;
    }

    public byte[] getVersionCommand() {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = '7';

        data[19] = 3;

        return data;
    }

    public byte[] openDoorCommand(boolean open, String cardId, String privateCode) {
        try {
            // The lengths count hex characters: 8 give 4 card-number bytes and 4 give 2 code
            // bytes; non-hex characters fail later in parseHexStr2Byte.
            if (cardId.length() != 8 || privateCode.length() != 4) {
                throw new IllegalArgumentException("卡号格式不正确");
            }
            // Makes sure the key has been stored through setKey before it is used for encryption.
            if (!keySet) {
                throw new Exception("未设置密钥");
            }
            byte[] bCardId = parseHexStr2Byte(cardId);
            byte[] bPrivateCode = parseHexStr2Byte(privateCode);

            byte[] raw = new byte[16];
            for (int i = 0; i < 16; ++i) {
                raw[i] = (byte) 0xFF;
            }
            // Plaintext layout: byte 0 is the open flag, 1..4 the card number, 5..6 the code, and
            // 7..15 stay 0xFF.
            raw[0] = (byte) (open ? 1 : 0);
            System.arraycopy(bCardId, 0, raw, 1, bCardId.length);
            System.arraycopy(bPrivateCode, 0, raw, 1 + bCardId.length, bPrivateCode.length);

            // With AES the 16-byte block encrypts to 32 bytes, of which only the first 16 are
            // copied to payload bytes 3..18.
            byte[] encrypt = encode(raw, key);

            byte[] data = newFilledBuffer(20);
            System.arraycopy(encrypt, 0, data, 3, 16);
            data[0] = 2;
            data[1] = 20;
            data[2] = 'Q';

            data[19] = 3;

            return data;

        } catch (Throwable e1) {
            // Every failure, including the checked cipher exceptions and the plain Exception
            // above, passes through rethrow unchanged, so callers receive the original exception
            // type although none is declared.
            throw rethrow(e1);
        }
    }

    public byte[] readAddCommand(int fileid) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = '6';
        data[3] = (byte) (fileid & 0xff);

        data[19] = 3;

        return data;
    }

    public byte[] readDelCommand(int fileid) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = '9';
        data[3] = (byte) (fileid & 0xff);

        data[19] = 3;

        return data;
    }

    public byte[] readEEROMCommand(int addr, byte len) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'I';
        // The address goes out as 2 little-endian bytes, so 0x1234 is sent as 34 12; len is sent
        // as given.
        data[3] = (byte) (addr & 0xff);
        data[4] = (byte) ((addr >> 8) & 0xff);
        data[5] = len;

        data[19] = 3;

        return data;
    }

    public byte[] readFlashCommand(int addr, int len) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'C';
        // The address is 4 little-endian bytes and len keeps its lower 2 bytes, so len 300 goes
        // out as 2C 01.
        data[3] = (byte) (addr & 0xff);
        data[4] = (byte) ((addr >> 8) & 0xff);
        data[5] = (byte) ((addr >> 16) & 0xff);
        data[6] = (byte) ((addr >> 24) & 0xff);
        data[7] = (byte) (len & 0xff);
        data[8] = (byte) ((len >> 8) & 0xff);

        data[19] = 3;

        return data;
    }

    public byte[] readRecordCommand(int id, int index, int count) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'E';
        data[3] = (byte) (id & 0xff);
        // index is 2 little-endian bytes and count keeps only its low byte, so count 300 is sent
        // as 44.
        data[4] = (byte) (index & 0xff);
        data[5] = (byte) ((index >> 8) & 0xff);
        data[6] = (byte) (count & 0xff);

        data[19] = 3;

        return data;
    }

    public byte[] readRecordCountCommand(int id) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'D';
        data[3] = (byte) (id & 0xff);

        data[19] = 3;

        return data;
    }

    public byte[] sendRandCommand() {
        // A plain zeroed array is enough because the 16 random bytes cover the whole payload
        // 3..18.
        byte[] data = new byte[20];
        data[0] = 2;
        data[1] = 20;
        data[2] = 'O';

        data[19] = 3;
        System.arraycopy(rand, 0, data, 3, rand.length);

        return data;
    }

    public void setEncryptType(EncryptType type) {
        encryptType = type;
    }

    @Deprecated
    public byte[] setFaceIdCommand(int faceid) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'f';
        // faceid is sent as 4 little-endian bytes.
        data[3] = (byte) (faceid & 0xff);
        data[4] = (byte) ((faceid >> 8) & 0xff);
        data[5] = (byte) ((faceid >> 16) & 0xff);
        data[6] = (byte) ((faceid >> 24) & 0xff);

        data[19] = 3;

        return data;
    }

    public void setKey(byte[] key, int offset) {
        // Needs at least 16 bytes from offset onward: a 20-byte array with offset 4 copies bytes
        // 4..19. Shorter input is silently ignored, leaving the previous key and keySet unchanged.
        if ((key.length - offset) >= this.key.length) {
            keySet = true;
            System.arraycopy(key, offset, this.key, 0, this.key.length);
        }
    }

    public byte[] setMqttDomain(String domain) {

        byte[] data = newFilledBuffer(20, 0);
        data[0] = 2;
        data[1] = 20;
        data[2] = '2';

        data[19] = 3;

        byte[] b = domain.getBytes();
        // Length is counted in default-charset bytes, so multi-byte characters use more of the
        // 16-byte limit; shorter domains are followed by the zero padding.
        if (b.length > 16) {
            throw new IllegalArgumentException("域名最长16个字符");
        }
        System.arraycopy(b, 0, data, 3, b.length);
        return data;
    }

    public byte[] setMqttPassword(String pwd, boolean autoDeleteRecord, int maxRecordCount) {
        byte[] data = newFilledBuffer(20, 0);
        data[0] = 2;
        data[1] = 20;
        data[2] = '1';

        data[19] = 3;

        byte[] b = pwd.getBytes();
        // The password may use only bytes 3..16 because bytes 17 and 18 carry the two settings
        // below.
        if (b.length > 14) {
            throw new IllegalArgumentException("密码最长14个字符");
        }

        System.arraycopy(b, 0, data, 3, b.length);
        data[17] = (byte) (autoDeleteRecord ? 1 : 0);
        // Only the low byte of maxRecordCount is kept, so 300 is sent as 44.
        data[18] = (byte) maxRecordCount;

        return data;
    }

    public byte[] setQRCodeDomainCommand(String domain) {
        byte[] data = newFilledBuffer(20, 0);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'r';

        byte[] b = domain.getBytes();
        if (b.length > 16) {
            throw new IllegalArgumentException("域名最长16个字符");
        }
        System.arraycopy(b, 0, data, 3, b.length);

        data[19] = 3;
        return data;
    }

    public byte[] setReadCountCommand(int id, int count) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'F';
        data[3] = (byte) (id & 0xff);
        data[4] = (byte) (count & 0xff);
        data[5] = (byte) ((count >> 8) & 0xff);

        data[19] = 3;

        return data;
    }

    public byte[] setSerialCommand(String serial, String mac, Calendar cl) {
        // Colons and dashes are stripped so "AA:BB:CC:DD:EE:FF" and its dashed form both reduce to
        // the 12 hex characters of 6 bytes.
        mac = mac.replace(":", "").replace("-", "");
        if (serial.length() != 8) {
            throw new IllegalArgumentException("序列号格式不正确");
        }
        if (mac.length() != 12) {
            throw new IllegalArgumentException("MAC地址格式不正确");
        }

        byte[] bSerial = parseHexStr2Byte(serial);
        byte[] bMac = parseHexStr2Byte(mac);

        // The year is counted from 2000 and the month made 1-based, since Calendar.MONTH counts
        // from 0.
        int year = cl.get(Calendar.YEAR) - 2000;
        int month = cl.get(Calendar.MONTH) + 1;
        int day = cl.get(Calendar.DAY_OF_MONTH);
        int hour = cl.get(Calendar.HOUR_OF_DAY);
        int minute = cl.get(Calendar.MINUTE);
        int second = cl.get(Calendar.SECOND);

        // Each decimal field is printed as two digits and read back as hex, giving BCD: minute 45
        // becomes 0x45. Values of 80 or more, such as year 2080, exceed Byte's maximum 0x7F and
        // make Byte.parseByte throw NumberFormatException.
        byte[] bDate = new byte[]{
                Byte.parseByte(String.format("%02d", year), 16),
                Byte.parseByte(String.format("%02d", month), 16),
                Byte.parseByte(String.format("%02d", day), 16),
                Byte.parseByte(String.format("%02d", hour), 16),
                Byte.parseByte(String.format("%02d", minute), 16),
                Byte.parseByte(String.format("%02d", second), 16)
        };

        // Payload layout: serial in 0..3, MAC in 4..9, BCD date and time in 10..15; it is copied
        // into frame bytes 3..18 without encryption.
        byte[] raw = new byte[16];
        System.arraycopy(bSerial, 0, raw, 0, bSerial.length);
        System.arraycopy(bMac, 0, raw, 4, bMac.length);
        System.arraycopy(bDate, 0, raw, 10, bDate.length);

        try {
            byte[] data = new byte[20];
            System.arraycopy(raw, 0, data, 3, 16);
            data[0] = 2;
            data[1] = 20;
            data[2] = 'R';


            data[19] = 3;
            return data;
        } catch (Exception e1) {
            return null;
        }
    }

    public byte[] setTimeCommand(Calendar cl) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'A';

        // The copy holds the same instant but uses the default time zone, so all fields and the
        // offset below come from the default zone, not from cl's own zone.
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(cl.getTime());

        // getRawOffset is in milliseconds and ignores daylight saving; integer division gives
        // whole hours, so +05:30 becomes 5.
        long rawoffset = tmp.getTimeZone().getRawOffset() / 1000 / 3600;

        // Adding 12 keeps zones down to UTC-12 non-negative: UTC+8 is sent as 20, UTC-5 as 7.
        rawoffset += 12;

        // Same BCD encoding as setSerialCommand: year 2024 becomes "24" and is stored as 0x24.
        data[3] = Byte.parseByte(String.format("%02d", tmp.get(Calendar.YEAR) - 2000), 16);
        data[4] = Byte.parseByte(String.format("%02d", tmp.get(Calendar.MONTH) + 1), 16);
        data[5] = Byte.parseByte(String.format("%02d", tmp.get(Calendar.DAY_OF_MONTH)), 16);
        data[6] = Byte.parseByte(String.format("%02d", tmp.get(Calendar.HOUR_OF_DAY)), 16);
        data[7] = Byte.parseByte(String.format("%02d", tmp.get(Calendar.MINUTE)), 16);
        data[8] = Byte.parseByte(String.format("%02d", tmp.get(Calendar.SECOND)), 16);
        // Calendar counts Sunday as 1, so subtracting 1 sends Sunday as 0 and Saturday as 6.
        data[9] = Byte.parseByte(String.format("%02d", tmp.get(Calendar.DAY_OF_WEEK) - 1), 16);
        data[10] = (byte) (rawoffset);

        data[19] = 3;

        return data;
    }

    public byte[] setWifiPasswordCommand(String password) {
        byte[] b = password.getBytes();
        // Empty values are rejected too, and more than 16 bytes would not fit in payload bytes
        // 3..18.
        if (b.length == 0 || b.length > 16) {
            throw new IllegalArgumentException("password最长16个字符");
        }
        byte[] data = newFilledBuffer(20, 0);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'b';

        System.arraycopy(b, 0, data, 3, b.length);

        data[19] = 3;
        return data;
    }

    public byte[] setWifiSSIDCommand(String ssid) {
        byte[] b = ssid.getBytes();
        if (b.length == 0 || b.length > 16) {
            throw new IllegalArgumentException("ssid最长16个字符");
        }
        byte[] data = newFilledBuffer(20, 0);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'a';

        System.arraycopy(b, 0, data, 3, b.length);

        data[19] = 3;
        return data;
    }

    public byte[] unbindCommand(int kind, int accessId, String name) {
        byte[] result = newFilledBuffer(20, 0);
        result[0] = 2;
        result[1] = 20;
        result[2] = 'U';
        result[19] = 3;

        byte[] content = new byte[16];
        // Unlike bindCommand, kind fills the whole byte; accessId follows as 4 little-endian
        // bytes.
        content[0] = (byte) kind;
        content[1] = (byte) (accessId & 0xFF);
        content[2] = (byte) ((accessId >> 8) & 0xFF);
        content[3] = (byte) ((accessId >> 16) & 0xFF);
        content[4] = (byte) ((accessId >> 24) & 0xFF);

        byte[] b = name.getBytes();
        System.arraycopy(b, 0, content, 5, Math.min(11, b.length));
        System.arraycopy(content, 0, result, 3, 16);
        return result;
    }

    /**
     * The rand parameter shadows the field, so the caller chooses what is encrypted; the key must
     * be 16 bytes whatever encryptType is, and only the first 16 bytes of the cipher output are
     * sent.
     */
    public byte[] verifyCommand(byte[] rand, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (key.length != 16) {
            throw new IllegalArgumentException("Key必须是16字节");
        }
        byte[] data = new byte[20];
        data[0] = 2;
        data[1] = 20;
        data[2] = 'P';
        data[19] = 3;

        byte[] result = encode(rand, key);

        System.arraycopy(result, 0, data, 3, 16);

        return data;
    }

    public byte[] writeFlashCommand(int addr, byte[] data, int len) {
        byte[] buffer = newFilledBuffer(20);
        buffer[0] = 2;
        buffer[1] = 20;
        buffer[2] = 'J';
        // The address is 4 little-endian bytes and only the low byte of len is kept; bytes 8..11
        // hold fixed values and the rest stay 0xFF.
        buffer[3] = (byte) (addr & 0xff);
        buffer[4] = (byte) ((addr >> 8) & 0xff);
        buffer[5] = (byte) ((addr >> 16) & 0xff);
        buffer[6] = (byte) ((addr >> 24) & 0xff);
        buffer[7] = (byte) (len & 0xff);
        buffer[8] = 0x11;
        buffer[9] = 0x22;
        buffer[10] = 0x33;
        buffer[11] = 0x44;
        buffer[19] = 3;

        return buffer;
    }

    public byte[] writeKeyCommand(byte[] key) {
        if (key.length != 16) {
            throw new IllegalArgumentException("Key必须是16字节");
        }
        byte[] data = new byte[20];
        data[0] = 2;
        data[1] = 20;
        data[2] = 'M';
        data[19] = 3;

        // The key is copied as-is into bytes 3..18, and setKey then stores it so openDoorCommand
        // can be used afterwards without a separate call.
        System.arraycopy(key, 0, data, 3, key.length);

        setKey(key, 0);

        return data;
    }

    /**
     * @param type  0，参数0；1，参数1
     */
    @Deprecated
    public byte[] writeParamCommand(byte type, byte value) {
        // The byte arguments widen to int and value2 is fixed at 0.
        return writeParamCommand(type, value, 0);
    }

    public byte[] writeParamCommand(int type, int value1, int value2) {
        byte[] data = newFilledBuffer(20);
        data[0] = 2;
        data[1] = 20;
        data[2] = 'L';
        // Only type 1 yields 0x01; every other type, including 2, is sent as 0, and value1 and
        // value2 keep only their low bytes.
        data[3] = (byte) (type == 1 ? 0x01 : 0x0);
        data[4] = (byte) value1;
        data[5] = (byte) value2;

        data[19] = 3;

        return data;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable object propagates as is;
        // the RuntimeException return type lets callers write throw rethrow(e) so the compiler
        // treats that path as ending.
        throw (T) thrown;
    }
}
