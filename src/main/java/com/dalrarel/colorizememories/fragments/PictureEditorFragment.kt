/*
 * Lets the user tune brightness, exposure, contrast and other adjustments on the picture stored as
 * tmp_output.jpg in app files, then either discard the edits or save the rendered result as
 * tmp_edited.jpg. onCreate picks the working filter list, either copying the shared view model's
 * saved settings or building defaults. onViewCreated loads the bitmap into the GPU view and calls
 * buildFilterViews, which pairs each Filter with one GPUImage filter inside a single group and
 * with one slider row. Slider moves write back into the Filter objects and the GPU filter, then
 * re-render. Only the Done button hands the list and an edited flag back to the shared view model.
 */
package com.dalrarel.colorizememories.fragments

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.imaging.FilterAdjuster
import app.imaging.FilterType
import app.imaging.ImageUtils
import app.model.Filter
import app.ui.binding.FilterEditorBinding
import app.ui.binding.SliderBinding
import app.viewmodel.ProductViewModel
import com.google.android.material.slider.Slider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.android.material.snackbar.Snackbar
import com.dalrarel.colorizememories.ColorizeMemoriesApplication
import com.dalrarel.colorizememories.R
import de.mateware.snacky.Snacky
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageThresholdEdgeDetectionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminanceThresholdFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PictureEditorFragment : Fragment(R.layout.fragment_picture_editor) {

    /**
     * Backing view binding, set in onCreateView and cleared in onDestroyView so the fragment holds
     * no views after they are destroyed; binding throws if read outside that span.
     */
    private var _binding: FilterEditorBinding? = null
    private val binding get() = _binding!!
    /**
     * Working copy of the settings that the sliders mutate; assigned in onCreate, replaced by
     * reset, and copied into the view model only on save.
     */
    private lateinit var tempFilters: List<Filter>
    /**
     * Decoded source picture, kept so reset can put it back; stays null when loading yields
     * nothing.
     */
    private var originalBitmap: Bitmap? = null
    private val pictureEditorViewModel: ProductViewModel by activityViewModels()
    /**
     * Value of the "mode" argument; it chooses the background colour and is attached to every
     * analytics event.
     */
    private var mode: String = ""

    /**
     * Default settings, one per slider row and in display order. Entries without explicit
     * arguments take Filter's own defaults; vignette and highlights start at 100 and shadows at 0,
     * with the label string matching the slider position.
     */
    private fun createFilters(context: Context): List<Filter> = listOf(
        Filter(context.getString(R.string.brightness), FilterType.BRIGHTNESS),
        Filter(context.getString(R.string.exposure), FilterType.EXPOSURE),
        Filter(context.getString(R.string.contrast), FilterType.CONTRAST),
        Filter(context.getString(R.string.saturation), FilterType.SATURATION),
        Filter(context.getString(R.string.vibrance), FilterType.VIBRANCE),
        Filter(context.getString(R.string.gamma), FilterType.GAMMA),
        Filter(context.getString(R.string.sharpen), FilterType.SHARPEN),
        Filter(context.getString(R.string.temperature), FilterType.WHITE_BALANCE),
        Filter(
            context.getString(R.string.vignette),
            FilterType.VIGNETTE,
            "100",
            sliderValue = 100
        ),
        Filter(
            context.getString(R.string.shadows),
            FilterType.SHADOWS,
            "0",
            sliderValue = 0
        ),
        Filter(
            context.getString(R.string.highlights),
            FilterType.HIGHLIGHTS,
            "100",
            sliderValue = 100
        )
    )

    /**
     * Builds one slider row and one GPU filter per entry of tempFilters, with all filters in one
     * GPUImageFilterGroup applied in list order. Rows are appended, so filtersList must be empty
     * before a call; the group is assigned to the view only after every filter has been added.
     */
    private fun buildFilterViews() {
        val filterGroup = GPUImageFilterGroup()
        tempFilters.forEach { filterItem ->
            val filterBinding = SliderBinding.inflate(LayoutInflater.from(requireContext()))
            filterBinding.sliderModel = filterItem
            val filterView = filterBinding.root
            // The when must cover every FilterType, though createFilters yields only eleven of
            // them; the constructor arguments are starting parameters that the adjuster then
            // overrides with the stored slider value.
            val gpuImageFilter: GPUImageFilter = when (filterItem.type) {
                FilterType.CONTRAST -> GPUImageContrastFilter(1.0f)
                FilterType.GRAYSCALE -> GPUImageGrayscaleFilter()
                FilterType.SHARPEN -> GPUImageSharpenFilter()
                FilterType.SEPIA -> GPUImageSepiaToneFilter()
                FilterType.SOBEL_EDGE_DETECTION -> GPUImageSobelEdgeDetectionFilter()
                FilterType.THRESHOLD_EDGE_DETECTION -> GPUImageThresholdEdgeDetectionFilter()
                FilterType.THREE_X_THREE_CONVOLUTION -> GPUImage3x3ConvolutionFilter()
                FilterType.EMBOSS -> GPUImageEmbossFilter()
                FilterType.POSTERIZE -> GPUImagePosterizeFilter()
                FilterType.GAMMA -> GPUImageGammaFilter(1.0f)
                FilterType.BRIGHTNESS -> GPUImageBrightnessFilter(0.0f)
                FilterType.INVERT -> GPUImageColorInvertFilter()
                FilterType.HUE -> GPUImageHueFilter(90.0f)
                FilterType.PIXELATION -> GPUImagePixelationFilter()
                FilterType.SATURATION -> GPUImageSaturationFilter(1.0f)
                FilterType.EXPOSURE -> GPUImageExposureFilter(0.0f)
                // SHADOWS and HIGHLIGHTS each get their own instance of the same filter, which the
                // slider handler relies on when it casts.
                FilterType.SHADOWS -> GPUImageHighlightShadowFilter(0.0f, 1.0f)
                FilterType.HIGHLIGHTS -> GPUImageHighlightShadowFilter(0.0f, 1.0f)
                FilterType.MONOCHROME -> GPUImageMonochromeFilter(1.0f, floatArrayOf(0.6f, 0.45f, 0.3f, 1.0f))
                FilterType.OPACITY -> GPUImageOpacityFilter(1.0f)
                FilterType.RGB -> GPUImageRGBFilter(1.0f, 1.0f, 1.0f)
                FilterType.WHITE_BALANCE -> GPUImageWhiteBalanceFilter(5000.0f, 0.0f)
                FilterType.VIGNETTE -> GPUImageVignetteFilter(PointF(0.5f, 0.5f), floatArrayOf(0.0f, 0.0f, 0.0f), 0.75f, 0.75f)
                FilterType.LUMINANCE -> GPUImageLuminanceFilter()
                FilterType.LUMINANCE_THRESHOLD -> GPUImageLuminanceThresholdFilter(0.5f)
                FilterType.GAUSSIAN_BLUR -> GPUImageGaussianBlurFilter()
                FilterType.CROSSHATCH -> GPUImageCrosshatchFilter()
                FilterType.BOX_BLUR -> GPUImageBoxBlurFilter()
                FilterType.CGA_COLORSPACE -> GPUImageCGAColorspaceFilter()
                FilterType.DILATION -> GPUImageDilationFilter()
                FilterType.KUWAHARA -> GPUImageKuwaharaFilter()
                FilterType.RGB_DILATION -> GPUImageRGBDilationFilter()
                FilterType.SKETCH -> GPUImageSketchFilter()
                FilterType.TOON -> GPUImageToonFilter()
                FilterType.SMOOTH_TOON -> GPUImageSmoothToonFilter()
                FilterType.BULGE_DISTORTION -> GPUImageBulgeDistortionFilter()
                FilterType.GLASS_SPHERE -> GPUImageGlassSphereFilter()
                FilterType.HAZE -> GPUImageHazeFilter()
                FilterType.LAPLACIAN -> GPUImageLaplacianFilter()
                FilterType.NON_MAXIMUM_SUPPRESSION -> GPUImageNonMaximumSuppressionFilter()
                FilterType.SPHERE_REFRACTION -> GPUImageSphereRefractionFilter()
                FilterType.SWIRL -> GPUImageSwirlFilter()
                FilterType.WEAK_PIXEL_INCLUSION -> GPUImageWeakPixelInclusionFilter()
                FilterType.FALSE_COLOR -> GPUImageFalseColorFilter()
                FilterType.COLOR_BALANCE -> GPUImageColorBalanceFilter()
                FilterType.LEVELS_FILTER_MIN -> GPUImageLevelsFilter()
                FilterType.BILATERAL_BLUR -> GPUImageBilateralBlurFilter()
                FilterType.ZOOM_BLUR -> GPUImageZoomBlurFilter()
                FilterType.HALFTONE -> GPUImageHalftoneFilter()
                FilterType.TRANSFORM2D -> GPUImageTransformFilter()
                FilterType.SOLARIZE -> GPUImageSolarizeFilter()
                FilterType.VIBRANCE -> GPUImageVibranceFilter()
            }
            filterGroup.addFilter(gpuImageFilter)
            // Each adjuster is captured by its row's slider listener, so row, Filter, GPU filter
            // and adjuster stay bound together for as long as the row exists.
            val adjuster =
                FilterAdjuster(gpuImageFilter)
            // Applies the stored slider position at once, so settings copied from the view model
            // show in the picture before the user touches anything; the ?. skips this when the
            // adjuster has no listener.
            adjuster.listener?.onValueChanged(filterItem.sliderValue)
            // Only user drags count; programmatic value changes from the bound model leave the
            // filter and the labels unchanged.
            filterView.findViewById<Slider>(R.id.slider).addOnChangeListener { _, value, fromUser ->
                if (fromUser) {
                    val newValue = value.toInt()
                    // sliderValue keeps the raw position so a rebuilt row, or one copied back from
                    // the view model, restores the same spot.
                    filterItem.sliderValue = newValue
                    when (filterItem.type) {
                        FilterType.SHADOWS -> {
                            // For this type the listener is replaced with a ShadowAdjuster on
                            // every change, before the value is applied below; until the first
                            // drag, only the listener FilterAdjuster set up itself is used.
                            adjuster.listener =
                                FilterAdjuster.ShadowAdjuster(gpuImageFilter as GPUImageHighlightShadowFilter)
                            filterView.findViewById<TextView>(R.id.value).text = newValue.toString()
                            filterItem.value = newValue.toString()
                        }
                        FilterType.HIGHLIGHTS -> {
                            // Same pattern as shadows, with a HighlightAdjuster installed on this
                            // row's own filter instance.
                            adjuster.listener =
                                FilterAdjuster.HighlightAdjuster(gpuImageFilter as GPUImageHighlightShadowFilter)
                            filterView.findViewById<TextView>(R.id.value).text = newValue.toString()
                            filterItem.value = newValue.toString()
                        }
                        else -> {
                            // Maps the raw position to a label that doubles the distance from
                            // sliderTo. With sliderTo of 100, a position of 100 shows 100, 50
                            // shows 0 and 0 shows -100. Only the label and Filter.value change;
                            // the adjuster still gets the raw position.
                            val displayedValue = (newValue - filterItem.sliderTo) * 2 + filterItem.sliderTo
                            filterView.findViewById<TextView>(R.id.value).text = displayedValue.toString()
                            filterItem.value = displayedValue.toString()
                        }
                    }
                    // The filter receives the raw integer position in every branch; any scaling is
                    // left to the listener.
                    adjuster.listener?.onValueChanged(newValue)
                    // requestRender redraws with the group's new parameters; without it the
                    // picture would not reflect the change until something else triggers a render.
                    binding.picture.requestRender()
                }
            }
            binding.filtersList.addView(filterView)
        }
        // The group replaces any filter set earlier, including the plain filter assigned by reset.
        binding.picture.filter = filterGroup
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Precondition: the arguments must hold a "mode" String; a missing or non-String value
        // makes this cast throw and the fragment fails to create.
        mode = arguments?.get("mode") as String
        // Null or empty saved settings fall back to the defaults.
        if (pictureEditorViewModel.filters.value.isNullOrEmpty()) {
            tempFilters = createFilters(requireContext())
        } else {
            // Copies each saved Filter into a new object so slider edits change only these copies;
            // the view model's list keeps the last saved state until Done assigns tempFilters.
            tempFilters = pictureEditorViewModel.filters.value!!.map {
                Filter(
                    name = it.name,
                    type = it.type,
                    value = it.value,
                    sliderFrom = it.sliderFrom,
                    sliderTo = it.sliderTo,
                    sliderValue = it.sliderValue
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself.
        _binding = FilterEditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Logs a screen view with the mode on every resume, so returning to this screen is counted
        // again.
        ColorizeMemoriesApplication.analytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_NAME to "PictureEditorFragment",
                "model" to mode
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands the shared view model to the layout binding for its expressions.
        binding.setFilterItem(pictureEditorViewModel)
        // Any mode other than the two named ones, including an empty one, gets the colorization
        // colour.
        val bgColorID: Int = when (mode) {
            "restoration" -> {
                R.color.restoration_gallery_bg
            }
            "resolution" -> {
                R.color.resolution_gallery_bg
            }
            else -> {
                R.color.colorization_gallery_bg
            }
        }
        binding.root.setBackgroundColor(
            requireContext().getColor(bgColorID)
        )

        // Skipped when the fragment has no context; if loading yields null, originalBitmap stays
        // null and no picture is set, while the sliders are still built.
        context?.let { ctx ->
            originalBitmap = ImageUtils.loadOrientedBitmap(ctx, File(ctx.filesDir, "tmp_output.jpg"))
            originalBitmap?.let { bitmap ->
                binding.picture.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
                binding.picture.setImage(bitmap)
                binding.picture.postInvalidate()
            }
        }
        // Built after setImage, so the first render with the group uses the loaded picture.
        buildFilterViews()
        //Reset effects
        binding.resetButton.setOnClickListener {
            // Reset returns to the defaults, not to the view model's saved settings; nothing is
            // stored until Done.
            tempFilters = createFilters(requireContext())
            originalBitmap?.let { binding.picture.setImage(it) }
            // A plain filter clears the old group from the view; buildFilterViews then sets a new
            // group.
            binding.picture.filter = GPUImageFilter()
            // Old rows must go because buildFilterViews appends; their listeners still hold the
            // old group and filters.
            binding.filtersList.removeAllViews()
            buildFilterViews()
        }
        //Discard edits and return
        binding.fabClear.setOnClickListener {
            // Discarding leaves both tempFilters and the view model as they are, so no edited flag
            // is set.
            ColorizeMemoriesApplication.analytics.logEvent("clear_edited_picture", bundleOf("model" to mode))
            activity?.onBackPressed()
        }
        //Save edited picture and return
        binding.fabDone.setOnClickListener {
            ColorizeMemoriesApplication.analytics.logEvent("save_edited_picture", bundleOf("model" to mode))
            // Fixed name in app storage, overwritten by each save.
            val editedFile = File(requireContext().filesDir, "tmp_edited.jpg")
            try {
                // Renders the current filter group onto a new bitmap, independent of the on-screen
                // view size.
                val resultingImage = binding.picture.gpuImage.bitmapWithFilterApplied
                // use closes the stream whether the write succeeds or throws.
                FileOutputStream(editedFile).use {
                    // JPEG at quality 95; a failed compress is a failed save.
                    if (!resultingImage.compress(Bitmap.CompressFormat.JPEG, 95, it)) throw IOException("JPEG not written")
                    it.flush()
                }
                // Both view model updates run only after the file is fully written; an exception
                // skips them and leaves the earlier flag and filters in place.
                pictureEditorViewModel.didEditResult.value = true
                pictureEditorViewModel.filters.value = tempFilters
            } catch (exc: Exception) {
                // No rendered image (null) or a file that cannot be written
                Snacky.builder()
                    .setView(binding.root)
                    .setText(getString(R.string.error_saving_edited_image))
                    .setDuration(Snackbar.LENGTH_LONG)
                    .error()
                    .show()
            }
            // Leaves the screen in both outcomes, after the save succeeds or after the error
            // snackbar is shown.
            activity?.onBackPressed()
        }
    }
}
