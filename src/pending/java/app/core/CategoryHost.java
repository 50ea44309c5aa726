/*
 * Callback interface delivering one Region result through onResult.
 */
package app.core;

public interface CategoryHost {
    public void onResult(Region region);
}
