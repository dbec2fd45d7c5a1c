// Stand-in for the zip reader of Google's APK-expansion library: reads an expansion file's
// entries through java.util.zip.

package com.android.vending.expansion.zipfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One open zip file. It stays open for the life of this object, since the streams it hands out
 * read from it.
 */
public class ZipResourceFile {

    private final String mZipFileName;
    private final ZipFile mZipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        mZipFileName = zipFileName;
        mZipFile = new ZipFile(zipFileName);
    }

    /**
     * Returns the entry's content, inflated when the entry is stored compressed. A name that is
     * not in the zip throws FileNotFoundException.
     */
    public InputStream getInputStream(String entryName) throws IOException {
        ZipEntry entry = mZipFile.getEntry(entryName);
        if (entry == null) {
            throw new FileNotFoundException(entryName + " is not in " + mZipFileName);
        }
        return mZipFile.getInputStream(entry);
    }

    /**
     * Returns every entry in central directory order.
     */
    public ZipEntryRO[] getAllEntries() {
        List<ZipEntryRO> entries = new ArrayList<>();
        Enumeration<? extends ZipEntry> e = mZipFile.entries();
        while (e.hasMoreElements()) {
            entries.add(new ZipEntryRO(mZipFileName, e.nextElement()));
        }
        return entries.toArray(new ZipEntryRO[0]);
    }

    /**
     * One entry as the zip's central directory describes it.
     */
    public static class ZipEntryRO {
        private final String mZipFileName;
        public final String mFileName;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        public final long mCRC32;

        ZipEntryRO(String zipFileName, ZipEntry entry) {
            mZipFileName = zipFileName;
            mFileName = entry.getName();
            mCompressedLength = entry.getCompressedSize();
            mUncompressedLength = entry.getSize();
            mCRC32 = entry.getCrc();
        }

        public String getZipFileName() {
            return mZipFileName;
        }
    }
}
