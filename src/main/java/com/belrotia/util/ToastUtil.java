/*
 * Shows a short or long Android toast: it builds the toast with empty text, then sets the message
 * with setText before showing it.
 */
package com.belrotia.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {


    public static void shortToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.show();
    }

    public static void longToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }

}
