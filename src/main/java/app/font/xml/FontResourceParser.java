/*
 * Reads an Android font-family XML resource into either a provider-backed font request or a list
 * of local font entries. parse advances to the first start tag, and parseFamily checks that it is
 * font-family. parseFontFamily then picks the provider form when the authority, package and query
 * attributes are all set; otherwise it collects font children through parseFont. skipElement
 * consumes unwanted subtrees so the parser stays on matching tags. readCertificates turns a
 * resource array of base64 strings into certificate byte lists for the provider request.
 */
package app.font.xml;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import androidx.core.R;
import androidx.core.provider.FontRequest;

public abstract class FontResourceParser {
    /**
     * Parses a font family from the first start tag of the given XML parser.
     */
    public static FontFamilyEntry parse(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        // Event codes follow XmlPullParser: 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
        int next;
        while (true) {
            next = xmlPullParser.next();
            // Text, comments and other events before the root element are passed over until a
            // start tag or the end of the document appears.
            if (next == 2 || next == 1) {
                break;
            }
        }
        if (next == 2) {
            return parseFamily(xmlPullParser, resources);
        }
        // Reached only when the document ends without any start tag.
        throw new XmlPullParserException("No start tag found");
    }

    /**
     * Returns an empty list for resource id 0 or for an empty array; otherwise each set of base64
     * strings becomes one list of decoded byte arrays.
     */
    public static List<List<byte[]>> readCertificates(Resources resources, int resId) {
        List certificateList;
        if (resId == 0) {
            return Collections.emptyList();
        }
        TypedArray typedArray = resources.obtainTypedArray(resId);
        try {
            if (typedArray.length() == 0) {
                return Collections.emptyList();
            }
            ArrayList result = new ArrayList();
            // An array of references holds several certificate sets, otherwise the array itself is one set
            if (getAttributeType(typedArray, 0) == 1) {
                for (int i = 0; i < typedArray.length(); i++) {
                    int resourceId = typedArray.getResourceId(i, 0);
                    // Entries without a resource reference are dropped, so the result can hold
                    // fewer sets than the array has items.
                    if (resourceId != 0) {
                        result.add(decodeCertificates(resources.getStringArray(resourceId)));
                    }
                }
            } else {
                result.add(decodeCertificates(resources.getStringArray(resId)));
            }
            certificateList = result;
            return certificateList;
        } finally {
            // Runs on every path, including the early return for an empty array.
            typedArray.recycle();
        }
    }

    private static int getAttributeType(TypedArray typedArray, int i) {
        return typedArray.getType(i);
    }

    private static FontFamilyEntry parseFamily(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        // require throws an XmlPullParserException unless the parser sits on a start tag named
        // font-family.
        xmlPullParser.require(2, null, "font-family");
        if (xmlPullParser.getName().equals("font-family")) {
            return parseFontFamily(xmlPullParser, resources);
        }
        skipElement(xmlPullParser);
        return null;
    }

    private static FontFamilyEntry parseFontFamily(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        // All family attributes are read and the typed array is recycled before any child element
        // is parsed.
        TypedArray attributes = resources.obtainAttributes(Xml.asAttributeSet(xmlPullParser), R.styleable.FontFamily);
        String providerAuthority = attributes.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = attributes.getString(R.styleable.FontFamily_fontProviderPackage);
        String providerQuery = attributes.getString(R.styleable.FontFamily_fontProviderQuery);
        int certificatesResId = attributes.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // The fetch strategy defaults to 1 and the timeout to 500 when the attributes are absent.
        int fetchStrategy = attributes.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy, 1);
        int fetchTimeout = attributes.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout, 500);
        String systemFontFamily = attributes.getString(R.styleable.FontFamily_fontProviderSystemFontFamily);
        attributes.recycle();
        // A provider family needs all three of authority, package and query; if any one is
        // missing, the element is parsed as a list of local fonts instead.
        if (providerAuthority != null && providerPackage != null && providerQuery != null) {
            // The provider form keeps no child elements; content is consumed until the end tag
            // closing font-family.
            while (xmlPullParser.next() != 3) {
                skipElement(xmlPullParser);
            }
            // Certificates are read only now, and an unset certificates attribute (id 0) gives an
            // empty list.
            return new ProviderFontFamily(new FontRequest(providerAuthority, providerPackage, providerQuery, readCertificates(resources, certificatesResId)), fetchStrategy, fetchTimeout, systemFontFamily);
        }
        ArrayList fonts = new ArrayList();
        // Only start tags named font are parsed. Other start tags are skipped along with their
        // subtrees, and text events are ignored.
        while (xmlPullParser.next() != 3) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.getName().equals("font")) {
                    fonts.add(parseFont(xmlPullParser, resources));
                } else {
                    skipElement(xmlPullParser);
                }
            }
        }
        // A local family with no font children yields null rather than an empty list.
        if (fonts.isEmpty()) {
            return null;
        }
        return new FontFamilyList((FontEntry[]) fonts.toArray(new FontEntry[fonts.size()]));
    }

    private static FontEntry parseFont(XmlPullParser xmlPullParser, Resources resources) throws XmlPullParserException, IOException {
        TypedArray attributes = resources.obtainAttributes(Xml.asAttributeSet(xmlPullParser), R.styleable.FontFamilyFont);
        // Each value is read from its primary attribute, falling back to the alternative one
        int weightAttr = attributes.hasValue(R.styleable.FontFamilyFont_fontWeight) ? R.styleable.FontFamilyFont_fontWeight : R.styleable.FontFamilyFont_android_fontWeight;
        // Weight defaults to 400 when neither weight attribute is set.
        int weight = attributes.getInt(weightAttr, 400);
        int styleAttr = attributes.hasValue(R.styleable.FontFamilyFont_fontStyle) ? R.styleable.FontFamilyFont_fontStyle : R.styleable.FontFamilyFont_android_fontStyle;
        // Only a style value of 1 counts as italic; the default 0 and any other value give
        // upright.
        boolean italic = 1 == attributes.getInt(styleAttr, 0);
        int ttcIndexAttr = attributes.hasValue(R.styleable.FontFamilyFont_ttcIndex) ? R.styleable.FontFamilyFont_ttcIndex : R.styleable.FontFamilyFont_android_ttcIndex;
        int variationSettingsAttr = attributes.hasValue(R.styleable.FontFamilyFont_fontVariationSettings) ? R.styleable.FontFamilyFont_fontVariationSettings : R.styleable.FontFamilyFont_android_fontVariationSettings;
        String variationSettings = attributes.getString(variationSettingsAttr);
        int ttcIndex = attributes.getInt(ttcIndexAttr, 0);
        int fileAttr = attributes.hasValue(R.styleable.FontFamilyFont_font) ? R.styleable.FontFamilyFont_font : R.styleable.FontFamilyFont_android_font;
        // The same file attribute yields both a resource id (0 when it is not a reference) and its
        // string form.
        int resourceId = attributes.getResourceId(fileAttr, 0);
        String fileName = attributes.getString(fileAttr);
        attributes.recycle();
        // Nested children of a font are skipped, leaving the parser on the font end tag so the
        // caller's next() reaches the following sibling.
        while (xmlPullParser.next() != 3) {
            skipElement(xmlPullParser);
        }
        return new FontEntry(fileName, weight, italic, variationSettings, ttcIndex, resourceId);
    }

    /**
     * Skips the current element together with all of its children.
     */
    private static void skipElement(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        // The depth starts at 1 for the current start tag; each nested start tag adds one and each
        // end tag subtracts one. For example, from a in <a><b/></a>: b start gives 2, b end gives
        // 1, a end gives 0 and the loop stops there.
        int i = 1;
        while (i > 0) {
            int next = xmlPullParser.next();
            if (next != 2) {
                if (next == 3) {
                    i--;
                }
            } else {
                i++;
            }
        }
    }

    /**
     * Flag 0 is Base64.DEFAULT; decoded arrays keep the input order, and an empty input gives an
     * empty list.
     */
    private static List<byte[]> decodeCertificates(String[] encoded) {
        ArrayList result = new ArrayList();
        for (String value : encoded) {
            result.add(Base64.decode(value, 0));
        }
        return result;
    }

    /**
     * Common type of the two parse results, FontFamilyList and ProviderFontFamily.
     */
    public interface FontFamilyEntry {
    }

    /**
     * One font element. fileName is the string form of the font attribute, and resourceId is its
     * reference, or 0 when there is none.
     */
    public static final class FontEntry {
        private final String fileName;
        private int weight;
        private boolean italic;
        private String variationSettings;
        private int ttcIndex;
        private int resourceId;

        public FontEntry(String fileName, int weight, boolean italic, String variationSettings, int ttcIndex, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = italic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getResourceId() {
            return this.resourceId;
        }

        public int getTtcIndex() {
            return this.ttcIndex;
        }

        public String getVariationSettings() {
            return this.variationSettings;
        }

        public int getWeight() {
            return this.weight;
        }

        public boolean isItalic() {
            return this.italic;
        }
    }

    /**
     * Holds the parsed entries in document order; the array is stored and returned exactly as
     * passed in.
     */
    public static final class FontFamilyList implements FontFamilyEntry {
        private final FontEntry[] fonts;

        public FontFamilyList(FontEntry[] fonts) {
            this.fonts = fonts;
        }

        public FontEntry[] getFonts() {
            return this.fonts;
        }
    }

    /**
     * A font family to be fetched from a provider: the request with its certificate sets, plus the
     * fetch strategy, the timeout and an optional system font family name, any of which may be
     * null.
     */
    public static final class ProviderFontFamily implements FontFamilyEntry {
        private final FontRequest request;
        private final int fetchStrategy;
        private final int timeoutMillis;
        private final String systemFontFamily;

        public ProviderFontFamily(FontRequest request, int fetchStrategy, int timeoutMillis, String systemFontFamily) {
            this.request = request;
            this.fetchStrategy = fetchStrategy;
            this.timeoutMillis = timeoutMillis;
            this.systemFontFamily = systemFontFamily;
        }

        public int getFetchStrategy() {
            return this.fetchStrategy;
        }

        public FontRequest getRequest() {
            return this.request;
        }

        public String getSystemFontFamily() {
            return this.systemFontFamily;
        }

        public int getTimeoutMillis() {
            return this.timeoutMillis;
        }
    }
}
