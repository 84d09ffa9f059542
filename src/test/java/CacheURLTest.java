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
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import static org.junit.Assert.*;

public class CacheURLTest
{
  static HttpServer server;
  static String base;
  static List<String> served = new CopyOnWriteArrayList<String>();
  static ByteArrayOutputStream printed = new ByteArrayOutputStream();
  TestHost host;

  @BeforeClass
  public static void startServer() throws Exception
  {
    System.setOut(new PrintStream(printed, true));
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange)
      {
        String path = exchange.getRequestURI().getPath();
        served.add(path);
        try
        {
          byte[] body = path.endsWith(".gif") || path.endsWith(".jpg") || path.endsWith(".png") ? new byte[10000] : null;
          if (body != null)
          {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
          }
          else
            exchange.sendResponseHeaders(404, -1);
        }
        catch (Exception e) {}
        exchange.close();
      }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @AfterClass
  public static void stopServer()
  {
    server.stop(0);
  }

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

  @Test
  public void loadShowsBlueButtonForResolvedLink() throws Exception
  {
    CacheURL applet = load("linkText", "Page", "linkURL", "page.html", "buttonText", "Go", "fontSize", "14");
    assertTrue(printed.toString().contains("CacheURL 1.0 Trial Version"));
    assertEquals("Go", applet.appletButton.getLabel());
    assertSame(Color.blue, applet.appletButton.getBackground());
    assertEquals(new Font("SansSerif", Font.BOLD, 14), applet.appletButton.getFont());
    assertTrue(applet.appletButton.isVisible());
    assertEquals(base + "/site/page.html", applet.linkURL);
    assertFalse(load("linkURL", "page.html").appletButton.isVisible());
  }
}
