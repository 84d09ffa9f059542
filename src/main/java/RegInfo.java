/**
 * Holds fixed registration details as constants: placeholder name, contact and site strings, a
 * {year, zero-based month, day} start date, a registered flag and an info string.
 * CacheURL.checkRegistration compares getInfo against its own literal and reads getIsRegistered
 * and getDate.
 */
public class RegInfo
{

  private static final String NAME = "UNREGISTERED";
  private static final String EMAIL = "UNREGISTERED";
  private static final String COMPANY = "UNREGISTERED";
  private static final String WEB_SITE = "UNREGISTERED";
  private static final int DATE[] = {2000, 0, 3};
  private static final boolean IS_REGISTERED = false;
  private static final String INFO = "Er^&yK{.n#";

  public RegInfo()
  {
  }

  public static boolean getIsRegistered()
  {
    return IS_REGISTERED;
  }

  public static String getName()
  {
    return(NAME);
  }

  public static String getEmail()
  {
    return(EMAIL);
  }

  public static String getCompany()
  {
    return(COMPANY);
  }

  public static String getWebSite()
  {
    return(WEB_SITE);
  }

  public static String getInfo()
  {
    return(INFO);
  }

  public static int[] getDate()
  {
    return(DATE);
  }
}
