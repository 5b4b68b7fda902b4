/*
 * Holds string constants tagged with the RegExp language annotation, so an IDE checks and
 * highlights them as regular expressions.
 */
package docs;

/**
 * Regular expressions marked with the {@code RegExp} language.
 */
import org.intellij.lang.annotations.Language;

class RegexPatterns {

    @Language("RegExp")
    private static final String TEXT =
            "";

    @Language("RegExp")
    private static final String WIDTH =
            "";

    @Language("RegExp")
    private static final String HEIGHT_REGEX =
            "";

    @Language("RegExp")
    private static final String COLOR_REGEX =
            "";

    @Language("RegExp")
    private static final String SIZE_REGEX =
            "";
    /**
     * Package-private, unlike the other patterns, so other classes in the docs package can read
     * it.
     */
    @Language("RegExp")
    static final String NAME_REGEX =
            "";

    @Language("RegExp")
    private static final String STYLE_REGEX =
            "";
}
