/*
 * Holds a prettify setting made of an id and two float values, and compares and hashes it over all
 * three.
 */
package lorriren.model.data;

public class Prettify {
    public String id;
    public float bi;
    public float fi;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using instanceof lets a subclass instance equal a Prettify; id is compared null-safely,
        // so two null ids match.
        if (o instanceof Prettify) {
            Prettify p = (Prettify) o;
            return Float.compare(p.bi, bi) == 0
                    && Float.compare(p.fi, fi) == 0
                    && (id != null ? id.equals(p.id) : p.id == null);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (bi != +0.0f ? Float.floatToIntBits(bi) : 0);
        result = 31 * result + (fi != +0.0f ? Float.floatToIntBits(fi) : 0);
        return result;
    }
}
