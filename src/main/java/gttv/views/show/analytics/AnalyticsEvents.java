/*
 * Holds the fixed strings used to name analytics events, a one-letter prefix constant and the enum
 * of purchase types; nothing in this class computes anything.
 */
package gttv.views.show.analytics;

public class AnalyticsEvents {

  public static final String PREFIX = "a";
  
  /**
   * The values are matched as written, so the mixed casing, underscores and the space in "Play 5G"
   * must be kept exactly.
   */
  public static class EventNames {
    public static String play = "Play";
    public static String playFiveG = "Play 5G";
    public static String bulletin = "bulletin";
    public static String addFavorite = "Add_Favorite";
    public static String removeFavorite = "Remove_Favorite";
    public static String addBooking = "Add_Booking";
    public static String removeBooking = "Remove_Booking";
    public static String login = "Login";
    public static String epg = "EPG";
    public static String more = "More";
    public static String myTv = "My_TV";
    public static String nickname = "Nickname";
    public static String myTvCategory = "My_TV_Category";
    public static String playerCategory = "Player_Category";
    public static String chromeCast = "Chrome_Cast";
    public static String search = "Search";
    public static String messageOpen = "Message_Open";
    public static String messageGo = "Message_Go";
    public static String iab = "IAB";
    public static String preview = "Preview";
    public static String streamError = "Stream_Error";
  }

  /**
   * How a plan was bought.
   */
  public enum PurchaseType {
    /**
     * The only constant, mirroring the EventNames.iab event string.
     */
    IAB
  }

}
