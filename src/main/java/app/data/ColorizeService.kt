/*
 * Declares the Retrofit endpoint that posts one image file plus three optional text parts as a
 * single multipart request and yields the decoded WorkerResult as an RxJava Single.
 */
package app.data

import app.model.WorkerResult
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ColorizeService {

    /** Sets up and kickstarts the asynchronous multipart file upload. */
    @Multipart
    @POST("colorize_memories_app")
    fun colorize(
        @Part inputFile: MultipartBody.Part,
        @Part("user_id") userId: RequestBody?,
        @Part("mode") mode: RequestBody?,
        @Part("with_scratch") withScratch: RequestBody?
    ): Single<WorkerResult>
}
