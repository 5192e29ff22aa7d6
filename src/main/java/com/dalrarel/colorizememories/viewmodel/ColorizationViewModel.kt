/*
 * Turns a chosen picture into a result in one of two ways and reports each through its own
 * LiveData. colorizeImage runs a local model in a coroutine in the view model's scope and posts a
 * ColorizationResult. uploadMultipart sends the file and its form fields through the API service
 * and posts the WorkerResult; its subscription stays in uploads until the model is cleared. Both
 * post from background threads, so observers get the values later on the main thread.
 */
package com.dalrarel.colorizememories.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ModelLoader
import app.data.ApiServiceHolder
import app.imaging.ImageUtils
import app.model.ColorizationResult
import app.model.WorkerResult
import com.dalrarel.colorizememories.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.opencv.core.CvType
import org.opencv.core.Mat
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Runs a picture through the on-device colorization model, or uploads it to the cloud backend for
 * colorization, restoration or resolution. Scoped to the loader fragment, which observes both
 * results.
 */
class ColorizationViewModel(application: Application) : AndroidViewModel(application) {

    /** The on-device result, at the picture's size; on failure a blank bitmap and a message. */
    val colorizedResult = MutableLiveData<ColorizationResult>()

    /** The backend's answer to an upload; a failed upload gives a result with errorMessage. */
    val cloudJobResult = MutableLiveData<WorkerResult>()

    /**
     * Holds the upload subscriptions so that onCleared can dispose them; a result arriving after
     * that is never posted.
     */
    private val uploads = CompositeDisposable()

    /**
     * Loads the picture at [path] upright, scales it to the model's [size] x [size] input, runs the
     * model that [modelLoader] loads (RGB floats in 0..1 in and out) on [dispatcher], and posts the
     * output scaled back to the picture's size.
     */
    fun colorizeImage(path: String, modelLoader: ModelLoader, size: Int, dispatcher: CoroutineDispatcher) {
        // Runs entirely on dispatcher. Nothing inside suspends, so once the block has started it
        // runs to the end even if the scope is cancelled.
        viewModelScope.launch(dispatcher) {
            val context = getApplication<Application>()
            // Declared outside the try, so the failure path can size the blank bitmap to the
            // picture if it loaded before the error.
            var picture: Bitmap? = null
            try {
                picture = ImageUtils.loadOrientedBitmap(context, File(path))
                val input = ImageUtils.bitmapToByteBuffer(ImageUtils.resizeBitmap(picture, size, size))
                // Three 4-byte float channels per pixel: size 256 gives 256*256*3*4 = 786,432
                // bytes. Native order lets the floats read back as the model wrote them.
                val output = ByteBuffer.allocateDirect(size * size * 3 * 4).order(ByteOrder.nativeOrder())
                val interpreter = modelLoader.loadModel(context)
                // The interpreter is closed even when run throws.
                try {
                    interpreter.run(input, output)
                } finally {
                    interpreter.close()
                }
                // Reading starts from position 0, wherever run left the buffer.
                output.rewind()
                val pixels = FloatArray(size * size * 3)
                output.asFloatBuffer().get(pixels)
                // size x size pixels of three 32-bit float channels, filled row by row from the
                // array.
                val outputMat = Mat(size, size, CvType.CV_32FC3)
                outputMat.put(0, 0, pixels)
                val rgbMat = Mat()
                // 0..1 floats to 0..255 bytes, saturated
                outputMat.convertTo(rgbMat, CvType.CV_8UC3, 255.0)
                val colorized = ImageUtils.resizeBitmap(ImageUtils.matToBitmap(rgbMat), picture.height, picture.width)
                // Frees the native memory of both Mats once the bitmap has been made from rgbMat.
                outputMat.release()
                rgbMat.release()
                colorizedResult.postValue(ColorizationResult(colorized))
            } catch (e: OutOfMemoryError) {
                Log.e("ColorizationViewModel", "Out of memory colorizing $path", e)
                colorizedResult.postValue(failedResult(picture, size, context.getString(R.string.oom_error)))
            } catch (e: Exception) {
                Log.e("ColorizationViewModel", "Error colorizing $path", e)
                colorizedResult.postValue(failedResult(picture, size, context.getString(R.string.error_general_restart_app)))
            }
        }
    }

    /**
     * The blank bitmap takes the picture's size if it loaded, otherwise size x size; a load
     * failure with size 256 gives 256 x 256.
     */
    private fun failedResult(picture: Bitmap?, size: Int, message: String) =
        ColorizationResult(ImageUtils.createBlankBitmap(picture?.width ?: size, picture?.height ?: size), message)

    /**
     * Uploads [file] with the user's id, the [mode] and the restoration's scratch choice
     * ([withScratch] "1" or "0") to the backend, which answers the id of the job it starts.
     */
    fun uploadMultipart(file: File, userId: String, mode: String, withScratch: String, dispatcher: CoroutineDispatcher) {
        // The request is built on dispatcher, but the network call is subscribed on RxJava's IO
        // scheduler, and both callbacks post to cloudJobResult from there.
        viewModelScope.launch(dispatcher) {
            // Sent as form field input_file under the file's own name, with type image/jpeg
            // whatever the file holds.
            val filePart = MultipartBody.Part.createFormData(
                "input_file", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull())
            )
            // The user id, the mode and the scratch choice each go as a plain-text part, in the
            // order colorize takes them.
            val text = "text/plain".toMediaTypeOrNull()
            uploads.add(
                ApiServiceHolder.provide().colorize(
                    filePart, userId.toRequestBody(text), mode.toRequestBody(text), withScratch.toRequestBody(text)
                )
                    .subscribeOn(Schedulers.io())
                    .subscribe({ result ->
                        cloudJobResult.postValue(result)
                    }, { error ->
                        Log.e("ColorizationViewModel", "Upload failed", error)
                        // Observers never see an exception. An error becomes a WorkerResult that
                        // carries only errorMessage, which falls back to the throwable's string
                        // when it has no message.
                        cloudJobResult.postValue(WorkerResult(errorMessage = error.message ?: error.toString()))
                    })
            )
        }
    }

    override fun onCleared() {
        // clear disposes every pending upload but leaves the container usable.
        uploads.clear()
    }
}
