/*
 * Drives the card-compounding SDK with a sample IdentityCard and checks the three pictures it
 * returns, the text drawn on the front and back canvases, and the failure messages for bad input.
 * Each test builds a card with card() and passes it to compound(), which waits until the listener
 * reports. It then reads what the shared compounder drew, using Robolectric's canvas shadow
 * through texts().
 */
package app.readcard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zennevia.readcard.compound.IdentityCompoundFactory;
import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.listener.OnIdCardCompoundListener;
import com.zennevia.readcard.open.LPYReadCardFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

import app.identity.card.IdentityCardCompounder;

import static app.readcard.IdCardReadTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card picture: front, back and full picture from an IdentityCard, and the rules it is drawn by.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityCardCompounderTest {
    /**
     * The tests read this instance's frontCanvas and backCanvas after each compound to see where
     * text was placed.
     */
    final IdentityCardCompounder compounder = IdentityCardCompounder.InstanceHolder.INSTANCE;

    @Before
    public void setUp() {
        // Runs before each test, so the SDK holds the Robolectric application before any
        // compoundIdCard call.
        IdentityCompoundFactory.getIdentityCompoundSE().initSdk(RuntimeEnvironment.getApplication());
    }

    /**
     * Fixed personal fields, with address and expiry varied per test; head false passes a null
     * head image so the missing-photo failure can be reached.
     */
    static IdentityCard card(String address, String expiry, boolean head) {
        byte[] png = Base64.decode(IdCardReadTest.PHOTO, 0);
        return new IdentityCard("李四", "女", "汉", "19920705", address, "110101199207051228", "示例市公安局", expiry,
                head ? BitmapFactory.decodeByteArray(png, 0, png.length) : null);
    }

    /** Compounds the card as the result page does; returns the card, or the failure's message. */
    static Object compound(IdentityCard card) {
        // One-slot array so the anonymous listener can write the outcome; null means the compound
        // has not finished.
        Object[] result = new Object[1];
        LPYReadCardFactory.getLPYReadCardSE().compoundIdCard(true, card, new OnIdCardCompoundListener() {
            public void onStart() {
            }

            public void onSuccess(IdentityCard c) {
                result[0] = c;
            }

            public void onFailed(Throwable t) {
                // A failure stores only its message, so callers tell the outcome by type: an
                // IdentityCard on success, a String on failure.
                result[0] = t.getMessage();
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Keeps text drawn at exactly the given x as "y text", so drawing 李  四 at (168, 95) gives
     * "95.0 李  四"; exact float equality selects one column of the layout.
     */
    static List<String> texts(Canvas canvas, float x) {
        List<String> out = new ArrayList<>();
        ShadowCanvas c = shadowOf(canvas);
        for (int i = 0; i < c.getTextHistoryCount(); i++) {
            if (c.getDrawnTextEvent(i).x == x) out.add(c.getDrawnTextEvent(i).y + " " + c.getDrawnTextEvent(i).text);
        }
        return out;
    }

    @Test
    public void drawsFrontBackAndFullPictureWithExpiryInEitherForm() {
        IdentityCard card = (IdentityCard) compound(card("示例市示例路8号", "2021030120410301", true));
        assertEquals(837, card.getFrontBitmap().getWidth());
        assertEquals(527, card.getBackBitmap().getHeight());
        // Two 527-pixel-high sides plus a 40-pixel gap give a full picture 1094 high.
        assertEquals(527 + 40 + 527, card.getFullBitmap().getHeight());
        assertTrue(texts(compounder.frontCanvas, 168f).contains("95.0 李  四"));
        // A sixteen-digit expiry is split into start and end dates: 20210301 becomes 2021.03.01
        // and 20410301 becomes 2041.03.01, joined by a hyphen.
        assertTrue(texts(compounder.backCanvas, 345f).contains("468.0 2021.03.01-2041.03.01"));

        compound(card("示例市示例路8号", "20210301长期", true));
        // Eight digits followed by 长期 keep the word itself as the end of the range.
        assertTrue(texts(compounder.backCanvas, 345f).contains("468.0 2021.03.01-长期"));

        // Twelve digits fit neither form, so compounding fails instead of drawing.
        assertEquals("compound failed:expiryDate is an incorrect length or invalid format.", compound(card("示例市示例路8号", "202103012041", true)));
    }

    @Test
    public void wrapsTheAddressAtElevenCharactersALine() {
        // The 29 characters wrap into lines of 11, 11 and 7, drawn 44 pixels apart starting at y
        // 293.
        compound(card("北京市东城区景山前街四号故宫博物院东华门内侧12号楼3单元", "2021030120410301", true));
        List<String> lines = texts(compounder.frontCanvas, 168f);
        assertTrue(lines.toString(), lines.containsAll(java.util.Arrays.asList(
                "293.0 北京市东城区景山前街四", "337.0 号故宫博物院东华门内侧", "381.0 12号楼3单元")));
    }

    @Test
    public void failsWithoutAHeadImage() {
        assertEquals("compound failed:params is headImageByte or headImage params is null.",
                compound(card("示例市示例路8号", "2021030120410301", false)));
    }

    @Test
    public void failsOnABirthDateThatIsNotEightDigits() {
        byte[] png = Base64.decode(IdCardReadTest.PHOTO, 0);
        // The birth date is in written form rather than eight digits, and the failure message
        // echoes the raw value.
        IdentityCard card = new IdentityCard("李四", "女", "汉", "1992年7月5日", "示例市示例路8号", "110101199207051228",
                "示例市公安局", "2021030120410301", BitmapFactory.decodeByteArray(png, 0, png.length));
        assertEquals("compound failed:birthday 1992年7月5日", compound(card));
    }
}
