/*
 * Lists the possible outcomes of a banner selection; Promote carries the chosen app.
 */
package com.zenrolio.foundation.advertising.inhouse

sealed class BannerToShow {
    class Promote(val app: CrossPromoBannerApp) : BannerToShow()
    data object Purchase : BannerToShow()
    data object Subscribe : BannerToShow()
    data object Nothing : BannerToShow()
}
