/*
 * Switches R.id.container between the saved-address list and the add-address form. onCreate shows
 * the list, onAddAddress swaps to the form, and onAddressSaved swaps back. Each swap reuses the
 * fragment found by its tag when one exists, otherwise creates a new one, and uses the same slide
 * and fade animations.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.AddAddressFragment;
import com.obdavex.haokanlive.fragment.ShowAddressFragment;

public class AddressActivity extends HkActivity implements AddAddressFragment.AddressListener,
        ShowAddressFragment.OnAddressPickListener{

    public static String TAG = "AddressActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        ShowAddressFragment addressFragment = ShowAddressFragment.newInstance();
        getSupportFragmentTransaction().replace(R.id.container, addressFragment, "ShowAddressFragment").commit();
    }

    @Override
    public void onAddAddress(ShowAddressFragment addressFragment) {
        FragmentTransaction transaction = getSupportFragmentTransaction();
        transaction.hide(addressFragment);
        // The lookup uses the same tag as the replace below, so a form that is still attached is
        // reused instead of added a second time.
        AddAddressFragment add = (AddAddressFragment) findFragment("AddAddressFragment");
        if (add == null){
            add = AddAddressFragment.newInstance();
        }
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out,
                R.anim.abc_fade_in, R.anim.slide_out_right)
                .replace(R.id.container, add, "AddAddressFragment");
        // commitAllowingStateLoss lets the swap go through even when the callback comes after the
        // activity has saved its state; in that case the saved state may not include this change.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAddressSaved(AddAddressFragment addAddressFragment) {
        FragmentTransaction transaction = getSupportFragmentTransaction();
        transaction.hide(addAddressFragment);
        // The same tag lookup as in onAddAddress, here for the list; a new list fragment is
        // created only when none is attached.
        ShowAddressFragment show = (ShowAddressFragment) findFragment("ShowAddressFragment");
        if (show == null){
            show = ShowAddressFragment.newInstance();
        }
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.abc_fade_out,
                R.anim.abc_fade_in, R.anim.slide_out_right)
                .replace(R.id.container, show, "ShowAddressFragment");
        transaction.commitAllowingStateLoss();
    }
}
