/*
 * Fetches the Google advertising ID in the background, then on the main thread shows a toast,
 * copies the ID to the clipboard and in debug mode prints it. A failed lookup leaves info null,
 * and nothing is shown or copied.
 */
package com.zenrolio.foundation.advertising.admob

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import platform.PlatformServices

import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.google.android.gms.ads.identifier.AdvertisingIdClient

@SuppressLint("StaticFieldLeak")
internal class AdvertisingIdTask(private val context: Activity) :
    AsyncTask<Void, Void, Void>() {

    var info: AdvertisingIdClient.Info? = null

    override fun doInBackground(vararg params: Void): Void? {
        // Without usable platform services the lookup throws, and info stays null.
        info = runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context) }.getOrNull()
        return null
    }

    override fun onPostExecute(aVoid: Void?) {
        // Nothing to copy when the lookup failed.
        if (info == null) {
            return
        }
        val app = ApplicationDelegateBase.getInstance()
        // onPostExecute already runs on the main thread; posting only defers the toast until after
        // the clipboard write below.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(app, "Advertising ID copied to clipboard!", Toast.LENGTH_SHORT).show()
        }
        val clipboard: ClipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The !! relies on the null check above; the clip is labelled "Advertising ID" and holds
        // only the ID string.
        val clip = ClipData.newPlainText("Advertising ID", info!!.id)
        clipboard.setPrimaryClip(clip)
        if (PlatformServices.getInstance().isDebugMode()) {
            println("Advertising ID: ${info!!.id}")
        }
    }
}
