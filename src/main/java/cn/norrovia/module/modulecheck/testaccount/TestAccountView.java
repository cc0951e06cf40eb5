/*
 * Builds a scrollable settings panel for the test-account options. It reads the on/off flag and
 * three text values from the "ul_mc_config" shared preferences, falling back to the defaults on
 * ULAccountTask, and copies them into the testAddr, testAccountId and testUserId fields. Each edit
 * field's watcher updates its field on every change. It writes the new value back to preferences
 * only while the switch is on, so edits made with the switch off live only in the fields. The
 * switch's listener is given this view, the activity and the switch itself.
 */
package cn.norrovia.module.modulecheck.testaccount;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.module.modulecheck.ViewFactory;
import cn.norrovia.module.sdk.ULAccountTask;
import cn.norrovia.utils.ULSharedPrefs;

public class TestAccountView extends ModuleConfigView {


    /**
     * Current address text: seeded from preferences in createView, then tracked keystroke by
     * keystroke by the address watcher, so it can hold a value that was never saved;
     * package-private, so classes in this package can read it.
     */
    String testAddr;
    String testAccountId;
    String testUserId;

    /**
     * Root of the built panel; once set, createView returns it unchanged, and the close button
     * dismisses this same view.
     */
    private View cachedView;

    @Override
    public View createView(Activity activity) {
        // A second call skips re-reading preferences, so the fields keep whatever the user last
        // typed rather than being reset to the stored values.
        if(cachedView!=null) return cachedView;

        // Defaults apply when a key is absent: the switch starts off, and the three texts come
        // from ULAccountTask.
        boolean isTestAccountOpen = ULSharedPrefs.getInstance().getBoolean(activity,"ul_mc_config", "isTestAccountOpen",false);
        String testAccountAddr = ULSharedPrefs.getInstance().getString(activity, "ul_mc_config", "testAccountAddr",ULAccountTask.defaultTestAccountAddr);
        String testAccountId = ULSharedPrefs.getInstance().getString(activity, "ul_mc_config", "testAccountId",ULAccountTask.defaultTestAccountId);
        String testUserId = ULSharedPrefs.getInstance().getString(activity, "ul_mc_config", "testUserId",ULAccountTask.defaultTestUserId);
        this.testAddr=testAccountAddr;
        this.testAccountId=testAccountId;
        this.testUserId=testUserId;

        ScrollView scrollView = ViewFactory.createScrollView(activity);
        LinearLayout layoutLV = ViewFactory.createVerticalLayout(activity,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.addView(layoutLV);

        // Full-width close button at the top; its listener reads cachedView only when clicked, by
        // which time the end of this method has set it.
        Button btn=ViewFactory.createButton(activity,"关闭", ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        layoutLV.addView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(cachedView);
            }
        });


        LinearLayout layoutLH1 = ViewFactory.createHorizontalLayout(activity);
        layoutLV.addView(layoutLH1);
        TextView tvTitle = ViewFactory.createTextView(activity,"测试统计");
        tvTitle.setGravity(Gravity.LEFT);
        layoutLH1.addView(tvTitle);

        layoutLH1.addView(ViewFactory.createSpacer(activity));
        // createSwitch returns a pair: first is the container added to the row, second is the
        // Switch whose checked state gates every preference write below.
        Pair<View,Switch> pair = ViewFactory.createSwitch(activity,"测试统计开关",1);
        Switch sw = pair.second;
        sw.setChecked(isTestAccountOpen);
        sw.setOnCheckedChangeListener(new TestAccountSwitchListener(this, activity, sw));
        layoutLH1.addView(pair.first);



        LinearLayout layoutLH2 = ViewFactory.createHorizontalLayout(activity);
        layoutLV.addView(layoutLH2);

        TextView tvAddrTitle = ViewFactory.createTextView(activity,"测试统计地址");
        tvAddrTitle.setGravity(Gravity.LEFT);
        layoutLH2.addView(tvAddrTitle);

        EditText etAddr = ViewFactory.createEditText(activity,"输入测试统计地址",3);
        etAddr.setBackgroundColor(Color.WHITE);
        etAddr.setTextColor(Color.BLACK);
        etAddr.setText(testAccountAddr);
        etAddr.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Receives the text as it was before the edit, so the field briefly holds the old
                // value until onTextChanged runs next and overwrites it with the new text.
                TestAccountView.this.testAddr = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TestAccountView.this.testAddr = s.toString();
                // Persisted only while the switch is on; for example, typing with the switch off
                // changes testAddr but leaves the stored testAccountAddr at its previous value.
                if(sw.isChecked()) {
                    ULSharedPrefs.getInstance().putString(activity, "ul_mc_config", "testAccountAddr",TestAccountView.this.testAddr);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        layoutLH2.addView(etAddr);

        LinearLayout layoutLH3 = ViewFactory.createHorizontalLayout(activity);
        layoutLV.addView(layoutLH3);
        TextView tvAccountIdTitle = ViewFactory.createTextView(activity,"测试统计id");
        tvAccountIdTitle.setGravity(Gravity.LEFT);
        layoutLH3.addView(tvAccountIdTitle);
        EditText etAccountId = ViewFactory.createEditText(activity,"输入测试统计id",3);
        etAccountId.setText(testAccountId);
        etAccountId.setBackgroundColor(Color.WHITE);
        etAccountId.setTextColor(Color.BLACK);

        // Same pattern as the address field, writing to the testAccountId key.
        etAccountId.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                TestAccountView.this.testAccountId = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TestAccountView.this.testAccountId = s.toString();
                if(sw.isChecked()) {
                    ULSharedPrefs.getInstance().putString(activity, "ul_mc_config", "testAccountId",TestAccountView.this.testAccountId);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        layoutLH3.addView(etAccountId);

        LinearLayout layoutLH4 = ViewFactory.createHorizontalLayout(activity);
        layoutLV.addView(layoutLH4);
        TextView tvUserIdTitle = ViewFactory.createTextView(activity,"测试用户id");
        tvUserIdTitle.setGravity(Gravity.LEFT);
        layoutLH4.addView(tvUserIdTitle);
        EditText etUserId = ViewFactory.createEditText(activity,"输入测试用户id",3);
        etUserId.setText(testUserId);
        etUserId.setBackgroundColor(Color.WHITE);
        etUserId.setTextColor(Color.BLACK);

        // Unlike the other two watchers, this one does nothing before the change, so the user id
        // field is updated only in onTextChanged.
        etUserId.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TestAccountView.this.testUserId = s.toString();
                if(sw.isChecked()) {
                    ULSharedPrefs.getInstance().putString(activity, "ul_mc_config", "testUserId",TestAccountView.this.testUserId);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        layoutLH4.addView(etUserId);



        // Cached only after the whole tree is built, so an exception above leaves cachedView null
        // and the next call builds the panel again.
        cachedView=scrollView;

        return scrollView;
    }


}
