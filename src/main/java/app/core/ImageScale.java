package app.core;

/**
 * How GlideImageLoader shows a tracked image: at the view's size, circle-cropped, or at its own
 * height scaled to the view's width through the image matrix (MATRIX).
 */
public enum ImageScale {
    FIT,
    CIRCLE,
    MATRIX
}
