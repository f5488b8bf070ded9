package com.shockwave.pdfium.util;

/**
 * Immutable class for describing width and height dimensions in pixels.
 */
public class SizeF {


    /**
     * The width dimension, in pixels.
     */
    private final float width;

    /**
     * The height dimension, in pixels.
     */
    private final float height;

    /**
     * Create a new immutable SizeF instance.
     *
     * @param width  The width of the size, in pixels
     * @param height The height of the size, in pixels
     */
    public SizeF(float width, float height) {

        this.width = width;
        this.height = height;
    }

    /**
     * Get the width of the size (in pixels).
     *
     * @return width
     */
    public float getWidth() {

        return width;
    }


    /**
     * Get the height of the size (in pixels).
     *
     * @return height
     */
    public float getHeight() {

        return height;
    }


    /**
     * Uses primitive float comparison, so NaN never equals itself and 0.0f equals -0.0f.
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof SizeF) {

            final SizeF other = (SizeF) obj;

            return (width == other.width && height == other.height);
        }

        return false;

    }

    /**
     * XOR of the raw bits makes transposed sizes such as 3x4 and 4x3 hash alike; they still differ
     * under equals.
     */
    @Override
    public int hashCode() {

        return Float.floatToIntBits(width) ^ Float.floatToIntBits(height);

    }

    /**
     * Float concatenation always shows a decimal point, for example "3.0x4.0".
     */
    @Override
    public String toString() {
        return width + "x" + height;
    }

}
