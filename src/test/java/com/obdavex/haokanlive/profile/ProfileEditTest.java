/*
 * Exercises profile editing end to end. The test opens ProfileEditActivity from the profile tab's
 * head, changes text rows through TextEditActivity and gender and birth date through wheel
 * dialogs, and saves. It then checks both the server's stored profile and a freshly reopened
 * editor. Robolectric only records started activities, so the helpers build each started screen
 * from the Intent the shadow recorded. For text rows they also pass TextEditActivity's result back
 * by hand. Because the save's effect on the server is not immediate, tests poll with
 * StandIn.waitFor before asserting on the stored profile.
 */
package com.obdavex.haokanlive.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.MainActivity;
import com.obdavex.haokanlive.activity.ProfileEditActivity;
import com.obdavex.haokanlive.activity.TextEditActivity;
import com.obdavex.haokanlive.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The profile tab, once it shows the signed-in user's nickname. */
    static MainActivity profileTab(String nickname) throws Exception {
        // setup() runs create, start and resume. idle() then drains posted main-thread work so the
        // tab button exists and responds before it is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Profiles.idle();
        ((RadioButton) main.findViewById(R.id.rb_tab_profile)).performClick();
        Profiles.waitForProfileName(main, nickname);
        return main;
    }

    /** The edit screen, opened from the profile tab's head as the user does. */
    static ProfileEditActivity openEditor(MainActivity main) {
        main.findViewById(R.id.rl_profile_head).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The recorded Intent still carries the "user_info" extra the tab put in, so the editor
        // starts with the signed-in user's data.
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
        Profiles.idle();
        return edit;
    }

    /** Taps a text row, types the text in TextEditActivity, saves, and hands its result back. */
    static void editText(ProfileEditActivity edit, int row, String typed) {
        edit.findViewById(row).performClick();
        // The Intent recorded for startActivityForResult is kept so receiveResult below can match
        // the result to the editor's original request.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        TextEditActivity text = Robolectric.buildActivity(TextEditActivity.class, request).setup().get();
        ((EditText) text.findViewById(R.id.et_change)).setText(typed);
        text.findViewById(R.id.text_edit_header_save).performClick();
        // Without this call the editor never sees the typed text. The result code and data are
        // whatever TextEditActivity set when its save was clicked.
        shadowOf(edit).receiveResult(request, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
    }

    /**
     * Sets wheel i to values[i] for each value given, then taps the dialog's "确定" button to apply
     * the choices.
     */
    static void pick(Dialog dialog, int... values) {
        for (int i = 0; i < values.length; i++) {
            // Wheels are counted depth-first across the dialog's whole view tree. For the date
            // dialog, indexes 0, 1 and 2 receive 1995, 6 and 15.
            Profiles.wheel(dialog, i).setValue(values[i]);
        }
        Profiles.viewWithText(dialog.getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void editedFieldsAreSavedAndShownAgain() throws Exception {
        String me = Profiles.signIn(standIn, "13800138000", "tester");
        MainActivity main = profileTab("tester");
        ProfileEditActivity edit = openEditor(main);

        editText(edit, R.id.rl_profile_edit_nick_name, "newname");
        editText(edit, R.id.ll_profile_edit_sign, "hello all");
        edit.findViewById(R.id.rl_profile_edit_gender).performClick();
        // Gender value 2 is stored on the server as "2" and shown by the editor as "女".
        pick(ShadowDialog.getLatestDialog(), 2);
        edit.findViewById(R.id.rl_profile_edit_age).performClick();
        // Picking 1995, 6, 15 gives a stored age equal to AppUtils.dateToTimestamp("1995-6-15"),
        // written without leading zeros.
        pick(ShadowDialog.getLatestDialog(), 1995, 6, 15);
        edit.findViewById(R.id.profile_edit_header_save).performClick();
        final JSONObject profile = standIn.server.account("13800138000").profile;
        // Polls until the nickname reaches the stored profile. The other fields are asserted after
        // it, as part of the same save.
        StandIn.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "newname".equals(profile.optString("nickname"));
            }
        });
        assertEquals("newname", profile.getString("nickname"));
        assertEquals("2", profile.getString("gender"));
        assertEquals("hello all", profile.getString("signature"));
        assertEquals(AppUtils.dateToTimestamp("1995-6-15"), profile.getString("age"));

        // A fresh MainActivity and editor reload the profile from the server instead of reusing
        // the edited screen, so the labels below show what was actually stored.
        main = profileTab("newname");
        edit = openEditor(main);
        assertEquals("newname", Profiles.text(edit, R.id.tv_profile_edit_nick_name));
        assertEquals("女", Profiles.text(edit, R.id.tv_profile_edit_gender));
        assertEquals("hello all", Profiles.text(edit, R.id.tv_profile_edit_sign));
        // The age row is expected to show the current calendar year minus 1995, by year alone.
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1995),
                Profiles.text(edit, R.id.tv_profile_edit_age));
    }

    @Test
    public void emptyNicknameKeepsTheOldOne() throws Exception {
        Profiles.signIn(standIn, "13800138000", "tester");
        ProfileEditActivity edit = openEditor(profileTab("tester"));
        // An empty result from TextEditActivity leaves the nickname label at "tester".
        editText(edit, R.id.rl_profile_edit_nick_name, "");
        assertEquals("tester", Profiles.text(edit, R.id.tv_profile_edit_nick_name));
        // Changing the career gives the save something detectable to wait on. Only after it
        // reaches the server is the nickname checked as unchanged.
        editText(edit, R.id.rl_profile_edit_career, "singer");
        edit.findViewById(R.id.profile_edit_header_save).performClick();
        final JSONObject profile = standIn.server.account("13800138000").profile;
        StandIn.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return "singer".equals(profile.optString("career"));
            }
        });
        assertEquals("tester", profile.getString("nickname"));
    }

    @Test
    public void nicknameLongerThanItsLimitIsCut() {
        // The extras mimic what the editor sends, and text_limit 8 caps the field.
        Intent request = new Intent().putExtra("text_title", "修改昵称").putExtra("text_content", "tester")
                .putExtra("text_limit", 8);
        TextEditActivity text = Robolectric.buildActivity(TextEditActivity.class, request).setup().get();
        EditText field = (EditText) text.findViewById(R.id.et_change);
        // Eleven characters are typed. The field keeps "abcdefgh", and the counter shows 8 - 8 = 0
        // left.
        field.setText("abcdefghijk");
        assertEquals("abcdefgh", field.getText().toString());
        assertEquals("还能输入0个字符", Profiles.text(text, R.id.tv_text_edit_limit));
        text.findViewById(R.id.text_edit_header_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The text comes back under "nickname_result" together with RESULT_OK, and the screen
        // finishes itself.
        assertEquals("abcdefgh", shadowOf(text).getResultIntent().getStringExtra("nickname_result"));
        assertTrue(text.isFinishing());
    }
}
