/*
 * Renders the front and back images of a second-generation ID card from IdentityCard fields onto
 * asset templates, frames each side, and can stack both sides into one image. initSdk must run
 * first: it stores the context that loadAssetBitmap needs and builds the shared paints that the
 * drawing code uses. compoundCard runs encodeHeadImage, then drawFrontSide, then drawBackSide,
 * then the optional stacking, all on an AsyncTask, writes the bitmaps back into the IdentityCard
 * and reports through the listener. The head must be encoded before the front is drawn, because
 * drawFrontSide reads headBitmap and isChangeHeadImg from that step. The paints' size, spacing and
 * boldness are changed between draws and only partly restored, so draw order matters, and release
 * recycles whatever bitmaps the last run left in the fields.
 */
package app.identity.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zennevia.readcard.compound.entity.CompoundResult;
import com.zennevia.readcard.compound.entity.IdentityCard;
import com.zennevia.readcard.compound.listener.CompoundListener;
import com.zennevia.readcard.compound.util.BitmapUtils;
import com.zennevia.readcard.compound.util.Tools;
import com.zennevia.readcard.mamagerse.IdentityCompoundSE;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Each compound run overwrites the bitmap, canvas and timing fields, so one instance holds the
 * results of only its most recent run.
 */
public class IdentityCardCompounder implements IdentityCompoundSE {

    /**
     * Application context set by initSdk; loadAssetBitmap dereferences it, so drawing before
     * initSdk fails.
     */
    public Context context;
    public Bitmap frontBitmap;
    public Bitmap backBitmap;
    public Bitmap headBitmap;
    /**
     * Framed copies come from addFrame: the plain side centred on a larger white canvas.
     */
    public Bitmap frontFramedBitmap;
    public Bitmap backFramedBitmap;
    public Bitmap fullBitmap;
    public Canvas frontCanvas;
    public Canvas backCanvas;

    /**
     * Wall-clock marks taken in doInBackground after each stage (start, head, front, back); they
     * are stored but not read anywhere in this class.
     */
    public long startTime;
    public long headTime;
    public long frontTime;
    public long backTime;
    /**
     * Set by encodeHeadImage only for the Picture and HeadImage sources, and cleared by
     * drawFrontSide once the head is drawn; it selects the transparent-composite path for the
     * head.
     */
    public boolean isChangeHeadImg = false;

    /**
     * Size, letter spacing and bold are changed before each drawText, so its state depends on the
     * last caller rather than on initSdk.
     */
    public Paint textPaint;

    public Paint labelPaint;
    public Paint valuePaint;
    public Paint idNumberPaint;

    /**
     * Dark grey for values; accentColor is the blue used by labelPaint for field labels.
     */
    public static final int textColor = Color.rgb(52, 59,65);
    public static final int accentColor = Color.rgb(49, 141,206);

    @Override
    public void initSdk(Context context) {
        // Keeping the application context rather than the caller's context keeps this long-lived
        // instance from holding on to an activity.
        this.context = context.getApplicationContext();

        // 创建文本画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        // Each paint gets a typeface from loadChineseTypeface, so the CJK labels and values render
        // with whichever system font was found first.
        Typeface typeface = loadChineseTypeface();
        textPaint.setTypeface(typeface);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(textColor);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTypeface(loadChineseTypeface());
        labelPaint.setColor(accentColor);
        // drawFrontSide resets labelPaint to 25 after the ID-number label, so every label is drawn
        // at this size.
        labelPaint.setTextSize(25);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        valuePaint.setTypeface(loadChineseTypeface());
        valuePaint.setColor(textColor);
        valuePaint.setTextSize(30);

        idNumberPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        idNumberPaint.setTypeface(loadChineseTypeface());
        idNumberPaint.setColor(textColor);
        idNumberPaint.setTextSize(40);
    }

    @Override
    public void release() {
        // The card receives these same Bitmap objects through its setters, so release also
        // invalidates the images held by the IdentityCard; call it only after the caller is done
        // with them.
        if (null != frontBitmap && !frontBitmap.isRecycled()) {
            frontBitmap.recycle();
            frontBitmap = null;
        }
        if (null != frontFramedBitmap && !frontFramedBitmap.isRecycled()) {
            frontFramedBitmap.recycle();
            frontFramedBitmap = null;
        }
        if (null != backBitmap && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }
        if (null != backFramedBitmap && !backFramedBitmap.isRecycled()) {
            backFramedBitmap.recycle();
            backFramedBitmap = null;
        }
        if (null != headBitmap && !headBitmap.isRecycled()) {
            headBitmap.recycle();
            headBitmap = null;
        }
        if (null != fullBitmap && !fullBitmap.isRecycled()) {
            fullBitmap.recycle();
            fullBitmap = null;
        }
    }

    /**
     * 合成二代证
     *
     * @param frame        是否将正反面合成为一张整图
     * @param identityCard 二代证信息
     * @param listener     合成结果回调
     */
    @Override
    public void compounIdentityPic(final boolean frame,  IdentityCard identityCard, CompoundListener listener) {
        compoundCard(frame, identityCard, listener);
    }

    /**
     * 二代证合成入口
     *
     * @param identityCard 二代证信息
     * @param listener     合成结果回调
     */
    @Override
    public void compoundIdentityPic( IdentityCard identityCard, CompoundListener listener) {
        compoundCard(false, identityCard, listener);
    }

    /**
     * 合成身份证
     *
     * @param frame        是否将正反面合成为一张整图
     * @param identityCard 二代证信息
     * @param listener     合成回调
     */
    public final void compoundCard(final boolean frame, final IdentityCard identityCard, final CompoundListener listener) {
        // A null card fails synchronously on the calling thread: it throws when there is no
        // listener, and otherwise calls onFailed without starting the task.
        if (identityCard == null) {
            if (listener == null) {
                throw new NullPointerException("identityCard is null.");
            }
            listener.onFailed(new Exception("identityCard is null."));
            return;
        }
        // AsyncTask calls onPreExecute and onPostExecute on the main thread and doInBackground on
        // a worker thread, so the listener's start and result callbacks arrive on the main thread.
        new AsyncTask<IdentityCard, Integer, CompoundResult>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            protected CompoundResult doInBackground(IdentityCard... params) {
                IdentityCard identityCard = params[0];
                CompoundResult result;
                try {
                    // The Base64 string returned here is used only to detect that none of the
                    // three head sources was present.
                    startTime = System.currentTimeMillis();
                    //合成头像
                    String headImage = encodeHeadImage(identityCard);
                    headTime = System.currentTimeMillis();
                    // A missing head image stops the run before any side is drawn and is reported
                    // as code -1.
                    if (headImage == null) {
                        return CompoundResult.build(-1, "compound failed:params is headImageByte or headImage params is null.");
                    }
                    // 合成正面
                    drawFrontSide(identityCard);
                    frontTime = System.currentTimeMillis();
                    // 合成背面
                    drawBackSide(identityCard);
                    backTime = System.currentTimeMillis();
                    // 合成整体
                    if (frame) {
                        // A gap of zero or less falls back to 40 px between the stacked sides.
                        int space = identityCard.getSpace() > 0 ? identityCard.getSpace() : 40;
                        Bitmap front = identityCard.getFrontBitmap();
                        Bitmap back = identityCard.getBackBitmap();
                        // 正面在上，背面在下，中间留出间距
                        fullBitmap = Bitmap.createBitmap(front.getWidth(),
                                front.getHeight() + space + back.getHeight(), front.getConfig());
                        // With two 837×527 sides and the default 40 px gap, the full image is
                        // 837×1094; the gap rows keep the new bitmap's initial transparent pixels.
                        Canvas fullCanvas = new Canvas(fullBitmap);
                        fullCanvas.drawBitmap(front, new Matrix(), null);
                        // The back is drawn at y = front height + gap, e.g. 527 + 40 = 567,
                        // directly below the front.
                        fullCanvas.drawBitmap(back, 0, front.getHeight() + space, null);
                        identityCard.setFullBitmap(fullBitmap);
                    } else {
                        // Without framing, any full image left on the card by an earlier run is
                        // cleared, so callers see null.
                        identityCard.setFullBitmap(null);
                        identityCard.setFullBitmapBase64(null);
                    }
                    // 封装结果
                    result = CompoundResult.build(0, "compound success.", identityCard);
                } catch (Exception e) {
                    // Every exception in a stage, such as a bad birthday, a bad expiry date or a
                    // missing asset, becomes a code -1 result with the exception message, so the
                    // listener's onFailed receives it.
                    Log.i("IdentityCardHandler", "compound failed.", e);
                    result = CompoundResult.build(-1, "compound failed:" + e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(CompoundResult compoundResult) {
                // Code 0 is the success value set in doInBackground; every other code goes to
                // onFailed with the stored message.
                if (compoundResult.getCode() == 0) {
                    if (listener != null) {
                        listener.onSuccess(compoundResult.getIdentityCard());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(new Exception(compoundResult.getMsg()));

                    }
                }
            }
        }.execute(identityCard);
    }

    /**
     * 编码合成头像
     *
     * @param identityCard 二代证信息
     * @return 头像Base64
     */
    public final String encodeHeadImage(IdentityCard identityCard) {
        // HeadImageByte优先级最高，其次Picture，最后HeadImage
        headBitmap = null;
        // The head pixel array is read as a 229×286 ARGB image, then put through binarizeBitmap;
        // this source does not set isChangeHeadImg.
        if (null != identityCard.getHeadImageByte()) {
            headBitmap = Bitmap.createBitmap(identityCard.getHeadImageByte(), 229 , 286, Bitmap.Config.ARGB_8888);
            headBitmap = binarizeBitmap(headBitmap);
        } else if (identityCard.getPicture() != null && !identityCard.getPicture().equals("")) {
           // A non-empty Picture is Base64-decoded and then decoded as a compressed image; if the
           // image fails to decode, headBitmap is null and binarizeBitmap throws, which
           // doInBackground reports as a failure.
           String picture = identityCard.getPicture();

            if (picture != null) {
                byte[] bitmapArray = Base64.decode(picture, Base64.DEFAULT);
                headBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                        bitmapArray.length);
            }
            // binarizeBitmap returns a mutable copy and recycles the bitmap passed to it.
            headBitmap = binarizeBitmap(headBitmap);

            isChangeHeadImg = true;

        }else if (identityCard.getHeadImage() != null) {
            // The card's own head Bitmap is handed to binarizeBitmap, which recycles it after
            // copying, so the card's original head image is unusable afterwards.
            headBitmap = identityCard.getHeadImage();
            headBitmap = binarizeBitmap(headBitmap);
            isChangeHeadImg = true;
        }
        // 生成Base64
        return headBitmap != null ? BitmapUtils.bitmapToBase64(headBitmap, 100) : null;
    }

    /**
     * 绘制二代证正面
     *
     * @param identityCard 二代证信息
     */

    public final void drawFrontSide(IdentityCard identityCard) {



        // All six fields are dereferenced below (name length, address characters, ID number
        // drawn), so they must be non-null for the front to render.
        String name = identityCard.getName();
        String sex = identityCard.getSex();
        String nationality = identityCard.getNation();
        String birthday = identityCard.getBirthDate();
        String address = identityCard.getAddress();
        String number = identityCard.getIdnum();

        // 加载正面模板

        Bitmap templateBitmap = loadAssetBitmap("identity_card/iv_font.png");
        // The template is scaled to 837×527 because every hard-coded text and head coordinate
        // below is placed for that size.
        templateBitmap = resizeBitmap(templateBitmap, 837, 527);

        if (templateBitmap == null) {
            throw new NullPointerException("front template is null.");
        }
        // 创建画布
        frontBitmap = Bitmap.createBitmap(templateBitmap.getWidth(), templateBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // A fresh ARGB_8888 bitmap per run receives the template and all text, leaving the
        // template bitmap itself unchanged.
        frontCanvas = new Canvas(frontBitmap);
        // 设置画笔属性
        Paint bitmapPaint = new Paint();
        bitmapPaint.setDither(true); // 获取跟清晰的图像采样
        bitmapPaint.setFilterBitmap(true); // 过滤一些
        // 绘制正面模板
        frontCanvas.drawBitmap(templateBitmap, 0, 0, bitmapPaint);

 // ------------------绘制姓名------------------
        frontCanvas.drawText("姓  名", 70f, 92, labelPaint);

 //姓名间隔处理
        if (2 == name.length()) {
            // Only a two-character name is spaced out: "AB" becomes "A  B" with two spaces; both
            // loops run once, because the first string has one character and the inner loop
            // breaks.
            String firstChar = name.substring(0, 1);
            char[] restChars = name.substring(1).toCharArray();
            for (int i = 0; i < firstChar.length(); i++) {
                for (int j = 0; j < restChars.length; j++) {
                    name = firstChar + "  " + String.valueOf(restChars[j]);
                    break;
                }
            }
        }
        // Names use 35 px while the other values use 30 px, so the size is set again before each
        // field.
        textPaint.setTextSize(35);
        textPaint.setFakeBoldText(true);
        frontCanvas.drawText(name, 168f, 95, textPaint);


// ------------------绘制性别------------------
        frontCanvas.drawText("性  别", 70f, 161, labelPaint);
        textPaint.setTextSize(30);
        // 性别
        frontCanvas.drawText(sex, 168f, 163, textPaint);


// ------------------绘制民族------------------

        frontCanvas.drawText("民  族", 252f, 161, labelPaint);
        textPaint.setTextSize(30);

        // 民族
        frontCanvas.drawText(nationality, 328f, 163, textPaint);

// ------------------绘制出生日期------------------

        String[] birthdayStringArray = new String[3];
        // The birthday is parsed as yyyyMMdd; an empty birthday leaves all three array parts null.
        if (!TextUtils.isEmpty(birthday)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(format.parse(birthday));
            } catch (ParseException e) {
                throw new IllegalArgumentException("birthday " + birthday, e);
            }
            // Calendar months are zero-based, hence +1; "19900305" yields "1990", "3" and "5" with
            // no leading zeros.
            birthdayStringArray[0] = String.valueOf(cal.get(Calendar.YEAR));
            birthdayStringArray[1] = String.valueOf((cal.get(Calendar.MONTH) + 1));
            birthdayStringArray[2] = String.valueOf((cal.get(Calendar.DAY_OF_MONTH)));
        }


        frontCanvas.drawText("出  生", 70, 222, labelPaint);
        frontCanvas.drawText("年", 251f, 222, labelPaint);

        frontCanvas.drawText("月", 331f, 222, labelPaint);

        frontCanvas.drawText("日", 407f, 222, labelPaint);
        textPaint.setTextSize(30);
        // 出生-年
        frontCanvas.drawText(birthdayStringArray[0], 168f, 226, textPaint);

        //间隔处理
        int monthNumber = 290;
        int dayNumber = 363;
        // One-digit month or day values are shifted right to sit centred under the same slot:
        // month 290→295 and day 363→371, so "3" is drawn at x 295.
        if (birthdayStringArray[1].length() == 1) {
            monthNumber = 295;
        }
        if (birthdayStringArray[2].length() == 1) {
            dayNumber = 371;
        }
        // 出生-月
        frontCanvas.drawText(birthdayStringArray[1], monthNumber, 226, textPaint);

        // 出生-日
        frontCanvas.drawText(birthdayStringArray[2], dayNumber, 226, textPaint);

// ------------------绘制住址------------------


        frontCanvas.drawText("住  址", 70f, 293, labelPaint);

        textPaint.setTextSize(29);

        // The address is split into tokens: each CJK ideograph in U+4E00–U+9FA5 is its own token,
        // while runs of other characters are kept together, so "A12号" gives ["A12", "号"].
        int stringLength = address.length();
        String firstLine = "";
        String secondLine = "";
        String thirdLine = "";
        String remainingText = "";
        char[] char_arr = address.toCharArray();
        ArrayList<String> citySplitList = new ArrayList<String>();
        String addressLine = "";
        for (int a = 0; a < stringLength; a++) {
            char char1 = char_arr[a];
            String str1 = address.substring(a, a + 1);
            //判断字符是不是汉字
            if (char1 >= 0x4e00 && char1 <= 0x9fa5) {
                //判断临时单词是否为空,是则直接增加,否则将临时单词增加到集合,再增加当前截取字符到集合
                if (addressLine.equals("")) {
                    citySplitList.add(str1);
                } else {
                    // A pending non-CJK run is flushed before the ideograph that ends it, keeping
                    // the original character order.
                    citySplitList.add(addressLine);
                    citySplitList.add(str1);
                    addressLine = "";
                }
            } else {
                addressLine += str1;
                //循环结束,拼接字符
                if ((a + 1) == stringLength) {
                    // A non-CJK run at the end of the address is added only when the last
                    // character is reached.
                    citySplitList.add(addressLine);
                }
            }
        }

        //遍历city，验证当前行是否合法（一行不能超过11个汉字）
        //合法就继续增加
        //不合法先画出前面的，然后从当前行判断
        //这里的顺序是第一行不合法就画第二行，让第二行从头判断，第二行不合法就画第三行，让第三行从头判断，第三行不合法就把剩余文字画在第三行的位置
        int row1Index = 0;
        int row1Len = 0;
        boolean isFinishRow1 = false;
        boolean isFinishRow2 = false;
        for (int a = 0; a < citySplitList.size(); a++) {
            row1Len += countDisplayWidth(citySplitList.get(a));
            //判断是否达到一行容量
            if (row1Len > 22) {
                isFinishRow1 = true;
                break;
            }
            firstLine += citySplitList.get(a);
            row1Index = a;
        }
        // Slight letter spacing applies to all address rows and is reset to 0 after the last one.
        textPaint.setLetterSpacing(0.022f);
        frontCanvas.drawText(firstLine, 168f, 293, textPaint);

        int row2Len = 0;

        // row1Index now holds the last token placed, so row 2 starts at the first token that did
        // not fit; the same variable then records row 2's last token.
        if (isFinishRow1) {
            for (int b = (row1Index +1); b < citySplitList.size(); b++) {
                row2Len += countDisplayWidth(citySplitList.get(b));
                //判断是否达到一行容量
                if (row2Len > 22) {
                    isFinishRow2 = true;
                    break;
                }
                secondLine += citySplitList.get(b);
                row1Index = b;
            }
            frontCanvas.drawText(secondLine,168f, 337, textPaint);
        }
        // row3Index starts at the last token of row 2, so row 3 and any remainder continue from
        // there.
        int row3Index = row1Index;
        int row3Len = 0;
        boolean isFinishRow3 = false;

        if (isFinishRow2) {
            for (int c = (row1Index +1); c < citySplitList.size(); c++) {
                row3Len += countDisplayWidth(citySplitList.get(c));
                //判断是否达到一行容量
                if (row3Len > 22) {
                    isFinishRow3 = true;
                    break;
                }
                thirdLine += citySplitList.get(c);
                row3Index = c;
            }
            // Rows sit 44 px apart: 293, 337 and 381.
            frontCanvas.drawText(thirdLine, 168f, 337 + 44, textPaint);

        }
        // Tokens beyond row 3 are drawn at row 3's position; each pass redraws the growing
        // remainder string over the same spot.
        if (isFinishRow3) {
            for (int c = (row3Index +1); c < citySplitList.size(); c++) {
                remainingText += citySplitList.get(c);
                frontCanvas.drawText(remainingText, 168f, 337 + 44, textPaint);
            }
        }

        textPaint.setLetterSpacing(0.0f);

// ------------------绘制公民身份证号码------------------
        idNumberPaint.setLetterSpacing(0.17f);
        // The ID-number label uses its own string spacing, and the number paint gets wide letter
        // spacing (0.17) so the digits fill the field.
        labelPaint.setTextSize(25);
        frontCanvas.drawText("公 民 身 份 号 码", 70f, 460, labelPaint);

        // 号码
        idNumberPaint.setTextSize(34);
        idNumberPaint.setFakeBoldText(true);
        // Bold is switched on only for the number and off again, because idNumberPaint stays
        // shared across runs.
        frontCanvas.drawText(number, 291f, 466, idNumberPaint);
        idNumberPaint.setFakeBoldText(false);

        // 恢复画笔参数
        labelPaint.setTextSize(25);
        // Restores the initSdk sizes and zero spacing so the next run starts from the same paint
        // state.
        idNumberPaint.setTextSize(40);
        labelPaint.setLetterSpacing(0.0f);
        idNumberPaint.setLetterSpacing(0.0f);

// ------------------绘制头像------------------
        if (headBitmap != null) {
            Bitmap headToDraw = headBitmap;
            Bitmap scaledHeadBitmap = null;
            // The head is scaled to 260 px wide; a 229-wide array source gives a scale of 260/229
            // ≈ 1.135.
            if (260 != headBitmap.getWidth()) {
                float scale = (float) 260 / headBitmap.getWidth();
                scaledHeadBitmap = BitmapUtils.scaleBitmap(headBitmap, scale);
            } else {
                scaledHeadBitmap = headBitmap;
            }
            //只有变更头像像素才能走抠图
            if (isChangeHeadImg) {
                // 在新位图上先绘制透明底色矩形，再绘制缩放后的头像，抠掉的像素保持透明
                Paint alphaPaint = new Paint();
                // The new bitmap starts fully transparent, so the pixels that binarizeBitmap made
                // transparent stay clear over the template instead of showing an opaque fill.
                alphaPaint.setColor(Color.TRANSPARENT);
                headToDraw = Bitmap.createBitmap(scaledHeadBitmap.getWidth(), scaledHeadBitmap.getHeight(), scaledHeadBitmap.getConfig());
                Canvas alphaCanvas = new Canvas(headToDraw);
                alphaCanvas.drawRect(0, 0, scaledHeadBitmap.getWidth(), scaledHeadBitmap.getHeight(), alphaPaint);
                alphaCanvas.drawBitmap(scaledHeadBitmap, 0, 0, null);
            }

            // The head sits at (515, 63) on the 837×527 front, in the right-hand photo area.
            frontCanvas.drawBitmap(headToDraw, 515, 63, bitmapPaint);
            // The flag is cleared so the next run decides the head path afresh from its own
            // source.
            isChangeHeadImg = false;
        }//end if(head)

        // 填加边框
        identityCard.setFrontBitmap(frontBitmap);
        // A frame ratio of zero or less falls back to 0.4.
        float ratio = identityCard.getFrameRatio() > 0 ? identityCard.getFrameRatio() : 0.4f;
        frontFramedBitmap = addFrame(frontBitmap, ratio);
        identityCard.setFrontBitmapFrame(frontFramedBitmap);
    }

    /**
     * 绘制二代证背面
     *
     * @param identityCard 二代证信息
     */
    public final void drawBackSide(IdentityCard identityCard) {
        // The expiry string is the start date followed by either the end date or the long-term
        // marker, and its length is checked before slicing.
        String signingOrganization = identityCard.getSigningOrganization();
        String date = identityCard.getExpiryDate();
        String valiDate = null;
        // The long-term form has 10 characters, 8 digits plus the two-character marker:
        // "20200101长期" becomes "2020.01.01-长期".
        if (date.contains("长期")) {
            if (date.length() != 10) {
                Log.w("IdentityCardHandler", "有效日期不符合长度不对或格式非法");
                throw new IllegalArgumentException("expiryDate is an incorrect length or invalid format.");
            }
            String begin = date.substring(0, 8);
            valiDate = formatDate(begin) + "-长期";
        } else {
            // The dated form has 16 digits: "2020010120300101" becomes "2020.01.01-2030.01.01".
            if (date.length() != 16) {
                Log.w("IdentityCardHandler", "有效日期不符合长度不对或格式非法");
                throw new IllegalArgumentException("expiryDate is an incorrect length or invalid format.");
            }
            String begin = date.substring(0, 8);
            String end = date.substring(8, date.length());
            valiDate = formatDate(begin) + "-" + formatDate(end);
        }

        // 身份证背面
        Bitmap templateBitmap = loadAssetBitmap("identity_card/iv_back.png");
        // The back template is scaled to the same 837×527 as the front, so the two sides stack at
        // the same width.
        templateBitmap = resizeBitmap(templateBitmap, 837, 527);
        if (templateBitmap == null) {
            throw new NullPointerException("back template is null.");
        }
        // 左上角logo
        Bitmap logoBitmap = loadAssetBitmap("identity_card/ic_card_logo.png");
        // A missing logo or text image throws here; all three checks use the same message.
        if (logoBitmap == null) {
            throw new NullPointerException("back template is null.");
        }
        // 左上角文字
        Bitmap textBitmap = loadAssetBitmap("identity_card/ic_card_background_text.png");
        if (textBitmap == null) {
            throw new NullPointerException("back template is null.");
        }
        // 创建画布
        backBitmap = Bitmap.createBitmap(templateBitmap.getWidth(), templateBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        backCanvas = new Canvas(backBitmap);
        // 设置画笔属性
        Paint bitmapPaint = new Paint();
        bitmapPaint.setDither(true); // 获取跟清晰的图像采样
        bitmapPaint.setFilterBitmap(true); // 过滤一些

        // 绘制背面模板
        backCanvas.drawBitmap(templateBitmap, 0, 0, bitmapPaint);
        // 左上角logo
        backCanvas.drawBitmap(logoBitmap, 42, 40, bitmapPaint);
        // 左上角文字
        backCanvas.drawBitmap(textBitmap, 249, 45, bitmapPaint);

        // textPaint draws the back labels at 25 px with 0.1 spacing; valuePaint draws the issuing
        // authority at 28 px.
        textPaint.setTextSize(25);
        textPaint.setLetterSpacing(0.1f);
        textPaint.setFakeBoldText(true);
        // 签发机关
        backCanvas.drawText("签发机关", 200f, 398f, textPaint);


        textPaint.setLetterSpacing(0.0f);
        // valuePaint is returned to its 30 px default and zero spacing afterwards, but it stays
        // bold from here on.
        valuePaint.setTextSize(28);
        valuePaint.setLetterSpacing(0.11f);
        valuePaint.setFakeBoldText(true);
        // 签发机关
        backCanvas.drawText(signingOrganization, 345f, 400f, valuePaint);

        valuePaint.setLetterSpacing(0.0f);
        //回原状，用于绘制其它项目
        valuePaint.setTextSize(30);
        textPaint.setLetterSpacing(0.1f);
        textPaint.setFakeBoldText(true);
        // 有效期限
        backCanvas.drawText("有效期限", 200f, 465f, textPaint);
        // The validity dates use textPaint at 30 px with light spacing, and the spacing is reset
        // once drawn; textPaint is left at 30 px and bold.
        textPaint.setTextSize(30);
        textPaint.setLetterSpacing(0.017f);

        // 有效期限
        backCanvas.drawText(valiDate, 345f, 468f, textPaint);
        textPaint.setLetterSpacing(0.0f);
        // The unframed back is stored before framing, so the stacking step in compoundCard uses
        // the plain sides.
        identityCard.setBackBitmap(backBitmap);

        // 添加边框
        float ratio = identityCard.getFrameRatio() > 0 ? identityCard.getFrameRatio() : 0.4f;
        backFramedBitmap = addFrame(backBitmap, ratio);
        identityCard.setBackBitmapFrame(backFramedBitmap);
    }

    /**
     * 格式化日期
     *
     * @param d 日期（yyyymmdd）
     * @return 日期（yyyy.mm.dd）
     */
    public static String formatDate(String d) {
        // 得到的日期格式
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        // yyyyMMdd is parsed to a Date and reformatted as yyyy.MM.dd: "20200101" becomes
        // "2020.01.01".
        Date date = null;
        try {
            date = format1.parse(d);
        } catch (ParseException e) {
            System.out.println(e);
        }
        /* 保存的日期格式 */
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");
        return format2.format(date);
    }

    /**
     * 计算字符串显示宽度（汉字计2，其它字符计1）
     *
     * @param text 字符串
     * @return 字符串长度
     */
    public final int countDisplayWidth(String text) {

        // The display width used by address wrapping: each ideograph in U+4E00–U+9FA5 counts 2 and
        // every other character counts 1, so "北京路12号" counts 10; null or empty input counts 0.
        float len = 0;
        if (text != null && !text.equals("")) {
            char[] arr = text.toCharArray();
            for (int a = 0; a < arr.length; a++) {
                char char1 = arr[a];
                //判断字符是不是汉字
                if (char1 >= 0x4e00 && char1 <= 0x9fa5) {
                    len += 2;
                } else {
                    len += 1;
                }
            }
        }
        return (int) len;
    }

    /**
     * 将接近白色的像素变为透明，并回收原图
     * @param bmp 原图片
     * @return 处理后的可修改图片
     */
    public final Bitmap binarizeBitmap(Bitmap bmp) {
        Bitmap mBitmap = bmp;
        // The log line only records whether the input bitmap is mutable; the copy below is made
        // either way.
        Log.i("IdentityCardHandler", mBitmap.isMutable() ? "可修改" : "不可修改");

        // Editing a mutable ARGB_8888 copy lets setPixel work even when the source is immutable.
        mBitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int color;
                color = mBitmap.getPixel(x, y);
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                int a = Color.alpha(color);
                // A pixel turns fully transparent when R+G+B ≥ 740 (the maximum is 765), so
                // near-white pixels such as (250, 248, 245), which sum to 743, are cleared and the
                // rest keep their colour.
                if ((r + g + b) >= 185 * 4) {
                    r = g = b = a = 0;
                }
                mBitmap.setPixel(x, y, Color.argb(a, r, g, b));
            }
        }
        // The input is recycled, so callers must use only the returned bitmap afterwards.
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }
        return mBitmap;
    }

    /**
     * 添加边框
     *
     * @param src   原图片
     * @param ratio 边框比例
     * @return 添加边框的图片
     */
    public final Bitmap addFrame(Bitmap src, float ratio) {
        // The canvas size is derived through Tools.multiplyFrame from each source dimension and 1
        // + ratio; for ratio 0.4 the factor is 1.4, and the source is offset by factor 0.2 (ratio
        // / 2) in each direction.
        Bitmap bitmap = Bitmap.createBitmap(Tools.multiplyFrame(src.getWidth(), 1 + ratio),
                Tools.multiplyFrame(src.getHeight(), 1 + ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white before drawing gives the margin an opaque border around the card.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, Tools.multiplyFrame(src.getWidth(), ratio / 2),
                Tools.multiplyFrame(src.getHeight(), ratio / 2), null);
        return bitmap;
    }

    /**
     * 调整图片大小
     *
     * @param src    原图片
     * @param width  新宽度
     * @param height 新高度
     * @return 调整大小后的图片
     */
    public final Bitmap resizeBitmap(Bitmap src, int width, int height) {
        // Width and height are scaled separately, so the aspect ratio is not kept; a filtered
        // createBitmap returns the resized copy.
        int w = src.getWidth();
        int h = src.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
    }

    /**
     * 加载assets中的bitmap
     *
     * @param path 相对assets目录的路径
     * @return bitmap
     */
    public final Bitmap loadAssetBitmap(String path) {
        // try-with-resources closes the asset stream; an I/O error returns null, which the callers
        // turn into a NullPointerException.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("IdentityCardHandler", "获取资源图片异常" + path, e);
            return null;
        }
    }

    /**
     * 加载中文字体
     */
    public final Typeface loadChineseTypeface() {

        // Three system font files are tried in turn, each failure falling to the next, and
        // Typeface.MONOSPACE is the last resort.
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile("/system/fonts/DroidSansFallback.ttf");
        } catch (Exception e1) {
            try {
                typeface = Typeface.createFromFile("/system/fonts/DroidSans.ttf");
            } catch (Exception e2) {
                try {
                    typeface = Typeface.createFromFile("/system/fonts/DroidSansChinese.ttf");
                } catch (Exception e3) {
                    typeface = Typeface.MONOSPACE;
                }
            }
        }
        return typeface;
    }

    /**
     * 单例持有者
     */
    public static class InstanceHolder {
        /**
         * The instance is built when InstanceHolder is first accessed, and class initialisation
         * makes this single creation thread-safe; initSdk must still be called on it before use.
         */
        public static final IdentityCardCompounder INSTANCE = new IdentityCardCompounder();
    }
}
