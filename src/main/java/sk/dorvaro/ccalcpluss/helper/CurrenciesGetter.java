/*
 * Fetches rate data as text from one of two sources: a URL from the string resources or the
 * x-rates table page for EUR. fetchUrl sends an HTTP POST with an empty form through Apache
 * HttpClient and reads the body up to its declared length. Failures give the text
 * "network.problems" instead of an exception, so callers must check for that value. getSampleHtml
 * returns a fixed page in a "Name (CODE) = rate<br />" line format.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

import sk.dorvaro.ccalc.R;

/**
 * This class is used for fetching currency rates.
 * 
 */
public class CurrenciesGetter {
	/**
	 * Source ids accepted by getRates.
	 */
	public final static int SOURCE_XRATES = 2;
	public final static int SOURCE_UPDATE = 1;

	/**
	 * Context of application
	 */
	private Context context = null;

	/**
	 * Constructor of class
	 * 
	 * @param context
	 */
	public CurrenciesGetter(Context context) {
		this.context = context;
	}

	public String getRates(int source) {
		String data = "";
		// Any other source id returns an empty string, not the failure text.
		switch (source) {
		case SOURCE_UPDATE:
			data = fetchUrl(context.getString(R.string.update_address), context);
			break;
		case SOURCE_XRATES:
			data = fetchUrl("http://www.x-rates.com/table/?from=EUR", context);
			break;
		}
		return data;
	}

	/**
	 * Posts an empty form to the given URL and returns the response body,
	 * or "network.problems" when nothing could be read.
	 */
	private String fetchUrl(String url, Context context) {
		
		String responseBody = "network.problems";
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// the route follows the JVM's proxy settings (http.proxyHost, http.proxyPort)
		httpclient.setRoutePlanner(new SystemDefaultRoutePlanner(null));
		HttpPost method = new HttpPost(url);
		
		try 
		{
			// The empty list encodes to an empty form body.
			ArrayList <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>();
			method.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			 
			// Execute the method.
			HttpResponse httpResponse = httpclient.execute(method);
			HttpEntity resEntity = httpResponse.getEntity();
			if (resEntity != null) 
			{
				InputStream inputStream = resEntity.getContent();
				// The body is read only when the server declares a positive Content-Length; an
				// unknown length of -1, or 0, leaves the failure text.
				int length = (int) resEntity.getContentLength();
				if(length > 0) {
					int offset = 0;
					int BUFFER_SIZE = 8192;
					byte[] chunk = new byte[BUFFER_SIZE];
					// The buffer starts at the declared length but no larger than one chunk.
					ByteArrayOutputStream streamBuffer = new ByteArrayOutputStream(Math.min(length, BUFFER_SIZE));
					while (offset < length)	{
						int read = 0;
						if (inputStream != null) {
							// Each read asks for at most the bytes still owed; e.g. a length of
							// 20000 reads up to 8192, 8192, then 3616.
							read = inputStream.read(chunk, 0, Math.min(chunk.length, length - offset));
						}

						// If the stream ends early, the loop stops and the bytes read so far are
						// kept.
						if (-1 == read) {
							break;
						}
						streamBuffer.write(chunk, 0, read);
						offset += read;
					}
					// Bytes are decoded with the platform default charset.
					responseBody = new String(streamBuffer.toByteArray());
				}
			}
		}
		catch (Exception e) {
			// Any failure returns the failure text, even after some bytes were read.
			responseBody = "network.problems";
		}
		
		return responseBody;
	}
	
	public String getSampleHtml() {
		// Fixed sample text: a minimal XHTML page in which each rate line has the form "Name
		// (CODE) = rate<br />".
		return  "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"
				+ "\n<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en\" xml:lang=\"en\">"
				+ "\n<head>"
				+ "\n<title>Euro Foreign Exchange Reference Rates</title>"
				+ "\n<meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\" />"
				+ "\n<meta name=\"AUTHOR\" content=\"European Central Bank\" />"
				+ "\n<meta http-equiv=\"cache-control\" content=\"no-cache\" />"
				+ "\n<meta http-equiv=\"pragma\" content=\"no-cache\" />"
				+ "\n</head>"
				+ "\n<body>"
				+ "\n<p><img alt=\"European Central Bank\" src=\"/shared/img/ecblogo_enw.gif\" /></p>"
				+ "\n"
				+ "\n<h1>Date: 02 Oct 2009</h1>"			
				+ "\nUS dollar (USD) = 1.4537<br />"
				+ "\nJapanese yen (JPY) = 129.95<br />"
				+ "\nBulgarian lev (BGN) = 1.9558<br />"
				+ "\nCzech koruna (CZK) = 25.454<br />"
				+ "\nDanish krone (DKK) = 7.4449<br />"
				+ "\nEstonian kroon (EEK) = 19.6466<br />"
				+ "\nPound sterling (GBP) = 0.9172<br />"
				+ "\nHungarian forint (HUF) = 268.65<br />"
				+ "\nLithuanian litas (LTL) = 3.4528<br />"
				+ "\nLatvian lats (LVL) = 0.7083<br />"
				+ "\nPolish zloty (PLN) = 4.2438<br />"
				+ "\nNew Romanian leu (RON) = 4.277<br />"
				+ "\nSwedish krona (SEK) = 10.249<br />"
				+ "\nSwiss franc (CHF) = 1.5107<br />"
				+ "\nNorwegian krone (NOK) = 8.447<br />"
				+ "\nCroatian kuna (HRK) = 7.258<br />"
				+ "\nRussian rouble (RUB) = 43.9119<br />"
				+ "\nTurkish lira (TRY) = 2.1806<br />"
				+ "\nAustralian dollar (AUD) = 1.99<br />"
				+ "\nBrasilian real (BRL) = 2.6046<br />"
				+ "\nCanadian dollar (CAD) = 1.5856<br />"
				+ "\nChinese yuan renminbi (CNY) = 9.9234<br />"
				+ "\nHong Kong dollar (HKD) = 11.2664<br />"
				+ "\nIndonesian rupiah (IDR) = 14021.41<br />"
				+ "\nIndian rupee (INR) = 69.41<br />"
				+ "\nSouth Korean won (KRW) = 1707.07<br />"
				+ "\nMexican peso (MXN) = 20.0138<br />"
				+ "\nMalaysian ringgit (MYR) = 5.0581<br />"
				+ "\nNew Zealand dollar (NZD) = 2.0358<br />"
				+ "\nPhilippine peso (PHP) = 68.368<br />"
				+ "\nSingapore dollar (SGD) = 2.0583<br />"
				+ "\nThai baht (THB) = 48.655<br />"
				+ "\nSouth African rand (ZAR) = 11.2356<br />"
				+ "\n</body></html>";
	}
}
