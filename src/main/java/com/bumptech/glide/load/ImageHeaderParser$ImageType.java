package com.bumptech.glide.load;

/**
 * The kind of image a header parser found at the start of the data; UNKNOWN when none matched.
 */
public enum ImageHeaderParser$ImageType {
    GIF,
    UNKNOWN
}
