/*
 * Lenient conversion and formatting helpers. Most to* methods turn any object into a number,
 * string or boolean through its toString, and return zero, an empty string, false or null instead
 * of throwing. toStr(double, String) formats through one shared DecimalFormat under the class
 * lock. getFrtChar encodes text as GBK and maps each two-byte character to a letter through
 * getUpcaseChar's code ranges, and copyToPasteBoard puts plain text on the system clipboard and
 * confirms with a toast.
 */
package com.torveza.log;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Locale;

public class Stype {

    /**
     * 保留整数
     */
    public static final String df_0 = "0";
    /**
     * 保留一位小数
     */
    public static final String df_1 = "0.0";
    /**
     * 保留二位小数
     */
    public static final String df_2 = "0.00";

    /**
     * Shared by toStr(double, String), which resets its pattern on each call; that method is
     * static synchronized, so it locks the class and keeps pattern and format paired.
     */
    private static final DecimalFormat df = new DecimalFormat();

    public static int toInt(Object obj) {
        try {
            if (obj == null)
                return 0;
            // No trimming or decimals: "12" gives 12, while " 12", "12.5", any non-numeric text
            // such as "log", or a value beyond int range gives 0.
            return Integer.valueOf(obj.toString());
        } catch (Exception e) {
        }
        return 0;
    }

    public static long toLong(Object obj) {
        try {
            if (obj == null)
                return 0;
            return Long.valueOf(obj.toString());
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns a boxed value, 0.0 on null or unparseable input.
     */
    public static Float toFloat(Object obj) {
        try {
            if (obj != null) {
                return Float.valueOf(obj.toString());
            }
        } catch (Exception e) {
        }
        return Float.valueOf(0.0F);
    }

    public static Double toDouble(Object obj) {
        try {
            if (obj != null) {
                return Double.valueOf(obj.toString());
            }
        } catch (Exception e) {
        }
        return Double.valueOf(0.0D);
    }

    public static String toStr(Object obj) {
        return obj == null ? "" : obj.toString();
    }

    /**
     * Any other type, including null, gives null.
     */
    public static String[] toArray(Object obj) {
        if ((obj instanceof String[])) {
            return (String[]) obj;
        }
        if ((obj instanceof String)) {
            return new String[]{obj.toString()};
        }
        return null;
    }

    public static boolean toBool(Object obj) {
        if (obj == null)
            return false;
        // Only "true" in any letter case is true; "1" or "yes" is false.
        return "true".equalsIgnoreCase(obj.toString());
    }


    /**
     * 判断是否是正确的图片格式
     *
     * @param name
     * @return
     */
    public static boolean isPicture(String name) {
        try {
            // Enum lookup is exact and case-sensitive: "png" gives true, "PNG" or ".png" false;
            // null throws inside valueOf and also gives false.
            PictureType.valueOf(name);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null)
            return true;
        // Whitespace-only text counts as empty.
        return obj.toString().trim().length() == 0;
    }

    /**
     * DecimalFormat转换最简便,先设置格式，在转换
     *
     * @param obj
     * @return
     */
    public synchronized static String toStr(double obj, String format) {
        // With df_2, 3.14159 gives "3.14"; with df_0 it gives "3".
        df.applyPattern(format);
        return df.format(obj);
    }

    public static String cutSnda(Object obj) {
        if (obj == null) {
            return "";
        }
        // Lowercases with the Chinese locale, then removes every backslash and every "snda", so
        // "Snda\Abc" becomes "abc".
        String snda = obj.toString().toLowerCase(Locale.CHINA);
        return snda.replace("\\", "").replaceAll("snda", "");
    }

    /**
     * 拷贝到粘贴板
     *
     * @param context 上下文
     * @param text    将要拷贝的内容
     */
    public static void copyToPasteBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); // 获取系统剪贴板
        // 通过 ClipboardManager.setPrimaryClip(ClipData)
        // 和getPrimaryClip()来进行复制和获取的
        // 通过ClipData.newPlainText(label,text)
        // 或newHtmlText(label, htmlText, text)等方法来创建一个ClipData.
        // 这个函数的第一个参数label为ClipData的描述,没有实际用途,第二个参数text为ClipData真正的数据
        ClipData clipData = ClipData.newPlainText("text", text);
        cm.setPrimaryClip(clipData); // 把数据集设置（复制）到剪贴板
        // Must run on a thread with a Looper, such as the UI thread, or Toast.makeText throws.
        Toast.makeText(context, "已复制到粘贴板.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one output character per source character: each GBK double-byte character becomes its
     * range letter, and each single byte is kept, with any character that cannot be part of a Java
     * identifier replaced by '#', then cased by isUpcase. "a-b" gives "a#b". Null input or an
     * encoding failure is caught and returns null.
     */
    public static String getFrtChar(String SourceStr, boolean isUpcase) {
        String Result = null;
        try {
            StringBuffer frtStr = new StringBuffer();
            byte[] SourceByte = SourceStr.getBytes("GBK");
            for (int i = 0; i < SourceByte.length; i++) {
                if ((SourceByte[i] & 0xff) > 128) {
                    // The lead byte goes high and the next byte low, and i advances past both:
                    // bytes 0xB0 and 0xA1 give 176 × 256 + 161 = 45217, the first value of the A
                    // range.
                    int charValue = (SourceByte[i++] & 0xff) << 8;
                    charValue += SourceByte[i] & 0xff;
                    frtStr.append(getUpcaseChar(charValue, isUpcase));
                } else {
                    char c = (char) SourceByte[i];
                    if (!java.lang.Character.isJavaIdentifierPart(c)) {
                        c = '#';
                    }
                    if (isUpcase)
                        frtStr.append((java.lang.Character.toUpperCase(c)));
                    else
                        frtStr.append(java.lang.Character.toLowerCase(c));
                }
            }
            Result = frtStr.toString();
        } catch (Exception ex) {
            System.out.println("取中文拼音有错" + ex.getMessage());
        }
        return Result;
    }

    /**
     * The ranges are tested in order and cover no I, U or V. A value in a gap or outside every
     * range gets '#'.
     */
    private static char getUpcaseChar(int iCHStr, boolean isUpcase) {
        // Bounds are inclusive and each range starts one above the previous end, so 45252 maps to
        // A and 45253 to B.
        if ((iCHStr >= 45217) && (iCHStr <= 45252)) {
            return isUpcase ? 'A' : 'a';
        }
        if ((iCHStr >= 45253) && (iCHStr <= 45760)) {
            return isUpcase ? 'B' : 'b';
        }
        if ((iCHStr >= 45761) && (iCHStr <= 46317)) {
            return isUpcase ? 'C' : 'c';
        }
        if ((iCHStr >= 46318) && (iCHStr <= 46825)) {
            return isUpcase ? 'D' : 'd';
        }
        if ((iCHStr >= 46826) && (iCHStr <= 47009)) {
            return isUpcase ? 'E' : 'e';
        }
        if ((iCHStr >= 47010) && (iCHStr <= 47296)) {
            return isUpcase ? 'F' : 'f';
        }
        if ((iCHStr >= 47297) && (iCHStr <= 47613)) {
            return isUpcase ? 'G' : 'g';
        }
        if ((iCHStr >= 47614) && (iCHStr <= 48118)) {
            return isUpcase ? 'H' : 'h';
        }
        if ((iCHStr >= 48119) && (iCHStr <= 49061)) {
            return isUpcase ? 'J' : 'j';
        }
        if ((iCHStr >= 49062) && (iCHStr <= 49323)) {
            return isUpcase ? 'K' : 'k';
        }
        if ((iCHStr >= 49324) && (iCHStr <= 49895)) {
            return isUpcase ? 'L' : 'l';
        }
        if ((iCHStr >= 49896) && (iCHStr <= 50370)) {
            return isUpcase ? 'M' : 'm';
        }
        if ((iCHStr >= 50371) && (iCHStr <= 50613)) {
            return isUpcase ? 'N' : 'n';
        }
        if ((iCHStr >= 50614) && (iCHStr <= 50621)) {
            return isUpcase ? 'O' : 'o';
        }
        if ((iCHStr >= 50622) && (iCHStr <= 50905)) {
            return isUpcase ? 'P' : 'p';
        }
        if ((iCHStr >= 50906) && (iCHStr <= 51386)) {
            return isUpcase ? 'Q' : 'q';
        }
        if ((iCHStr >= 51387) && (iCHStr <= 51445)) {
            return isUpcase ? 'R' : 'r';
        }
        if ((iCHStr >= 51446) && (iCHStr <= 52217)) {
            return isUpcase ? 'S' : 's';
        }
        if ((iCHStr >= 52218) && (iCHStr <= 52697)) {
            return isUpcase ? 'T' : 't';
        }
        if ((iCHStr >= 52698) && (iCHStr <= 52979)) {
            return isUpcase ? 'W' : 'w';
        }
        if ((iCHStr >= 52980) && (iCHStr <= 53688)) {
            return isUpcase ? 'X' : 'x';
        }
        if ((iCHStr >= 53689) && (iCHStr <= 54480)) {
            return isUpcase ? 'Y' : 'y';
        }
        if ((iCHStr >= 54481) && (iCHStr <= 55289)) {
            return isUpcase ? 'Z' : 'z';
        }
        // 如果不在汉字处则返回'#'，与其他非字母字符相同
        return '#';
    }

    /**
     * 图片格式
     */
    public enum PictureType {
        /**
         * Constant names are the lowercase extensions without a dot, which is what isPicture
         * compares against.
         */
        png, gif, bmp, jpg
    }
}
