/*
 * Opens the profile of the user passed as User_Detail and chooses the fragment by its auth flag.
 * "0" shows audience details, "1" shows host details, and any other value finishes the activity.
 * The uid is kept so that either fragment can fetch it through its provider interface.
 */
package com.obdavex.haokanlive.activity;

import android.os.Bundle;

import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.fragment.AudienceDetailsFragment;
import com.obdavex.haokanlive.fragment.HostDetailsFragment;
import com.obdavex.haokanlive.model.UserSimpleInfo;

public class UserDetailsActivity extends HkActivity
    implements AudienceDetailsFragment.UserIdProvider, HostDetailsFragment.UidProvider {
  public static final String TAG = UserDetailsActivity.class.getSimpleName();
  private String uid;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_user_details);

    UserSimpleInfo info = getIntent().getParcelableExtra("User_Detail");
    // With no parcel, no fragment is added and the activity stays open with an empty container.
    if (info != null) {
      String auth = info.auth;
      uid = info.uid;
      if ("0".equals(auth)) {
        AudienceDetailsFragment fragment = AudienceDetailsFragment.newInstance(info);
        getSupportFragmentTransaction().replace(R.id.container, fragment,
            "AudienceDetailsFragment")
            .commit();
      } else if ("1".equals(auth)) {
        HostDetailsFragment fragment = HostDetailsFragment.newInstance(info);
        getSupportFragmentTransaction().replace(R.id.container, fragment, "HostDetailsFragment")
            .commit();
      } else {
        finish();
      }
    }
  }

  /**
   * Both provider methods return the same uid, which is null when no info was passed.
   */
  @Override public String getAudienceUid() {
    return this.uid;
  }

  @Override public String getUid() {
    return this.uid;
  }
}
