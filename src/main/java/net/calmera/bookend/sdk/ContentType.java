/*
 * Each content type has three forms: a numeric String code such as "6", the same number as an int
 * (6), and a lowercase name such as "epub". getStringValueFromInt turns an int code into its name,
 * and getIntValueFromSring turns either a String code or a name into the int. Nothing ties the
 * three forms of one type together except these constants and the two hand-written converters, so
 * adding a type means adding all three constants and a branch in both methods.
 */
package net.calmera.bookend.sdk;

/**
 *  コンテンツファイルのタイプ
 */
public class ContentType {

    /**
     * PDFファイル
     */
    public static final String PDF = "1";
    /**
     * PDFダウンロードファイル
     */
    public static final String KRPDF = "2";
    /**
     * KRMファイル
     */
    public static final String KRM = "5";
    /**
     * EPUBファイル
     */
    public static final String EPUB = "6";
    /**
     * EPUBダウンロードファイル
     */
    public static final String KREPUB = "7";
    /**
     * BECファイル
     */
    public static final String BEC = "8";
    /**
     * BECダウンロードファイル
     */
    public static final String KRBEC = "9";
    /**
     * PDF_Xファイル
     */
    public static final String KRPDFX = "10";

    /**
     * 雑誌ファイル
     */
    public static final String MCMAGAZINE = "11";
    /**
     * 固定レイアウト横開き電子コミック
     */
    public static final String MCBOOK = "12";

    /**
     * 固定レイアウト縦スクロール電子コミック
     */
    public static final String MCCOMIC = "13";

    /**
     * EPUB3ダウンロードファイル
     */
    public static final String KREPA = "14";

    /**
     * EPUB3ファイル
     */
    public static final String EPA = "15";

    /**
     * .docx
     */
    public static final String DOCX = "16";

    /**
     * .docxダウンロードファイル
     */
    public static final String KRDOCX = "17";

    /**
     * .xlsx
     */
    public static final String XLSX = "18";

    /**
     * .xlsxダウンロードファイル
     */
    public static final String KRXLSX = "19";

    /**
     * .pptx
     */
    public static final String PPTX = "20";

    /**
     * .pptxダウンロードファイル
     */
    public static final String KRPPTX = "21";

    /**
     * 製本ファイル
     */
    public static final String MCMS = "22";

    /**
     * 製本ダウンロードファイル
     */
    public static final String KRMCMS = "23";
    /**
     * EPUBfs
     */
    public static final String EPUBXFS = "24";

    /**
     * EPUBfs ダウンロードファイル
     */
    public static final String KREPUBXFS = "25";

    /**
     * .wca
     */
    public static final String WCA = "26";

    /**
     * .wcaダウンロードファイル
     */
    public static final String KRWCA = "27";

    /**
     * .bemp4ファイル
     */
    public static final String BEMP4 = "30";
    /**
     * From here on each type declares its String, int and name constants side by side; the String
     * code must equal the int written as text ("30" and 30), or the two converters will disagree.
     */
    public static final int BEMP4_INT = 30;
    /**
     * The names are matched case-insensitively by getIntValueFromSring and returned exactly as
     * written by getStringValueFromInt, so changing a name changes both directions.
     */
    public static final String BEMP4_STR = "bemp4";

    /**
     * .krmp4ダウンロードファイル
     */
    public static final String KRMP4 = "31";
    /**
     * The KR-prefixed download variant usually sits one code above its base type, as 30 and 31 do
     * here.
     */
    public static final int KRMP4_INT = 31;
    public static final String KRMP4_STR = "krmp4";

    /**
     * .epubsファイル
     */
    public static final String EPUBS = "32";
    /**
     * EPUBS 32 and KREPUBS 33 follow the same base-then-KR pairing.
     */
    public static final int EPUBS_INT = 32;
    public static final String EPUBS_STR = "epubs";

    /**
     * .krepubsダウンロードファイル
     */
    public static final String KREPUBS = "33";
    public static final int KREPUBS_INT = 33;
    public static final String KREPUBS_STR = "krepubs";

    /**
     * .shunetファイル
     */
    public static final String SHUNET = "50";
    /**
     * Codes jump from 33 to 50; 34 to 49 have no constant, and getStringValueFromInt throws for
     * them.
     */
    public static final int SHUNET_INT = 50;
    public static final String SHUNET_STR = "shunet";
    /**
     * KRSHUNET has no doc comment but keeps the pairing: String "51", int 51, name "krshunet".
     */
    public static final String KRSHUNET = "51";
    public static final int KRSHUNET_INT = 51;
    public static final String KRSHUNET_STR = "krshunet";

    /**
     * Int and name forms for the types whose String codes are declared at the top, for example PDF
     * "1", PDF_INT 1 and PDF_STR "pdf".
     */
    public static final int PDF_INT = 1;
    public static final String PDF_STR = "pdf";
    public static final int KRPDF_INT = 2;
    public static final String KRPDF_STR = "krpdf";
    /**
     * KRM 5 has no unprefixed partner, and codes 3 and 4 are unused, so getStringValueFromInt(3)
     * throws.
     */
    public static final int KRM_INT = 5;
    public static final String KRM_STR = "krm";
    public static final int EPUB_INT = 6;
    public static final String EPUB_STR = "epub";
    public static final int KREPUB_INT = 7;
    public static final String KREPUB_STR = "krepub";
    public static final int BEC_INT = 8;
    public static final String BEC_STR = "bec";
    public static final int KRBEC_INT = 9;
    public static final String KRBEC_STR = "krbec";
    /**
     * KRPDFX 10 also stands alone without a base type.
     */
    public static final int KRPDFX_INT = 10;
    public static final String KRPDFX_STR = "krpdfx";

    public static final int MCMAGAZINE_INT = 11;
    /**
     * These three names do not echo the constant names: MCMAGAZINE is "mcm", MCBOOK is "epubx" and
     * MCCOMIC is "epubxf", so callers must pass these exact strings, not "mcbook".
     */
    public static final String MCMAGAZINE_STR = "mcm";
    public static final int MCBOOK_INT = 12;
    public static final String MCBOOK_STR = "epubx";

    public static final int MCCOMIC_INT = 13;
    public static final String MCCOMIC_STR = "epubxf";

    /**
     * Here the order is reversed, with KREPA at 14 below EPA at 15, so a base code cannot be found
     * by subtracting one from a KR code.
     */
    public static final int KREPA_INT = 14;
    public static final String KREPA_STR = "krepa";

    public static final int EPA_INT = 15;
    public static final String EPA_STR = "epa";

    public static final int DOCX_INT = 16;
    public static final String DOCX_STR = "docx";

    public static final int KRDOCX_INT = 17;
    public static final String KRDOCX_STR = "krdocx";

    public static final int XLSX_INT = 18;
    public static final String XLSX_STR = "xlsx";

    public static final int KRXLSX_INT = 19;
    public static final String KRXLSX_STR = "krxlsx";

    public static final int PPTX_INT = 20;
    public static final String PPTX_STR = "pptx";

    public static final int KRPPTX_INT = 21;
    public static final String KRPPTX_STR = "krpptx";

    public static final int MCMS_INT = 22;
    public static final String MCMS_STR = "mcms";

    public static final int KRMCMS_INT = 23;
    public static final String KRMCMS_STR = "krmcms";

    /**
     * EPUBXFS 24 and KREPUBXFS 25 are the base-then-KR pair for this type.
     */
    public static final int EPUBXFS_INT = 24;
    public static final String EPUBXFS_STR = "epubxfs";

    public static final int KREPUBXFS_INT = 25;
    public static final String KREPUBXFS_STR = "krepubxfs";

    public static final int WCA_INT = 26;
    public static final String WCA_STR = "wca";

    /**
     * KRWCA 27 is the last code before the unused 28 and 29; the next defined code is BEMP4 at 30.
     */
    public static final int KRWCA_INT = 27;
    public static final String KRWCA_STR = "krwca";


    /**
     * コンテンツファイルのタイプから文字列を取得します。
     *
     * @param contentCode コンテンツタイプ
     * @return 文字列
     * @throws InvalidContentTypeException コンテンツタイプ不明のエラー
     */
    public static String getStringValueFromInt(int contentCode) throws InvalidContentTypeException {
        // Cases are literal numbers rather than the _INT constants, so a new or renumbered type
        // must be added here by hand. The mapped codes are 1, 2, 5–27, 30–33, 50 and 51.
        switch (contentCode) {
            case 1:
                return ContentType.PDF_STR;
            case 2:
                return ContentType.KRPDF_STR;
            case 5:
                return ContentType.KRM_STR;
            case 6:
                return ContentType.EPUB_STR;
            case 7:
                return ContentType.KREPUB_STR;
            case 8:
                return ContentType.BEC_STR;
            case 9:
                return ContentType.KRBEC_STR;
            case 10:
                return ContentType.KRPDFX_STR;
            case 11:
                return ContentType.MCMAGAZINE_STR;
            case 12:
                return ContentType.MCBOOK_STR;
            case 13:
                return ContentType.MCCOMIC_STR;
            case 14:
                return ContentType.KREPA_STR;
            case 15:
                return ContentType.EPA_STR;
            case 16:
                return ContentType.DOCX_STR;
            case 17:
                return ContentType.KRDOCX_STR;
            case 18:
                return ContentType.XLSX_STR;
            case 19:
                return ContentType.KRXLSX_STR;
            case 20:
                return ContentType.PPTX_STR;
            case 21:
                return ContentType.KRPPTX_STR;
            case 22:
                return ContentType.MCMS_STR;
            case 23:
                return ContentType.KRMCMS_STR;
            case 24:
                return ContentType.EPUBXFS_STR;
            case 25:
                return ContentType.KREPUBXFS_STR;
            case 26:
                return ContentType.WCA_STR;
            case 27:
                return ContentType.KRWCA_STR;
            case 30:
                return ContentType.BEMP4_STR;
            case 31:
                return ContentType.KRMP4_STR;
            case 32:
                return ContentType.EPUBS_STR;
            case 33:
                return ContentType.KREPUBS_STR;
            case 50:
                return ContentType.SHUNET_STR;
            case 51:
                return ContentType.KRSHUNET_STR;
            // Any code without a case reaches here, including 0, negative values, 3, 4, 28, 29, 34
            // to 49 and anything above 51; the checked exception forces callers to handle it.
            default:
                // The message carries the code, for example "invalid content type: 99".
                throw new InvalidContentTypeException("invalid content type: " + contentCode);
        }
    }

    /**
     * コンテンツファイルのタイプから数字を取得します。
     *
     * @param contentType 文字列のコンテンツコード
     * @return int数字のコンテンツタイプ
     */
    public static int getIntValueFromSring(String contentType) {
        // A null argument throws NullPointerException at equals. Each branch first compares the
        // exact String code and then the name ignoring case, and the first match wins; since no
        // code equals a name, the order of branches does not change the result.
        if (contentType.equals(PDF) || contentType.compareToIgnoreCase(PDF_STR) == 0) {
            // Example: "1", "pdf" and "PDF" all return 1.
            return PDF_INT;
        } else if (contentType.equals(KRPDF) || contentType.compareToIgnoreCase(KRPDF_STR) == 0) {
            return KRPDF_INT;
        } else if (contentType.equals(KRM) || contentType.compareToIgnoreCase(KRM_STR) == 0) {
            return KRM_INT;
        } else if (contentType.equals(EPUB) || contentType.compareToIgnoreCase(EPUB_STR) == 0) {
            return EPUB_INT;
        } else if (contentType.equals(KREPUB) || contentType.compareToIgnoreCase(KREPUB_STR) == 0) {
            return KREPUB_INT;
        } else if (contentType.equals(BEC) || contentType.compareToIgnoreCase(BEC_STR) == 0) {
            return BEC_INT;
        } else if (contentType.equals(KRBEC) || contentType.compareToIgnoreCase(KRBEC_STR) == 0) {
            return KRBEC_INT;
        } else if (contentType.equals(KRPDFX) || contentType.compareToIgnoreCase(KRPDFX_STR) == 0) {
            return KRPDFX_INT;
        } else if (contentType.equals(MCMAGAZINE) || contentType.compareToIgnoreCase(MCMAGAZINE_STR) == 0) {
            // "11" or "MCM" returns 11, because the name of this type is "mcm".
            return MCMAGAZINE_INT;
        } else if (contentType.equals(MCBOOK) || contentType.compareToIgnoreCase(MCBOOK_STR) == 0) {
            // "epubx" returns 12; "mcbook" matches no branch, falls through to parseInt and throws
            // NumberFormatException.
            return MCBOOK_INT;
        } else if (contentType.equals(MCCOMIC) || contentType.compareToIgnoreCase(MCCOMIC_STR) == 0) {
            return MCCOMIC_INT;
        } else if (contentType.equals(KREPA) || contentType.compareToIgnoreCase(KREPA_STR) == 0) {
            // "krepa" returns 14 here, while "epa" goes on to the next branch and returns 15.
            return KREPA_INT;
        } else if (contentType.equals(EPA) || contentType.compareToIgnoreCase(EPA_STR) == 0) {
            return EPA_INT;
        } else if (contentType.equals(DOCX) || contentType.compareToIgnoreCase(DOCX_STR) == 0) {
            return DOCX_INT;
        } else if (contentType.equals(KRDOCX) || contentType.compareToIgnoreCase(KRDOCX_STR) == 0) {
            return KRDOCX_INT;
        } else if (contentType.equals(XLSX) || contentType.compareToIgnoreCase(XLSX_STR) == 0) {
            return XLSX_INT;
        } else if (contentType.equals(KRXLSX) || contentType.compareToIgnoreCase(KRXLSX_STR) == 0) {
            return KRXLSX_INT;
        } else if (contentType.equals(PPTX) || contentType.compareToIgnoreCase(PPTX_STR) == 0) {
            return PPTX_INT;
        } else if (contentType.equals(KRPPTX) || contentType.compareToIgnoreCase(KRPPTX_STR) == 0) {
            return KRPPTX_INT;
        } else if (contentType.equals(MCMS) || contentType.compareToIgnoreCase(MCMS_STR) == 0) {
            return MCMS_INT;
        } else if (contentType.equals(KRMCMS) || contentType.compareToIgnoreCase(KRMCMS_STR) == 0) {
            return KRMCMS_INT;
        } else if (contentType.equals(EPUBXFS) || contentType.compareToIgnoreCase(EPUBXFS_STR) == 0) {
            return EPUBXFS_INT;
        } else if (contentType.equals(KREPUBXFS) || contentType.compareToIgnoreCase(KREPUBXFS_STR) == 0) {
            return KREPUBXFS_INT;
        } else if (contentType.equals(WCA) || contentType.compareToIgnoreCase(WCA_STR) == 0) {
            return WCA_INT;
        } else if (contentType.equals(KRWCA) || contentType.compareToIgnoreCase(KRWCA_STR) == 0) {
            return KRWCA_INT;
        } else if (contentType.equals(BEMP4) || contentType.compareToIgnoreCase(BEMP4_STR) == 0) {
            return BEMP4_INT;
        } else if (contentType.equals(KRMP4) || contentType.compareToIgnoreCase(KRMP4_STR) == 0) {
            return KRMP4_INT;
        } else if (contentType.equals(EPUBS) || contentType.compareToIgnoreCase(EPUBS_STR) == 0) {
            return EPUBS_INT;
        } else if (contentType.equals(KREPUBS) || contentType.compareToIgnoreCase(KREPUBS_STR) == 0) {
            return KREPUBS_INT;
        } else if (contentType.equals(SHUNET) || contentType.compareToIgnoreCase(SHUNET_STR) == 0) {
            return SHUNET_INT;
        } else if (contentType.equals(KRSHUNET) || contentType.compareToIgnoreCase(KRSHUNET_STR) == 0) {
            // "KrShunet" returns 51 through the case-insensitive comparison.
            return KRSHUNET_INT;
        }
        // Numeric text that matched no branch is returned without any check, so "99" gives 99 and
        // "3" gives 3, although getStringValueFromInt throws for both. Text that is not a number,
        // or a number padded with spaces such as " 6", throws NumberFormatException, because
        // parseInt does not trim.
        return Integer.parseInt(contentType);
    }
}
