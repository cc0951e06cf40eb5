/*
 * Builds preset Android views for the check panels, each with LinearLayout.LayoutParams so it can
 * be added to a LinearLayout row or column. Rows are horizontal layouts that span the width.
 * Weighted widgets use width 0, so their weight alone decides their share of the row's free width.
 */
package cn.norrovia.module.modulecheck;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Plain views for the module check panels. Widths and heights are LayoutParams values
 * (MATCH_PARENT, WRAP_CONTENT); weight is the LinearLayout weight in its row.
 */
public class ViewFactory {

    public static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        // Fills its parent in both directions. A ScrollView takes only one child, so a vertical
        // layout goes inside it.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return scrollView;
    }

    public static LinearLayout createVerticalLayout(Context context, int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return layout;
    }

    public static LinearLayout createHorizontalLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public static Button createButton(Context context, String text, int width, int height, int weight) {
        Button button = new Button(context);
        button.setText(text);
        // The int weight widens to the float parameter; with width 0 it decides the button's share
        // of the row.
        button.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
        return button;
    }

    public static TextView createTextView(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * An empty view that takes the free space of its row.
     */
    public static View createSpacer(Context context) {
        View spacer = new View(context);
        // Width and height 0 with weight 1: in a row with one weight-1 button, the spacer and the
        // button split the free width evenly.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 1));
        return spacer;
    }

    /**
     * A row with the label and the switch; first is the row, second the switch.
     */
    public static Pair<View, Switch> createSwitch(Context context, String label, int weight) {
        LinearLayout row = createHorizontalLayout(context);
        // Replaces the MATCH_PARENT params set by createHorizontalLayout, so the row takes its
        // weighted share; weights 1 and 2 give one third and two thirds of the free width.
        row.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        row.addView(createTextView(context, label));
        Switch sw = new Switch(context);
        // The switch is the row's second child, at index 1, which is where the panel tests look
        // for it.
        row.addView(sw);
        return new Pair<>(row, sw);
    }

    public static EditText createEditText(Context context, String hint, int weight) {
        EditText editText = new EditText(context);
        editText.setHint(hint);
        editText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        return editText;
    }
}
