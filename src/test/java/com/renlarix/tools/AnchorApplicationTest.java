/*
 * Tests the anchor application flow against an ApiServer. loggedIn seeds user 7 with no anchor
 * record, and ApplyAnchorActivity's apply button opens AnchorApplyActivity for a result. Each test
 * then drives that form or a screen next to it. Photos are chosen through the form's pop-up, which
 * opens the album, and pickFromAlbum answers it. Outcomes are checked on screen (toasts, pop-ups,
 * result codes) and in the server's JSON state.
 */
package com.renlarix.tools;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlarix.tools.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnchorApplicationTest extends AppTestBase {
    private ApplyAnchorActivity apply;
    private AnchorApplyActivity form;

    @Before
    public void openForm() throws Exception {
        // The photo steps use external storage and the camera, so storage is mounted and both
        // permissions are granted up front; no permission prompt is answered in these tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Passing null as the anchor status leaves the server with no "7" entry under anchors,
        // which formChecksItsItemsInOrder relies on.
        loggedIn("13800000007", null);
        apply = Robolectric.buildActivity(ApplyAnchorActivity.class).setup().get();
        apply.findViewById(R.id.apply_anchor_apply_bt).performClick();
        form = startedForResult(apply, AnchorApplyActivity.class);
        // No test touches the form until the server state's keys array holds two entries.
        waitFor(() -> server.readState().getAsJsonArray("keys").size() == 2);
    }

    /**
     * Taps a photo slot, picks "open image list" in the pop-up that appears, then answers the
     * album request with a generated JPEG of the given size.
     */
    private void choosePhoto(int id, String name, int width, int height) throws Exception {
        form.findViewById(id).performClick();
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.open_image_list).performClick();
        pickFromAlbum(form, photo(name, width, height));
    }

    /** Name, ID number, three uploaded photos (a smaller one too) and the agreement make an application. */
    @Test
    public void applicationWithThreeUploadedPhotosIsSubmitted() throws Exception {
        ((EditText) form.findViewById(R.id.anchor_ap_name_et)).setText("张三");
        ((EditText) form.findViewById(R.id.anchor_ap_id_et)).setText("110101199003077777");
        // Two 4000x3000 photos and one 2000x1500 photo, so uploads of both sizes are exercised.
        choosePhoto(R.id.anchor_ap_id_icon_positive, "front.jpg", 4000, 3000);
        choosePhoto(R.id.anchor_ap_id_icon_negative, "back.jpg", 4000, 3000);
        choosePhoto(R.id.anchor_ap_hand_id, "hand.jpg", 2000, 1500);
        // The third upload is saved as uploads/3.jpg next to the state file. Waiting for it, then
        // settling, lets the last upload's reply reach the form before the submit.
        waitFor(() -> server.stateFile().resolveSibling("uploads/3.jpg").toFile().exists());
        settle();
        Host.draw(form);
        // The tap on the agreement row must turn the box's text into the box_select string before
        // the bottom button submits.
        form.findViewById(R.id.anchor_ap_agree_box_rela).performClick();
        assertEquals(form.getString(R.string.box_select), text(form, R.id.anchor_ap_agree_box));
        form.findViewById(R.id.anchor_ap_bottom_rela).performClick();
        waitForToast("申请成功");
        // Key "7" is the userid that loggedIn seeds. The record must carry checkstatus "1", the
        // entered ID number, and a photo URL ending in the last upload.
        JsonObject anchor = server.readState().getAsJsonObject("anchors").getAsJsonObject("7");
        assertEquals("1", anchor.get("checkstatus").getAsString());
        assertEquals("110101199003077777", anchor.get("urcardno").getAsString());
        assertTrue(anchor.get("urcards").getAsString().endsWith("/uploads/3.jpg"));
        // The DCIM/userId folder must be left with no files once the application is sent.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/userId");
        assertEquals(0, folder.list().length);

        // The back button of the result pop-up sets result code 100 on the form. Feeding that code
        // to apply must make apply pass on the same code and finish.
        PopupWindow result = shadowOf(app()).getLatestPopupWindow();
        assertTrue(result.isShowing());
        result.getContentView().findViewById(R.id.result_pop_back).performClick();
        assertEquals(100, shadowOf(form).getResultCode());
        shadowOf(apply).receiveResult(form.getIntent(), 100, null);
        assertEquals(100, shadowOf(apply).getResultCode());
        assertTrue(apply.isFinishing());
    }

    /** The form names the first missing item, in the order of the form. */
    @Test
    public void formChecksItsItemsInOrder() throws Exception {
        // With nothing filled in, the first item checked, the name, is the one reported.
        form.findViewById(R.id.anchor_ap_bottom_rela).performClick();
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.anchor_ap_name_et)).setText("张三");
        ((EditText) form.findViewById(R.id.anchor_ap_id_et)).setText("1101011990");
        form.findViewById(R.id.anchor_ap_bottom_rela).performClick();
        // A 10-digit ID number is rejected, while the 15-digit one set next gets past that check.
        // The next item, the front ID photo, is then reported.
        assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.anchor_ap_id_et)).setText("110101900307777");
        form.findViewById(R.id.anchor_ap_bottom_rela).performClick();
        assertEquals("正面身份证照片有误", ShadowToast.getTextOfLatestToast());
        // No anchors "7" entry means none of the refused submits reached the server.
        assertNull(server.readState().getAsJsonObject("anchors").get("7"));
    }

    /** The rules link in the agreement opens the rules page, whose back closes it. */
    @Test
    public void agreementLinkOpensTheRules() {
        TextView agreement = form.findViewById(R.id.anchor_ap_agree_text);
        Spanned text = (Spanned) agreement.getText();
        // The first clickable span must cover exactly the rules title. Its onClick is called
        // directly, since no touch is dispatched.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("主播规范条例", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(agreement);
        Intent next = shadowOf(form).getNextStartedActivity();
        // The rules activity is built from the intent the form recorded, and its WebView's last
        // loaded URL is checked.
        AnchorRegulationsActivity rules = Robolectric.buildActivity(AnchorRegulationsActivity.class, next).setup().get();
        assertEquals("http://content.example/api/html/tiaoli.html",
                shadowOf((android.webkit.WebView) rules.findViewById(R.id.anchor_regulation_webView)).getLastLoadedUrl());
        rules.findViewById(R.id.anchor_regulation_back_rela).performClick();
        assertTrue(rules.isFinishing());
    }

    /** A refused application shows why and leads back to applying; the waiting screen logs out. */
    @Test
    public void reviewOutcomeScreens() {
        // The trialExplain extra is the refusal reason the screen must show. Its bottom button
        // must start ApplyAnchorActivity for a result.
        ApplyFailActivity fail = Robolectric.buildActivity(ApplyFailActivity.class,
                new Intent().putExtra("trialExplain", "照片不清晰")).setup().get();
        assertEquals("照片不清晰", text(fail, R.id.apply_fail_tv));
        fail.findViewById(R.id.apply_fail_bottom_rela).performClick();
        assertEquals(ApplyAnchorActivity.class.getName(),
                shadowOf(fail).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Going back to login must start LoginActivity, remove the userphone written by loggedIn,
        // and finish the waiting screen.
        WaitToAdoptActivity wait = Robolectric.buildActivity(WaitToAdoptActivity.class).setup().get();
        wait.findViewById(R.id.wait_adopt_back_login_bt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(wait).getNextStartedActivity().getComponent().getClassName());
        assertFalse(app().getSharedPreferences("phoneNumber_info", 0).contains("userphone"));
        assertTrue(wait.isFinishing());
    }
}
