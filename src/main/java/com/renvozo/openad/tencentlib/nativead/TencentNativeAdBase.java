/*
 * Loads one native ad through the SDK, converts it into an MtUnionNativeAd, and hands the
 * subclass-built IAdnData to the adn callbacks. loadAd starts the request, and UnifiedAdListener
 * keeps the first valid ad in adData, converts it and reports success or failure. The bridge built
 * in convertToAd forwards view binding, video and download controls to the SDK ad, and relays
 * exposure, click and status events back out. Exposure is reported at most once and only after
 * onAdPrepared has run, and the prepared bidding result is likewise reported at most once.
 */
package com.renvozo.openad.tencentlib.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.openad.ads.inner.listener.IBiddingECPM;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdn;
import com.renvozo.openad.ads.thirdsdk.adn.interfaces.IAdnData;
import com.renvozo.openad.ads.thirdsdk.bean.AdRequestParams;
import com.renvozo.openad.data.MeituAdException;
import com.renvozo.openad.data.analyze.OnMonitEventListener;
import com.renvozo.openad.data.bean.MtUnionNativeAd;
import com.renvozo.openad.tencentlib.adapter.TencentBaseLoader;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.List;

import report.AdReporter;

public abstract class TencentNativeAdBase extends TencentBaseLoader {

  /**
   * Set by loadAd and cleared by destroyAd once an ad has been loaded.
   */
  private NativeUnifiedAD unifiedAd;
  /**
   * SDK ad picked in onADLoaded. It stays null until a valid ad arrives, so bidding reports made
   * before that pass null.
   */
  private NativeUnifiedADData adData;
  private OnMonitEventListener monitorListener;
  private boolean preReported; // 是否已上报过准备完成
  /**
   * Gate for reportExposure: exposure events that arrive before onAdPrepared are not reported.
   */
  private boolean adPrepared; // 是否已准备完成
  private boolean exposureReported; // 是否上报过曝光
  /**
   * Subclass wrapper from createAdData. The interaction bridge reads it back, so binding views
   * relies on onADLoaded having assigned it.
   */
  private IAdnData adnData;

  public TencentNativeAdBase(AdRequestParams params, IAdn adn) {
    super(params, adn);
    // With no adn there is no monitor listener, so the exposure and click reports are skipped.
    monitorListener = (null != adn) ? adn.getReportBean() : null;
  }

  @Override
  public void loadAd() {
    unifiedAd = new NativeUnifiedAD(requestParams.getActivity(),
        requestParams.getAdPosId(), new UnifiedAdListener());
    // Requests a single ad, and onADLoaded only ever looks at index 0.
    unifiedAd.loadData(1);
  }

  private class UnifiedAdListener implements NativeADUnifiedListener {

    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
      // A null or empty list, or an invalid first item, takes the "ad data is empty" failure path.
      // Any items after the first are ignored.
      if (list != null && list.size() > 0 && list.get(0).isValid()) {
        NativeUnifiedADData nativeAd = list.get(0);
        // Assigned before conversion, so it stays set even when conversion yields null and the
        // failure path runs.
        adData = nativeAd;
        final MtUnionNativeAd mtUnionNativeAd =
            convertToAd(nativeAd, requestParams.getActivity());
        if (mtUnionNativeAd != null) {
          adnData = createAdData(mtUnionNativeAd);
          ((IBiddingECPM) adnData).setECPMLevel(AdReporter.getEcpmLevel(nativeAd));
          // With no adn, success and failure are both dropped silently; every callback here
          // applies the same check.
          if (adNetwork != null) {
            adNetwork.on3rdSdkSucc(adnData);
          }
        } else {
          if (adNetwork != null) {
            adNetwork.on3rdSdkFail(
                new MeituAdException(2004,
                    "ad data is error"));
          }
        }
      } else {
        if (adNetwork != null) {
          adNetwork.on3rdSdkFail(
              new MeituAdException(2004,
                  "ad data is empty"));
        }
      }
    }

    @Override
    public void onNoAD(AdError adError) {
      if (adNetwork != null) {
        adNetwork.on3rdSdkFail(
            new MeituAdException(2004,
                adError != null ? adError.getErrorMsg() : ""));
      }
    }
  }

  /**
   * Builds the unified ad model from the SDK ad. The context is captured for the later
   * bindAdToView call.
   */
  private MtUnionNativeAd convertToAd(NativeUnifiedADData nativeAd, Context context) {
    final MtUnionNativeAd.MtUnionNativeAdBuilder builder =
        MtUnionNativeAd.MtUnionNativeAdBuilder.aMtUnionNativeAd();

    // 按广点通的素材类型映射为本地素材类型
    int adPatternType = nativeAd.getAdPatternType();
    // Pattern types 4 and 1 both give material type 2, with the single picture's URL and size.
    // Type 3 gives material type 3 with the image list, and type 2 gives material type 4 with no
    // image fields. Any other pattern leaves the material type unset.
    if (adPatternType == 4 || adPatternType == 1) {
      builder.withMaterialType(2);
      builder.withSinglePicUrl(nativeAd.getImgUrl());
      builder.withSinglePicHeight(nativeAd.getPictureHeight());
      builder.withSinglePicWidth(nativeAd.getPictureWidth());
    } else if (adPatternType == 3) {
      builder.withMaterialType(3);
      builder.withMultiPicUrls(nativeAd.getImgList());
    } else if (adPatternType == 2) {
      builder.withMaterialType(4);
    }
    builder.withTitle(nativeAd.getTitle());
    builder.withDescription(nativeAd.getDesc());
    builder.withActionDescription(nativeAd.getButtonText());

    // The same "gdt" tag is passed to the monitor listener for exposures and clicks.
    builder.withSourceType("gdt");
    // The bridge closes over this SDK ad and context. The rendering side calls it to bind views
    // and to drive video and download actions.
    builder.withBridge(new MtUnionNativeAd.InteractionBridge() {
      @Override
      public void destroy() {
        if (nativeAd != null) {
          nativeAd.destroy();
        }
      }

      @Override
      public void onRegisterMediaView(View mediaView, final MtUnionNativeAd.AdMediaVideoListener
          videoMediaListener) {
        // Any other view type is ignored, so no video is bound and the video listener never hears
        // anything.
        if (!(mediaView instanceof MediaView)) {
          return;
        }
        if (nativeAd != null) {
          // Uses default video options, and the SDK video callbacks below are forwarded to the
          // caller's listener when it is non-null.
          nativeAd.bindMediaView((MediaView) mediaView, new VideoOption.Builder().build(),
              new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoInit();
                  }
                }

                @Override
                public void onVideoLoading() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoLoading();
                  }
                }

                @Override
                public void onVideoReady() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoReady();
                  }
                }

                @Override
                public void onVideoLoaded(int i) {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoLoaded(i);
                  }
                }

                @Override
                public void onVideoStart() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoStart();
                  }
                }

                @Override
                public void onVideoPause() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoPause();
                  }
                }

                @Override
                public void onVideoResume() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoResume();
                  }
                }

                @Override
                public void onVideoCompleted() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoCompleted();
                  }
                }

                @Override
                public void onVideoError(AdError adError) {

                }

                @Override
                public void onVideoStop() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoStop();
                  }
                }

                @Override
                public void onVideoClicked() {
                  if (null != videoMediaListener) {
                    videoMediaListener.onVideoClicked();
                  }
                }
              });
        }
      }

      @Override
      public void onRegisterImageView(List<ImageView> imageViews) {
        if (nativeAd != null) {
          nativeAd.bindImageViews(imageViews, 0);
        }
      }

      @Override
      public void onRegisterViewForInteraction(ViewGroup mNativeAdContainer, List<View> clickViews,
          final MtUnionNativeAd.AdInteractionLister interactionLister) {
        // The container must be the SDK's NativeAdContainer; otherwise nothing is bound and no
        // exposure, click or status events fire.
        if (!(mNativeAdContainer instanceof NativeAdContainer)) {
          return;
        }

        // This is the model held by the subclass wrapper, and the status updates below are written
        // into it. Binding before onADLoaded has set adnData is not possible.
        final MtUnionNativeAd mtUnionNativeAd = adnData.getMtUnionNativeAd();
        if (mtUnionNativeAd == null) {
          return;
        }

        if (nativeAd != null) {
          nativeAd.bindAdToView(context, (NativeAdContainer) mNativeAdContainer, null, clickViews,
              null);
          nativeAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
              if (null != interactionLister) {
                interactionLister.onAdShow();
              }
              // The caller is told first, then reportExposure decides whether this exposure
              // counts.
              reportExposure();
            }

            @Override
            public void onADClicked() {
              if (null != interactionLister) {
                interactionLister.onAdClick();
              }
              // Every click is reported, with no gate on preparation and no de-duplication.
              reportClick();
            }

            @Override
            public void onADError(AdError adError) {
            }

            @Override
            public void onADStatusChanged() {
              // Only app ads update download state.
              if (null != mtUnionNativeAd && nativeAd != null && nativeAd.isAppAd()) {
                int gdtDownloadStatus = nativeAd.getAppStatus();
                int gdtDownloadProgress = nativeAd.getProgress();

                // 广点通的下载状态映射为本地下载状态
                if (gdtDownloadStatus == 4) {
                  mtUnionNativeAd.updateDownloadStatus(1);
                } else if (gdtDownloadStatus == 16 || gdtDownloadStatus == 32) {
                  mtUnionNativeAd.updateDownloadStatus(0);
                } else if (gdtDownloadStatus == 1) {
                  mtUnionNativeAd.updateDownloadStatus(3);
                } else if (gdtDownloadStatus == 8) {
                  mtUnionNativeAd.updateDownloadStatus(2);
                } else if (gdtDownloadStatus == 0) {
                  mtUnionNativeAd.updateDownloadStatus(4);
                }
                // Progress is updated even when the SDK status is not in the table, in which case
                // the previous status is kept.
                mtUnionNativeAd.updateDownloadProgress(gdtDownloadProgress);
                if (null != interactionLister) {
                  interactionLister.onAdStatusChanged();
                }
              }
            }
          });
        }
      }


      @Override
      public void setVideoMute(boolean mute) {
        if (nativeAd != null) {
          nativeAd.setVideoMute(mute);
        }
      }

      @Override
      public void pauseAppDownload() {
        if (nativeAd != null) {
          nativeAd.pauseAppDownload();
        }
      }

      @Override
      public void resumeAppDownload() {
        if (nativeAd != null) {
          nativeAd.resumeAppDownload();
        }
      }

      @Override
      public void startVideo() {
        if (nativeAd != null) {
          nativeAd.startVideo();
        }
      }

      @Override
      public void pauseVideo() {
        if (nativeAd != null) {
          nativeAd.pauseVideo();
        }
      }

      @Override
      public void stopVideo() {
        if (nativeAd != null) {
          nativeAd.stopVideo();
        }
      }

      @Override
      public void resume() {
        if (nativeAd != null) {
          nativeAd.resume();
        }
      }
    });

    // When app information is present it becomes an App entry. Fields the SDK info does not supply
    // are filled with false and empty strings.
    NativeUnifiedADAppMiitInfo appMiitInfo = nativeAd.getAppMiitInfo();
    if (appMiitInfo != null) {
      MtUnionNativeAd.App app = new MtUnionNativeAd.App(appMiitInfo.getAppName(),
          appMiitInfo.getPackageSizeBytes(),
          appMiitInfo.getPermissionsUrl(), appMiitInfo.getPrivacyAgreement(), false, "",
          appMiitInfo.getVersionName(), "");
      builder.withApp(app);
    }

    // Snapshot of the download state at conversion time. For an unlisted status, the builder's
    // default status is kept.
    int gdtDownloadStatus = nativeAd.getAppStatus();
    int gdtDownloadProgress = nativeAd.getProgress();
    if (gdtDownloadStatus == 4) {
      builder.withDownloadStatus(1);
    } else if (gdtDownloadStatus == 16 || gdtDownloadStatus == 32) {
      builder.withDownloadStatus(0);
    } else if (gdtDownloadStatus == 1) {
      builder.withDownloadStatus(3);
    } else if (gdtDownloadStatus == 8) {
      builder.withDownloadStatus(2);
    } else if (gdtDownloadStatus == 0) {
      builder.withDownloadStatus(4);
    }
    builder.withDownloadProgress(gdtDownloadProgress);
    builder.withSourceIconUrl(nativeAd.getIconUrl());

    return builder.build();
  }


  /**
   * 广告准备完成，只上报一次
   */
  protected void onAdPrepared(int adType) {
    // adPrepared is set on every call, but the report is sent only once. For example, if two calls
    // with different types arrive, only the first type is reported.
    adPrepared = true;
    if (!preReported) {
      preReported = true;
      AdReporter.reportBiddingResult(adData, adType, true);
    }
  }

  /**
   * The returned object must implement IBiddingECPM, because of the cast in onADLoaded.
   */
  protected abstract IAdnData createAdData(MtUnionNativeAd mtUnionNativeAd);

  /**
   * 上报曝光
   */
  private void reportExposure() {
    // All three conditions must hold. An exposure that arrives before preparation is skipped, and
    // a later exposure event can still be reported.
    if (null != monitorListener && adPrepared && !exposureReported) {
      monitorListener.onRenderExposured("gdt");
      exposureReported = true;
    }
  }

  private void reportClick() {
    if (null != monitorListener) {
      monitorListener.onClicked("gdt");
    }
  }

  protected void reportBiddingFailed() {
    // Reports ad type 0 with a failed result. adData is null if no valid ad has been loaded.
    AdReporter.reportBiddingResult(adData, 0, false);
  }

  protected void destroyAd() {
    // Does nothing until onADLoaded has stored an ad, and unifiedAd is cleared only in that
    // branch.
    if (adData != null) {
      adData.destroy();
      unifiedAd = null;
    }
  }

}
