package app.chatutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import v3.a_2;

/**
 * The request builder that will be used to load resources into targets for this
 * Glide module by default.
 */
public final class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private constructor; instances come from GlideRequestManager.a, so every builder it
     * returns is of this class.
     */
    GlideRequestBuilder(Glide glide,
                        RequestManager requestManager,
                        Class<TranscodeType> transcodeClass,
                        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Same as GlideRequestOptions.K: calls super.K() and returns this rather than the super
     * result.
     */
    @Override
    public a_2 K() {
        super.K();
        return this;
    }

    @Override
    public a_2 L() {
        return (GlideRequestBuilder) super.L();
    }

    @Override
    public a_2 M() {
        return (GlideRequestBuilder) super.M();
    }

    @Override
    public a_2 N() {
        return (GlideRequestBuilder) super.N();
    }

    /**
     * Requests a square size: P(200) becomes Q(200, 200).
     */
    @Override
    public a_2 P(int size) {
        return (GlideRequestBuilder) super.Q(size, size);
    }

    @Override
    public a_2 Q(int width, int height) {
        return (GlideRequestBuilder) super.Q(width, height);
    }

    @Override
    public a_2 R(Drawable drawable) {
        return (GlideRequestBuilder) super.R(drawable);
    }

    @Override
    public a_2 S() {
        return (GlideRequestBuilder) super.S();
    }

    @Override
    public a_2 U(d3.h option, Object value) {
        return (GlideRequestBuilder) super.U(option, value);
    }

    @Override
    public a_2 V(d3.f_2 key) {
        return (GlideRequestBuilder) super.V(key);
    }

    @Override
    public a_2 W(boolean flag) {
        return (GlideRequestBuilder) super.W(true);
    }

    @Override
    public a_2 X(d3.m_2 transformation) {
        return (GlideRequestBuilder) super.X(transformation);
    }

    /**
     * Routed to e0_2 instead of super.a, so a(options) and e0_2(options) apply options the same
     * way.
     */
    @Override
    public a_2 a(a_2 requestOptions) {
        return (GlideRequestBuilder) super.e0_2(requestOptions);
    }

    @Override
    public a_2 b0(d3.m_2[] transforms) {
        return (GlideRequestBuilder) super.b0(transforms);
    }

    @Override
    public a_2 c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    public a_2 c0() {
        return (GlideRequestBuilder) super.c0();
    }

    /**
     * clone() and d_5() both delegate to g0_3 and return the same kind of copy.
     */
    @Override
    public Object clone() {
        return (GlideRequestBuilder) super.g0_3();
    }

    @Override
    public a_2 d_5() {
        return (GlideRequestBuilder) super.g0_3();
    }

    @Override
    public RequestBuilder d0(v3.g_2 listener) {
        return (GlideRequestBuilder) super.d0(listener);
    }

    @Override
    public a_2 e(Class resourceClass) {
        return (GlideRequestBuilder) super.e(resourceClass);
    }

    @Override
    public RequestBuilder e0_2(a_2 requestOptions) {
        return (GlideRequestBuilder) super.e0_2(requestOptions);
    }

    @Override
    public a_2 f(f3.l_2 strategy) {
        return (GlideRequestBuilder) super.f(strategy);
    }

    @Override
    public a_2 g(m3.l_2 strategy) {
        return (GlideRequestBuilder) super.g(strategy);
    }

    @Override
    public RequestBuilder g0_3() {
        return (GlideRequestBuilder) super.g0_3();
    }

    @Override
    public a_2 h(Drawable drawable) {
        return (GlideRequestBuilder) super.h(drawable);
    }

    @Override
    public RequestBuilder k0(v3.g_2 listener) {
        return (GlideRequestBuilder) super.k0(listener);
    }

    @Override
    public RequestBuilder l0(Drawable drawable) {
        return (GlideRequestBuilder) super.l0(drawable);
    }

    @Override
    public RequestBuilder m0(Uri uri) {
        return (GlideRequestBuilder) super.m0(uri);
    }

    @Override
    public RequestBuilder n0(c3.a_2 model) {
        return (GlideRequestBuilder) super.n0(model);
    }

    @Override
    public RequestBuilder o0(File file) {
        return (GlideRequestBuilder) super.o0(file);
    }

    @Override
    public RequestBuilder p0(Integer resourceId) {
        return (GlideRequestBuilder) super.p0(resourceId);
    }

    @Override
    public RequestBuilder q0(String path) {
        return (GlideRequestBuilder) super.q0(path);
    }

    @Override
    public RequestBuilder t0(o3.d_2 options) {
        return (GlideRequestBuilder) super.t0(options);
    }


    /**
     * The helpers below return GlideRequestBuilder<TranscodeType> so callers can chain without
     * casting. Each one forwards to the same super call as one of the overrides above.
     */
    public GlideRequestBuilder<TranscodeType> applyRequestOptions(a_2<?> requestOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.e0_2(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> withDefaults(){
        return (GlideRequestBuilder<TranscodeType>) super.c();
    }

    public GlideRequestBuilder<TranscodeType> withTransform(f3.l_2 transform){
        return (GlideRequestBuilder<TranscodeType>) super.f(transform);
    }

    public GlideRequestBuilder<TranscodeType> withFallback(Drawable drawable){
        return (GlideRequestBuilder<TranscodeType>) super.h(drawable);
    }

    public GlideRequestBuilder<TranscodeType> loadingPlaceholder(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.R(drawable);
    }

    public GlideRequestBuilder<TranscodeType> withThumbnail(v3.g_2<TranscodeType> thumbRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.k0(thumbRequest);
    }

    public GlideRequestBuilder<TranscodeType> withPath(String thumbRequest) {
        return (GlideRequestBuilder<TranscodeType>) super.q0(thumbRequest);
    }
}
