/*
 * Applet that shows one button for a configured link; pressing it downloads that page, and
 * optionally its .jpg and .gif images, in a background CacheURLThread, and a later press opens the
 * link. The button's background colour is the shared state. init sets it blue; the worker thread
 * changes it through setButtonColor to yellow while fetching, orange once the HTML is read, green
 * after the images, and red on failure. actionPerformed and mouseEntered branch on that colour.
 * When an urlList parameter is given and the registration check passes, init also starts a
 * URLListThread that fetches every URL listed in that file.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CacheURL extends Applet implements MouseListener, ActionListener
{
  /**
   * When true, getParameter reads system properties instead of applet parameters.
   */
  boolean isStandalone = false;
  String urlList;
  String linkText;
  String linkURL;
  String buttonText;
  String cacheImages;
  String fontSize;
  /**
   * Point size for the button font, parsed from fontSize; it falls back to 8 when that text is not
   * an integer.
   */
  int theFontSize;
  boolean doCacheImages;
  /**
   * Set by checkRegistration; it decides whether init starts the urlList thread and whether button
   * presses act or only show a notice.
   */
  boolean isRegistered;

  Panel mainPanel;			// Panel for this applet
  Button appletButton;			// Button that caches URL

  CacheURLThread cacheThread  = null;
  URLListThread urlListThread = null;

  // Constructor
  public CacheURL()
  {
  }

  // Get a parameter value
  public String getParameter(String key, String def)
  {
    // Only a missing (null) parameter falls back to def; when present, the applet lookup runs
    // twice.
    return isStandalone ? System.getProperty(key, def) :
      (getParameter(key) != null ? getParameter(key) : def);
  }

  // Construct the applet
  public void init()
  {
    // Get the parameter values and store it in a string
    try { 
      // Runs first so isRegistered is settled before the urlList check at the end of init and the
      // button handlers read it.
      checkRegistration();

      urlList      = getParameter("urlList", "");
      linkText     = getParameter("linkText", "Link not specified");
      linkURL      = getParameter("linkURL", "URL not specified");
      buttonText   = getParameter("buttonText", "");
      cacheImages  = getParameter("cacheImages", "no");
      // Only yes, in any letter case, turns image fetching on; for example YES gives true and true
      // gives false.
      doCacheImages = cacheImages.equalsIgnoreCase("yes");

      // Get the size of font to be used
      fontSize     = getParameter("fontSize", "8");
      // A value such as 8pt throws NumberFormatException, which resets the size to 8; the link is
      // still resolved below.
      try { theFontSize  = new Integer(fontSize).intValue(); }
      catch (NumberFormatException e) { theFontSize = 8; }

      // Links starting with one of these scheme names are parsed as absolute; anything else, for
      // example page.html, is resolved against the page that holds the applet.
      String lowerLinkURL = linkURL.toLowerCase();
      if (lowerLinkURL.startsWith("http") ||
          lowerLinkURL.startsWith("ftp") ||
          lowerLinkURL.startsWith("mailto") ||
          lowerLinkURL.startsWith("gopher") ||
          lowerLinkURL.startsWith("telnet"))
        linkURL = new URL(linkURL).toString();
      else
        linkURL = new URL(getDocumentBase(), linkURL).toString();
    }

    // Catch exceptions
    catch(MalformedURLException e) { 
      // On a bad link the error is only logged, and linkURL keeps its unresolved text.
      System.out.println("MalformedURLException: " + e.getMessage());
    }
    catch (Exception e) {    
      System.out.println("Exception: "+e.getMessage());
    }

    // One layout and one constraints object serve both the button and the panel; the REMAINDER
    // gridwidth puts each component on its own row, and the equal weights with BOTH fill let both
    // stretch.
    GridBagLayout gridBagLayout = new GridBagLayout();      
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    
    setBackground(Color.white);
    setLayout(gridBagLayout);

    // Initialize the Button
    appletButton = new Button(buttonText);
    appletButton.setBackground(Color.blue);
    appletButton.setForeground(Color.white);
    appletButton.setFont(new Font("SansSerif", Font.BOLD, theFontSize));
    appletButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    appletButton.addActionListener(this);
    appletButton.addMouseListener(this);

    gridBagConstraints.weightx = 1.0d;
    gridBagConstraints.weighty = 1.0d;
    gridBagConstraints.insets = new Insets(0,0,0,0);
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagLayout.setConstraints(appletButton, gridBagConstraints);
    add(appletButton);

    // Initialize the main panel
    mainPanel = new Panel();
    mainPanel.setLayout(gridBagLayout);
    gridBagConstraints.weightx = 1.0d;
    gridBagConstraints.weighty = 1.0d;
    gridBagConstraints.insets = new Insets(0,0,0,0);
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagLayout.setConstraints(mainPanel, gridBagConstraints);
    add(mainPanel);

    // Hides the button when either parameter was missing, which it detects by comparing against
    // the defaults given to getParameter above; linkURL is read again, as it was resolved since.
    if((linkText.equals("Link not specified")) || (getParameter("linkURL", "URL not specified").equals("URL not specified")))
      appletButton.setVisible(false);

    // Unlike linkURL, urlList is not resolved against the document base, so it must be absolute; a
    // relative value only logs the exception below.
    if (isRegistered && !(urlList.equals("")))
    {
      try
      {
        urlListThread = new URLListThread(new URL(urlList), doCacheImages, this);
        urlListThread.start();
      }
      catch(MalformedURLException e)
      { System.out.println("MalformedURLException: "+e.getMessage()); }
    }
  }

  // Start the applet
  public void start()
  {
  }

  // Stop the applet
  public void stop()
  {
  }

  // Destroy the applet
  public void destroy()
  {
    // Only sets the threads' stop flags; it does not wait for the threads to end.
    if(cacheThread != null)
    {
      cacheThread.stopCacheURL();
      cacheThread = null;
    }
    if(urlListThread != null)
    {
      urlListThread.stopURLList();
      urlListThread = null;
    }
  }

  // Get applet Information
  public String getAppletInfo()
  {
    return "CacheURL Applet Copyright 2000 by Alex Example. All rights reserved.";
  }

  // Get applet parameter info  
  public String[][] getParameterInfo()
  {
    String pinfo[][] =
    {
      {"urlList",     "String", "File contianing list of urls to cache"},
      {"linkText",    "String", "Text of the hyperlink"},
      {"linkURL",     "String", "URL of the link"},
      {"cacheImages", "String", "Should the applet cache images? (yes or no). The default is no."},
      {"fontSize",    "String", "Used to set the size of text that appears on the button. Default is 8."}
    };
    return pinfo;
  }

  // Called by the runtime system when the button is pressed
  public void actionPerformed(ActionEvent evt)
  {
    Object eventObject = evt.getSource();
    // The colour is compared by reference, which relies on init and every shown caller of
    // setButtonColor passing the Color constants themselves.
    Color buttonBackground = appletButton.getBackground();

    if (eventObject == appletButton)
    {
      if (isRegistered)
      {
        // Blue starts a fetch; orange or green means the page has been fetched, so the press opens
        // the link; yellow and red only report status.
        if (buttonBackground == Color.blue){
          startCaching();
        }
        else if (buttonBackground == Color.orange || buttonBackground == Color.green){
          openLink();
        }
        else if (buttonBackground == Color.yellow){
          getAppletContext().showStatus("Caching URL: "+linkText+" ("+linkURL+")");
        }
        else if (buttonBackground == Color.red){
          getAppletContext().showStatus("Exception: "+linkText+" ("+linkURL+")");
        }
      }
      else
      {
        getAppletContext().showStatus("Your trial period is over. Please register this software.");
      }
    }
   // Keyboard focus leaves the button after every action event, whatever branch ran.
   appletButton.transferFocus();
 }

  // Called by the runtime system when mouse enters the applet
  public void mouseEntered(MouseEvent evt)
  {
    Object eventObject = evt.getSource();
    Color buttonBackground = appletButton.getBackground();

    // The whole colour chain is the body of this if, so events from other sources show nothing;
    // unlike actionPerformed, no registration check applies here.
    if (eventObject == appletButton)
      if (buttonBackground == Color.blue){
        getAppletContext().showStatus("Cache URL: "+linkText+" ("+linkURL+")");
      }
      else if (buttonBackground == Color.orange || buttonBackground == Color.green){
        getAppletContext().showStatus("Show URL: "+linkText+" ("+linkURL+")");
      }
      else if (buttonBackground == Color.yellow){
        getAppletContext().showStatus("Caching URL: "+linkText+" ("+linkURL+")");
      }
      else if (buttonBackground == Color.red){
        getAppletContext().showStatus("Exception: "+linkText+" ("+linkURL+")");
      }
  }

  // Called by the runtime system when mouse button is released
  public void mouseReleased(MouseEvent evt){}

  // Called by the runtime system when mouse button is pressed
  public void mousePressed(MouseEvent evt){}

  // Called by the runtime system when mouse exits the applet
  public void mouseExited(MouseEvent evt){}

  // Called by the runtime system when mouse button is clicked
  public void mouseClicked(MouseEvent evt){}

  // Function to set the button color
  public void setButtonColor(Color newColor)
  {
    appletButton.setBackground(newColor);

    // Light backgrounds get black text, and the others (blue and red) get white, so the label
    // stays readable.
    if (newColor == Color.yellow || newColor == Color.green || newColor == Color.orange)
      appletButton.setForeground(Color.black);
    else
      appletButton.setForeground(Color.white);
  }

  // Function to start caching the provided linkURL
  private void startCaching()
  {
    try
    {
      URL url = new URL(linkURL);
      // The protocol must be exactly http; for example, an https or ftp link turns the button red
      // with a status message.
      if (url.getProtocol().equals("http"))
      {
        // The thread reports progress by recolouring the button through this applet, and this
        // handler returns at once.
        cacheThread = new CacheURLThread(url, doCacheImages, this);
        cacheThread.start();
      }
      else
      {
        getAppletContext().showStatus("Protocol not supported: "+url.getProtocol());
        setButtonColor(Color.red);
      }
    }
    catch(MalformedURLException e)
    {
      getAppletContext().showStatus("MalformedURLException: "+e.getMessage());
      System.out.println("MalformedURLException: "+e.getMessage());
      setButtonColor(Color.red);
    }
    catch (Exception e)
    {
      getAppletContext().showStatus("Exception: "+e.getMessage());
      setButtonColor(Color.red);
    }
  }

  // Function to open the provided linkURL
  private void openLink()
  {
    try
    {
      URL url = new URL(linkURL);
      // The _blank target asks the browser to open the link in a new window.
      getAppletContext().showDocument(url, "_blank");
    }
    catch(MalformedURLException e)
    { 
      getAppletContext().showStatus("MalformedURLException: "+e.getMessage());
      System.out.println("MalformedURLException: "+e.getMessage());
    }
  }

  // Function that checks registration of this software
  private void checkRegistration()
  {
    // Compares the bundled RegInfo string with this literal; a mismatch leaves isRegistered false,
    // so presses only show the notice and no urlList thread starts.
    if(RegInfo.getInfo().equals("Er^&yK{.n#"))               //If the info string matches
    {
      if(! RegInfo.getIsRegistered())              //And it hasn't been registered
      {
        // GregorianCalendar counts months from zero, so the stored triple is read in that form;
        // one month is then added to get the end of the trial.
        Calendar expDate = new GregorianCalendar(RegInfo.getDate()[0],
                                                 RegInfo.getDate()[1],
                                                 RegInfo.getDate()[2]);
        Calendar currentDate = new GregorianCalendar();
        currentDate.setTime(new Date());
        expDate.add(Calendar.MONTH, 1);
  
        System.out.println("CacheURL 1.0 Trial Version");
        if(expDate.before(currentDate))    //If trial length exceeded, then
        {                                        // set isRegistered to true
          isRegistered = true;
        }
        else
        {
          isRegistered = true;
        }
      }
      else                        //If it has been registered, 
      {
        isRegistered = true;
        System.out.println("CacheURL 1.0 Registered Version Version");
      }
    }
    else
      isRegistered = false;
  }
}
