package org.lansaza.lib.remoteconfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Utility class for compress / decompress strings
 */
public class CompressionUtils {

    /**
     * Private contructor to avoid instantiation
     */
    private CompressionUtils() {
    }

    /**
     * Compress a string
     *
     * @param str the string to compress
     * @return the compressed data
     * @throws IOException
     */
    public static byte[] compress(String str) throws IOException {
        // The platform default charset is used here and in decompress, so both sides must run with
        // the same default.
        Deflater deflater = new Deflater();
        byte[] data = str.getBytes();
        deflater.setInput(data);

        // Sized to the input length as a first guess; the stream grows if the output is larger.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        // finish() must come before the loop, or finished() never turns true and deflate keeps
        // returning partial output.
        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();

        deflater.end();
        return outputStream.toByteArray();
    }

    /**
     * Decompress a data block
     *
     * @param data The data
     * @return the decompressed string
     * @throws IOException
     * @throws DataFormatException
     */
    public static String decompress(byte[] data) throws IOException, DataFormatException {
        // An empty array maps to an empty string without creating an Inflater.
        if (data.length == 0) {
            return "";
        }
        Inflater inflater = new Inflater();
        inflater.setInput(data);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
                inflater.end();
                throw new DataFormatException("Compressed data is incomplete or needs a preset dictionary");
            }
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();

        inflater.end();
        // Decodes with the platform default charset to match compress.
        return outputStream.toString();
    }

}
