/*
 * One test a job of the applet, driven as its host drives it: setStub, init, presses and hovers.
 * Pages and images come from an HttpServer on 127.0.0.1 that records the paths it served.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

public class CacheURLTest
{
  /**
   * Started once for the whole class; base is filled in only after start, because port 0 lets the
   * system pick a free port.
   */
  static HttpServer server;
  static String base;
  /**
   * Request paths in arrival order, appended from handler threads while tests read them, hence the
   * copy-on-write list.
   */
  static List<String> served = new CopyOnWriteArrayList<String>();
  /**
   * Never reset, so a contains check on it can also match lines printed by an earlier test.
   */
  static ByteArrayOutputStream printed = new ByteArrayOutputStream();
  /**
   * Replaced on every load, so it is always the stub of the most recently loaded applet.
   */
  TestHost host;

  /**
   * Four img tags in order one.gif, three.gif, two.jpg and four.png; the caching test expects the
   * first three fetched in that order and the png never requested.
   */
  static final String PAGE = "<!DOCTYPE html>\n  <html lang=\"en\">\n<body><img src=\"pics/one.gif\"> <IMG border=0 src=three.gif>\n"
    + "<img alt=x src=two.jpg><img src=\"four.png\"></body>\n</html>\n";

  @BeforeClass
  public static void startServer() throws Exception
  {
    // Set before the server starts so every line the applet prints in any test lands in printed.
    System.setOut(new PrintStream(printed, true));
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // With a cached pool each exchange gets its own thread, so a five-second slow body does not
    // hold up other requests.
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange)
      {
        String path = exchange.getRequestURI().getPath();
        served.add(path);
        try
        {
          // page.html and list.txt get fixed bodies, any .gif, .jpg or .png gets a short image
          // body, and everything else gets null; list.txt lists page.html, a blank line, pic.gif,
          // an ftp URL and a bare relative name.
          String text = path.equals("/site/page.html") ? PAGE
            : path.equals("/site/list.txt") ? base + "/site/page.html\n\n" + base + "/site/pic.gif\nftp://localhost/f.gif\nnever.html\n"
            : path.matches(".*\\.(gif|jpg|png)") ? "GIF89a" : null;
          // Unknown paths not under /slow get 404 with no body, since -1 means no response body;
          // null-text /slow paths fall through to the drip.
          if (text == null && !path.startsWith("/slow"))
            exchange.sendResponseHeaders(404, -1);
          else
          {
            Thread.sleep(300);       // long enough to see the button yellow
            // Length 0 means a chunked body of unknown size, so the drip can be streamed.
            exchange.sendResponseHeaders(200, 0);
            OutputStream body = exchange.getResponseBody();
            // A slow page or list drips one line every 100 ms for 5 s.
            for (int i = 0; text == null && i < 50; i++, Thread.sleep(100))
            {
              body.write("<html>\n".getBytes());
              body.flush();
            }
            body.write(text == null ? new byte[0] : text.getBytes());
          }
        }
        catch (Exception e) {}
        // Reached even when a write fails after the client has gone, because the catch swallows
        // the exception.
        exchange.close();
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stopServer()
  {
    // A delay of 0 stops at once without waiting for open exchanges.
    server.stop(0);
  }

  /**
   * The document base is /site/index.html, so a relative linkURL such as page.html resolves to
   * base + /site/page.html. Params come as name/value pairs, and an odd count throws. setStub
   * comes before init, as a host would call them.
   */
  CacheURL load(String... params) throws Exception
  {
    host = new TestHost(new URL(base + "/site/index.html"));
    for (int i = 0; i < params.length; i += 2)
      host.params.put(params[i], params[i + 1]);
    CacheURL applet = new CacheURL();
    applet.setStub(host);
    applet.init();
    return applet;
  }

  void press(CacheURL applet)
  {
    // Calls the listener directly on the test thread rather than going through the AWT event
    // queue.
    applet.actionPerformed(new ActionEvent(applet.appletButton, ActionEvent.ACTION_PERFORMED, ""));
  }

  static void waitFor(Callable<Boolean> condition) throws Exception
  {
    // Polls every 10 ms, checking the condition before the clock, so a condition that turns true
    // at the deadline still passes; on timeout the failure carries everything printed.
    for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(10))
      assertTrue("timed out; printed:\n" + printed, System.currentTimeMillis() < end);
  }

  @Test
  public void loadShowsBlueButtonForResolvedLink() throws Exception
  {
    CacheURL applet = load("linkText", "Page", "linkURL", "page.html", "buttonText", "Go", "fontSize", "14");
    assertTrue(printed.toString().contains("CacheURL 1.0 Trial Version"));
    assertEquals("Go", applet.appletButton.getLabel());
    assertSame(Color.blue, applet.appletButton.getBackground());
    assertEquals(new Font("SansSerif", Font.BOLD, 14), applet.appletButton.getFont());
    assertTrue(applet.appletButton.isVisible());

    // A fontSize of "8pt" is expected to give size 8, and linkURL is expected to be stored as the
    // resolved absolute URL.
    applet = load("linkText", "Page", "linkURL", "page.html", "fontSize", "8pt");
    assertEquals(8, applet.appletButton.getFont().getSize());
    assertEquals(base + "/site/page.html", applet.linkURL);

    // Missing either linkText or linkURL is expected to hide the button.
    assertFalse(load("linkURL", "page.html").appletButton.isVisible());
    assertFalse(load("linkText", "Page").appletButton.isVisible());
  }

  @Test
  public void hoverStatusFollowsColour() throws Exception
  {
    CacheURL applet = load("linkText", "Page", "linkURL", "page.html");
    Color[] colours = {Color.blue, Color.orange, Color.green, Color.yellow, Color.red};
    // Each prefix pairs with the colour at the same index, so orange and green share "Show URL: ".
    String[] words = {"Cache URL: ", "Show URL: ", "Show URL: ", "Caching URL: ", "Exception: "};
    for (int i = 0; i < colours.length; i++)
    {
      applet.setButtonColor(colours[i]);
      applet.mouseEntered(new MouseEvent(applet.appletButton, MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, 0, false));
      assertEquals(words[i] + "Page (" + base + "/site/page.html)", host.status);
    }
  }

  @Test
  public void pressCachesPageAndItsImages() throws Exception
  {
    final CacheURL applet = load("linkText", "Page", "linkURL", "page.html", "cacheImages", "yes");
    // Cleared after load, so only requests caused by the press are counted.
    served.clear();
    press(applet);
    // Yellow is expected while fetching, and the server's 300 ms delay keeps it there long enough
    // to observe.
    waitFor(new Callable<Boolean>() { public Boolean call() { return applet.appletButton.getBackground() == Color.yellow; } });
    applet.cacheThread.join(5000);
    assertSame(Color.green, applet.appletButton.getBackground());
    assertEquals(Arrays.asList("/site/page.html", "/site/pics/one.gif", "/site/three.gif", "/site/two.jpg"), served);
    assertTrue(printed.toString().contains("Cached: " + base + "/site/three.gif"));
    assertTrue(printed.toString().contains("Cached: " + base + "/site/page.html"));

    // With cacheImages set to no, only the page is fetched and the button is expected to end
    // orange, not green.
    CacheURL htmlOnly = load("linkText", "Page", "linkURL", "page.html", "cacheImages", "no");
    served.clear();
    press(htmlOnly);
    htmlOnly.cacheThread.join(5000);
    assertSame(Color.orange, htmlOnly.appletButton.getBackground());
    assertEquals(Arrays.asList("/site/page.html"), served);
  }

  @Test
  public void pressTurnsRedOnMissingPageOrOtherProtocol() throws Exception
  {
    // missing.html gets a 404 from the server, which is expected to end red.
    CacheURL applet = load("linkText", "Page", "linkURL", "missing.html");
    press(applet);
    applet.cacheThread.join(5000);
    assertSame(Color.red, applet.appletButton.getBackground());

    // No join follows, because for ftp the status and red colour are expected as soon as press
    // returns.
    applet = load("linkText", "Page", "linkURL", "ftp://localhost/page.html");
    press(applet);
    assertEquals("Protocol not supported: ftp", host.status);
    assertSame(Color.red, applet.appletButton.getBackground());
  }

  @Test
  public void pressOpensLinkOnlyOnceFetched() throws Exception
  {
    CacheURL applet = load("linkText", "Page", "linkURL", "page.html");
    for (Color colour : new Color[] {Color.orange, Color.green})
    {
      host.shownURL = null;
      applet.setButtonColor(colour);
      press(applet);
      assertEquals(base + "/site/page.html", host.shownURL);
      assertEquals("_blank", host.shownTarget);
    }
    // Yellow and red presses only set the status: no document is shown and no caching thread
    // starts.
    host.shownURL = null;
    applet.setButtonColor(Color.yellow);
    press(applet);
    assertEquals("Caching URL: Page (" + base + "/site/page.html)", host.status);
    applet.setButtonColor(Color.red);
    press(applet);
    assertEquals("Exception: Page (" + base + "/site/page.html)", host.status);
    assertNull(host.shownURL);
    assertNull(applet.cacheThread);
  }

  @Test
  public void urlListFetchesEveryHttpLine() throws Exception
  {
    // Cleared before load because the list is fetched during init.
    served.clear();
    CacheURL applet = load("linkText", "Page", "linkURL", "page.html", "urlList", base + "/site/list.txt");
    applet.urlListThread.join(5000);
    // two.jpg is an image inside page.html, so the test polls for it after the list thread has
    // ended.
    waitFor(new Callable<Boolean>() { public Boolean call() { return served.contains("/site/two.jpg"); } });
    assertTrue(served.containsAll(Arrays.asList("/site/list.txt", "/site/page.html", "/site/pic.gif")));
    // The bare relative name is expected to be skipped, and the ftp line to print an
    // unsupported-protocol message.
    assertFalse(served.contains("/site/never.html"));
    assertTrue(printed.toString().contains("Unsupported Protocol Exception"));
  }

  @Test
  public void destroyStopsCachingAndListThreads() throws Exception
  {
    // /slow.html is root-relative and resolves to base + /slow.html; both it and /slow.txt drip
    // for 5 s.
    final CacheURL applet = load("linkText", "Page", "linkURL", "/slow.html", "urlList", base + "/slow.txt");
    press(applet);
    Thread caching = applet.cacheThread, list = applet.urlListThread;
    waitFor(new Callable<Boolean>() { public Boolean call() { return served.contains("/slow.html"); } });
    // Timed from the moment slow.html is requested; both threads must end within 2 s, well before
    // the 5 s drip ends.
    long start = System.currentTimeMillis();
    applet.destroy();
    caching.join(5000);
    list.join(5000);
    assertFalse(caching.isAlive() || list.isAlive());
    assertTrue(System.currentTimeMillis() - start < 2000);
  }

  @Test
  public void unregisteredPressOnlyShowsNotice() throws Exception
  {
    CacheURL applet = load("linkText", "Page", "linkURL", "page.html");
    // Cleared after init, so only the press sees the unregistered state.
    applet.isRegistered = false;
    press(applet);
    assertEquals("Your trial period is over. Please register this software.", host.status);
    assertNull(applet.cacheThread);
  }

  @Test
  public void hostInfoNamesAppletAndParameters()
  {
    // No stub and no init: the info methods are expected to work on a bare applet.
    CacheURL applet = new CacheURL();
    assertTrue(applet.getAppletInfo().startsWith("CacheURL Applet"));
    for (String[] row : applet.getParameterInfo())
      assertTrue(row[0], row.length == 3 && Arrays.asList("urlList", "linkText", "linkURL", "cacheImages", "fontSize").contains(row[0]));
  }
}
