/*
 * Downloads a rate page as text for a source code. read maps ECB to the address in the
 * update_address string and SOURCE2 to a fixed table URL, fetches both through readECBlist, and
 * returns an empty string for any other code. readECBlist posts an empty form, reads exactly the
 * declared content length into a byte array and decodes it with the platform default charset.
 * Failures and responses without a positive length come back as the text network.problems rather
 * than as an exception. readFakeFile returns a built-in page in the layout that Parser.parseECB
 * walks.
 */
package sk.dorvaro.ccalc.helper;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.protocol.HTTP;

import sk.dorvaro.ccalc.R;

/**********************************************************
 * Class  for reading web connection answer
 */

public class CurrenciesGetter {

		/**
		 * Source codes shared with Parser.parse, which picks its parsing routine by the same
		 * values.
		 */
		public static final int ECB = 1;
		public static final int SOURCE2 = 2;
		
		/**
		 * Context used for the update_address string in read.
		 */
		private Context c = null;

		public CurrenciesGetter(Context c){
			this.c = c;
		}
		
		public String read(int type) {
			// Stays empty for an unknown type, so that case returns an empty string, not the
			// network.problems marker.
			String out = "";
			switch (type) {
			case ECB:
				out = readECBlist(c.getString(R.string.update_address), c);
				break;
			case SOURCE2:
				out = readECBlist("http://www.x-rates.com/d/EUR/table.html", c);
				break;

			default:
				break;
			}
			return out;
		}
		
		/**********
		 * Read HTML page from given server into string
		 ****/
		
		private String readECBlist(String path, Context c) {
			InputStream input_Stream = null;
			DefaultHttpClient httpclient;
			HttpEntity my_entity;
			// Stays the failure marker unless the full body is read; any exception inside the try
			// is swallowed and this value is returned.
			String servResponse = "network.problems";
			httpclient = new DefaultHttpClient();
			// the JVM's proxy settings (http.proxyHost/http.proxyPort) apply to this client too
			httpclient.setRoutePlanner(new SystemDefaultRoutePlanner(java.net.ProxySelector.getDefault()));
			HttpPost httpost = new HttpPost(path);

			// The POST carries an empty UTF-8 form body; only the response is used.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();

			try {

				httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				// Execute HTTP Post Request
				// Get hold of the response entity
				my_entity = httpclient.execute(httpost).getEntity();
				if (my_entity != null) {
					input_Stream = my_entity.getContent();
					// getContentLength gives -1 when the length is unknown, such as for a chunked
					// response; that case and 0 both take the failure branch below.
					int len = (int) my_entity.getContentLength();
					if (len > 0) {
						Log.i("Length of content..", "[" + len + "]");
						byte[] byteresp = new byte[len];
						len = byteresp.length;
						int bytes_toRead = len;
						int st_pos = 0;
						int req_sz = bytes_toRead;
						int read_cnt = 0;
						// read may return fewer bytes than asked, so the offset advances and the
						// request shrinks until len bytes are in, e.g. len 1000 read as 600 then
						// 400 takes two passes; end of stream stops early and leaves the rest of
						// the array zero.
						while (read_cnt < bytes_toRead) {
							int read_now = 0;
							if (input_Stream != null) {
								read_now = input_Stream.read(byteresp, st_pos,
										req_sz);
							}
							if (-1 == read_now)
								break;

							read_cnt += read_now;
							st_pos += read_now;
							req_sz = bytes_toRead - read_cnt;
						}
						// Decoded with the platform default charset.
						servResponse = new String(byteresp);
					} else {
						// Early returns still run the finally block, so the connection manager is
						// shut down on every path.
						return "network.problems";
					}
				} else {
					return "network.problems";
				}
			}catch (Exception e){
			}finally{
				// closes the response stream and the connection with it
				httpclient.getConnectionManager().shutdown();
			}
			return servResponse;
		}

		/**********
		 * Return a built-in sample of the ECB rates page
		 ****/
		
		public String readFakeFile(){
			
			// One <h1> line, then one "Name (CODE) = rate<br />" line per currency, then the
			// closing tags, which is the order parseECB relies on.
			return "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n" +
					"<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en\" xml:lang=\"en\">\n" +
					"<head>\n" +
					"<title>Euro Foreign Exchange Reference Rates</title>\n" +
					"<meta http-equiv=\"content-type\" content=\"text/html;charset=utf-8\" />\n" +
					"<meta name=\"AUTHOR\" content=\"European Central Bank\" />\n" +
					"<meta http-equiv=\"cache-control\" content=\"no-cache\" />\n" +
					"<meta http-equiv=\"pragma\" content=\"no-cache\" />\n" +
					"</head>\n" +
					"<body>\n" +
					"<p><img alt=\"European Central Bank\" src=\"/shared/img/ecblogo_enw.gif\" /></p>\n" +
					"\n" +
					"<h1>Date: 02 Oct 2009</h1>\n" +
					"US dollar (USD) = 1.4537<br />\n" +
					"Japanese yen (JPY) = 129.95<br />\n" +
					"Bulgarian lev (BGN) = 1.9558<br />\n" +
					"Czech koruna (CZK) = 25.454<br />\n" +
					"Danish krone (DKK) = 7.4449<br />\n" +
					"Estonian kroon (EEK) = 19.6466<br />\n" +
					"Pound sterling (GBP) = 0.9172<br />\n" +
					"Hungarian forint (HUF) = 268.65<br />\n" +
					"Lithuanian litas (LTL) = 3.4528<br />\n" +
					"Latvian lats (LVL) = 0.7083<br />\n" +
					"Polish zloty (PLN) = 4.2438<br />\n" +
					"New Romanian leu (RON) = 4.277<br />\n" +
					"Swedish krona (SEK) = 10.249<br />\n" +
					"Swiss franc (CHF) = 1.5107<br />\n" +
					"Norwegian krone (NOK) = 8.447<br />\n" +
					"Croatian kuna (HRK) = 7.258<br />\n" +
					"Russian rouble (RUB) = 43.9119<br />\n" +
					"Turkish lira (TRY) = 2.1806<br />\n" +
					"Australian dollar (AUD) = 1.99<br />\n" +
					"Brasilian real (BRL) = 2.6046<br />\n" +
					"Canadian dollar (CAD) = 1.5856<br />\n" +
					"Chinese yuan renminbi (CNY) = 9.9234<br />\n" +
					"Hong Kong dollar (HKD) = 11.2664<br />\n" +
					"Indonesian rupiah (IDR) = 14021.41<br />\n" +
					"Indian rupee (INR) = 69.41<br />\n" +
					"South Korean won (KRW) = 1707.07<br />\n" +
					"Mexican peso (MXN) = 20.0138<br />\n" +
					"Malaysian ringgit (MYR) = 5.0581<br />\n" +
					"New Zealand dollar (NZD) = 2.0358<br />\n" +
					"Philippine peso (PHP) = 68.368<br />\n" +
					"Singapore dollar (SGD) = 2.0583<br />\n" +
					"Thai baht (THB) = 48.655<br />\n" +
					"South African rand (ZAR) = 11.2356<br />\n" +
					"</body></html>";
		}
		

}
