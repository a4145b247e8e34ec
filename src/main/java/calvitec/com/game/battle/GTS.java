/*
 * Android activity that starts the libGDX GameApp, routes input to TouchInputHandler and manages
 * three TTAdSdk video ads: a full-screen ad, an item reward ad and a save reward ad. Each ad has
 * an object field and a ready flag. A load call requests an ad only while its field is null; the
 * load callback stores the ad with the flag false, and the cached callback sets the flag. Close or
 * error callbacks null the field so the next load requests a fresh ad. Display is posted to the
 * main looper through small Runnable classes, and showRewardAd records the pending reward in
 * GameData.
 */
package calvitec.com.game.battle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import top.niunaijun.pushnews.Newsoogm;

import app.grid.DialogRenderer;

public class GTS extends AndroidApplication {
    public GTS() {
    }

    /**
     * Handler bound to the Android main looper, so ad display runs on the UI thread whichever
     * thread asks for it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static String debugTag;
    public static String debugMessage;

    public TTAdNative adNative;
    public TTAdManager ttAdManager;
    private Context context;
    Activity activity;

    public TTFullScreenVideoAd fullScreenAd;
    public TTRewardVideoAd rewardAd;
    public TTRewardVideoAd saveRewardAd;
    /**
     * Each ready flag is set by its cached callback and cleared when a new ad loads. A show is
     * attempted only when the flag is true and the matching ad field is non-null.
     */
    public boolean fullScreenReady;
    public boolean rewardReady;
    public boolean saveRewardReady;
    /**
     * Counts reward ads started through showRewardAd; nothing in this class resets it.
     */
    public static int adShowCount = 0;

    /**
     * Both show methods post to the main handler, and the runnable reads the ad field when it
     * runs, not when it is posted.
     */
    public void showItemRewardAd() {
        mainHandler.post(new ItemRewardRunnable(this));
    }
    public void showSaveRewardAd() {
        mainHandler.post(new SaveRewardRunnable(this));
    }
    public void loadFullScreenAd() {
        // Skips the request while an earlier ad is still held, whether or not that ad has finished
        // caching.
        if (fullScreenAd != null) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_FULLSCREEN_CODE_ID")  // 全屏视频广告代码位ID
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)  // 设置图片尺寸
                .setOrientation(2)
                .build();

        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                fullScreenAd  = ad;
                // The ad is stored as soon as its data arrives but is not treated as ready until
                // onFullScreenVideoCached fires.
                fullScreenReady=false;

                // 设置全屏视频广告的交互监听器
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdVideoBarClick() {

                    }
                    @Override
                    public void onAdShow() {

                    }
                    @Override
                    public void onAdClose() {
                        // Clearing the field after close lets the next loadFullScreenAd request a
                        // new ad; fullScreenReady stays as it is until the next ad loads.
                        fullScreenAd  = null;
                    }
                    @Override
                    public void onVideoComplete() {
                    }
                    @Override
                    public void onSkippedVideo() {
                    }
                });
            }
            @Override
            public void onFullScreenVideoCached() {
                fullScreenReady=true;
            }
            @Override
            public void onError(int code, String message) {
                fullScreenAd  = null;
            }
        });
    }

    // 加载道具激励视频广告
    public void loadRewardAd() {
        // Same held-ad guard as the full-screen ad: a new request is made only after the previous
        // item ad was closed or failed.
        if (rewardAd != null) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_REWARD_CODE_ID")  // 代码位ID
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("道具")  // 奖励名称
                .setRewardAmount(1)   // 奖励数量
                .setUserID("user123") // 用户id
                .setOrientation(2)
                .setMediaExtra("media_extra")  // 扩展参数
                .build();

        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // 广告数据加载成功
                rewardAd = ad;
                // The flag stays false until onRewardVideoCached, so showRewardAd refuses the ad
                // while it is still caching.
                rewardReady=false;
                // 设置广告互动监听回调
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // 广告关闭后清空
                        rewardAd = null;
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error drops the ad so that a later load can fetch a fresh
                        // one.
                        rewardAd = null;
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                               String rewardName, int code, String msg) {

                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // Every download callback is empty; the listener is attached but reacts to
                // nothing.
                rewardAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {}
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {}
                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}
                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}
                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {}
                    @Override
                    public void onInstalled(String fileName, String appName) {}
                });
            }
            @Override
            public void onRewardVideoCached() {
                rewardReady = true;
            }
            @Override
            public void onError(int code, String message) {
                // 广告加载失败
                rewardAd = null;
            }
        });
    }

    // 加载保存游戏激励视频广告
    public void loadSaveRewardAd() {
        // Same flow as loadRewardAd, with its own slot, fields and reward name, so the item and
        // save rewards can each have an ad ready independently.
        if (saveRewardAd != null) {
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_SAVE_REWARD_CODE_ID")  // 代码位ID
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setExpressViewAcceptedSize(500, 500)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("保存")  // 奖励名称
                .setRewardAmount(1)   // 奖励数量
                .setUserID("user123") // 用户id
                .setOrientation(2)
                .setMediaExtra("media_extra")  // 扩展参数
                .build();

        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // 广告数据加载成功
                saveRewardAd = ad;
                saveRewardReady=false;
                // 设置广告互动监听回调
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // 广告关闭后清空
                        saveRewardAd = null;
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        saveRewardAd = null;
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount,
                                               String rewardName, int code, String msg) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                saveRewardAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {}
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {}
                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}
                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}
                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {}
                    @Override
                    public void onInstalled(String fileName, String appName) {}
                });
            }
            @Override
            public void onRewardVideoCached() {
                saveRewardReady = true;
            }
            @Override
            public void onError(int code, String message) {
                // 广告加载失败
                saveRewardAd = null;
            }
        });
    }

    /**
     * Requests any of the three ads not currently held; each load method decides on its own
     * whether to skip.
     */
    public void loadAllAds() {
        loadFullScreenAd();
        loadRewardAd();
        loadSaveRewardAd();
    }

    /**
     * Shows a reward ad for rewardType 1, 2 or 4: type 4 uses the save ad, and types 1 and 2 use
     * the item ad. Other types are ignored. When the chosen ad is not ready, a toast is shown and
     * all ads are requested again, with nothing recorded or counted.
     */
    public void showRewardAd(int rewardType, int rewardCount) {
        if (rewardType != 1 && rewardType != 2 && rewardType != 4) {
            return;
        }
        // adShowCount starts at 0, so counts 0 through 4 pass and the sixth request is refused
        // with a toast.
        if (adShowCount > 4) {
            DialogRenderer.showToast("这回合广告次数已用完，请下回合再看！");
            return;
        }
        if (rewardType == 4) {
            // Readiness is read through GameApp.activity, the instance stored in onCreate, rather
            // than through this.
            if (!GameApp.activity.saveRewardReady || GameApp.activity.saveRewardAd == null) {
                DialogRenderer.showToast("请保持网络连接！稍后再试");
                loadAllAds();
                return;
            }
            GameApp.activity.showSaveRewardAd();
        } else {
            if (!GameApp.activity.rewardReady || GameApp.activity.rewardAd == null) {
                DialogRenderer.showToast("请保持网络连接！稍后再试");
                loadAllAds();
                return;
            }
            GameApp.activity.showItemRewardAd();
        }
        // The reward is recorded only after the show has been posted, and the counter rises once
        // per ad started, not per ad completed.
        GameData.pendingRewardType = rewardType;
        GameData.pendingRewardCount = rewardCount;
        GameApp.screen.onAdShown();
        adShowCount += 1;
    }

    /**
     * Shows whichever reward ad is ready, preferring the item ad, without recording a pending
     * reward or counting toward adShowCount. If neither is ready, it shows a toast and requests
     * all ads.
     */
    public void showAnyRewardAd() {
        if (GameApp.activity.rewardReady && GameApp.activity.rewardAd != null) {
            GameApp.activity.showItemRewardAd();
            return;
        }
        if (GameApp.activity.saveRewardReady && GameApp.activity.saveRewardAd != null) {
            GameApp.activity.showSaveRewardAd();
            return;
        }
        DialogRenderer.showToast("稍后再试");
        loadAllAds();
    }

    public void onAdDismissed() {
    }

    public void onAdStopped() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Newsoogm.supoortsystem(this);
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();

        configuration.useAccelerometer = false;
        configuration.useCompass = false;

        // Gdx.input is created by initialize, so the input processor can only be set after this
        // call.
        initialize(new GameApp(), configuration);
        GameApp.activity = this;
        activity = this;
        Gdx.input.setInputProcessor(new TouchInputHandler());
        context = this;
        // 初始化广告SDK
        TTAdSdk.init(getApplicationContext(),
                new TTAdConfig.Builder()
                        .appId("YOUR_APP_ID")
                        .useTextureView(true)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(false)
                        .directDownloadNetworkType(4, 3)
                        .supportMultiProcess(true)
                        .build());

        // The ad manager and native loader exist only after TTAdSdk.init. GameData.adsInitialized
        // is set once adNative is available, because the load methods call adNative directly.
        ttAdManager = TTAdSdk.getAdManager();
        ttAdManager.requestPermissionIfNecessary(getApplicationContext());
        adNative = ttAdManager.createAdNative(getApplicationContext());
        GameData.adsInitialized = 1;
    }

    /**
     * In game states 15 and 2 the back key stores the current state in savedGameState and switches
     * to state 13. In every other state it does nothing, and since super.onBackPressed is never
     * called, back never closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (GameData.gameState == 15 || GameData.gameState == 2) {
            GameData.savedGameState = GameData.gameState;
            GameApp.screen.changeState((short) 13);
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
}
