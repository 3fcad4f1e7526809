/*
 * Holds two parallel arrays: the drawable at index i in banners goes with the URL string at index
 * i in bannersUrl.
 */
package sk.dorvaro.ccalc.helper;

import sk.dorvaro.ccalc.R;

public class Advertisements {
	public static final int[] banners = {R.drawable.web,R.drawable.flight,R.drawable.weather,R.drawable.calc};
	public static final int[] bannersUrl = {R.string.url_mooncalc,R.string.url_flight,R.string.url_weather,R.string.url_bmi};	//order the same way as banners

}
