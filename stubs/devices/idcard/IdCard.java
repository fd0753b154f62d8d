// Stand-in for a second-generation ID card on the phone: an NFC tag whose IsoDep answers APDUs, played through Robolectric's NFC shadows.
package idcard;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class IdCard {
    static final byte[] AID = {(byte) 0xF0, 'I', 'D', 'C', 'A', 'R', 'D'};
    static final Map<Tag, IdCard> ON_PHONE = Collections.synchronizedMap(new WeakHashMap<>());

    public final byte[] uid;
    final byte[] file;
    boolean selected;
    /** Taken off the phone: the next APDU fails as the tag is lost. */
    public volatile boolean removed;

    public IdCard(byte[] uid, JSONObject identity) {
        this.uid = uid;
        this.file = identity.toJSONString().getBytes(UTF_8);
    }

    /** The tag the phone senses when the card is laid on it. */
    public Tag tag() {
        Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        ON_PHONE.put(tag, this);
        return tag;
    }

    byte[] answer(byte[] apdu) throws IOException {
        if (removed) throw new TagLostException("Tag was lost.");
        int ins = apdu[1] & 0xff;
        if (ins == 0xA4) {
            selected = apdu.length == 5 + AID.length && Arrays.equals(Arrays.copyOfRange(apdu, 5, apdu.length), AID);
            return selected ? new byte[]{(byte) 0x90, 0} : new byte[]{0x6A, (byte) 0x82};
        }
        if (ins != 0xB0 || !selected) return new byte[]{0x6D, 0};
        int offset = (apdu[2] & 0xff) << 8 | apdu[3] & 0xff, le = apdu[4] == 0 ? 256 : apdu[4] & 0xff;
        if (offset > file.length) return new byte[]{0x6B, 0};
        byte[] data = Arrays.copyOfRange(file, offset, Math.min(file.length, offset + le) + 2);
        data[data.length - 2] = (byte) 0x90;
        data[data.length - 1] = 0;
        return data;
    }

    /** IsoDep on a tag of a card lying on the phone: each APDU goes to that card. */
    @Implements(IsoDep.class)
    public static class IsoDepShadow extends ShadowIsoDep {
        Tag tag;

        @Implementation
        @Override
        protected void __constructor__(Tag tag) {
            this.tag = tag;
        }

        @Implementation
        @Override
        protected byte[] transceive(byte[] apdu) throws IOException {
            return ON_PHONE.get(tag).answer(apdu);
        }
    }
}
