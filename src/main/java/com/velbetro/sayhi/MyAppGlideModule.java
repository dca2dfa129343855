/*
 * Sets Glide's app-wide defaults and how String models load. applyOptions makes bitmap and GIF
 * decoding prefer RGB_565. registerComponents puts StringModelLoader ahead of Glide's own String
 * loaders, so a String model is fetched as a URL through the GlideUrl-to-InputStream loader, with
 * one shared headers object.
 */
package com.velbetro.sayhi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;

public class MyAppGlideModule extends AppGlideModule {

    @Override
    public final void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        final RequestOptions requestOptions = new RequestOptions();
        // RGB_565 takes 2 bytes per pixel against ARGB_8888's 4, halving bitmap memory at the cost
        // of alpha; being a preference, images with transparency can still decode with alpha.
        requestOptions.set(Downsampler.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565);
        requestOptions.set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_RGB_565);
        builder.setDefaultRequestOptions(requestOptions);
    }

    @Override
    public final void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend rather than append makes this loader come before the built-in ones for String
        // models.
        registry.prepend(String.class, InputStream.class, new StringModelLoader.StringModelLoaderFactory());
    }

    public static final class StringModelLoader extends BaseGlideUrlLoader<String> {

        public static final class StringModelLoaderFactory implements ModelLoaderFactory<String, InputStream> {

            @Override
            public final void teardown() {
            }

            @NonNull
            @Override
            public final ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
                // Wraps the loader Glide already has for GlideUrl, which does the actual fetch.
                return new StringModelLoader(multiFactory.build(GlideUrl.class
                        , InputStream.class));
            }
        }

        /**
         * headers shared by all requests
         */
        public static final LazyHeaders options;

        static {
            final LazyHeaders.Builder builder = new LazyHeaders.Builder();

            // Built once, with nothing added to the builder, and returned by getHeaders for every
            // request.
            options = builder.build();
        }

        public StringModelLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
            super(concreteLoader);
        }

        @Override
        protected final String getUrl(String model, int width, int height, Options opts) {
            // The string is the URL unchanged; the requested width and height do not alter it.
            return model;
        }

        @Override
        public final boolean handles(String model) {
            // Accepts every string, whatever its form.
            return true;
        }

        @Override
        protected final Headers getHeaders(String model, int width, int height, Options opts) {
            return StringModelLoader.options;
        }
    }

}
