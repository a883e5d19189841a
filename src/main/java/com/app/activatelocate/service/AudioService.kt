/*
 * Records audio in the service's own lifecycle and posts it through ApiManager as a multipart
 * form, along with SESSION_TOKEN and _ID from Preferences. Without microphone permission it skips
 * recording and sends an empty audio_file text part instead. The service stops itself once the
 * upload answers, whatever the outcome.
 */
package com.app.activatelocate.service

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import com.app.activatelocate.database.prefrence.Preferences
import com.app.activatelocate.retrofitClient.ApiManager
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

// Started when the SOS countdown ends: records the microphone for RECORD_MS, sends the recording as tc 113's audio_file and stops.
class AudioService : Service() {

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Runs first because send reads SESSION_TOKEN and _ID from Preferences.
        Preferences.init(this)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) return send(null)
        val file = File.createTempFile("sos", ".3gp", cacheDir)
        val recorder = MediaRecorder()
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        recorder.setOutputFile(file.absolutePath)
        // MediaRecorder needs source, output format, encoder and output file set in this order
        // before prepare and start.
        recorder.prepare()
        recorder.start()
        // Runs on the main looper after RECORD_MS (15 seconds). stop comes before release, and
        // send reads the file only once it is complete.
        Handler(Looper.getMainLooper()).postDelayed({
            recorder.stop()
            recorder.release()
            send(file)
        }, RECORD_MS)
    }

    private fun send(audio: File?) {
        val text = "text/plain".toMediaTypeOrNull()
        val requestMap = HashMap<String, RequestBody>()
        requestMap["sessionToken"] = Preferences.getData("SESSION_TOKEN", "")!!.toRequestBody(text)
        requestMap["userId"] = Preferences.getData("_ID", "")!!.toRequestBody(text)
        requestMap["deviceType"] = "1".toRequestBody(text)
        // With no file the part is empty text. Otherwise the key closes the name's quote and
        // appends a filename, so Retrofit's Content-Disposition header marks the part as a file
        // called sos.3gp.
        if (audio == null) requestMap["audio_file"] = "".toRequestBody(text)
        else requestMap["audio_file\"; filename=\"sos.3gp\" "] = audio.asRequestBody("audio/3gpp".toMediaTypeOrNull())
        ApiManager.call(113, requestMap).enqueue(object : Callback<ResponseBody> {
            // Success and failure both end the service, and the response body is never read.
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) = stopSelf()

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = stopSelf()
        })
    }

    companion object {
        const val RECORD_MS = 15000L
    }
}
