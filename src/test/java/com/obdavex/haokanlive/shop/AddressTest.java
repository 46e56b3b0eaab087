/*
 * Checks the delivery address screen against the address records kept on the standIn server:
 * adding one through the form, refusing an incomplete form, choosing a default, and deleting. Each
 * test signs in through Shop.signIn and uses the returned uid to seed or read records with
 * ShopRoutes. openForm and fill carry out the new-address flow. Tests that seed addresses build
 * the screen afterwards, so its first load lists them.
 */
package com.obdavex.haokanlive.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.StandIn;
import com.obdavex.haokanlive.activity.AddressActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.ShopRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Builds the screen and lets its first load settle, then taps the new-address row and settles
     * again, so the form is showing when fill runs.
     */
    private AddressActivity openForm() {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().get();
        Shop.idle();
        activity.findViewById(R.id.rl_new_address).performClick();
        Shop.idle();
        return activity;
    }

    /**
     * Types the three fields and only then submits, so the form is read with all three values set.
     */
    private static void fill(AddressActivity activity, String name, String number, String address) {
        ((EditText) activity.findViewById(R.id.ed_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_number)).setText(number);
        ((EditText) activity.findViewById(R.id.et_address)).setText(address);
        activity.findViewById(R.id.tv_submit).performClick();
    }

    @Test
    public void addedAddressIsSavedAndListed() throws Exception {
        String uid = Shop.signIn(standIn);
        AddressActivity activity = openForm();
        fill(activity, "Li Lei", "13800138000", "1 Long Road");
        // The success toast and the new list row are awaited in turn; the server must then hold
        // exactly one record with the typed address.
        Shop.waitForToast(activity, "地址上传完成！");
        Shop.waitForText(activity, "Li Lei");
        List<JSONObject> saved = ShopRoutes.addresses(standIn.server, uid);
        assertEquals(1, saved.size());
        assertEquals("1 Long Road", saved.get(0).getString("address"));
    }

    @Test
    public void aMissingFieldShowsTheMessageAndSavesNothing() throws Exception {
        String uid = Shop.signIn(standIn);
        AddressActivity activity = openForm();
        // The empty phone number is the missing field; the server's list stays empty, so nothing
        // was saved.
        fill(activity, "Li Lei", "", "1 Long Road");
        Shop.waitForToast(activity, "请填写完整收货信息哦！");
        assertTrue(ShopRoutes.addresses(standIn.server, uid).isEmpty());
    }

    @Test
    public void choosingAnAddressMakesItTheDefault() throws Exception {
        String uid = Shop.signIn(standIn);
        ShopRoutes.addAddress(standIn.server, uid, "Home", "13800138000", "1 Long Road");
        String work = ShopRoutes.addAddress(standIn.server, uid, "Work", "13800138000", "2 Short Road");
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().get();
        // Row 1 of two is Work, the second address added; after the click Work's is_default is "1"
        // and every other record's is "0".
        Shop.row((RecyclerView) activity.findViewById(R.id.rv_address), 2, 1).performClick();
        Shop.waitForToast(activity, "设置默认地址成功！");
        for (JSONObject address : ShopRoutes.addresses(standIn.server, uid)) {
            assertEquals(address.getString("address_id").equals(work) ? "1" : "0", address.getString("is_default"));
        }
    }

    @Test
    public void onlyAnAddressThatIsNotTheDefaultCanBeDeleted() throws Exception {
        String uid = Shop.signIn(standIn);
        ShopRoutes.addAddress(standIn.server, uid, "Home", "13800138000", "1 Long Road");
        ShopRoutes.addAddress(standIn.server, uid, "Work", "13800138000", "2 Short Road");
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class, new Intent()).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_address);
        // Row 0 is Home, the default here, so a long press brings up a refusal dialog instead of a
        // confirmation.
        Shop.row(list, 2, 0).performLongClick();
        TextView refusal = (TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text);
        assertEquals("默认地址不能被删除哦！", refusal.getText().toString());
        // Dismissing the refusal makes the next long press's confirmation the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        Shop.row(list, 2, 1).performLongClick();
        // Confirming deletes row 1, Work, so only Home must remain on the server.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Shop.waitForToast(activity, "删除地址成功！");
        List<JSONObject> left = ShopRoutes.addresses(standIn.server, uid);
        assertEquals(1, left.size());
        assertEquals("Home", left.get(0).getString("receiver"));
    }
}
