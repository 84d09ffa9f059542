/*
 * Worker thread that downloads one page and, when asked, the images that page references, and
 * reports progress by recolouring the applet's button. run reads the page line by line and keeps
 * the text from the first line starting with an <html tag (indented or not) onward. It hands that
 * text to HTMLParser for .jpg and .gif SRC URLs, then reads each image to its end and discards the
 * bytes. stopCacheURL sets a flag that the read loops check between lines or blocks. A null
 * applet, as URLListThread passes, suppresses all colour updates.
 */
import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class CacheURLThread extends Thread
{
  private URL url;                               // The URL to be cached
  private BufferedInputStream inputStream = null;   // Stream used to open and read URL
  private BufferedReader reader           = null;   // Stream used to read URL
  private CacheURL applet;                          // applet instance
  /**
   * True from the start of run until closeStreams runs.
   */
  public  boolean  isRunning;                       // is the thread still running?
  /**
   * Set by stopCacheURL or closeStreams, and polled inside both read loops in run.
   */
  private boolean  stopped;                         // is the thread stopped?
  private Vector   imageURLs;                       // hold the URL objects of the images extracted from the HTML page
  private StringBuffer htmlBuffer;                  // hold the HTML part of the page
  private HTMLParser parser;                        // parser used to get the images from the HTML code
  private boolean cacheImages;                      // should images be cached?

  public CacheURLThread(URL u, boolean cI, CacheURL applet)
  {
    // The parser keeps the page URL so it can resolve relative SRC values.
    parser = new HTMLParser(u);
    htmlBuffer = new StringBuffer();
    imageURLs = new Vector();
    url = u;
    cacheImages = cI;
    this.applet = applet;
    isRunning = false;
    stopped = false;
  }

  // Function to cache the URL set
  public void run()
  {
    // Use a buffered reader and input stream 
    // to open the URL and start downloading it
    try {
      boolean htmlFound = false;
      isRunning = true;

      // Set the applet button's color to yellow
      // to signifiy that caching of the page has 
      // started
      setAppletButtonColor(Color.yellow);

      // Open the URL for reading and start reading it
      URLConnection urlConn = url.openConnection();
      reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

      String s;
      // Lines before one that starts with <html (case ignored, leading spaces allowed) are dropped,
      // and readLine strips line endings, so one newline is added back for each kept line.
      while ((s = reader.readLine()) != null)
      {
        if(stopped)      // user clicks stop button
        {
          closeStreams();
          return;
        }  

        // Seach for the presence of <HTML> tag
        if(s.trim().toLowerCase().startsWith("<html"))
          htmlFound = true;

        // If <HTML> tag found, add text to htmlBuffer
        if(htmlFound)
          htmlBuffer.append(s + "\n");
      }
      
      // Change the applet button's color to orange 
      // to signify that HTML has been cached
      setAppletButtonColor(Color.orange);

      // If cacheImages option set, cache images found in HTML
      if (cacheImages && !stopped)
      {
        // Without an <html line, imageURLs stays the empty Vector from the constructor, so no
        // images are fetched, yet the button still turns green.
        if(htmlFound)
          imageURLs = parser.parseImgTag(htmlBuffer.toString().toCharArray());
  
        int size = imageURLs.size();
        if (size > 0)     // if images are found
        {
          // One 8 KB buffer is reused for every image; the bytes are read only to pull each image
          // through its connection and are overwritten each time.
          byte data[] = new byte[8192];

          // Download the images and close the streams
          for (int i=0; i<size; i++)
          {
            try
            {
              int sz = 0;
              BufferedInputStream imageStream = new BufferedInputStream(((URL) imageURLs.elementAt(i)).openConnection().getInputStream());
              while ((sz = imageStream.read(data)) != -1)
              {
                if(stopped)      // user clicks stop button
                {
                  closeStreams();
                  // Ends run as a stop during the page read does, with no colour change.
                  imageStream.close();
                  return;
                }  
              }
              imageStream.close();
              System.out.println("Cached: "+((URL) imageURLs.elementAt(i)).toString());
            }
            catch(Exception e){ System.out.println("Exception: "+e.getMessage()); }
          }
        }
        // Set the applet button's color to green
        // to signifiy that caching of the images
        // has finished
        setAppletButtonColor(Color.green);
      }
      // Logged on both the HTML-only path and the image path.
      System.out.println("Cached: "+url);
      closeStreams();
    }
    
    // Catch any exceptions and write out a message
    // to the user
    catch(Exception e)
    {
      System.out.println("Exception (in CacheURLThread.class): "+e.getMessage());
      closeStreams();
      // Any failure while opening or reading the page turns the button red; image errors are
      // caught one by one above and leave the colour alone.
      setAppletButtonColor(Color.red);
    }
  }

  // Function to stop the caching process
  // closeStreams() function called when the reading process has 
  // finished completely
  public void stopCacheURL()
  {
    stopped = true;
  }

  // Function to close stream pointers
  private void closeStreams()
  {
    try
    {
      // Also sets stopped, so the read loops treat the thread as finished once the streams are
      // closed.
      stopped = true;
      if(inputStream != null)
        inputStream.close();
      if(reader != null)
        reader.close();
      isRunning = false;
    }
    catch(IOException e)
    { 
      System.out.println("IOException: "+e.getMessage());
      setAppletButtonColor(Color.red);
    }
  }

  // Function to set the applet's button color
  private void setAppletButtonColor(Color c)
  {
    if (applet != null)
    applet.setButtonColor(c);
  }
}
