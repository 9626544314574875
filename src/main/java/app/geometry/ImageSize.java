package app.geometry;

/**
 * A WIDTH AND HEIGHT IN PIXELS.
 */
public record ImageSize(int width, int height) {
}
