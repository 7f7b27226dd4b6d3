/*
 * Immutable value object for a byte range of a file, given as a start offset and a length. Two
 * chunks are equal when both fields match, and the hash folds the 64-bit start into 32 bits before
 * mixing in the length.
 */
package lorriren.model.util.chunk;

public final class FileChunk {

    public final long start;
    public final int length;

    /**
     * Zero-length range that verifyChunk returns when a requested range lies wholly outside the
     * file or has no positive length.
     */
    public static final FileChunk EMPTY = new FileChunk(0, 0);

    public FileChunk(long start, int length) {
        this.start = start;
        this.length = length;
    }

    @Override
    public String toString() {
        return "FileChunk{" +
                "start=" + start +
                ", length=" + length +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FileChunk that = (FileChunk) o;

        if (start != that.start) {
            return false;
        }
        return length == that.length;
    }

    @Override
    public int hashCode() {
        int result = (int) (start ^ (start >>> 32));
        result = 31 * result + length;
        return result;
    }
}
