// Stand-in for MarkdownView (com.github.tiagohm.MarkdownView), because that JitPack-only artifact
// is not served here. It renders Markdown to HTML with commonmark and shows it in the WebView.
package br.tiagohm.markdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MarkdownView extends WebView {

    private static final Parser PARSER = Parser.builder().build();
    private static final HtmlRenderer RENDERER = HtmlRenderer.builder().build();

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadMarkdown(String markdown) {
        String html = RENDERER.render(PARSER.parse(markdown));
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
