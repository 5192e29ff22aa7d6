/*
 * Static helpers that move images between Android bitmaps, float buffers, OpenCV matrices and JPEG
 * files. loadOrientedBitmap reads the EXIF orientation tag and turns it into a Matrix through
 * exifOrientationToMatrix. It then redraws the decoded bitmap through that matrix, falling back to
 * a createBlankBitmap result on failure. saveTempBitmaps writes up to three bitmaps under fixed
 * names in the app's files directory and reports success only if all three files exist. The
 * helpers keep no state between calls.
 */
package app.imaging

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import android.widget.Toast
import androidx.exifinterface.media.ExifInterface
import com.dalrarel.colorizememories.R
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.opencv.android.Utils
import org.opencv.core.CvException
import org.opencv.core.Mat

abstract class ImageUtils {
    companion object {

        /**
         * Writes three floats per pixel (R, G, B), row by row, and drops alpha, so the buffer
         * holds width*height*12 bytes; a 2x2 bitmap gives 48 bytes.
         */
        fun bitmapToByteBuffer(bitmapIn: Bitmap, mean: Float=0.0f, std: Float=255.0f): ByteBuffer{
            val width = bitmapIn.width
            val height = bitmapIn.height
            val imageSizeX = width
            val imageSizeY = height
            val batchNumBytes = 1 * imageSizeX * imageSizeY * 3 * 4 // 3 float channels (RGB), 4 bytes each
            val byteBuffer = ByteBuffer.allocateDirect(batchNumBytes)
            // Floats use the device's native byte order, so whatever reads the buffer must use the
            // same order.
            byteBuffer.order(ByteOrder.nativeOrder())
            byteBuffer.rewind()
            val intValues = IntArray(imageSizeX * imageSizeY)
            bitmapIn.getPixels(intValues, 0, width, 0, 0, width, height)
            var pixel = 0
            for (i in 0 until imageSizeY) {
                for (j in 0 until imageSizeX) {
                    // getPixels gives ARGB ints, with red in bits 16-23, green in 8-15 and blue in
                    // 0-7. With the defaults, 0xFF336699 becomes 0.2, 0.4 and 0.6.
                    val pixelVal = intValues[pixel++]

                    // (channel - mean) / std; the defaults map 0..255 to 0..1
                    byteBuffer.putFloat(((pixelVal shr 16 and 0xFF) - mean)/std)
                    byteBuffer.putFloat(((pixelVal shr 8 and 0xFF) - mean)/std)
                    byteBuffer.putFloat(((pixelVal and 0xFF) - mean)/std)
                }
            }
            // Each putFloat moved the position forward, so rewinding lets a reader start at the
            // first pixel.
            byteBuffer.rewind()

            return byteBuffer
        }
        /**
         * RGB_565 has no alpha channel. A color of 0 skips eraseColor and leaves the new bitmap's
         * default pixels.
         */
        fun createBlankBitmap(width: Int, height: Int, colorInput: Int=0 ) : Bitmap {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)

            if (colorInput != 0) {
                bitmap.eraseColor(colorInput)
            }
            return bitmap
        }

        /**
         * Overwrites the file with a JPEG at quality 95; use closes the stream even if compress
         * throws.
         */
        fun saveBitmapAsJpeg(bitmap: Bitmap, file: File) {
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                fos.flush()
                fos.close()
            }
        }

        /**
         * A file with no Orientation tag is left as it is (ExifInterface reports 0). A failed decode,
         * out-of-memory, or missing file gives a 200x200 blank; the last two also show a toast.
         * Other exceptions propagate.
         */
        fun loadOrientedBitmap(context: Context, file: File): Bitmap {
            return try {
                val exif = ExifInterface(file.absolutePath)
                // Values outside 0..8 make exifOrientationToMatrix throw IllegalArgumentException,
                // which is not caught here and so propagates.
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                val matrix = exifOrientationToMatrix(orientation)
                val decodedBitmap = BitmapFactory.decodeFile(file.absolutePath)
                if (decodedBitmap != null) {
                    // Filtering smooths the transformed pixels. A rotation swaps the dimensions,
                    // so orientation 6 on a 4000x3000 image gives 3000x4000.
                    Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.width, decodedBitmap.height, matrix, true)
                } else {
                    createBlankBitmap(200, 200)
                }
            } catch (e: OutOfMemoryError) {
                Toast.makeText(context, context.getText(R.string.oom_error), Toast.LENGTH_LONG).show()
                createBlankBitmap(200, 200)
            } catch (e: FileNotFoundException) {
                Toast.makeText(context, context.getText(R.string.error_opening_temp_file), Toast.LENGTH_LONG).show()
                createBlankBitmap(200, 200)
            }
        }

        /**
         * Maps EXIF orientation codes to a transform, with 0 treated like 1 as identity. Each post
         * call applies after the earlier one, so 5 mirrors horizontally and then rotates 270
         * degrees, and 7 mirrors and then rotates 90 degrees.
         */
        fun exifOrientationToMatrix(orientation: Int): Matrix {
            val matrix = Matrix()
            when (orientation) {
                1, 0 -> {}
                2 -> matrix.postScale(-1.0f, 1.0f)
                3 -> matrix.postRotate(180.0f)
                4 -> matrix.postScale(1.0f, -1.0f)
                5 -> {
                    matrix.postScale(-1.0f, 1.0f)
                    matrix.postRotate(270.0f)
                }
                6 -> matrix.postRotate(90.0f)
                7 -> {
                    matrix.postScale(-1.0f, 1.0f)
                    matrix.postRotate(90.0f)
                }
                8 -> matrix.postRotate(270.0f)
                else -> throw IllegalArgumentException("Invalid orientation: $orientation")
            }
            return matrix
        }
        /**
         * Returns false for null and for an Activity that is finishing or destroyed; any other
         * non-null context counts as alive.
         */
        fun isContextAlive( context: Context?) : Boolean {
            if (context == null) {
                return false
            }
            if (context is Activity) {
                if (context.isDestroyed || context.isFinishing) {
                    return false
                }
            }
            return true
        }
        /**
         * Sizes the bitmap cols x rows as ARGB_8888, and false asks OpenCV not to premultiply
         * alpha. A CvException is logged and the bitmap is returned anyway, holding whatever the
         * failed conversion left.
         */
        fun matToBitmap(input: Mat): Bitmap {
            val bitmap = Bitmap.createBitmap(input.cols(), input.rows(), Bitmap.Config.ARGB_8888)
            try {
                if( bitmap == null)
                    throw IllegalArgumentException("bmp == null")
                Utils.matToBitmap(input, bitmap, false)
            } catch (ex: CvException) {
                Log.d("Exception", ex.message!!)
            }
            return bitmap
        }

        /**
         * Each non-null bitmap overwrites its fixed-name file. A null bitmap leaves any file
         * already there from an earlier call in place, and that older file still counts in the
         * final check.
         */
        fun saveTempBitmaps(context: Context, bitmapInput: Bitmap?, bitmapOutput: Bitmap?, bitmapEdited: Bitmap?): Boolean {

            var file = File(context.filesDir, "tmp_input.jpg")
            bitmapInput?.let{
                FileOutputStream(file).use { fos ->
                    it.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                    fos.flush()
                    fos.close()
                }
            }
            file = File(context.filesDir, "tmp_output.jpg")
            bitmapOutput?.let{
                FileOutputStream(file).use { fos ->
                    it.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                    fos.flush()
                    fos.close()
                }
            }
            file = File(context.filesDir, "tmp_edited.jpg")
            bitmapEdited?.let{
                FileOutputStream(file).use { fos ->
                    it.compress(Bitmap.CompressFormat.JPEG, 95, fos)
                    fos.flush()
                    fos.close()
                }
            }
            //If any of the bitmaps didn't save to disk all will be false (fail)
            return if(
                listOf(
                    File(context.filesDir, "tmp_input.jpg"),
                    File(context.filesDir, "tmp_output.jpg"),
                    File(context.filesDir, "tmp_edited.jpg")
                ).all { it.exists() }
            ) {
                Log.d("ImageUtils", "Bitmaps saved to disk")
                true
            } else {
                Toast.makeText(context, context.getString(R.string.error_bitmaps_not_saved_to_disk), Toast.LENGTH_LONG).show()
                false
            }
        }

        /**
         * Takes height before width. When the size already matches it returns the same instance
         * rather than a copy.
         */
        fun resizeBitmap(source: Bitmap, height: Int, width: Int): Bitmap {
            if (source.height == height && source.width == width) {
                return source
            }
            // FILL scales each axis on its own without keeping the aspect ratio. A 400x200 source
            // resized to 100x100 gets x scale 0.25 and y scale 0.5.
            val matrix = Matrix().apply {
                setRectToRect(
                    RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
                    RectF(0f, 0f, width.toFloat(), height.toFloat()),
                    Matrix.ScaleToFit.FILL
                )
            }
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
    }
}
