/*
 * Turns a file's missing byte ranges into fixed-size chunks, works out how many bytes are already
 * uploaded, and reads one chunk's bytes from disk. Gaps are {start, endBefore} pairs, and both gap
 * methods skip any entry of another length. createChunkListFromGaps clamps each gap to the file
 * length and hands it to createChunkListFromGap. readChunk first clips the requested range with
 * verifyChunk, so a read never runs past the file's end.
 */
package lorriren.model.util.chunk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import solid.util.IOUtils;

public final class FileChunks {

    private FileChunks() {
    }

    /**
     * Null or empty gaps give an empty list. Example: fileLen 100, gaps {{90, 150}}, chunkSize 8
     * clamps to 90..100 and yields (90,8) and (98,2).
     */
    public static List<FileChunk> createChunkListFromGaps(long fileLen, long[][] gaps,
                                                    int chunkSize) {
        List<FileChunk> chunkList;
        if (gaps == null || gaps.length == 0) {
            chunkList = new ArrayList<FileChunk>();
        } else {
            chunkList = new ArrayList<FileChunk>();
            for (long[] gap : gaps) {
                if (gap.length != 2) {
                    continue;
                }
                // Clamping both ends means a gap lying wholly past the file becomes start == end,
                // which produces no chunks.
                long startFrom = Math.min(fileLen, gap[0]);
                long endBefore = Math.min(fileLen, gap[1]);
                chunkList.addAll(createChunkListFromGap(startFrom, endBefore, chunkSize));
            }
        }
        return chunkList;
    }

    /**
     * With null or no gaps, the whole file counts as uploaded. Example: fileLen 100 with gaps
     * {{10,20},{90,150}} leaves 10 + 10 = 20 bytes to upload, so 80 is returned.
     */
    public static long getUploadedSizeByGaps(long fileLen, long[][] gaps) {
        if (gaps == null || gaps.length == 0) {
            return fileLen;
        } else {
            long toUploadSize = 0;
            for (long[] gap : gaps) {
                if (gap.length != 2) {
                    continue;
                }
                // End-exclusive and clamped as when chunks are made: {10, 20} is 10 bytes.
                toUploadSize += Math.min(fileLen, gap[1]) - Math.min(fileLen, gap[0]);
            }
            return fileLen - toUploadSize;
        }
    }

    /**
     * Returns null if anything throws, and an empty array when verifyChunk clips the range to
     * nothing.
     */
    public static byte[] readChunk(File file, FileChunk chunk) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        FileInputStream fis = null;
        try {
            chunk = verifyChunk(file.length(), chunk);
            if (chunk.length > 0) {
                fis = new FileInputStream(file);
                fis.skip(chunk.start);
                byte[] buffer = new byte[1024 * 2];
                int readCount = fis.read(buffer);
                int alreadyWriteCount = 0;
                // The loop stops only at end of stream. Once the chunk is full, each further read
                // writes zero bytes.
                while (readCount >= 0) {
                    // Example: chunk length 3000 with a 2048-byte buffer. The first read writes
                    // 2048, the second would reach 4096, so only 952 bytes are written.
                    if (alreadyWriteCount + readCount > chunk.length) {
                        content.write(buffer, 0, chunk.length - alreadyWriteCount);
                        alreadyWriteCount = chunk.length;
                    } else {
                        content.write(buffer, 0, readCount);
                        alreadyWriteCount += readCount;
                    }
                    readCount = fis.read(buffer);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                // Closing in finally releases the stream on the error path too.
                IOUtils.close(fis);
            }
        }
        return content.toByteArray();
    }

    /*
     * package
     */
    static List<FileChunk> createChunkListFromGap(long startFrom, long endBefore, int chunkSize) {
        List<FileChunk> chunkList = new ArrayList<FileChunk>();
        for (long chunkStart = startFrom; chunkStart < endBefore; ) {
            long chunkEndBefore = chunkStart + chunkSize;
            if (chunkEndBefore > endBefore) {
                chunkEndBefore = endBefore;
            }
            FileChunk chunk = new FileChunk(chunkStart, (int) (chunkEndBefore - chunkStart));
            chunkList.add(chunk);
            chunkStart = chunkEndBefore;
        }
        return chunkList;
    }

    /**
     * Returns the same object when it already fits inside the file, and a new clipped chunk
     * otherwise. Example: fileLen 100 and (90, 20) become (90, 10).
     */
    static FileChunk verifyChunk(long fileLen, FileChunk chunk) {
        long specifiedChunkOffset = chunk.start;
        if (specifiedChunkOffset >= fileLen) {
            return FileChunk.EMPTY;
        }

        long specifiedChunkLength = chunk.length;
        if (specifiedChunkLength <= 0) {
            return FileChunk.EMPTY;
        }

        // A negative start is moved to 0 and the length is counted from there, so (-5, 10) becomes
        // (0, 10).
        long chunkOffset = Math.max(specifiedChunkOffset, 0);
        long endBefore = Math.min(fileLen, chunkOffset + specifiedChunkLength);
        int chunkLength = (int) (endBefore - chunkOffset);
        if (chunkOffset != specifiedChunkOffset || chunkLength != specifiedChunkLength) {
            return new FileChunk(chunkOffset, chunkLength);
        }

        return chunk;
    }
}
