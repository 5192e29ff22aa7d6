package app

import com.bumptech.glide.RequestBuilder

/**
 * A Glide request that loads a bitmap (GlideApp.with(context).asBitmap()), seen through Glide's
 * public RequestBuilder, which the generated GlideRequest extends.
 */
typealias BitmapRequestBuilder<T> = RequestBuilder<T>
