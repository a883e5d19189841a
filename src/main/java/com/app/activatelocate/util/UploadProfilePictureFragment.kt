package com.app.activatelocate.util

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.app.activatelocate.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

/**
 * Bottom sheet offering camera or gallery. The chosen image is written to a new PNG-named file in
 * the app cache, and its path goes to the listener before the sheet closes.
 */
class UploadProfilePictureFragment(activity: FragmentActivity?, private val listener: GetProfilePath) : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_picker, container, false)
        v.findViewById<Button>(R.id.btn_camera).setOnClickListener {
            // With no output extra, the camera returns only a small bitmap in the "data" extra,
            // which onActivityResult saves.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA)
        }
        v.findViewById<Button>(R.id.btn_gallery).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY)
        }
        return v
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel or an empty result returns quietly and leaves the sheet open.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // The timestamp gives each pick its own file name.
        val file = File(requireContext().cacheDir, "profile_${System.currentTimeMillis()}.png")
        if (requestCode == CAMERA) {
            // If no bitmap came back, nothing is written and the listener is not called.
            val bitmap = data.extras?.get("data") as Bitmap? ?: return
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } else {
            val input = requireContext().contentResolver.openInputStream(data.data ?: return) ?: return
            // Gallery bytes are copied unchanged, so the file has a .png name whatever the source
            // format.
            input.use { file.outputStream().use { out -> it.copyTo(out) } }
        }
        listener.savePath(file.path)
        dismiss()
    }

    companion object {
        /**
         * These request codes tell the camera result apart from the gallery result in
         * onActivityResult.
         */
        private const val CAMERA = 1
        private const val GALLERY = 2
    }
}
