/*
 * Turns one GPUImage filter into a slider callback. The constructor picks an anonymous Adjuster by
 * the filter's runtime type. That Adjuster captures the filter and maps each 0-to-100 slider value
 * linearly, through range, onto one setter of that filter. The filter is changed in place on every
 * call, so the caller only has to keep calling onValueChanged. The highlight/shadow filter gets no
 * listener here; the caller builds its two adjusters itself, one per setter.
 */
package app.imaging

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter

/**
 * Maps an editor slider value (0 to 100) to the parameter of [filter]. The slider's middle, 50,
 * gives the filter's neutral setting, so an untouched row leaves the picture as it is; vignette
 * starts at 100 (no vignette). The listener is null for filters without an adjustable parameter
 * and for the highlight/shadow filter, whose part (ShadowAdjuster or HighlightAdjuster) the editor
 * sets.
 */
class FilterAdjuster(filter: GPUImageFilter) {

    /**
     * Evaluated once, at construction. Any other filter type gets null, so callers must check the
     * listener before using it.
     */
    var listener: Adjuster? = when (filter) {
        is GPUImageBrightnessFilter -> object : Adjuster() {
            // Example: 50 gives 2 * 0.5 - 1 = 0, 0 gives -1 and 100 gives 1.
            override fun onValueChanged(value: Int) = filter.setBrightness(range(value, -1.0f, 1.0f))
        }
        is GPUImageExposureFilter -> object : Adjuster() {
            // Example: 75 gives 20 * 0.75 - 10 = 5.
            override fun onValueChanged(value: Int) = filter.setExposure(range(value, -10.0f, 10.0f))
        }
        is GPUImageContrastFilter -> object : Adjuster() {
            // Example: 50 gives 2 * 0.5 = 1.0 and 25 gives 0.5.
            override fun onValueChanged(value: Int) = filter.setContrast(range(value, 0.0f, 2.0f))
        }
        is GPUImageSaturationFilter -> object : Adjuster() {
            override fun onValueChanged(value: Int) = filter.setSaturation(range(value, 0.0f, 2.0f))
        }
        is GPUImageVibranceFilter -> object : Adjuster() {
            // Example: 50 gives 0, with -1.2 and 1.2 at the ends.
            override fun onValueChanged(value: Int) = filter.setVibrance(range(value, -1.2f, 1.2f))
        }
        is GPUImageGammaFilter -> object : Adjuster() {
            override fun onValueChanged(value: Int) = filter.setGamma(range(value, 0.0f, 2.0f))
        }
        is GPUImageSharpenFilter -> object : Adjuster() {
            // Example: 25 gives 8 * 0.25 - 4 = -2.
            override fun onValueChanged(value: Int) = filter.setSharpness(range(value, -4.0f, 4.0f))
        }
        // Colour temperature in kelvin; 5000 is neutral.
        is GPUImageWhiteBalanceFilter -> object : Adjuster() {
            // Example: 50 gives 6000 * 0.5 + 2000 = 5000, and 25 gives 3500.
            override fun onValueChanged(value: Int) = filter.setTemperature(range(value, 2000.0f, 8000.0f))
        }
        // The darkening starts at this distance from the centre and is full at the end distance
        // (0.75); at 100 the start reaches the end, so no vignette shows.
        is GPUImageVignetteFilter -> object : Adjuster() {
            // Example: 50 gives 0.375, so the darkening starts halfway to the end distance.
            override fun onValueChanged(value: Int) = filter.setVignetteStart(range(value, 0.0f, 0.75f))
        }
        else -> null
    }

    /** Receives each new slider value and sets it on its filter. */
    abstract class Adjuster {
        /**
         * Implementations map the value with range. For example, range(30, 0, 2) = 2 * 30 / 100 +
         * 0 = 0.6. Nothing clamps the value, so anything outside 0 to 100 goes past the ends.
         */
        abstract fun onValueChanged(value: Int)

        /** The point [value] percent of the way from [start] to [end]. */
        protected fun range(value: Int, start: Float, end: Float): Float = (end - start) * value / 100.0f + start
    }

    /** Drives the shadows part: 0 leaves shadows as they are, 100 lightens them fully. */
    class ShadowAdjuster(private val filter: GPUImageHighlightShadowFilter) : Adjuster() {
        /**
         * Example: 30 gives 0.3.
         */
        override fun onValueChanged(value: Int) = filter.setShadows(range(value, 0.0f, 1.0f))
    }

    /** Drives the highlights part: 100 leaves highlights as they are, 0 darkens them fully. */
    class HighlightAdjuster(private val filter: GPUImageHighlightShadowFilter) : Adjuster() {
        /**
         * Uses the same 0-to-1 mapping as shadows, so 100 sets highlights to 1.0.
         */
        override fun onValueChanged(value: Int) = filter.setHighlights(range(value, 0.0f, 1.0f))
    }
}
