package com.obdavex.haokanlive.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.imagepipeline.request.ImageRequest;
import com.obdavex.haokanlive.R;
import com.obdavex.haokanlive.log.Logger;
import com.obdavex.haokanlive.model.BigGiftDanmakuModel;
import com.obdavex.haokanlive.model.ResGiftList;
import com.obdavex.haokanlive.utils.DensityUtils;
import com.obdavex.haokanlive.utils.SpanUtils;
import com.obdavex.haokanlive.view.gift.GiftUtil;
import com.obdavex.haokanlive.view.widget.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.e;
import master.flame.danmaku.danmaku.model.android.k;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.l;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a danmaku view whose items are drawn from inflated view holders, each showing a sender
 * avatar next to "name:text".
 */
public class DanmakuFragment extends BaseFragment {
  private final String TAG = DanmakuFragment.class.getSimpleName();
  private f danmakuView;
  private DanmakuContext danmakuContext;
  private master.flame.danmaku.danmaku.a.a danmakuParser;
  private ResGiftList giftList = null;
  private String giftJson = null;
  private float textSize = 14.0f;
  private int paddingTop = 10;
  private int paddingBottom = 4;
  private int marginStart = 8;
  private int marginEnd = 6;
  
  /**
   * Converts the dp/sp defaults to pixels in place, so it must run exactly once; a second call
   * would scale the already-converted values again.
   */
  private void scaleSizes() {
    paddingTop = DensityUtils.dpToPx(paddingTop);
    paddingBottom = DensityUtils.dpToPx(paddingBottom);
    marginStart = DensityUtils.dpToPx(marginStart);
    textSize = DensityUtils.spToPx(textSize);
    marginEnd = DensityUtils.dpToPx(marginEnd);
  }
  
  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    scaleSizes();
    // A missing or empty gift list leaves giftList null, and malformed JSON is only printed, so
    // later code must tolerate a null giftList.
    giftJson = GiftUtil.readGiftList(getContext());
    if (!TextUtils.isEmpty(giftJson)) {
      try {
        giftList = new ResGiftList(new JSONObject(giftJson));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_danmaku, container, false);
  }
  
  @Override
  public void onPause() {
    super.onPause();
    // Pausing only when the view reports itself prepared keeps a half-initialized view untouched.
    if (danmakuView != null && danmakuView.a()) danmakuView.d();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Resumes only a view that is both prepared and currently paused.
    if (danmakuView != null && danmakuView.a() && danmakuView.b()) danmakuView.e();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (danmakuView != null) {
      // Releases the view and drops the field, so the pause and resume guards become no-ops after
      // destroy.
      danmakuView.f();
      danmakuView = null;
    }
  }
  
  private k<DanmakuViewHolder> danmakuCacheAdapter = new k() {
    @Override
    public k.a b(int type) {
      return onCreateViewHolder(type);
    }
    
    public DanmakuViewHolder onCreateViewHolder(int viewType) {
      Log.e("DFM", "onCreateViewHolder:" + viewType);
      View itemView = View.inflate(getContext(), R.layout.layout_view_cache, null);
      return new DanmakuViewHolder(itemView);
    }
    
    @Override
    public void a(int position, k.a holder, d danmaku,
                  master.flame.danmaku.danmaku.model.android.a.a_2 renderingState, TextPaint paint) {
      onBindViewHolder(position, (DanmakuViewHolder) holder, danmaku, renderingState, paint);
    }
    
    public void onBindViewHolder(int position, DanmakuViewHolder holder,
                                 d danmaku, master.flame.danmaku.danmaku.model.android.a.a_2 renderingState,
                                 TextPaint paint) {
      // Copying the supplied paint makes the cached view render with the same text settings the
      // danmaku engine measured with.
      boolean needResetTextPaint = paint != null;
      if (needResetTextPaint) {
        TextPaint textPaint = holder.textView.getPaint();
        textPaint.set(paint);
      }
      
      // The text must contain a ':'; without one, index 1 throws ArrayIndexOutOfBoundsException.
      // Only the parts before the first and second ':' are shown, so extra colons in the message
      // truncate it.
      String username = ((String) danmaku.b).split(":")[0];
      String text = ((String) danmaku.b).split(":")[1];
      SpannableStringBuilder ssb = new SpanUtils()
          .append(username)
          .setForegroundColor(Color.WHITE)
          .append(":")
          .append(text)
          .setForegroundColor(Color.CYAN)
          .create();
      holder.textView.setText(ssb);
      DanmakuAvatarData cacheData = (DanmakuAvatarData) danmaku.e;
      // With no avatar data the holder keeps whatever image it had from its previous bind.
      if (cacheData != null) {
        Logger.log(TAG, "onBindViewHolder:" + cacheData.avatarBitmap);
        if (cacheData.avatarBitmap != null) {
          holder.avatarView.setImageBitmap(cacheData.avatarBitmap);
        } else {
          holder.avatarView.setImageResource(R.drawable.default_head);
        }
      }
    }
    
    @Override
    public void a(d danmaku) {
      // Recycles the avatar bitmap and clears the tag so a reused danmaku never points at a
      // recycled bitmap.
      DanmakuAvatarData cacheData = (DanmakuAvatarData) danmaku.e;
      if (cacheData != null && cacheData.avatarBitmap != null
          && !cacheData.avatarBitmap.isRecycled()) {
        Log.e(TAG, "releaseResource bitmap:" + cacheData.avatarBitmap);
        cacheData.avatarBitmap.recycle();
        cacheData.avatarBitmap = null;
      }
      danmaku.a((Object) null);
    }
    
    // Shows the default avatar first, then loads the real one and redraws the danmaku
    @Override
    public void a(final d danmaku, boolean fromWorkerThread) {
      // Skips danmaku for which the check already reports true, so the avatar load is not
      // repeated.
      if (danmaku.f()) return;
      DanmakuAvatarData cacheData = (DanmakuAvatarData) danmaku.e;
      if (cacheData == null) {
        // A danmaku created without avatar data gets an empty URL and the default head so it can
        // be drawn at once.
        cacheData = new DanmakuAvatarData("", "", danmaku, danmakuView);
        cacheData.avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_head);
        danmaku.a(cacheData);
      }
      
      ImageRequest imageRequest = ImageRequest.a(cacheData.getAvatarUrl());
      com.facebook.drawee.backends.pipeline.b.c().a(imageRequest, getContext())
          .a(new com.facebook.imagepipeline.d.b() {
        @Override
        public void a(@Nullable Bitmap bitmap) {
          DanmakuAvatarData cacheData = (DanmakuAvatarData) danmaku.e;
          // The callback reads the tag again instead of the captured object because release may
          // have replaced it meanwhile; a null bitmap or cleared tag here would throw.
          cacheData.avatarBitmap = Bitmap.createBitmap(bitmap);
          danmaku.a(cacheData);
          Logger.log(TAG, "prepare bitmap" + cacheData.avatarBitmap);
          // The view is held weakly, so a destroyed fragment's view is not kept alive; the redraw
          // is skipped if it was collected.
          f view = cacheData.getViewRef().get();
          if (view != null) view.a(danmaku, true);
        }
        @Override
        public void f(com.facebook.b.c dataSource) {}
      }, com.facebook.common.b.a.a());
    }
  };
  
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    // 设置最大显示行数
    HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
    // Allows at most one line for danmaku type 1.
    maxLinesPair.put(1, 1);
    
    // 设置是否禁止重叠
    HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
    overlappingEnablePair.put(1, true);
    overlappingEnablePair.put(5, true);
    overlappingEnablePair.put(4, true);
    
    danmakuView = view.findViewById(R.id.sv_danmaku);
    danmakuContext = DanmakuContext.a();
    danmakuContext.a(true);

    // The adapter must be registered before the context is passed to the view so items are drawn
    // through the holders.
    danmakuContext
        .a(2, new float[]{3.0f})
        .b(false)
        .b(2.0f)
        .a(danmakuCacheAdapter, null)
        .a(maxLinesPair)
        .b(overlappingEnablePair)
        .a(marginEnd);
    if (danmakuView != null) {
      danmakuParser = new master.flame.danmaku.danmaku.a.a() {
        @Override
        protected l b() {
          return a();
        }
        
        protected e a() {
          return new e();
        }
      };
      
      danmakuView.setCallback(new master.flame.danmaku.a.c.a() {
        @Override
        public void a(master.flame.danmaku.danmaku.model.f timer) {
        
        }
        
        @Override
        public void a() {
        
        }
  
        @Override
        public void a(d danmaku) {
        
        }
        
        @Override
        public void b() {
          // Starts playback once the view signals it is ready.
          danmakuView.c();
        }
      });
      danmakuView.setOnDanmakuClickListener(new f.a() {
        @Override
        public boolean a(l danmakus) {
          Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.a());
          d latest = danmakus.d();
          if (null != latest) {
            Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.b);
            return true;
          }
          return false;
        }
  
        @Override
        public boolean b(l danmakus) {
          return false;
        }
  
        @Override
        public boolean a(f view) {
          return false;
        }
      });
      // Preparing with the parser and context triggers the ready callback that starts playback.
      danmakuView.a(danmakuParser, danmakuContext);
      danmakuView.b(false);
      danmakuView.a(true);
    }
  }
  
  public void addBigGiftDanmaku(BigGiftDanmakuModel giftGiftPacketModel, boolean drawAvatar) {
    // Requires onViewCreated to have run; before that danmakuContext and danmakuView are null.
    d danmaku = danmakuContext.t.a(1);
    danmaku.b = giftGiftPacketModel.getUser_nickname() + " : 给" + giftGiftPacketModel.getAnchor_nickname() + "送了" + giftGiftPacketModel.getIncreaseNum() + "个"
        + giftGiftPacketModel.getGiftTitle();
    danmaku.a(new DanmakuAvatarData(giftGiftPacketModel.getUser_avatar(), giftGiftPacketModel.getGiftID(), danmaku, danmakuView));
    danmaku.m = 5;
    danmaku.n = 0;
    danmaku.x = drawAvatar;
    // Scheduled 2000 ms ahead of the view's current time so it appears shortly after being added.
    danmaku.d(danmakuView.getCurrentTime() + 2000);
    // Text size is derived from the display density: with density 3.0 this gives (3.0 - 0.6) * 20
    // = 48.
    danmaku.k = (danmakuParser.c().g() - 0.6f) * 20;
    danmaku.i = 0;
    danmakuView.a(danmaku);
  }
  
  public static class DanmakuAvatarData {
    private Bitmap avatarBitmap;
    private long createTime;
    private WeakReference<f> viewRef;
    private int danmakuHash;
    private d danmaku;
    private String avatarUrl;
    private String giftId;
  
    public DanmakuAvatarData(String aUrl, String gid, d danmaku,
                             f view) {
      if (danmaku == null) throw new IllegalArgumentException("danmaku may not be null");
      this.danmaku = danmaku;
      // The hash is captured once, so it identifies the danmaku as it was at construction.
      this.danmakuHash = danmaku.hashCode();
      this.viewRef = new WeakReference<f>(view);
      createTime = master.flame.danmaku.danmaku.c.b.a();
      this.avatarUrl = aUrl;
      this.giftId = gid;
    }
  
    public WeakReference<f> getViewRef() {
      return viewRef;
    }
  
    public String getAvatarUrl() {
      return avatarUrl;
    }
  }
  
  public class DanmakuViewHolder extends k.a {
    private final CircleImageView avatarView;
    private final TextView textView;
    
    public DanmakuViewHolder(View itemView) {
      super(itemView);
      avatarView = itemView.findViewById(R.id.circle_avatar);
      textView = itemView.findViewById(R.id.tv_text);
    }
  }
}
