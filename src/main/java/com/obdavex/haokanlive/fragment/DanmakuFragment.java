/*
 * Overlays scrolling gift messages with the DanmakuFlameMaster engine, each drawn from an inflated
 * layout holding a round avatar and a colored text line. onCreate turns the size fields into
 * pixels and loads the gift list, and onViewCreated configures the context, attaches the cache
 * adapter and prepares the view, whose prepared callback starts playback. addBigGiftDanmaku builds
 * one danmaku per gift event, tagged with a DanmakuAvatarData holding the sender's avatar URL. The
 * adapter's prepare loads that avatar through Fresco and redraws the item, bind splits the text at
 * the colon to color it, and release recycles the bitmap.
 */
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

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.ViewCacheStuffer;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import org.json.JSONException;
import org.json.JSONObject;

public class DanmakuFragment extends BaseFragment {
  private final String TAG = DanmakuFragment.class.getSimpleName();
  private IDanmakuView danmakuView;
  private DanmakuContext danmakuContext;
  private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmakuParser;
  private ResGiftList giftList = null;
  private String giftJson = null;
  private float textSize = 14.0f;
  private int paddingTop = 10;
  private int paddingBottom = 4;
  private int marginStart = 8;
  private int marginEnd = 6;
  
  /**
   * Converts the dp and sp defaults to pixels in place, so it must run only once per instance: at
   * density 3, 10 dp becomes 30 px, and a second call would turn that into 90 px.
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
    giftJson = GiftUtil.readGiftList(getContext());
    // An empty or null string skips parsing, and malformed JSON is only printed; both leave
    // giftList null.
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
    // Guarded by isPrepared because the view only starts once preparation has finished, so before
    // that there is nothing to pause.
    if (danmakuView != null && danmakuView.isPrepared()) danmakuView.pause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Resumes only a view that is actually paused, so resuming before preparation finishes does
    // not start playback early.
    if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) danmakuView.resume();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (danmakuView != null) {
      // Dropping the reference makes the pause and resume guards see null afterwards.
      danmakuView.release();
      danmakuView = null;
    }
  }
  
  /**
   * Supplies the views the engine draws: create inflates the item layout, prepare fills the tag
   * with an avatar, bind writes text and avatar into the holder, and release recycles the avatar
   * bitmap.
   */
  private ViewCacheStuffer<DanmakuViewHolder> danmakuCacheAdapter = new ViewCacheStuffer() {
    @Override
    public ViewCacheStuffer.ViewHolder createViewHolder(int type) {
      return onCreateViewHolder(type);
    }
    
    public DanmakuViewHolder onCreateViewHolder(int viewType) {
      Log.e("DFM", "onCreateViewHolder:" + viewType);
      View itemView = View.inflate(getContext(), R.layout.layout_view_cache, null);
      return new DanmakuViewHolder(itemView);
    }
    
    @Override
    public void bindViewHolder(int position, ViewCacheStuffer.ViewHolder holder, BaseDanmaku danmaku,
                  master.flame.danmaku.danmaku.model.android.AndroidDisplayer.DisplayerConfig renderingState, TextPaint paint) {
      onBindViewHolder(position, (DanmakuViewHolder) holder, danmaku, renderingState, paint);
    }
    
    public void onBindViewHolder(int position, DanmakuViewHolder holder,
                                 BaseDanmaku danmaku, master.flame.danmaku.danmaku.model.android.AndroidDisplayer.DisplayerConfig renderingState,
                                 TextPaint paint) {
      // Copying the engine's paint onto the TextView makes the cached view use the engine's text
      // settings, such as the bold style set on the context.
      boolean needResetTextPaint = paint != null;
      if (needResetTextPaint) {
        TextPaint textPaint = holder.textView.getPaint();
        textPaint.set(paint);
      }
      
      // Reads index 1 of the split, so every danmaku shown here must contain a colon; "Ann : gift"
      // gives "Ann " in white and " gift" in cyan.
      String username = ((String) danmaku.text).split(":")[0];
      String text = ((String) danmaku.text).split(":")[1];
      SpannableStringBuilder ssb = new SpanUtils()
          .append(username)
          .setForegroundColor(Color.WHITE)
          .append(":")
          .append(text)
          .setForegroundColor(Color.CYAN)
          .create();
      holder.textView.setText(ssb);
      DanmakuAvatarData cacheData = (DanmakuAvatarData) danmaku.tag;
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
    public void releaseResource(BaseDanmaku danmaku) {
      // Recycles the avatar only if it exists and is not yet recycled, then clears the tag so a
      // later prepare builds a fresh one starting from the default head.
      DanmakuAvatarData cacheData = (DanmakuAvatarData) danmaku.tag;
      if (cacheData != null && cacheData.avatarBitmap != null
          && !cacheData.avatarBitmap.isRecycled()) {
        Log.e(TAG, "releaseResource bitmap:" + cacheData.avatarBitmap);
        cacheData.avatarBitmap.recycle();
        cacheData.avatarBitmap = null;
      }
      danmaku.setTag(null);
    }
    
    // Shows the default avatar first, then loads the real one and redraws the danmaku
    @Override
    public void prepare(final BaseDanmaku danmaku, boolean fromWorkerThread) {
      // Timed-out danmakus return at once, so no avatar request is made for them.
      if (danmaku.isTimeOut()) return;
      DanmakuAvatarData cacheData = (DanmakuAvatarData) danmaku.tag;
      // Danmakus from addBigGiftDanmaku already carry a tag; an untagged one, such as after
      // releaseResource, gets a new tag holding the decoded default head so something is drawn
      // before the fetch returns.
      if (cacheData == null) {
        cacheData = new DanmakuAvatarData("", "", danmaku, danmakuView);
        cacheData.avatarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_head);
        danmaku.setTag(cacheData);
      }
      
      ImageRequest imageRequest = ImageRequest.fromUri(cacheData.getAvatarUrl());
      // CallerThreadExecutor runs the subscriber on whichever thread delivers the result, and the
      // empty onFailureImpl leaves the default head in place.
      com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(imageRequest, getContext())
          .subscribe(new com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber() {
        @Override
        public void onNewResultImpl(@Nullable Bitmap bitmap) {
          DanmakuAvatarData cacheData = (DanmakuAvatarData) danmaku.tag;
          // The callback reads the tag again instead of the captured object because release may
          // have replaced it meanwhile; a null bitmap or cleared tag leaves the default head.
          if (bitmap == null || cacheData == null) return;
          // The result replaces the tag's bitmap, and invalidateDanmaku asks the view, if the weak
          // reference still holds it, to redraw this item with the new avatar.
          cacheData.avatarBitmap = Bitmap.createBitmap(bitmap);
          danmaku.setTag(cacheData);
          Logger.log(TAG, "prepare bitmap" + cacheData.avatarBitmap);
          IDanmakuView view = cacheData.getViewRef().get();
          if (view != null) view.invalidateDanmaku(danmaku, true);
        }
        @Override
        public void onFailureImpl(com.facebook.datasource.DataSource dataSource) {}
      }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }
  };
  
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    // 设置最大显示行数
    HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
    // Keys are danmaku type codes; addBigGiftDanmaku creates type 1, so those danmakus share a
    // single line.
    maxLinesPair.put(1, 1);
    
    // 设置是否禁止重叠
    HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
    // Enables overlap prevention for types 1, 4 and 5, so danmakus of those types are not drawn
    // over each other.
    overlappingEnablePair.put(1, true);
    overlappingEnablePair.put(5, true);
    overlappingEnablePair.put(4, true);
    
    danmakuView = view.findViewById(R.id.sv_danmaku);
    danmakuContext = DanmakuContext.create();
    danmakuContext.setDanmakuBold(true);

    // Duplicate merging is off so identical gift messages each appear; the margin between items
    // uses marginEnd, already converted to pixels in onCreate.
    danmakuContext
        .setDanmakuStyle(2, new float[]{3.0f})
        .setDuplicateMergingEnabled(false)
        .setScrollSpeedFactor(2.0f)
        .setCacheStuffer(danmakuCacheAdapter, null)
        .setMaximumLines(maxLinesPair)
        .preventOverlapping(overlappingEnablePair)
        .setDanmakuMargin(marginEnd);
    if (danmakuView != null) {
      // The parser yields an empty collection, so every danmaku on screen comes from addDanmaku
      // calls at runtime.
      danmakuParser = new master.flame.danmaku.danmaku.parser.BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
          return createDanmakus();
        }
        
        protected Danmakus createDanmakus() {
          return new Danmakus();
        }
      };
      
      // Registered before prepare() so the prepared notification reaches it, and playback starts
      // only there.
      danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
        @Override
        public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {
        
        }
        
        @Override
        public void drawingFinished() {
        
        }
  
        @Override
        public void danmakuShown(BaseDanmaku danmaku) {
        
        }
        
        @Override
        public void prepared() {
          danmakuView.start();
        }
      });
      // Clicks are only logged; returning true when a danmaku was hit consumes the event,
      // otherwise it passes on.
      danmakuView.setOnDanmakuClickListener(new IDanmakuView.OnDanmakuClickListener() {
        @Override
        public boolean onDanmakuClick(IDanmakus danmakus) {
          Log.d("DFM", "onDanmakuClick: danmakus size:" + danmakus.size());
          BaseDanmaku latest = danmakus.last();
          if (null != latest) {
            Log.d("DFM", "onDanmakuClick: text of latest danmaku:" + latest.text);
            return true;
          }
          return false;
        }
  
        @Override
        public boolean onDanmakuLongClick(IDanmakus danmakus) {
          return false;
        }
  
        @Override
        public boolean onViewClick(IDanmakuView view) {
          return false;
        }
      });
      danmakuView.prepare(danmakuParser, danmakuContext);
      danmakuView.showFPS(false);
      danmakuView.enableDanmakuDrawingCache(true);
    }
  }
  
  /**
   * Requires onViewCreated to have run, since it uses danmakuContext, danmakuParser and
   * danmakuView. It builds a type 1 danmaku whose text begins with the sender nickname and " : ",
   * the form bind splits on, and tags it with the avatar URL and gift ID.
   */
  public void addBigGiftDanmaku(BigGiftDanmakuModel giftGiftPacketModel, boolean drawAvatar) {
    BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
    danmaku.text = giftGiftPacketModel.getUser_nickname() + " : 给" + giftGiftPacketModel.getAnchor_nickname() + "送了" + giftGiftPacketModel.getIncreaseNum() + "个"
        + giftGiftPacketModel.getGiftTitle();
    danmaku.setTag(new DanmakuAvatarData(giftGiftPacketModel.getUser_avatar(), giftGiftPacketModel.getGiftID(), danmaku, danmakuView));
    danmaku.padding = 5;
    danmaku.priority = 0;
    danmaku.isLive = drawAvatar;
    // Scheduled 2000 ms after the view's current time, so it enters about two seconds after being
    // added.
    danmaku.setTime(danmakuView.getCurrentTime() + 2000);
    // Text size scales with display density, e.g. density 3.0 gives (3.0 - 0.6) * 20 = 48.
    danmaku.textSize = (danmakuParser.getDisplayer().getDensity() - 0.6f) * 20;
    danmaku.textShadowColor = 0;
    danmakuView.addDanmaku(danmaku);
  }
  
  /**
   * Links a danmaku to its avatar; the view is held weakly so a pending avatar callback does not
   * keep a destroyed view alive, and the bitmap is shared by prepare, bind and release.
   */
  public static class DanmakuAvatarData {
    private Bitmap avatarBitmap;
    private long createTime;
    private WeakReference<IDanmakuView> viewRef;
    private int danmakuHash;
    private BaseDanmaku danmaku;
    private String avatarUrl;
    private String giftId;
  
    public DanmakuAvatarData(String aUrl, String gid, BaseDanmaku danmaku,
                             IDanmakuView view) {
      if (danmaku == null) throw new IllegalArgumentException("danmaku may not be null");
      this.danmaku = danmaku;
      this.danmakuHash = danmaku.hashCode();
      this.viewRef = new WeakReference<IDanmakuView>(view);
      createTime = master.flame.danmaku.danmaku.util.SystemClock.uptimeMillis();
      this.avatarUrl = aUrl;
      this.giftId = gid;
    }
  
    public WeakReference<IDanmakuView> getViewRef() {
      return viewRef;
    }
  
    public String getAvatarUrl() {
      return avatarUrl;
    }
  }
  
  /**
   * Looks up the avatar and text views once per inflated item, so binding does not search the
   * layout again.
   */
  public class DanmakuViewHolder extends ViewCacheStuffer.ViewHolder {
    private final CircleImageView avatarView;
    private final TextView textView;
    
    public DanmakuViewHolder(View itemView) {
      super(itemView);
      avatarView = itemView.findViewById(R.id.circle_avatar);
      textView = itemView.findViewById(R.id.tv_text);
    }
  }
}
