/*
 * Interpolates between two arrays of path segments for an animator, writing each result into one
 * cached array that is returned on every call, so a caller holding an earlier result sees it
 * overwritten.
 */
package unnamed;

import android.animation.TypeEvaluator;

public final class PathDataEvaluator implements TypeEvaluator {
    private PathSegment[] segments;

    public PathDataEvaluator(byte unused) {
        this();
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        PathSegment[] start = (PathSegment[]) startValue;
        PathSegment[] end = (PathSegment[]) endValue;
        if (!ByteUtils.areCompatible(start, end)) {
            throw new IllegalArgumentException("Can't interpolate between two incompatible pathData");
        }

        // The cache is rebuilt from the start array on first use, or when its layout no longer
        // matches the start values.
        if (segments == null || !ByteUtils.areCompatible(segments, start)) {
            segments = ByteUtils.deepCopy(start);
        }

        for (int i = 0; i < start.length; i++) {
            segments[i].interpolate(start[i], end[i], fraction);
        }
        return segments;
    }

    private PathDataEvaluator() {}
}
