/*
 * Finds the first "[text](url)" link in a string, keeping the whole input as the source and the
 * bracketed and parenthesised parts as text and url. Input with no such link throws
 * InvalidLinkException, so a built object always holds a non-empty text and url.
 */
package app.widget;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 封装 Markdown “文字链接” 基础信息
 */
public class MarkdownLink implements Serializable {

    private String source;
    private String text;
    private String url;

    /**
     * Each part needs at least one character and may contain no brackets or parentheses, so
     * "[](x)" and "[a(b)](c)" do not match.
     */
    private Pattern linkWithUrlPattern = Pattern.compile("\\[{1}([^\\[\\]\\(\\)]+)\\]\\({1}([^\\[\\]\\(\\)]+)\\)");
    private Pattern linkPattern = Pattern.compile("\\[{1}([^\\[\\]\\(\\)]+)\\]");
    private Pattern urlPattern = Pattern.compile("\\({1}([^\\[\\]\\(\\)]+)\\)");

    public MarkdownLink(String input) {

        Matcher matcher = linkWithUrlPattern.matcher(input);

        if (!matcher.find()) {
            throw new InvalidLinkException();
        }

        source = input;

        // Text and URL are taken from the matched link alone, so for "(a) [b](c)" the url is "c".
        text = parseText(matcher.group());
        url = parseUrl(matcher.group());
    }

    private String parseText(String input) {

        Matcher matcher = linkPattern.matcher(input);
        String content = "";

        if (matcher.find()) {
            content = matcher.group();
            // Strips the enclosing brackets, so "[docs]" becomes "docs"; parseUrl does the same
            // with parentheses.
            content = content.substring(1, content.length() - 1);
        }

        return content;
    }

    private String parseUrl(String input) {

        Matcher matcher = urlPattern.matcher(input);
        String url = "";

        if (matcher.find()) {
            url = matcher.group();
            url = url.substring(1, url.length() - 1);
        }

        return url;
    }

    public String getSource() {
        return source;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
