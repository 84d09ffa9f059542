/*
 * Finds image URLs in a page's HTML text. getIndexes records every <img opening (case ignored)
 * plus the first '<' after the last one, so each tag lies between two consecutive indexes.
 * parseImgTag cuts each tag out with extractTag and takes the text after its first src.
 * extractSrcURL reads the attribute value, resolves it against the page URL, and keeps it only if
 * it ends in .jpg or .gif. Results build up in one Vector owned by the parser, so a second
 * parseImgTag call on the same instance appends to the first call's results.
 */
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class HTMLParser
{
  Vector imgURL;
  URL url;

  public HTMLParser(URL u)
  {
    imgURL = new Vector();
    url = u;
  }

  // Function to get the indexes of <img.*> tags in the provided html
  public int[] getIndexes(char[] html) throws Exception
  {
    int lastImgFound = -1;
    Vector indexes = new Vector();
    for (int i = 0; i < html.length - 3; i++)
    {
      // If line contains '<' and 'img/IMG'
      if((html[i] == '<') && (html[i+1] == 'i' || html[i+1] == 'I') && (html[i+2] == 'm' || html[i+2] == 'M') && (html[i+3] == 'g' || html[i+3] == 'G'))
      {  
        // Add index to the vector
        indexes.addElement(new Integer(i));
        lastImgFound = i;
      }
    }

    // If some <img.*> tags are found, find the index of
    // the first '<' character after the last one
    if(lastImgFound != -1)
    {  
      // This extra '<' closes the range for the last image; if no '<' follows it, the last image
      // gets no end index and is never examined.
      for (int i = (lastImgFound + 1); i < html.length; i++)
      {
        if(html[i] == '<')
        {
          indexes.addElement(new Integer(i));
          break;
        }
      }
    }

    // Copy the contents of the vector to an arrray
    int size = indexes.size();
    // One extra slot holds a -1 terminator; for example, tags at 10 and 40 with a later '<' at 70
    // give {10, 40, 70, -1}.
    int ret[] = new int[size + 1];
    int i;

    for(i=0; i<size; i++)
      ret[i] = ((Integer) indexes.elementAt(i)).intValue();

    // Terminate array with -1
    ret[i] = -1;

    return ret;
  }


  // Function to get the SRC= value from the image tag
  public Vector parseImgTag(char[] html) throws Exception
  {
    String imgTag;
    String srcStr;

    // Get indexes of <img.*> tags in the passed html
    int indexes[] = getIndexes(html);

    // If some image tags present in code, process them
    if(indexes[0] != -1)
    {
      // For all <img.*> tags found, search for the SRC attribute
      for (int i=0; indexes[i+1] != -1; i++)
      {
        // Get the image tag from the indexes
        imgTag = extractTag(html, indexes[i], indexes[i + 1]);

        // If SRC attribute found in the <img.*> tag
        if(imgTag.toLowerCase().indexOf("src") != -1)
        {
          // Each pair indexes[i] and indexes[i+1] bounds one tag, so {10, 40, 70, -1} examines 10
          // to 40 and then 40 to 70; a value that cannot form a URL is skipped silently by the
          // catch.
          try
          {
            // Extract the string starting after the first occurrence of "src"
            srcStr = extractSrcURL(imgTag.substring(imgTag.toLowerCase().indexOf("src") + 3).toCharArray());

            // If a SRC URL is returned, add it to the vector
            if (srcStr != null)
              imgURL.addElement(new URL(srcStr));
          }
          catch(MalformedURLException e){} 
        }
      }
    }

    // Returns the parser's own Vector, so entries from earlier calls remain in it.
    return imgURL;
  }

  // Function to extract the image tag from the HTML code
  private String extractTag(char[] html, int begin, int end) throws Exception
  {
    // Scans only up to end, so a tag whose '>' lies at or past the next index yields null.
    int finishIndex = -1;
    for (int i = begin; i < end; i++)
    {
      if (html[i] == '>')
      {
        finishIndex = i;
        break;
      }
    }
    if(finishIndex == -1)
      return null;
    else
      return (new String(html, begin, (finishIndex - begin + 1)));
  }

  // Function to extract URL value from SRC attribute
  private String extractSrcURL(char[] html) throws Exception
  {
    boolean stop = false;
    StringBuffer sb = new StringBuffer();

    //'SRC= VALUE', 'SRC =VALUE', 'SRC="VALUE"', 'SRC = VALUE', ect.;
    int i=0;
    // Reads a single value starting at index 0; spaces before and after the '=' are skipped.
    if (i < html.length && !stop)
    {
      // Ignore white space upto '='
      while(html[i] == ' ')
        i++;

      // If '=' found, start grabbing the URL value
      if(html[i] == '=')
      {
        i++;
        // Ignore white spaces upto URL
        while(html[i] == ' ')
          i++;

        // A quoted value is read up to the closing quote with whitespace removed, so "a b.gif"
        // becomes ab.gif; an unquoted value ends at the first space or at the tag's closing '>'.
        if(html[i] == '"')      // if inside quotes
        {
          i++;
          while(html[i] != '"') // append till second quotation
          {
            if(! (html[i] == ' ' || html[i] == '\n' || html[i] == '\t' || html[i] == '\r'))
              sb.append(html[i]);
            i++;
          }
        }
        else                   // if not inside quotes
        {
          while(true)
          {
            if(html[i] == ' ' || html[i] == '>')       // if white space or end of tag, stop
              break;

            if(html[i] == '=')       // if '=' sign given again, error
            {
              // A second '=' in an unquoted value, as in src=a=b, marks the result invalid, and
              // null is returned.
              stop = true;
              break;
            }

            // Else, append the value
            if(! (html[i] == ' ' || html[i] == '\n' || html[i] == '\t' || html[i] == '\r'))
              sb.append(html[i]);

            i++;
          }
        }
      } 
    }

    // Convert string into URL
    String value = sb.toString();

    // If URL is not absolute, make it absolute
    if(! value.startsWith("http"))
      value = (new URL(url, value)).toString();

    // Values starting with http are kept as they are and others are resolved against the page URL
    // first; the extension test ignores case, so .JPG passes, while .png or a query after .gif
    // gives null.
    return (stop || !(value.toLowerCase().endsWith(".jpg") || value.toLowerCase().endsWith(".gif"))) ? null : value;
  }
}
