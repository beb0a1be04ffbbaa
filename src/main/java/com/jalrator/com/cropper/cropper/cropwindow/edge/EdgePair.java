package com.jalrator.com.cropper.cropper.cropwindow.edge;

/**
 * A pair of {@link com.jalrator.com.cropper.cropper.cropwindow.edge.Edge} objects: a primary and a secondary edge.
 */
public class EdgePair {

    /**
     * Both fields are public and may be reassigned after construction.
     */
    public Edge primary;
    public Edge secondary;

    public EdgePair(Edge primary, Edge secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

}
