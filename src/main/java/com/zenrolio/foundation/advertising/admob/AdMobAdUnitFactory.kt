package com.zenrolio.foundation.advertising.admob

/**
 * The factory of AdMob banner units, registered for AdMobBannerAdUnitConfiguration. The banner
 * mediator that builds units through it is not part of this program.
 */
class AdMobAdUnitFactory
