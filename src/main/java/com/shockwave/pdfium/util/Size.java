package com.shockwave.pdfium.util;

/**
 * Immutable class for describing width and height dimensions in pixels.
 */
public class Size {


    /**
     * The width dimension, in pixels.
     */
    private final int width;

    /**
     * The height dimension, in pixels.
     */
    private final int height;

    /**
     * Create a new immutable Size instance.
     *
     * @param width  The width of the size, in pixels
     * @param height The height of the size, in pixels
     */
    public Size(int width, int height) {

        this.width = width;
        this.height = height;
    }

    /**
     * Get the width of the size (in pixels).
     *
     * @return width
     */
    public int getWidth() {

        return width;
    }


    /**
     * Get the height of the size (in pixels).
     *
     * @return height
     */
    public int getHeight() {

        return height;
    }


    /**
     * Two sizes are equal only when both width and height match exactly, so 3x4 and 4x3 are not
     * equal.
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof Size) {

            final Size other = (Size) obj;

            return (width == other.width && height == other.height);
        }

        return false;

    }

    /**
     * Swapping the halves of width keeps transposed sizes apart; without it, 3x4 and 4x3 would
     * both hash to 3 ^ 4 = 7.
     */
    @Override
    public int hashCode() {

        // Swap the two halves of width before mixing in height
        return height ^ (width << (Integer.SIZE / 2) | width >>> (Integer.SIZE / 2));
    }

    /**
     * Produces forms like "1920x1080", with no spaces or units.
     */
    @Override
    public String toString() {
        return width + "x" + height;
    }

}
