// Replacement for the maker's lightutils library (not served): a width and height in pixels.
package com.belmemex.lightutils.model;

public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
