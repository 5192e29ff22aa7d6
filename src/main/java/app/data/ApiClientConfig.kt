package app.data

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The global config for an instance [okHttpClient] shared by all retrofit clients from the [retrofit] instance.
 */
internal object ApiClientConfig {
    /** Base URL of the backend, read from Remote Config ("" when the key is missing). */
    internal val baseUrl: String = Firebase.remoteConfig.getString("api_base_url_prd")

    /**
     * The shared Moshi singleton
     */
    private val moshi: Moshi = with(Moshi.Builder()) { add(KotlinJsonAdapterFactory()) }.build()

    /**
     * BODY level logs full request and response bodies, including uploaded file content.
     */
    private val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY }

    /**
     * The shared OkHttpClient singleton
     */
    private val okHttpClient: OkHttpClient =
        with(OkHttpClient.Builder()) {
            addInterceptor(loggingInterceptor)
            // Connecting, reading and writing may each take up to one minute before the call fails
            // with a timeout.
            connectTimeout(1, TimeUnit.MINUTES)
            readTimeout(1, TimeUnit.MINUTES)
            writeTimeout(1, TimeUnit.MINUTES)
            build()
        }

    /**
     * The shared Retrofit singleton.
     */
    val retrofit: Retrofit =
        with(Retrofit.Builder()) {
            // The Kotlin adapter fills WorkerResult defaults for fields missing from the JSON.
            addConverterFactory(MoshiConverterFactory.create(moshi))
            // Lets service methods return RxJava 2 types such as Single.
            addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            // Retrofit throws here if the URL is not a valid HTTP URL, failing this object's
            // initialization.
            baseUrl(baseUrl)
            client(okHttpClient)
            build()
        }
}
