package app.data

/**
 * Lazily creates the implementation of the [ColorizeService] from [ApiClientConfig.retrofit].
 */
object ApiServiceHolder {

    /**
     * Built on first access; later calls return the same instance.
     */
    private val api: ColorizeService by lazy {
        ApiClientConfig.retrofit.create(ColorizeService::class.java)
    }

    fun provide(): ColorizeService {
        return api
    }
}
