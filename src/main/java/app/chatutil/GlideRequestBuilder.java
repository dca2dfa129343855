/*
 * Narrows Glide's RequestBuilder so that every chained call returns GlideRequestBuilder instead of
 * the base type. Each override calls the matching super method and casts the result. The casts
 * rely on the base methods returning this builder or a copy of the same class. The extra methods
 * at the end expose base operations under other names: circle crop, disk cache strategy, error and
 * placeholder drawables, a listener and a string load.
 */
package app.chatutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * The request builder that will be used to load resources into targets for this
 * Glide module by default.
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private constructor; instances come from GlideRequestManager.as, so every builder it
     * returns is of this class.
     */
    GlideRequestBuilder(Glide glide,
                        RequestManager requestManager,
                        Class<TranscodeType> transcodeClass,
                        Context context) {
        // The class declares no fields, so all state lives in RequestBuilder.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Same as GlideRequestOptions.lock: calls super.lock() and returns this rather than the super
     * result.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> lock() {
        super.lock();
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    /**
     * Requests a square size: override(200) becomes override(200, 200).
     */
    @Override
    public GlideRequestBuilder<TranscodeType> override(int size) {
        return (GlideRequestBuilder<TranscodeType>) super.override(size, size);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // Y ties the value type to the option, so an Option<Boolean> takes only a Boolean value.
        return (GlideRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> signature(Key key) {
        return (GlideRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    @SuppressWarnings("unchecked")
    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transforms) {
        // The suppression covers the generic varargs array of bitmap transformations.
        return (GlideRequestBuilder<TranscodeType>) super.transform(transforms);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The copy is a separate builder, so later calls on it leave this one unchanged.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> listener) {
        // Adds to the existing listeners, whereas listener below replaces all earlier listeners
        // with the one given.
        return (GlideRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Values set in requestOptions replace the matching current ones. Options set later in the
        // chain can still change them.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        // This is the untyped model entry. The File, Uri, String, Integer and Drawable overloads
        // cover the typed sources.
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (GlideRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String path) {
        return (GlideRequestBuilder<TranscodeType>) super.load(path);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> options) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(options);
    }


    /**
     * The same call as apply, exposed under a name that is not an override.
     */
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> withDefaults(){
        // Applies only circleCrop. No placeholder, cache or other setting is added.
        return (GlideRequestBuilder<TranscodeType>) super.circleCrop();
    }

    public GlideRequestBuilder<TranscodeType> withTransform(DiskCacheStrategy transform){
        // Takes a DiskCacheStrategy and only sets the disk cache strategy. No transformation is
        // added.
        return (GlideRequestBuilder<TranscodeType>) super.diskCacheStrategy(transform);
    }

    public GlideRequestBuilder<TranscodeType> withFallback(Drawable drawable){
        // Sets the drawable shown when the load fails.
        return (GlideRequestBuilder<TranscodeType>) super.error(drawable);
    }

    public GlideRequestBuilder<TranscodeType> loadingPlaceholder(Drawable drawable) {
        // Sets the drawable shown while the load is in progress.
        return (GlideRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    public GlideRequestBuilder<TranscodeType> withThumbnail(RequestListener<TranscodeType> thumbRequest) {
        // Replaces any earlier listeners with the one given. No thumbnail request is built.
        return (GlideRequestBuilder<TranscodeType>) super.listener(thumbRequest);
    }

    public GlideRequestBuilder<TranscodeType> withPath(String thumbRequest) {
        // Loads from a string path or URL, exactly like load(String).
        return (GlideRequestBuilder<TranscodeType>) super.load(thumbRequest);
    }
}
