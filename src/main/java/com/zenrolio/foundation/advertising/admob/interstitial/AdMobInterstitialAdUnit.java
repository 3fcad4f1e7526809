/*
 * Loads and shows AdMob interstitial ads for one activity and ad unit id, and turns SDK callbacks
 * into the base unit's loaded, failed, displayed and dismissed notifications. A successful load
 * stores the returned ad, which makes isAdLoaded true. It also derives a mediated adapter name for
 * logging and status reports, and sends paid events to revenue reporting. The mediation helper
 * supplies the ad request and relays status for each adapter, remembering the last custom adapter
 * that received an ad so later name lookups can use it. Showing needs a loaded ad, and destroying
 * only drops the reference.
 */
package com.zenrolio.foundation.advertising.admob.interstitial;

import logging.Logger;
import logging.LoggerFactory;

import android.app.Activity;

import analytics.Analytics;

import com.zenrolio.foundation.advertising.IAdExecutionContext;
import com.zenrolio.foundation.advertising.admob.AdMobAdProvider;
import com.zenrolio.foundation.advertising.admob.AdmobMediationHelper;
import com.zenrolio.foundation.advertising.admob.AdsRevenueData;
import com.zenrolio.foundation.advertising.admob.RevenueAdsObserver;
import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration;
import com.zenrolio.foundation.advertising.mediation.AdStatus;
import com.zenrolio.foundation.advertising.provider.content.AdError;
import com.zenrolio.foundation.advertising.provider.content.InterstitialAdUnit;
import com.zenrolio.foundation.android.debug.DebugHelper;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import settings.AdsSettings;
import text.StringUtils;
import reporting.AdStatusReporter;
import mediation.MediationInfo;

public class AdMobInterstitialAdUnit extends InterstitialAdUnit {
    private static final String NOT_SET = "Not set";
    private static final String AD_MOB_NAME = "AdMob";

    private static final String DEFAULT_AD_UNIT_ID = AdMobAdProvider.TEST_INTERSTITIAL_ID;

    private static final Logger log = LoggerFactory.getLogger("AdMobInterstitialAdUnit");

    private final Activity activity;
    private final String adUnitId;
    private final boolean isPoststitial;
    private final AdmobMediationHelper<MediationInfo> admobMediationHelper;

    public AdMobInterstitialAdUnit(final Activity activity, final IAdExecutionContext adExecutionContext, final MediationInfo mediationInfo, final String adUnitId, final boolean isPoststitial) {
        super(log, adExecutionContext);
        this.activity = activity;
        // In test mode the configured id is replaced by the AdMob test interstitial id, so getName
        // and the status reports also carry the test id.
        this.adUnitId = DebugHelper.isTestMode() ? DEFAULT_AD_UNIT_ID : adUnitId;
        this.isPoststitial = isPoststitial;

        admobMediationHelper = new AdmobMediationHelper<MediationInfo>(adExecutionContext, mediationInfo) {

            @Override
            protected AdSize getMediatedAdSize() {
                // Interstitials have no banner size, so the helper is given the invalid size.
                return AdSize.INVALID;
            }

            @Override
            protected void setCurrentStatus(Class<? extends AdUnitConfiguration> adapterConfigurationClass, String adapterName, AdStatus adStatus) {
                // When the adapter supplies no name, the name falls back to
                // AdUnitConfiguration.getProviderName for the adapter's configuration class.
                if (StringUtils.isNullOrEmpty(adapterName)) {
                    adapterName = AdUnitConfiguration.getProviderName(adapterConfigurationClass);
                }

                if (adStatus.getType() == AdStatus.Type.RECEIVED) {
                    // Kept so that convertAdapterTypeToName can name custom adapters whose class
                    // names it does not recognize.
                    lastLoadedCustomMediatedAdName = adapterName;
                }

                log.info("%s (%s) - %s", AdMobInterstitialAdUnit.this.getName(), adapterName, adStatus.toString());
                AdMobInterstitialAdUnit.this.onStatusUpdate(adapterName, adStatus);
                AdMobInterstitialAdUnit.this.updateHeartbeat();
            }
        };
    }

    @Override
    public void destroyAd() {
        interstitialAd = null;
    }

    /**
     * Google mediation adapters become their short class name plus " native", and the Huawei
     * adapter package becomes "HuaweiAdapter". Any other class takes the last custom adapter name
     * that received an ad, or the raw class name if none has yet.
     */
    private String convertAdapterTypeToName(String adapterTypeName) {
        if (adapterTypeName.startsWith("com.google.ads.mediation.")) {
            return createNativeAdapterName(adapterTypeName);
        } else if (adapterTypeName.startsWith("com.hmscl.huawei.ads.mediation_adapter_admob")) {
            return "HuaweiAdapter";
        }

        if (!NOT_SET.equals(lastLoadedCustomMediatedAdName)) {
            return lastLoadedCustomMediatedAdName;
        }

        return adapterTypeName;
    }

    public static String createNativeAdapterName(String adapterTypeName) {
        // Splits on literal dots, so "com.google.ads.mediation.facebook.FacebookMediationAdapter"
        // gives "FacebookMediationAdapter native"; a name with no dot is used whole.
        String[] classNameParts = adapterTypeName.split("\\.");
        String lastPart = classNameParts[classNameParts.length-1];
        return lastPart + " native";
    }

    private InterstitialAd interstitialAd;
    private String loadedMediatedAdName = NOT_SET;
    /**
     * "Not set" marks that no custom adapter has received an ad yet.
     */
    private String lastLoadedCustomMediatedAdName = NOT_SET;

    @Override
    public String getMediatedAdName() {
        return loadedMediatedAdName;
    }

    @Override
    public String getName() {
        return "AdMobInterstitial, " + adUnitId;
    }

    @Override
    protected void internalLoadAd() {
        // With ads disabled, no request is made and no REQUESTING status is reported; the unit
        // fails at once with no fill.
        if (AdsSettings.isAdsDisabled()) {
            notifyFailed(AdError.NO_FILL);
            return;
        }

        InterstitialAd.load(activity, adUnitId, admobMediationHelper.getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                super.onAdLoaded(ad);

                ad.setOnPaidEventListener(adValue -> {

                    // The loaded adapter info can be absent, in which case the revenue event
                    // carries a null source name.
                    ResponseInfo responseInfo = ad.getResponseInfo();
                    AdapterResponseInfo adapter = responseInfo.getLoadedAdapterResponseInfo();
                    String adSourceName = adapter != null ? adapter.getAdSourceName() : null;

                    long valueMicros = adValue.getValueMicros();
                    String currencyCode = adValue.getCurrencyCode();

                    AdsRevenueData revenueData = new AdsRevenueData(valueMicros, currencyCode, "admob_sdk", adSourceName);
                    RevenueAdsObserver.INSTANCE.onRevenueEvent(revenueData);

                });

                // The ad is stored before notifyLoaded so that listeners already see isAdLoaded as
                // true.
                interstitialAd = ad;
                String adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
                // A null adapter class name means AdMob served the ad itself.
                loadedMediatedAdName = adapterClassName != null ? convertAdapterTypeToName(adapterClassName) : AD_MOB_NAME;
                log.info("%s - loaded ad for %s (%08X)",
                        getName(),
                        getMediatedAdName(),
                        hashCode());

                notifyLoaded();

                ResponseInfo info = ad.getResponseInfo();
                String adapter;
                if (info.getMediationAdapterClassName() != null) {

                    adapter = info.getMediationAdapterClassName();
                    // Keeps only the text after the last dot, so "com.example.FooAdapter" is
                    // reported as "FooAdapter".
                    if (adapter.indexOf('.') != -1) {
                        adapter = adapter.substring(adapter.lastIndexOf('.') + 1);
                    }

                    // An adapter named "all_ads" is reported as the Huawei adapter
                    if ("all_ads".equals(adapter)) {
                        adapter = "HuaweiAdapter";
                    }

                } else {
                    // Without a mediation adapter, the report names "AdMobAdapter".
                    adapter = AD_MOB_NAME + "Adapter";
                }

                AdStatusReporter.report(AdStatus.Type.RECEIVED, adUnitId, isPoststitial, adapter);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                notifyFailed(AdError.NO_FILL);
                AdStatusReporter.report(AdStatus.Type.FAILED, adUnitId, isPoststitial, AD_MOB_NAME);
            }
        });

        // Reported once the load has been started; the SDK delivers the result later through the
        // callback above.
        AdStatusReporter.report(AdStatus.Type.REQUESTING, adUnitId, isPoststitial, AD_MOB_NAME);
    }

    @Override
    protected void internalShowAd() {

        // The callback is attached before show so that display, dismissal and show failures reach
        // the base notifications. This method expects a loaded ad, because it dereferences
        // interstitialAd without a check.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                notifyDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                notifyFailed(AdError.INTERNAL_ERROR);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                notifyDisplayed();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();

                Analytics.getInstance().getEvents().logEvent("AdMobInterstitial.onAdClicked");
            }
        });

        interstitialAd.show(activity);
    }

    @Override
    public boolean isAdLoaded() {
        // True from a successful load until destroyAd clears the reference.
        return interstitialAd != null;
    }
}
