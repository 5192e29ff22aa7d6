/*
 * Runs once the storage permission is granted. It writes the bitmap as a JPEG at quality 95 into a
 * folder named after the app under the public Pictures directory. It then asks the media scanner
 * to index the file, and shows a toast when scanning completes.
 */
package app.picture

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.dalrarel.colorizememories.R
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.dalrarel.colorizememories.fragments.PictureViewerFragment
import java.io.File
import java.io.FileOutputStream

class ImageSaveListener(private val context: Context, private val bitmap: Bitmap, private val fragment: PictureViewerFragment, enabled:Boolean, private val fileName:String): BasePermissionListener() {

    override fun onPermissionGranted(response: PermissionGrantedResponse) {
        // The file ends up at Pictures/<app name>/fileName. fileName's extension later picks the
        // MIME type passed to the scanner.
        val auxFile = File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).toString() + File.separator + fragment.resources.getString(
            R.string.app_name), fileName)
        if(!auxFile.parentFile.exists()){
            auxFile.parentFile.mkdirs()
        }
        // use closes the stream even if compress throws. A file that already has this name is
        // truncated and overwritten.
        FileOutputStream(auxFile).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
            it.flush()
        }
        val type = MimeTypeMap.getSingleton().
        getMimeTypeFromExtension(auxFile.extension)
        MediaScannerConnection.scanFile(context, arrayOf(auxFile.absolutePath),
            arrayOf(type),object: MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri?) {
                    Log.d("PictureViewerFragment","Image downloaded scanned into media store: $uri")
                    // The toast is posted to the main looper because the scan-completed callback
                    // is not guaranteed to run on the main thread.
                    Handler(Looper.getMainLooper()).post(object:Runnable{
                        override fun run() {
                            Toast.makeText(context.applicationContext, context.getString(R.string.image_downloaded),Toast.LENGTH_LONG).show()
                        }
                    })
                }
            })
    }
}
