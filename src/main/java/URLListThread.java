/*
 * Worker thread that reads a plain-text list of URLs, one per line, and fetches each one. Blank
 * lines are skipped, and lines not starting with http are only logged. Each page URL gets its own
 * CacheURLThread, started at once with no applet, so no button colour changes. URLs ending in .gif
 * or .jpg are collected and downloaded one after another by this thread once the whole list is
 * read. stopURLList sets a flag that the read loops check.
 */
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class URLListThread extends Thread
{
  private URL url;                                  // The URL to be cached
  private BufferedInputStream inputStream = null;   // Stream used to open and read URL
  private BufferedReader reader           = null;   // Stream used to read URL
  private CacheURL applet;                          // applet instance
  public  boolean  isRunning;                       // is the thread still running?
  private boolean  stopped;                         // is the thread stopped?
  private Vector   imageURLs;                       // hold the URL objects of the images extracted from the HTML page
  private boolean cacheImages;                      // should images be cached?

  public URLListThread(URL u, boolean cI, CacheURL applet)
  {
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
      String s;
      isRunning = true;

      // Open the URL for reading and start reading it
      URLConnection urlConn = url.openConnection();
      reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

      // The stop flag is checked once per line, after readLine returns, so a slow read is not
      // interrupted.
      while ((s = reader.readLine()) != null)
      {
        // user clicks stop button
        if(stopped)
        {
          closeStreams();
          return;
        }  

        if(! s.equals(""))
        {
          if(s.toLowerCase().startsWith("http"))
          {
            try
            {
              URL newUrl = new URL(s);
              // getFile includes any query, so image.gif?x=1 is not treated as an image and goes
              // to a page thread instead.
              String str = newUrl.getFile().toLowerCase();
              if (str.endsWith(".gif") || str.endsWith(".jpg"))
              {
                imageURLs.addElement(newUrl);
              }
              else
              {
                // Passing null as the applet means these threads report only to standard output.
                new CacheURLThread(newUrl, cacheImages || !cacheImages, null).start();
              }
            }
            catch(MalformedURLException e){ System.out.println("MalformedURLException: "+e.getMessage()); } 
          }
          else
            System.out.println("Unsupported Protocol Exception");
        }
      }
      // The list reader is closed here, before the images are fetched; closeStreams closes it
      // again at the end.
      reader.close();

      // Cache images found in the URL list
      if (cacheImages || !cacheImages)
      {
        int size = imageURLs.size();
        if (size > 0)
        {
          // Download the images and close the streams
          for (int i=0; i<size; i++)
          {
            try
            {
              // One stream field is reused for each image, so closeStreams can close whichever
              // image stream is open.
              inputStream = new BufferedInputStream(((URL) imageURLs.elementAt(i)).openConnection().getInputStream());
              int sz = 0;
              byte data[] = new byte[8192];
              while ((sz = inputStream.read(data)) != -1)
              {
                if(stopped)      // user clicks stop button
                {
                  closeStreams();
                  return;
                }  
              }
              inputStream.close();
              System.out.println("Cached: "+((URL) imageURLs.elementAt(i)).toString());
            }
            catch(Exception e){ System.out.println("Exception: "+e.getMessage()); }
          }
        }
      }
      closeStreams();
    }
    
    // Catch any exceptions and write out a message
    // to the user
    catch(Exception e)
    {
      // A failure while reading the list ends this thread; page threads already started keep
      // running.
      System.out.println("Exception (in URLListThread.class): "+e.getMessage());
      closeStreams();
    }
  }

  // Function to stop the caching process
  // closeStreams() function called when the reading process has 
  // finished completely
  public void stopURLList()
  {
    stopped = true;
  }

  // Function to close stream pointers
  private void closeStreams()
  {
    try
    {
      // Unlike the version in CacheURLThread, this closeStreams leaves stopped unchanged.
      if(inputStream != null)
        inputStream.close();
      if(reader != null)
        reader.close();
      isRunning = false;
    }
    catch(IOException e)
    { 
      System.out.println("IOException: "+e.getMessage());
    }
  }
}
