/*
 * Drives the test-account panel under Robolectric against the real "ul_mc_config" file. It checks
 * that the panel shows stored values, stores edits only while the switch is on, and is detached by
 * its close button.
 */
package cn.norrovia.module.modulecheck.testaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestAccountViewTest {
    private Activity activity;
    private SharedPreferences prefs;
    private View panel;
    private Switch sw;
    private EditText addr;
    private EditText accountId;
    private EditText userId;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Same file and mode the SDK code uses, so the test can seed and inspect values directly.
        prefs = activity.getSharedPreferences("ul_mc_config", Activity.MODE_PRIVATE);
    }

    /**
     * Reaches the widgets by position. The panel's first child holds the rows; row 0 is the close
     * button, row 1's third child is the switch row with the switch at index 1, and rows 2 to 4
     * hold their fields at index 1.
     */
    private void build() {
        panel = new TestAccountView().createView(activity);
        ViewGroup rows = (ViewGroup) ((ViewGroup) panel).getChildAt(0);
        ViewGroup switchRow = (ViewGroup) ((ViewGroup) rows.getChildAt(1)).getChildAt(2);
        sw = (Switch) switchRow.getChildAt(1);
        addr = (EditText) ((ViewGroup) rows.getChildAt(2)).getChildAt(1);
        accountId = (EditText) ((ViewGroup) rows.getChildAt(3)).getChildAt(1);
        userId = (EditText) ((ViewGroup) rows.getChildAt(4)).getChildAt(1);
    }

    @Test
    public void panelShowsTheStoredValues() {
        // commit writes synchronously, so the values are in place before build reads them.
        prefs.edit().putBoolean("isTestAccountOpen", true).putString("testAccountAddr", "http://stats.test")
                .putString("testAccountId", "acc-1").putString("testUserId", "user-1").commit();
        build();
        assertTrue(sw.isChecked());
        assertEquals("http://stats.test", addr.getText().toString());
        assertEquals("acc-1", accountId.getText().toString());
        assertEquals("user-1", userId.getText().toString());
        assertEquals("输入测试统计地址", addr.getHint().toString());
    }

    @Test
    public void switchingOnStoresTheValuesEditedWhileOff() {
        build();
        addr.setText("http://edited.test");
        accountId.setText("acc-2");
        userId.setText("user-2");
        // Typing alone stores nothing while the switch is off.
        assertFalse(prefs.contains("testAccountAddr"));
        assertFalse(prefs.contains("testUserId"));

        // setChecked fires the change listener, which copies the three edited fields into
        // preferences.
        sw.setChecked(true);
        assertTrue(prefs.getBoolean("isTestAccountOpen", false));
        assertEquals("http://edited.test", prefs.getString("testAccountAddr", null));
        assertEquals("acc-2", prefs.getString("testAccountId", null));
        assertEquals("user-2", prefs.getString("testUserId", null));
    }

    @Test
    public void editsAreStoredOnlyWhileTheSwitchIsOn() {
        build();
        sw.setChecked(true);
        userId.setText("user-3");
        // With the switch on, an edit is stored as soon as the text changes.
        assertEquals("user-3", prefs.getString("testUserId", null));

        sw.setChecked(false);
        assertFalse(prefs.getBoolean("isTestAccountOpen", true));
        userId.setText("user-4");
        accountId.setText("acc-4");
        assertEquals("user-3", prefs.getString("testUserId", null));
        // acc-4 was typed while the switch was off, so the stored account id is still the empty
        // text copied when the switch was turned on.
        assertEquals("", prefs.getString("testAccountId", null));
    }

    @Test
    public void closeButtonDismissesThePanel() {
        build();
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(panel);
        assertSame(content, panel.getParent());

        ((ViewGroup) ((ViewGroup) panel).getChildAt(0)).getChildAt(0).performClick();
        assertNull(panel.getParent());
    }
}
