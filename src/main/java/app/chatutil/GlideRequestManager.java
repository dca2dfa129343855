package app.chatutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * The manager that will be used to resume/start/stop requests built for this Glide module by
 * default.
 */
public final class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide,
                               s3.l_2 lifecycle,
                               s3.q_2 treeNode,
                               Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    // Wraps plain options so that chained calls keep returning GlideRequestOptions.
    @Override
    protected void n(v3.h options) {
        if (options instanceof GlideRequestOptions) {
            super.n(options);
        } else {
            super.n(new GlideRequestOptions().withOptions(options));
        }
    }

    /**
     * Every typed request from this manager is built here. The casts in b, c, d, e, i, j and k
     * depend on super returning builders made by this method.
     */
    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public RequestBuilder b() {
        return (GlideRequestBuilder) super.b();
    }

    /**
     * Builds the Drawable request directly through a instead of calling super.c().
     */
    @Override
    public RequestBuilder c() {
        return (GlideRequestBuilder) a(Drawable.class);
    }

    @Override
    public RequestBuilder d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    public RequestBuilder e() {
        return (GlideRequestBuilder) super.e();
    }

    @Override
    public RequestBuilder i(File file) {
        return (GlideRequestBuilder) super.i(file);
    }

    @Override
    public RequestBuilder j(Integer resourceId) {
        return (GlideRequestBuilder) super.j(resourceId);
    }

    @Override
    public RequestBuilder k(String path) {
        return (GlideRequestBuilder) super.k(path);
    }

    /**
     * Typed helpers returning GlideRequestBuilder, so callers need no cast.
     */
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.b();
    }

    public GlideRequestBuilder<File> asFile() {
        return (GlideRequestBuilder<File>) super.d();
    }

    public GlideRequestBuilder<Drawable> loadFile(File file) {
        return (GlideRequestBuilder<Drawable>) super.i(file);
    }

    public GlideRequestBuilder<Drawable> loadString(String path) {
        return (GlideRequestBuilder<Drawable>) super.k(path);
    }
}
