// Makes the app's main expansion file as the store would deliver it: a zip of the pages
// 001.jpg to 554.jpg, stored uncompressed and padded to the exact delivered size. Each page is
// a plain JPEG of one colour that tells the page apart. Plain JVM code, for tests and tools.

package com.google.android.vending.expansion.downloader;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public final class ExpansionFileGenerator {

    public static final String FILE_NAME = "main.40.com.telvivel.islamic.obb";
    public static final long FILE_SIZE = 79628067L;
    public static final int PAGE_COUNT = 554;
    public static final int PAGE_WIDTH = 600;
    public static final int PAGE_HEIGHT = 900;
    public static final String PADDING_ENTRY = "padding.bin";

    /**
     * Which of the low, middle and high channel levels red, green and blue take, for 12 hues 30
     * degrees apart: red, orange, yellow, ..., magenta, rose.
     */
    private static final int[][] HUES = {
            {2, 0, 0}, {2, 1, 0}, {2, 2, 0}, {1, 2, 0}, {0, 2, 0}, {0, 2, 1},
            {0, 2, 2}, {0, 1, 2}, {0, 0, 2}, {1, 0, 2}, {2, 0, 2}, {2, 0, 1}};

    /**
     * Fixed entry time (2020-01-01), so that the same pages always give the same bytes.
     */
    private static final long ENTRY_TIME = 1577836800000L;

    private ExpansionFileGenerator() {
    }

    /**
     * Colour of a page (1 to 554) as 0xRRGGBB. Page 1 is red and the next pages step through 12
     * hues 30 degrees apart. Each further round of 12 pages lowers the dimmest channel (from 0)
     * by steps of 16, and once that channel comes within 96 of the brightest, lowers the
     * brightest (from 255) by 16 and starts the dimmest at 0 again. So no page is grey, white or
     * black, and any two pages differ by at least 16 in some channel.
     */
    public static int pageColor(int page) {
        int round = (page - 1) / HUES.length;
        int high = 255;
        int low = 0;
        for (int i = 0; i < round; i++) {
            low += 16;
            if (low > high - 96) {
                high -= 16;
                low = 0;
            }
        }
        int[] levels = {low, (low + high) / 2, high};
        int[] hue = HUES[(page - 1) % HUES.length];
        return levels[hue[0]] << 16 | levels[hue[1]] << 8 | levels[hue[2]];
    }

    /**
     * Entry name of a page, e.g. "007.jpg".
     */
    public static String pageEntryName(int page) {
        return String.format(Locale.ROOT, "%03d.jpg", page);
    }

    /**
     * Writes the expansion file to target, making its folder if needed, and checks that it has
     * exactly FILE_SIZE bytes.
     */
    public static void generate(File target) throws IOException {
        byte[][] pages = new byte[PAGE_COUNT][];
        BufferedImage image = new BufferedImage(PAGE_WIDTH, PAGE_HEIGHT, BufferedImage.TYPE_3BYTE_BGR);
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        try {
            for (int page = 1; page <= PAGE_COUNT; page++) {
                int color = pageColor(page);
                for (int i = 0; i < pixels.length; i += 3) {
                    pixels[i] = (byte) color;
                    pixels[i + 1] = (byte) (color >> 8);
                    pixels[i + 2] = (byte) (color >> 16);
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                try (ImageOutputStream out = new MemoryCacheImageOutputStream(jpeg)) {
                    writer.setOutput(out);
                    writer.write(image);
                }
                pages[page - 1] = jpeg.toByteArray();
            }
        } finally {
            writer.dispose();
        }

        // The padding's length changes no header, so the zip with an empty padding entry is
        // shorter than the target by exactly the padding needed.
        CountingOutputStream counter = new CountingOutputStream();
        writeZip(counter, pages, 0);
        long paddingLength = FILE_SIZE - counter.mCount;
        if (paddingLength < 0) {
            throw new IOException("Pages alone take " + counter.mCount + " bytes, more than " + FILE_SIZE);
        }

        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
            writeZip(out, pages, paddingLength);
        }
        if (target.length() != FILE_SIZE) {
            throw new IOException(target + " has " + target.length() + " bytes, not " + FILE_SIZE);
        }
    }

    private static void writeZip(OutputStream out, byte[][] pages, long paddingLength) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int page = 1; page <= PAGE_COUNT; page++) {
            byte[] data = pages[page - 1];
            CRC32 crc = new CRC32();
            crc.update(data);
            zip.putNextEntry(storedEntry(pageEntryName(page), data.length, crc.getValue()));
            zip.write(data);
            zip.closeEntry();
        }

        byte[] zeros = new byte[64 * 1024];
        CRC32 crc = new CRC32();
        for (long left = paddingLength; left > 0; left -= zeros.length) {
            crc.update(zeros, 0, (int) Math.min(left, zeros.length));
        }
        zip.putNextEntry(storedEntry(PADDING_ENTRY, paddingLength, crc.getValue()));
        for (long left = paddingLength; left > 0; left -= zeros.length) {
            zip.write(zeros, 0, (int) Math.min(left, zeros.length));
        }
        zip.closeEntry();
        zip.finish();
        out.flush();
    }

    private static ZipEntry storedEntry(String name, long size, long crc) {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(size);
        entry.setCompressedSize(size);
        entry.setCrc(crc);
        entry.setTime(ENTRY_TIME);
        return entry;
    }

    /**
     * Discards what it is given and counts the bytes.
     */
    private static class CountingOutputStream extends OutputStream {
        private long mCount;

        @Override
        public void write(int b) {
            mCount++;
        }

        @Override
        public void write(byte[] b, int off, int len) {
            mCount += len;
        }
    }

    /**
     * Writes the expansion file to the path in args[0].
     */
    public static void main(String[] args) throws IOException {
        generate(new File(args[0]));
    }
}
