/*
 * Small working replacement for the LoadToast library (net.steamcrafted:load-toast is not served here):
 * show() puts the text over the activity in the given colours, with a dot in the progress colour;
 * success() takes it away.
 */
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadToast {
    private final Activity activity;
    private final TextView view;
    private final GradientDrawable progress = new GradientDrawable();

    public LoadToast(Context context) {
        activity = (Activity) context;
        view = new TextView(context);
        view.setPadding(24, 16, 24, 16);
        progress.setShape(GradientDrawable.OVAL);
        progress.setSize(24, 24);
        view.setCompoundDrawablesWithIntrinsicBounds(progress, null, null, null);
        view.setCompoundDrawablePadding(16);
    }

    public LoadToast setText(String text) {
        view.setText(text);
        return this;
    }

    public LoadToast setBackgroundColor(int color) {
        view.setBackgroundColor(color);
        return this;
    }

    public LoadToast setTextColor(int color) {
        view.setTextColor(color);
        return this;
    }

    public LoadToast setProgressColor(int color) {
        progress.setColor(color);
        return this;
    }

    public void show() {
        if (view.getParent() == null) {
            activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }

    /**
     * Removes the view at once in this stub, unlike the library, whose success() first shows a
     * check-mark animation before the toast goes away.
     */
    public void success() {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
