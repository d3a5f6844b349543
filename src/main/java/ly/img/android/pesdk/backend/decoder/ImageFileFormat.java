package ly.img.android.pesdk.backend.decoder;

/**
 * The file format of an image source, read from its first bytes.
 */
public enum ImageFileFormat {
    JPEG, PNG, GIF, WEBP, XML_DRAWABLE, UNSUPPORTED;

    /**
     * @param header at least the first 12 bytes of the file (fewer are read as unsupported)
     */
    public static ImageFileFormat fromHeader(byte[] header, int length) {
        if (length >= 3 && (header[0] & 0xFF) == 0xFF && (header[1] & 0xFF) == 0xD8 && (header[2] & 0xFF) == 0xFF) {
            return JPEG;
        }
        if (length >= 8 && (header[0] & 0xFF) == 0x89 && header[1] == 'P' && header[2] == 'N' && header[3] == 'G') {
            return PNG;
        }
        if (length >= 4 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F' && header[3] == '8') {
            return GIF;
        }
        if (length >= 12 && header[0] == 'R' && header[1] == 'I' && header[2] == 'F' && header[3] == 'F'
                && header[8] == 'W' && header[9] == 'E' && header[10] == 'B' && header[11] == 'P') {
            return WEBP;
        }
        // A text XML file, or an XML file compiled by aapt (binary XML starts with 0x03 0x00 0x08 0x00)
        if (length >= 1 && header[0] == '<' || length >= 4 && header[0] == 3 && header[1] == 0 && header[2] == 8 && header[3] == 0) {
            return XML_DRAWABLE;
        }
        return UNSUPPORTED;
    }
}
