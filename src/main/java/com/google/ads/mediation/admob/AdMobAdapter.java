/*
 * Adapts mediation banner and interstitial requests onto AdView and InterstitialAd objects. Each
 * typed request method creates a new ad object, sets the unit id from server parameter a and
 * attaches a forwarding AdListener. It then passes in an AdRequest that buildAdRequest makes from
 * the mediation request, the extras and the server parameters. The forwarders relay each ad
 * callback to the mediation listener and name this adapter as the source. The generic overloads
 * only cast their arguments and call the typed ones.
 */
package com.google.ads.mediation.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.google.ads.mediation.MediationServerParameters;
import com.google.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.internal.bk;
import com.google.android.gms.internal.cz;

import java.util.Date;
import java.util.Set;

/**
 * Serves both banner and interstitial requests. It holds at most one AdView in adView and one
 * InterstitialAd in interstitialAd, and each new request replaces the held object.
 */
public final class AdMobAdapter implements MediationBannerAdapter, MediationInterstitialAdapter
  {
  private AdView adView;
  private InterstitialAd interstitialAd;
  
  /**
   * Optional request fields are copied into the builder only when the mediation request supplies
   * them, so a null b(), c() or d() result adds nothing. The f() check decides whether
   * cz.a(context) is passed in. Server parameter d has three states: -1 skips the call, 1 passes
   * true, and any other value, such as 0, passes false.
   */
  private static AdRequest buildAdRequest(Context context, MediationAdRequest mediationAdRequest, AdMobExtras adMobExtras, AdMobServerParameters adMobServerParameters) {
    AdRequest.Builder request = new AdRequest.Builder();
    Date birthday = mediationAdRequest.b();
    if (birthday != null)
      request.a(birthday);
    com.google.ads.AdRequest.Gender gender = mediationAdRequest.c();
    if (gender != null)
      request.a(bk.a(gender));
    Set keywords = mediationAdRequest.d();
    if (keywords != null)
      for (String keyword : (Set<String>) keywords)
        request.a(keyword);
    if (mediationAdRequest.f())
      request.b(cz.a(context));
    if (adMobServerParameters.d != -1)
      request.a((adMobServerParameters.d == 1));
    // When no extras are passed in, an AdMobExtras over an empty Bundle is made here, so the keys
    // below are still written and attached.
    if (adMobExtras == null)
      adMobExtras = new AdMobExtras(new Bundle());
    Bundle recursiveBundle = adMobExtras.a();
      recursiveBundle.putInt("gw", 1);
      recursiveBundle.putString("mad_hac", adMobServerParameters.b);
      // TextUtils.isEmpty is true for null as well as for an empty string, so _ad is written only
      // when parameter c holds text.
      if (!TextUtils.isEmpty(adMobServerParameters.c))
        recursiveBundle.putString("_ad", adMobServerParameters.c);
      recursiveBundle.putBoolean("_noRefresh", true);
    request.a(adMobExtras);
    return request.a();
  }
  
  @Override
  public Class b() {
    return AdMobExtras.class;
  }
  
  @Override
  public View d() {
    return this.adView;
  }
  
  @Override
  public Class c() {
    return AdMobServerParameters.class;
  }
  
  @Override
  public void a() {
    // The banner view gets adView.a() before its reference is dropped, while the interstitial
    // reference is only cleared. Afterwards d() returns null until the next banner request.
    if (this.adView != null)
     {
      this.adView.a();
      this.adView = null;
    }
    
    if (this.interstitialAd != null)
      this.interstitialAd = null;
  }
  
  @Override
  public void a(MediationBannerListener mediationBannerListener, Activity activity, MediationServerParameters mediationServerParameters, AdSize adSize, MediationAdRequest mediationAdRequest, NetworkExtras networkExtras) {
    // A null networkExtras casts without error and leads buildAdRequest to create empty extras. A
    // server parameter object of any class other than AdMobServerParameters makes the cast throw
    // ClassCastException.
    a(mediationBannerListener, activity, (AdMobServerParameters) mediationServerParameters, adSize, mediationAdRequest, (AdMobExtras) networkExtras);
  }
  
  public void a(MediationBannerListener mediationBannerListener, Activity activity, AdMobServerParameters adMobServerParameters, AdSize adSize, MediationAdRequest mediationAdRequest, AdMobExtras adMobExtras) {
    this.adView = new AdView(activity);
    this.adView.setAdSize(new com.google.android.gms.ads.AdSize(adSize.a(), adSize.b()));
    this.adView.setAdUnitId(adMobServerParameters.a);
    this.adView.setAdListener(new BannerAdForwarder(this, mediationBannerListener));
    // Size, unit id and listener are all set before the request is passed to the view, so the
    // forwarder is already attached when the request goes in.
    this.adView.a(buildAdRequest(activity, mediationAdRequest, adMobExtras, adMobServerParameters));
  }
  
  @Override
  public void a(MediationInterstitialListener mediationInterstitialListener, Activity activity, MediationServerParameters mediationServerParameters, MediationAdRequest mediationAdRequest, NetworkExtras networkExtras) {
    a(mediationInterstitialListener, activity, (AdMobServerParameters) mediationServerParameters, mediationAdRequest, (AdMobExtras) networkExtras);
  }
  
  public void a(MediationInterstitialListener mediationInterstitialListener, Activity activity, AdMobServerParameters adMobServerParameters, MediationAdRequest mediationAdRequest, AdMobExtras adMobExtras) {
    this.interstitialAd = new InterstitialAd(activity);
    this.interstitialAd.a(adMobServerParameters.a);
    this.interstitialAd.a(new InterstitialAdForwarder(this, mediationInterstitialListener));
    // As with banners, the forwarder is attached before the request is passed in; the object stays
    // in the field for e() to call d() on.
    this.interstitialAd.a(buildAdRequest(activity, mediationAdRequest, adMobExtras, adMobServerParameters));
  }
  
  /**
   * This requires a prior interstitial request. Before one is made, or after a() has run,
   * interstitialAd is null and this throws NullPointerException.
   */
  @Override
  public void e() {
    this.interstitialAd.d();
  }
  
  /**
   * Turns each AdListener callback into calls on the banner listener, with the adapter as the
   * first argument. Integer error codes pass through bk.b before they are forwarded.
   */
  private static final class BannerAdForwarder extends AdListener {
    private final AdMobAdapter adapter;
    private final MediationBannerListener listener;
    
    public BannerAdForwarder(AdMobAdapter adMobAdapter, MediationBannerListener mediationBannerListener) {
      this.adapter = adMobAdapter;
      this.listener = mediationBannerListener;
    }
    
    @Override
    public void c() {
      this.listener.c(this.adapter);
    }
    
    @Override
    public void a(int errorCode) {
      this.listener.a(this.adapter, bk.b(errorCode));
    }
    
    @Override
    public void d() {
      this.listener.d(this.adapter);
    }
    
    @Override
    public void a() {
      this.listener.a(this.adapter);
    }
    
    @Override
    public void b() {
      // This callback makes two listener calls, e and then b, while the interstitial forwarder
      // makes only the b call for the same callback.
      this.listener.e(this.adapter);
      this.listener.b(this.adapter);
    }
  }
  
  /**
   * Mirrors BannerAdForwarder for interstitials, with exactly one listener call per callback.
   */
  private static final class InterstitialAdForwarder extends AdListener {
    private final AdMobAdapter adapter;
    private final MediationInterstitialListener listener;
    
    public InterstitialAdForwarder(AdMobAdapter adapter, MediationInterstitialListener listener) {
      this.adapter = adapter;
      this.listener = listener;
    }
    
    @Override
    public void c() {
      this.listener.c(this.adapter);
    }
    
    @Override
    public void a(int errorCode) {
      this.listener.a(this.adapter, bk.b(errorCode));
    }
    
    @Override
    public void d() {
      this.listener.d(this.adapter);
    }
    
    @Override
    public void a() {
      this.listener.a(this.adapter);
    }
    
    @Override
    public void b() {
      this.listener.b(this.adapter);
    }
  }
}
