/*
 * Checks that HTMLParser, given the page URL, resolves img sources to absolute URLs and keeps only
 * jpg and gif ones.
 */
import java.net.URL;
import org.junit.Test;
import static org.junit.Assert.*;

public class HTMLParserTest
{
  @Test
  public void keepsOnlyJpgAndGifSources() throws Exception
  {
    HTMLParser parser = new HTMLParser(new URL("http://localhost/dir/page.html"));
    // Covers spaced and unquoted src, upper-case extension, a dropped png, a dropped d=e.gif and
    // an absolute source.
    String html = "<html><img src = a.JPG ><img src=\"b.gif\"><img src=c.png><img src=d=e.gif >"
      + "<img src=\"http://localhost/f.gif\"><img src=g.jpg></html>";
    assertEquals("[http://localhost/dir/a.JPG, http://localhost/dir/b.gif, http://localhost/f.gif, http://localhost/dir/g.jpg]",
                 parser.parseImgTag(html.toCharArray()).toString());
  }
}
