/*
 * Receives Wearable data-layer changes, picks out currency items, and stores each item's icon as a
 * PNG in internal storage and its code and rate in shared preferences. onDataChanged opens a
 * blocking Google API connection, freezes the event buffer and hands it to processEvents.
 * processEvents decodes the icon asset through loadBitmapFromAsset, then calls
 * saveImageToInternalStorage and saveCurrency. getImage reads a stored icon back under the same
 * id-based file name. The connection must be open before processEvents runs, because loading an
 * asset waits on it.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sk.dorvaro.ccalcpluss.R;

/**
 * Listens to currency DataItems synced through the Wearable data layer.
 */
public class DataLayerListenerService extends WearableListenerService {

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        // blockingConnect holds the calling thread for up to 30 seconds; if it fails, the events
        // are dropped without being processed.
        ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);
        if (!connectionResult.isSuccess()) {
            Log.e(Constants.tag, "Failed to connect to GoogleApiClient.");
            return;
        }
        // Freezing copies the events so they stay usable after the buffer is released when this
        // callback returns.
        List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        processEvents(googleApiClient, getBaseContext(), events);
        googleApiClient.disconnect();
    }

    public static void processEvents(final GoogleApiClient googleApiClient, final Context context, final List<DataEvent> events) {

        for (DataEvent event : events) {

            Uri uri = event.getDataItem().getUri();
            // Any URI whose text contains "currency" is handled; all others are skipped.
            if (uri.toString().contains("currency")) {
                DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
                DataMap dataMap = dataMapItem.getDataMap();

                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    // The last path segment must be numeric, or parseInt throws
                    // NumberFormatException. For a path ending in /101, the icon goes to 101.png
                    // and the values go to the currency2 keys.
                    int currencyId = Integer.parseInt(uri.getLastPathSegment());
                    Asset asset = dataMap.getAsset(Constants.WATCH_ICON);
                    Bitmap bitmap = loadBitmapFromAsset(googleApiClient, asset);
                    // The icon is saved for every changed id, including ids outside 100 to 103
                    // that the switch below ignores.
                    saveImageToInternalStorage(context, bitmap, ""+currencyId);
                    // Ids 100 to 103 map in order to CURRENCY1 to CURRENCY4; events of any other
                    // type fall through without effect.
                    switch (currencyId) {
                        case 100:
                            saveCurrency(context, Constants.CURRENCY1, dataMap.getString(Constants.WATCH_CODE), dataMap.getDouble(Constants.WATCH_VALUE));
                            break;
                        case 101:
                            saveCurrency(context, Constants.CURRENCY2, dataMap.getString(Constants.WATCH_CODE), dataMap.getDouble(Constants.WATCH_VALUE));
                            break;
                        case 102:
                            saveCurrency(context, Constants.CURRENCY3, dataMap.getString(Constants.WATCH_CODE), dataMap.getDouble(Constants.WATCH_VALUE));
                            break;
                        case 103:
                            saveCurrency(context, Constants.CURRENCY4, dataMap.getString(Constants.WATCH_CODE), dataMap.getDouble(Constants.WATCH_VALUE));
                            break;
                    }
                }
            }
        }
    }

    public static void saveCurrency(final Context context, final String currencyId, final String code, final double value) {
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences(Constants.PREFS_NAME, MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = settings.edit();
        // Keys are built from the slot name: CURRENCY2 gives currency2_code and currency2_value.
        editor.putString(currencyId + "_code", code);
        // The rate is narrowed to float, so the double from the data map is stored at float
        // precision.
        editor.putFloat(currencyId + "_value", (float) value);
        // Every save also sets all four plain slot keys to "0", whichever slot was updated.
        editor.putString(Constants.CURRENCY1, "0");
        editor.putString(Constants.CURRENCY2, "0");
        editor.putString(Constants.CURRENCY3, "0");
        editor.putString(Constants.CURRENCY4, "0");
        // commit writes synchronously on this thread before the next event is processed.
        editor.commit();
    }

    /**
     * MODE_PRIVATE replaces any earlier file of the same name. Any failure, including a null image, is
     * logged and returned as false.
     */
    public static boolean saveImageToInternalStorage(final Context context, final Bitmap image, final String currencyId) {
        try {
            FileOutputStream fos = context.openFileOutput(currencyId + ".png", Context.MODE_PRIVATE);

            // Writing the bitmap to the output stream
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            return true;
        } catch (Exception e) {
            Log.e(Constants.tag, "error by save: " + e.getMessage());
            return false;
        }
    }

    public static Bitmap getImage(final Context context, final String currencyId) {
        try {
            // The file name is the id plus .png, which matches the name saveImageToInternalStorage
            // writes.
            FileInputStream fis = context.openFileInput(currencyId + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            return bitmap;
        } catch (Exception ex) {
            Log.e(Constants.tag, "error by load: " + ex.getMessage());
            // Any failure, including a file that was never saved, falls back to the bundled cnan
            // drawable instead of returning null.
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.cnan);
        }
    }

    public static Bitmap loadBitmapFromAsset(GoogleApiClient googleApiClient, Asset asset) {
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        // convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                googleApiClient, asset).await().getInputStream();
        Bitmap bitmap = null;
        if (assetInputStream == null) {
            Log.w(Constants.tag, "Requested an unknown Asset.");
            // The null returned here makes saveImageToInternalStorage fail on compress, and that
            // failure is logged there.
            return bitmap;
        }
        // decode the stream into a bitmap
        bitmap = BitmapFactory.decodeStream(assetInputStream);
        try {
            // A failure to close is ignored because the bitmap has already been decoded.
            assetInputStream.close();
        } catch (Exception e) {
        }
        return bitmap;
    }
}
