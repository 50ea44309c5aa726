/*
 * Declares an OverlayVisibility getter and an onSuccess callback taking ResponseData.
 */
package app.core;

public interface Refreshable {

    OverlayVisibility getOverlayVisibility();

    void onSuccess(ResponseData response);
}
