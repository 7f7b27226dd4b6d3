/*
 * Holds a beautify intensity and compares instances by that value alone.
 */
package lorriren.model.data;

public class Beautify {
    public float intensity;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Beautify beautify = (Beautify) o;

        return Float.compare(beautify.intensity, intensity) == 0;
    }

    @Override
    public int hashCode() {
        // Both zeros hash to 0 because -0.0f == +0.0f is true, so equal objects still get equal
        // hashes.
        return intensity != +0.0f ? Float.floatToIntBits(intensity) : 0;
    }
}
