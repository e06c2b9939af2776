/*
 * Static helpers for activity screens: setting or clearing window flags, long and short toasts,
 * focusing a text field with the soft keyboard, hiding the keyboard, showing or hiding several
 * views at once, converting dp to pixels and turning a bitmap into Base64 JPEG text. The methods
 * share no state. Each one acts only on the activity, context, views or bitmap passed in.
 */
package com.example.hmo.bns.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.io.ByteArrayOutputStream;

public class ViewUtils {

    public static void setWindowFlag(Activity activity, int flag, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (on) {
            // Only the given bits are set, so the window's other flags are kept.
            params.flags |= flag;
        } else {
            // Only the given bits are cleared. The attributes are then set back on the window, and
            // without that step the change would not take effect.
            params.flags &= ~flag;
        }
        window.setAttributes(params);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void requestFocus(TextInputLayout layout, Context context) {
        // The keyboard is asked for only when the layout has an edit text and that field actually
        // took focus.
        if (layout.getEditText() != null && layout.getEditText().requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(layout.getEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideView(View... views) {
        for (View view : views) {
            // Null entries are skipped, so callers may pass views that a layout does not have.
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void showView(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public static int setVisible(boolean visible) {
        // Maps false to GONE rather than INVISIBLE, so a hidden view takes no space.
        return visible ? View.VISIBLE : View.GONE;
    }

    public static float toPx(Resources resources, int dp) {
        // Scales by the display density. For example, 16 dp at a density of 2 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static String bitmapToStringBase64(Bitmap bitmap) {
        // A null bitmap gives the empty string instead of failing.
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the encoded JPEG, made at quality 90, on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
