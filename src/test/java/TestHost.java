/*
 * The host's part in the tests: the AppletStub and AppletContext that a browser or javaws hands to
 * the applet. It holds the page URL and parameters, and records showStatus and showDocument.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plays both roles: getAppletContext returns this object, so showStatus and showDocument calls
 * land in fields the tests read.
 */
public class TestHost implements AppletStub, AppletContext
{
  /**
   * Serves as both document base and code base.
   */
  URL page;
  /**
   * Filled by the test before init; an absent name makes getParameter return null.
   */
  Map<String, String> params = new HashMap<String, String>();
  /**
   * Volatile because applet threads may write it while the test thread reads it.
   */
  volatile String status;
  /**
   * The one-argument showDocument records the target as _self.
   */
  String shownURL, shownTarget;

  TestHost(URL page)
  {
    this.page = page;
  }

  public boolean isActive() { return true; }
  public URL getDocumentBase() { return page; }
  public URL getCodeBase() { return page; }
  public String getParameter(String name) { return params.get(name); }
  public AppletContext getAppletContext() { return this; }
  public void appletResize(int width, int height) {}

  /**
   * Audio, image, applet and stream lookups are not exercised, so they return null or empty
   * values.
   */
  public AudioClip getAudioClip(URL url) { return null; }
  public Image getImage(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
  public void showDocument(URL url) { showDocument(url, "_self"); }
  public void showDocument(URL url, String target) { shownURL = url.toString(); shownTarget = target; }
  public void showStatus(String text) { status = text; }
  public void setStream(String key, InputStream stream) {}
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
