package app.chatutil;

import android.graphics.drawable.Drawable;

import v3.a_2;

/**
 * The request options to use for this
 * Glide module.
 */
public final class GlideRequestOptions extends v3.h {

    /**
     * K calls super.K() and returns this instead of the super result. The other overrides cast the
     * super result to GlideRequestOptions so chained calls keep this type.
     */
    @Override
    public a_2 K() {
        super.K();
        return this;
    }

    @Override
    public a_2 L() {
        return (GlideRequestOptions) super.L();
    }

    @Override
    public a_2 M() {
        return (GlideRequestOptions) super.M();
    }

    @Override
    public a_2 N() {
        return (GlideRequestOptions) super.N();
    }

    @Override
    public a_2 Q(int width, int height) {
        return (GlideRequestOptions) super.Q(width, height);
    }

    @Override
    public a_2 R(Drawable drawable) {
        return (GlideRequestOptions) super.R(drawable);
    }

    @Override
    public a_2 S() {
        return (GlideRequestOptions) super.S();
    }

    @Override
    public a_2 U(d3.h option, Object value) {
        return (GlideRequestOptions) super.U(option, value);
    }

    @Override
    public a_2 V(d3.f_2 key) {
        return (GlideRequestOptions) super.V(key);
    }

    @Override
    public a_2 W(boolean flag) {
        return (GlideRequestOptions) super.W(true);
    }

    @Override
    public a_2 X(d3.m_2 transformation) {
        return (GlideRequestOptions) super.X(transformation);
    }

    @Override
    public a_2 a(a_2 options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public a_2 b() {
        return (GlideRequestOptions) super.b();
    }

    @Override
    public a_2 c0() {
        return (GlideRequestOptions) super.c0();
    }

    /**
     * clone() delegates to d_5, the same call d_5() makes, so both return the same kind of copy.
     */
    @Override
    public Object clone() {
        return (GlideRequestOptions) super.d_5();
    }

    @Override
    public a_2 d_5() {
        return (GlideRequestOptions) super.d_5();
    }

    @Override
    public a_2 e(Class resourceClass) {
        return (GlideRequestOptions) super.e(resourceClass);
    }

    @Override
    public a_2 f(f3.l_2 strategy) {
        return (GlideRequestOptions) super.f(strategy);
    }

    @Override
    public a_2 g(m3.l_2 strategy) {
        return (GlideRequestOptions) super.g(strategy);
    }

    @Override
    public a_2 h(Drawable drawable) {
        return (GlideRequestOptions) super.h(drawable);
    }

    /**
     * Typed entry point used by GlideRequestManager.n to wrap plain options. It applies them like
     * a(options) but returns the concrete class.
     */
    public GlideRequestOptions withOptions(a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }
}
