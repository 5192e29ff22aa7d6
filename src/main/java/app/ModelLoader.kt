/*
 * Memory-maps the colorize.tflite asset read-only and builds a TensorFlow Lite Interpreter over it
 * using four threads. Creating a ModelLoader first loads the opencv_java4 native library.
 */
package app

import android.content.Context
import java.io.FileInputStream
import java.nio.channels.FileChannel
import org.tensorflow.lite.Interpreter

class ModelLoader {
    init { System.loadLibrary("opencv_java4") }

    fun loadModel(context: Context): Interpreter {
        val tfliteOptions = Interpreter.Options()
        tfliteOptions.setNumThreads(4)
        val localModel =
            context.assets.openFd("colorize.tflite")
        val inputStream = FileInputStream(localModel.fileDescriptor)
        val modelBuffer = inputStream.channel
            .map(
                FileChannel.MapMode.READ_ONLY, localModel.startOffset, localModel.declaredLength
            )
        // Closing the asset descriptor after mapping leaves the mapped buffer usable.
        localModel.close()
        return Interpreter(modelBuffer, tfliteOptions)
    }
}
