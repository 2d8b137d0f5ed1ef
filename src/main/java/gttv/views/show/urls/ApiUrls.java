/*
 * Holds the base urls, page names and path fragments the app joins to reach its api, SSO, billing
 * and web pages. ApiRequest and PlainApiRequest choose between the three gttv bases by the stored
 * environment and append a call path to the one they pick.
 */
package gttv.views.show.urls;

/**
 * 此類紀錄api的urls
 *
 */
public class ApiUrls {

  //GTTV後台api url (正式)
  public static final String gttvApiUrl = "https://service.example/gttv-api_v2/";

  //GTTV後台api url (測試)
  public static final String gttvApiStageUrl = "https://service-stage.example/gttv-api_v2/";
  /**
   * Holds the same value as the stage base, so environments 1 and 2 send calls to the same place.
   */
  public static final String gttvApiStageBackupUrl = "https://service-stage.example/gttv-api_v2/";

  /**
   * Billing base, with a second backup base that uses an explicit port.
   */
  public static final String cpmpUrl = "https://billing.example/CpMpAP/";
  public static final String cpmpLwUrl = "https://billing-backup.example:8443/CpMpAP/";

  //SSO後台api url (正式)
  public static final String ssoUrl = "https://service.example/sso_site_v5/";

  //SSO後台api url (測試)
  public static final String ssoStageUrl = "https://service-stage.example/sso_site_v5/";
  public static final String ssoStageBackupUrl = "https://service-stage.example/sso_site_v5/";

  /**
   * A page name only, with no host, so it is meant to be joined to a base.
   */
  public static final String imeiNotSupportedPage="wowotv_imei_no_support2.html";

  /**
   * Paths that end with "token=" expect the token string to be appended directly, with no extra
   * separator.
   */
  public static final String redeemInPath = "in/redeem_new.jsp?token=";
  public static final String redeemOutPath = "out/redeem_new.jsp?token=";

  //CPMP(儲值)
  public static final String onlineDepositUrl = "https://billing.example/CpMpAP/zul/deposit/v2/OnlineVASDeposit.zul?";
  public static final String onlineDepositLwUrl = "https://billing-backup.example:8443/CpMpAP/zul/deposit/v2/OnlineVASDeposit.zul?";
  public static final String monthSubscriptionPath = "subscription/month.jsp?token=";
  public static final String subscriptionCountPath = "subscription/count.jsp?token=";

  public static final String qaInPath = "in/QA_android.html?token=";
  public static final String qaOutPath = "out/QA_android.html?token=";

  public static final String indexPage = "index3.html";
  public static final String leaveMemberPage = "leaveMemberInfo.html";
  public static final String payPage = "pay_new.html";
  public static final String appPayPage = "appPay_new.html";
  public static final String memberInfoSettingPath = "out/memberInfoSetting.jsp?token=";

  /**
   * This is a full url on plain http, unlike the other bases, which use https.
   */
  public static final String maintenancePage="http://status.example/main/gttvMaintain.html";
  /**
   * The login url carries its own service parameter, which points back at the SSO site's app login
   * page.
   */
  public static final String ssoLoginUrl ="https://login.example/cas/login?service=https://service.example/sso_site_v5/login/login_app.jsp";
}
