/*
 * A loading indicator that inflates the loading layout through BaseLinearLayout and keeps a
 * reference to the MKLoader inside it.
 */
package com.obdavex.haokanlive.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obdavex.haokanlive.R;
import com.tuyenmonkey.mkloader.MKLoader;

public class CandyLoadingView extends BaseLinearLayout {

  /**
   * Has no initializer, so the value set by initViews during the super constructor survives.
   */
  private MKLoader loader;

  public CandyLoadingView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CandyLoadingView(Context context) {
    super(context);
  }

  @Override
  protected void initViews() {
    loader = findViewById(R.id.mk_loader);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.loading_layout;
  }
}
