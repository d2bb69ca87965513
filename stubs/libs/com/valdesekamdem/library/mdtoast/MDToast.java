package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for MDToast (com.valdesekamdem.library:md-toast, not served here): a plain Toast with
 * the message, its frame tinted by the type where the platform still gives the toast a view
 * (apps targeting API 29 or lower).
 */
public class MDToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    public static final int TYPE_INFO = 0;
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_ERROR = 3;

    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        Toast toast = Toast.makeText(context, message, duration);
        View view = toast.getView();
        if (view != null && view.getBackground() != null) {
            view.getBackground().mutate().setTint(colorOf(type));
        }
        return new MDToast(toast);
    }

    public void show() {
        toast.show();
    }

    private static int colorOf(int type) {
        switch (type) {
            case TYPE_SUCCESS:
                return Color.parseColor("#388E3C");
            case TYPE_WARNING:
                return Color.parseColor("#F57C00");
            case TYPE_ERROR:
                return Color.parseColor("#D32F2F");
            default:
                return Color.parseColor("#1976D2");
        }
    }
}
