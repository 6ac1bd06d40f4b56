/*
 * Writes a byte array to a file, replacing anything already in it, and closes the stream even when
 * the write throws.
 */
package com.quavotro.lib.utils.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UtilFile {

    public static void writeToFile(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
