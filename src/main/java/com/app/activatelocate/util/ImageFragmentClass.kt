/*
 * Lets the user pick a gallery image or take a camera photo, runs it through the CropImage crop
 * screen, and hands the cropped image's URI string to a GetProfilePath receiver. The camera starts
 * once from onCreate and again each time the camera button is pressed; the gallery button uses
 * ACTION_GET_CONTENT. Both routes return through onActivityResult, which uses the request code to
 * start the crop and, when the crop screen returns, to deliver the result. The camera route needs
 * photoURI, set by dispatchTakePictureIntent before launch, to still hold the target file when the
 * result arrives.
 */
package com.app.activatelocate.util

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.os.StrictMode.VmPolicy
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity

import com.app.activatelocate.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File

/**
 * Bottom sheet that takes a picture from the gallery or camera, crops it and passes the result to
 * sendToMainClass, or to the host activity once the system has recreated the sheet.
 */
class ImageFragmentClass(activity: FragmentActivity? = null, var sendToMainClass: GetProfilePath? = null) : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Local file path of the last cropped image, set only after a successful crop.
     */
    var imagePath: String? = null
    var btn_gallery: Button? = null
    var btn_camera: Button? = null
    var currentPhotoPath: String? = null

    private val TAG = ImageFragmentClass::class.java.name

    private var imageFilePath: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_picker, container, false)
        init(v)

        return v
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera opens as soon as the fragment is created, before any view exists, so the
        // buttons are not needed for a first capture; init's VM policy, which lets its file://
        // target go to the camera app, is set here first.
        StrictMode.setVmPolicy(VmPolicy.Builder().build())
        dispatchTakePictureIntent()
    }

    override fun onResume() {
        super.onResume()

    }

    private fun init(v: View) {
        // Default VM policy, so file:// URIs can be handed to other apps
        val builder = VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        btn_gallery = v.findViewById(R.id.btn_gallery)
        btn_camera = v.findViewById(R.id.btn_camera)

        btn_camera!!.setOnClickListener(this)
        btn_gallery!!.setOnClickListener(this)


    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick, capture or crop changes nothing and
     * delivers nothing. Passing this fragment to start() makes the crop result come back here
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {


            when (requestCode) {
                RESULT_LOAD_IMAGE -> CropImage.activity(data!!.data).start(requireContext(), this)
                // A capture sent to EXTRA_OUTPUT returns no image data, so the crop reads the file
                // from the photoURI stored before the camera was launched.
                ACTION_CAPTURE_CAMERA -> CropImage.activity(photoURI).start(requireContext(), this)
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    val result: CropImage.ActivityResult? = CropImage.getActivityResult(data)
                    when (resultCode) {
                        Activity.RESULT_OK -> {
                            val resultUri = result!!.uri
                            val imgOption = BitmapFactory.Options()
                            BitmapFactory.decodeFile(resultUri.path, imgOption)
                            // imagePath keeps the bare file path, while the receiver gets the full
                            // URI string. When sendToMainClass is null, the host activity must
                            // implement GetProfilePath, or the cast throws ClassCastException.
                            imagePath = resultUri.path
                            (sendToMainClass ?: activity as GetProfilePath).savePath(resultUri.toString())

                            Log.d(TAG, imagePath!!)
                        }
                        CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                            result!!.error
                        }
                    }
                }
            }
        }

    }

    /**
     * Set on each camera launch and read when the camera result arrives. It lives only in this
     * instance and is not saved to the instance state.
     */
    var photoURI: Uri? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_gallery -> {
                val i = Intent()
                i.type = "image/*";
                i.action = Intent.ACTION_GET_CONTENT
                // Request code 101 sends the chosen image's content URI to the crop step above.
                startActivityForResult(Intent.createChooser(i, "Select Picture"), RESULT_LOAD_IMAGE);

            }
            R.id.btn_camera -> {
                dispatchTakePictureIntent()
            }

        }
    }

    /**
     * File.createTempFile puts a generated unique part between the prefix and the suffix. The
     * .temp folder under the external storage root is created first if it does not already exist.
     */
    @Throws(Exception::class)
    private fun createTemporaryFile(part: String, ext: String): File {
        val tempDir = File(Environment.getExternalStorageDirectory().absolutePath + "/.temp/")
        tempDir.exists() || tempDir.mkdirs()
        return File.createTempFile(part, ext, tempDir)

    }

    private fun dispatchTakePictureIntent() {
        var file:File?=null

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            // The name is the current time in milliseconds plus .png in the public Downloads
            // folder, so each capture normally gets a fresh file.
            val path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString() + "/" + System.currentTimeMillis() + ".png"
            file = File(path)

        } catch (ex: Exception) {

            Log.v(TAG, "Can't create file to take picture!");

        }
        photoURI = Uri.fromFile(file)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

        // The result comes back with request code 102 and is matched to the camera branch in
        // onActivityResult.
        startActivityForResult(takePictureIntent, ACTION_CAPTURE_CAMERA)


    }


    companion object {
        /**
         * onActivityResult uses these request codes to tell gallery picks apart from camera
         * captures.
         */
        private const val RESULT_LOAD_IMAGE = 101
        private const val ACTION_CAPTURE_CAMERA = 102
    }

}
