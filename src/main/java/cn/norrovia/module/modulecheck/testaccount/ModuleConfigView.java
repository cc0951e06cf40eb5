/*
 * Subclasses build the panel in createView. dismiss detaches it and does nothing when the view is
 * null or has no ViewGroup parent.
 */
package cn.norrovia.module.modulecheck.testaccount;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A module's settings panel, which the game adds to its window.
 */
public abstract class ModuleConfigView {

    public abstract View createView(Activity activity);

    /**
     * Takes the panel off its parent.
     */
    public void dismiss(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
