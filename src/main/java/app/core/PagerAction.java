/*
 * Runs one image-viewer action chosen by kind: 0 closes the viewer, 1 and 2 step to the next or
 * previous image, and any other kind reports whether the current image is not zoomed.
 */
package app.core;

public final class PagerAction implements ItemSource {

    public final ImageViewer pager;
    public final int kind;

    public PagerAction(int i, ImageViewer viewer) {
        this.kind = i;
        this.pager = viewer;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {

        Object obj = MediaHelper.UNIT;

        switch (this.kind) {

            case 0:
                this.pager.close();
                return obj;

            case 1: {
                ImageViewer imageViewer = this.pager;
                // Steps stop at the ends: with 3 images and index 2, next does nothing and no
                // reload happens.
                if (imageViewer.index < imageViewer.images.size() - 1) {
                    ImageViewer imageViewer2 = this.pager;
                    imageViewer2.index++;
                    imageViewer2.loadCurrentImage();
                    imageViewer2.updateIndicators();
                }
                return obj;
            }

            case 2: {

                ImageViewer imageViewer = this.pager;
                int i2 = imageViewer.index;

                if (i2 > 0) {
                    imageViewer.index = i2 - 1;

                    imageViewer.loadCurrentImage();
                    imageViewer.updateIndicators();

                }
                return obj;
            }

            default:

                ZoomImageView zoomImageView = this.pager.imageView;
                // True when there is no image view or it is not zoomed; false only while zoomed.
                return Boolean.valueOf(!(zoomImageView != null && zoomImageView.isZoomed()));
        }
    }
}
