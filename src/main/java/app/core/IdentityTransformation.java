/*
 * A stateless, shared transformation that returns each resource unchanged, whatever context and
 * size arguments it gets.
 */
package app.core;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation implements ViewBuilder {

     public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    @Override
    public Resource buildView(Context context, Resource resource, int i, int i2) {
        return resource;
    }

    /**
     * Adds no bytes to the digest.
     */
    @Override
    public void update(MessageDigest messageDigest) {
    }
}
