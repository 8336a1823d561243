package com.solbenor.android

import android.app.Application
import android.net.Uri
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import dagger.hilt.android.HiltAndroidApp
import okio.Buffer
import okio.ByteString.Companion.decodeBase64

/** The app's Hilt root; the singleton component lives in [Hilt_SolbeNorApplication]. */
@HiltAndroidApp(Application::class)
class SolbeNorApplication : Hilt_SolbeNorApplication(), ImageLoaderFactory {
    /** Coil's image loader for every AsyncImage, able to read the `data:` URIs uploads come back as. */
    override fun newImageLoader() = ImageLoader.Builder(this).components { add(DataUriFetcher.Factory()) }.build()
}

/** Decodes a `data:<mime>;base64,<payload>` URI, which Coil has no fetcher for. */
private class DataUriFetcher(private val uri: String, private val options: Options) : Fetcher {
    override suspend fun fetch() = SourceResult(
        ImageSource(Buffer().write(uri.substringAfter(',').decodeBase64()!!), options.context),
        uri.substringAfter(':').substringBefore(';'), DataSource.MEMORY,
    )

    class Factory : Fetcher.Factory<Uri> {
        override fun create(data: Uri, options: Options, imageLoader: ImageLoader) =
            if (data.scheme == "data") DataUriFetcher(data.toString(), options) else null
    }
}
