/*
 * Media.serve resolves a path in a fixed order: the version JSON, then a page from the store's
 * "pages" object (a bare "/h5" is looked up as "/h5/"), then uploaded bytes keyed by the full
 * path, then a placeholder chosen by path prefix and extension; anything else gives null. Every
 * placeholder is rebuilt on each request, and nothing is cached here. An IOException while
 * building one surfaces as IllegalStateException. The PNG colour is the file name's hash masked to
 * 24 bits with 0x404040 OR'd in. So one name always gives the same 16×16 colour, and no channel
 * falls below 0x40. type works from the path alone, so an upload under /upload/ is always labelled
 * image/png.
 */
package server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the backend's files outside the API (ApiUrls.kt baseUrl paths): the version JSON,
 * H5 and resource pages (texts in data.json "pages"), and placeholders made here in code: a small
 * solid-colour PNG for any image, a short silent WAV and a track-less MP4 for media, a one-page
 * PDF and a one-chapter EPUB for e-book resources, a placeholder APK for the update download, and
 * the files uploaded to the server.
 */
final class Media {

    /** Length of every placeholder audio and video, in seconds. */
    static final int SECONDS = 2;

    private Media() {
    }

    /** The body served at path, or null (not found). */
    static byte[] serve(Store st, String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/resource/app_version_android.json")) {
            return new GsonBuilder().create().toJson(st.root().get("version")).getBytes(StandardCharsets.UTF_8);
        }
        JsonElement page = st.root().getAsJsonObject("pages").get(path.equals("/h5") ? "/h5/" : path);
        if (page != null) return html(page.getAsJsonObject());
        if (st.uploads.containsKey(path)) return st.uploads.get(path);
        try {
            if (path.startsWith("/images/")) return png(name.hashCode() & 0xFFFFFF | 0x404040);
            if (path.startsWith("/media/") && name.endsWith(".wav")) return wav();
            if (path.startsWith("/media/") && name.endsWith(".mp4")) return mp4();
            if (path.startsWith("/resource/") && name.endsWith(".pdf")) return pdf(name);
            if (path.startsWith("/resource/") && name.endsWith(".epub")) return epub(name);
            if (path.startsWith("/resource/") && name.endsWith(".apk")) return ("placeholder " + name).getBytes(StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    static String type(String path) {
        if (path.endsWith(".json")) return "application/json; charset=utf-8";
        if (path.startsWith("/images/") || path.startsWith("/upload/")) return "image/png";
        if (path.endsWith(".wav")) return "audio/wav";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".epub")) return "application/epub+zip";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "text/html; charset=utf-8";
    }

    private static byte[] html(JsonObject page) {
        String title = Store.s(page, "title");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + Store.s(page, "body") + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png(int rgb) throws IOException {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[4096];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(head);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", head.toByteArray());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** 8 kHz, 8-bit mono silence. */
    private static byte[] wav() throws IOException {
        int samples = 8000 * SECONDS;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeBytes("RIFF");
        d.writeInt(Integer.reverseBytes(36 + samples));
        d.writeBytes("WAVEfmt ");
        d.writeInt(Integer.reverseBytes(16));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeInt(Integer.reverseBytes(8000));
        d.writeInt(Integer.reverseBytes(8000));
        d.writeShort(Short.reverseBytes((short) 1));
        d.writeShort(Short.reverseBytes((short) 8));
        d.writeBytes("data");
        d.writeInt(Integer.reverseBytes(samples));
        for (int i = 0; i < samples; i++) d.write(128);
        return out.toByteArray();
    }

    /** An ISO base media file with a movie header of SECONDS and no tracks. */
    private static byte[] mp4() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(24);
        d.writeBytes("ftypisom");
        d.writeInt(512);
        d.writeBytes("isommp41");
        d.writeInt(8 + 108);
        d.writeBytes("moov");
        d.writeInt(108);
        d.writeBytes("mvhd");
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(1000);
        d.writeInt(1000 * SECONDS);
        d.writeInt(0x00010000);
        d.writeShort(0x0100);
        d.write(new byte[10]);
        for (int v : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) d.writeInt(v);
        d.write(new byte[24]);
        d.writeInt(2);
        return out.toByteArray();
    }

    private static byte[] pdf(String name) {
        String text = "(" + name.replaceAll("[()\\\\]", "") + ") Tj";
        String stream = "BT /F1 18 Tf 72 720 Td " + text + " ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int n = 0; n < objects.length; n++) {
            xref.append(String.format("%010d 00000 n \n", b.length()));
            b.append(n + 1).append(" 0 obj\n").append(objects[n]).append("\nendobj\n");
        }
        int start = b.length();
        b.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] epub(String name) throws IOException {
        String title = name.substring(0, name.length() - 5);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry first = new ZipEntry("mimetype");
            first.setMethod(ZipEntry.STORED);
            first.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            first.setCrc(crc.getValue());
            zip.putNextEntry(first);
            zip.write(mimetype);
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" "
                    + "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile "
                    + "full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
                    + "version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title><dc:identifier id=\"id\">" + title + "</dc:identifier>"
                    + "<dc:language>zh</dc:language></metadata><manifest><item id=\"c1\" href=\"chapter1.xhtml\" "
                    + "media-type=\"application/xhtml+xml\"/><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "</manifest><spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
            entry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
                    + "version=\"2005-1\"><head><meta name=\"dtb:uid\" content=\"" + title + "\"/></head><docTitle><text>"
                    + title + "</text></docTitle><navMap><navPoint id=\"c1\" playOrder=\"1\"><navLabel><text>1</text>"
                    + "</navLabel><content src=\"chapter1.xhtml\"/></navPoint></navMap></ncx>");
            entry(zip, "OEBPS/chapter1.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html "
                    + "xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>1</p></body></html>");
        }
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
