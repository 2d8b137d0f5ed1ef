/*
 * Holds the app's shared literals as public static final fields and nothing else: JSON field
 * names, relative API paths such as "member/get", HTTP header names, request type names, HTTP
 * status numbers, timeouts, counts and Chinese UI labels. There are no methods and no state. Each
 * String and primitive here is a compile-time constant, so other classes copy its value when they
 * are built, and a changed value reaches them only once they are built again. Several fields share
 * one value, and changing one leaves the others as they were.
 */
package gttv.views.show.util;

/**
 * 常量值
 */

public class AppConstants {
    /**
     * The same text "member" is also held by memberPath; the two are separate fields, so editing
     * one does not move the other.
     */
    public static final String memberRole = "member";

    /**
     * Held as a String of digits, unlike the int status numbers further down, so matching it takes
     * String.equals; the int 80078 or an Integer of it is never equal to this value.
     */
    public static final String authErrorCode = "80078";

    // API field keys
    public static final String cpIdKey = "cpId";
    /**
     * These key texts are case-sensitive wherever they serve as JSON or map keys, so "secretKey"
     * and "secretkey" would name different fields.
     */
    public static final String encryptJsonKey = "gttvEncryptJsonString";
    public static final String secretKeyKey = "secretKey";
    public static final String secretDataKey = "secretData";
    public static final String urlEncodeJsonKey = "urlEncodeJson";
    /**
     * A fixed literal; nothing in this class reads the real device model.
     */
    public static final String deviceModelName = "Android Phone";
    public static final String appNameTag = "GTTV";

    public static final String infoKey = "infofmation";
    public static final String positionKey = "position";
    public static final String codeKey = "code";
    public static final String statusKey = "status";
    public static final String msgErrorKey = "msgError";
    public static final String dataKey = "data";
    /**
     * "message" is also the value of messageBodyKey and messageParam, three separate fields
     * holding one text.
     */
    public static final String messageKey = "message";
    public static final String isSuccessKey = "isSuccess";
    public static final String accountIdKey = "accountId";
    public static final String streamingIdKey = "streamingId";
    public static final String startTimeKey = "startTime";
    public static final String endTimeKey = "endTime";
    public static final String bannerListKey = "bannerList";
    public static final String contentListKey = "contentList";
    /**
     * Same text as typeKey further down.
     */
    public static final String typeParam = "type";
    public static final String startDateKey = "startDate";
    /**
     * Paths are relative, with no leading slash; under standard URI resolution "streaming/get"
     * keeps the base URL's directory, while "/streaming/get" would replace the base's whole path.
     */
    public static final String streamingPath = "streaming/get";
    public static final String passwordAdultSendPath = "password/adult/send";
    /**
     * Same text as Preferences.UserPrefKeys.accessTokenKey, although one names a request or
     * response field and the other a stored preference.
     */
    public static final String accessTokenKey = "accessToken";
    public static final String passwordAdultSettingPath = "password/adult/setting";
    public static final String memberPath = "member";
    public static final String contentListPath = "content/list";
    public static final String contentSearchPath = "content/search";
    public static final String passwordAdultCheckPath = "password/adult/check";
    /**
     * contentIdKey and contentIdParam both hold "contentId".
     */
    public static final String contentIdKey = "contentId";
    public static final String contentIdParam = "contentId";

    public static final String tokenGetPath = "token/get";
    /**
     * URL paths are case-sensitive, so the upper-case "TV" segment is part of the value and
     * "tv/login" would be a different path.
     */
    public static final String tvLoginPath = "TV/login";
    public static final String upgradeCheckPath = "upgrade/check";
    public static final String upgradeKey = "upgrade";
    /**
     * Differs from Preferences.AppPrefKeys.versionCodeKey, which is "version_code"; the two are
     * not interchangeable.
     */
    public static final String versionCodeKey = "versionCode";
    public static final String contentTypeKey = "contentType";
    public static final String contentInfoPath = "content/info";
    /**
     * Same text as contentParam further down.
     */
    public static final String contentKey = "content";
    /**
     * Unlike the other paths, this one and memberInfoPath start with the "gttv/" segment.
     */
    public static final String minutes15Path = "gttv/getmin15";
    public static final String memberInfoPath = "gttv/memberInfo";
    public static final String copywritingsPath = "copywritings";
    public static final String questionAnswersPath = "questionAndAnswers";
    public static final String webPlayerUrlKey = "webPlayerUrl";
    /**
     * An HLS playlist tag whose value in a playlist is EVENT or VOD; the constant omits the ":"
     * that follows the tag, so a startsWith test against a line such as "#EXT-X-PLAYLIST-TYPE:VOD"
     * matches it.
     */
    public static final String playlistTypeTag = "#EXT-X-PLAYLIST-TYPE";
    /**
     * The HLS tag marking that no more media segments will be added to the playlist.
     */
    public static final String endListTag = "#EXT-X-ENDLIST";
    public static final String chunklistName = "chunklist";
    public static final String adLayoutsKey = "adLayouts";
    public static final String urlKey = "url";
    public static final String imgUrlKey = "imgUrl";
    public static final String lengthKey = "length";

    public static final String redeemApplyPath = "redeem/apply";
    public static final String redeemCheckBindingPlanPath = "redeem/checkBindingPlan";
    public static final String subscriptionCancelPath = "subscription/cancel";
    public static final String recordDeletePath = "record/delete";
    /**
     * This and the next three request type names, plus loginAuthReqType and registerReqType
     * further down, end in "Req"; their capitals, as in "ReSendActivationOTPReq", are part of the
     * value.
     */
    public static final String modifyPwdReqType = "ModifyPwdReq";
    public static final String reGenerateTokenReqType = "ReGenerateTokenReq";
    public static final String getMemberInfoReqType = "GetMemberInfoReq";
    public static final String reSendActivationOtpReqType = "ReSendActivationOTPReq";
    public static final String cancelReasonKey = "cancelReason";

    /**
     * Distinct from Preferences.UserPrefKeys.vascTextIdKey, which is "vasc_text_id".
     */
    public static final String vascTxIdKey = "vascTxId";
    public static final String serialNumberKey = "serialNumber";
    public static final String paymentKey = "payment";
    public static final String contentParam = "content";
    /**
     * fcmType and alarmType are values, while typeKey below names the field such values sit under.
     */
    public static final String fcmType = "fcm";
    public static final String titleKey = "title";
    public static final String messageBodyKey = "message";
    public static final String alarmType = "alarm";
    public static final String typeKey = "type";
    public static final String deleteAction = "delete";
    public static final String insertAction = "insert";

    /**
     * Upper-case "UUID", whereas the stored preference key is lower-case "uuid".
     */
    public static final String uuidHeader = "UUID";
    public static final String typeAdKey = "typeAd";

    public static final String appSecret = "YOUR_APP_SECRET";
    public static final String clientKey = "YOUR_CLIENT_KEY";
    public static final String rsaPublicKey =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjGHsBA8uvCshFNxz4Cz6XDxYeFfVDNWUm+ltwTe9476wnwlM1BR76BTDtUf978ghqpq+cX0/Vml+n6Qq6IvOBFKeEAgcvzOpJn8Cpr8VdZurkaOTQatSTuW9Rj8O/vihayCwi9roPdeg8gueMuG6LHfhYWhxOND7vq0wSzo1Q8FykrFdKCGf03et6LX9FEEgMsG38P2TAKaFT+0mI5QY92Ko/rE4OYYXDr6IeQCdJIK+FSXyTRqpV635XJbM1kbCcYPC7IvGHGBtEFB2ZzTCKTUvkwliYVVdn2wj9mYc3wMls2TOGcX9CelpX/JCIUhz2g981njeZEAVM27+JB1Q0QIDAQAB";
    /**
     * 5000 ms is 5 s; connectTimeoutSec further down is 300 s, sixty times longer and in seconds,
     * so each must go only where its unit is expected.
     */
    public static final int timeoutMs = 5000;
    /**
     * The trailing space is part of the value: "Bearer " + "abc" gives "Bearer abc", while a
     * trimmed prefix would give "Bearerabc".
     */
    public static final String bearerPrefix = "Bearer ";
    public static final String jwtKey = "jwt";
    public static final String formUrlEncodedType = "application/x-www-form-urlencoded;";
    /**
     * HTTP header names are case-insensitive, so "ACTION" and "Action" name one header, unlike the
     * case-sensitive JSON keys above.
     */
    public static final String contentTypeHeader = "Content-Type";
    public static final String authorizationHeader = "Authorization";
    public static final String devTokenHeader = "DevToken";
    public static final String platformHeader = "Platform";
    public static final String modelHeader = "Model";
    public static final String versionHeader = "Version";
    public static final String imsiHeader = "IMSI";
    public static final String imeiHeader = "IMEI";
    public static final String actionHeader = "ACTION";
    public static final String codeHeader = "CODE";
    public static final String retCodeHeader = "RETCODE";
    public static final String cpIdHeader = "CPID";
    /**
     * Upper case is part of these values; "ok" would not equal okStatus.
     */
    public static final String okStatus = "OK";
    public static final String errorStatus = "ERROR";
    public static final int platformOne = 1;
    public static final int platformTwo = 2;
    public static final int platformThree = 3;
    public static final String letterB = "b";
    public static final String previewKey = "preview";

    /**
     * "000" and "0" both parse to 0, yet "000".equals("0") is false, so zeroCode and zeroText are
     * not interchangeable as text.
     */
    public static final String zeroCode = "000";
    /**
     * zeroText and zeroValue both hold "0", and oneText and oneValue both hold "1".
     */
    public static final String zeroText = "0";
    public static final String oneText = "1";
    public static final String twoString = "2";
    public static final String oneValue = "1";
    public static final String twentyOneText = "21";
    public static final String twentyTwoText = "22";
    public static final int tenCount = 10;
    public static final int oneCount = 1;
    public static final int twoCount = 2;

    public static final String dateKey = "date";
    /**
     * User-facing Traditional Chinese text for the not-logged-in state.
     */
    public static final String notLoggedInLabel = "尚未登入";

    public static final String defaultValue = "default";

    /**
     * Single upper-case letter; yesFlag further down is "Y", and lower-case "n" or "y" would not
     * match either.
     */
    public static final String noFlag = "N";
    /**
     * In HTTP, 200 to 299 are success codes, 300 begins redirection and 400 begins client errors.
     */
    public static final int statusBadRequest = 400;
    public static final int statusMultipleChoices = 300;

    public static final String contentObjListKey = "contentObjList";

    /**
     * 300 seconds is 5 minutes, the same span as tokenRefreshIntervalMs but counted in seconds.
     */
    public static final int connectTimeoutSec = 300;
    public static final int retryCount = 15;
    /**
     * 5 * 60 * 1000 is computed in int arithmetic as 300000 and then widened to long; a span above
     * 2,147,483,647 ms, about 24.8 days, would overflow before widening unless a factor is written
     * as long, e.g. 30L * 24 * 60 * 60 * 1000.
     */
    public static final long tokenRefreshIntervalMs = 5 * 60 * 1000;
    /**
     * Same 300000 ms as tokenRefreshIntervalMs, but a separate field.
     */
    public static final long sessionTimeoutMs = 5 * 60 * 1000;
    /**
     * Ends in a full-width colon, so an appended time reads directly after the label.
     */
    public static final String startTimeLabel = "開播時間：";
    public static final String limitLabel = "限制";
    public static final String offersTitle = "優惠方案";
    public static final String freeLabel = "免費";
    public static final String dayKey = "day";
    public static final String offsetKey = "offset";
    public static final int pageSize = 50;
    /**
     * Distinct key from vodLastActiveTimeKey further down.
     */
    public static final String lastActiveTimeKey = "lastActiveTime";

    /**
     * Both fields hold 200, and httpStatusNotFound likewise repeats 404. Changing one of a pair
     * leaves the other unchanged.
     */
    public static final int statusOk = 200;
    public static final int httpStatusOk = 200;
    public static final int statusNotFound = 404;

    public static final String checkServicePath = "checkService";
    public static final int fiveCount = 5;
    public static final int sixtySeconds = 60;
    /**
     * 120 is twice sixtySeconds.
     */
    public static final int oneTwentySeconds = 120;
    /**
     * HTTP 305 Use Proxy, 401 Unauthorized and 403 Forbidden.
     */
    public static final int statusUseProxy = 305;
    public static final int statusUnauthorized = 401;
    public static final int statusForbidden = 403;
    public static final String cashFlowIdKey = "cashFlowId";
    public static final String contentDetailKey = "contentDetail";
    public static final String programListKey = "programList";
    public static final String menuIdKey = "menuId";
    public static final String childMenuIdKey = "childMenuId";
    public static final String vodLastActiveTimeKey = "vodLastActiveTime";
    public static final String emailKey = "email";
    public static final String authorityPlayGetPath = "authority/play/get";
    public static final String playInspectionPath = "play/inspection";
    public static final String adDetailKey = "adDetail";
    public static final String parentIdKey = "parentId";
    /**
     * Same text as emailKey.
     */
    public static final String emailParam = "email";
    public static final String passwordKey = "password";
    public static final String memberGetPath = "member/get";
    public static final String menuListKey = "menuList";
    public static final String checkKey = "check";

    /**
     * 700, 800 and 900 fall outside HTTP's defined status classes of 1xx to 5xx, so they cannot
     * equal any of the HTTP status fields here.
     */
    public static final int errorCodeEight = 800;
    public static final int errorCodeNine = 900;

    public static final String transactionGetVascPath = "transaction/get/vasctxid";
    public static final int errorCodeSeven = 700;
    public static final String repasswordKey = "repassword";
    public static final String loginAuthReqType = "LoginAuthReq";
    public static final String registerReqType = "RegisterReq";
    public static final String accountKey = "account";
    /**
     * HTTP 500 Internal Server Error; statusUnavailable below is 503 Service Unavailable.
     */
    public static final int statusServerError = 500;
    public static final String noteListKey = "noteList";
    public static final int statusUnavailable = 503;
    public static final boolean enabledFlag = true;
    /**
     * "nickname" and the next field's "nickName" differ only in the case of one letter and are
     * separate keys; the stored preference key is also "nickname".
     */
    public static final String nicknameKey = "nickname";
    public static final String nickNameKey = "nickName";
    public static final String memberUpdateNicknamePath = "member/updateNickName";
    /**
     * Distinct from Preferences.AppPrefKeys.isOnboardingKey, which is "is_showonboarding".
     */
    public static final String onboardingKey = "showOnBoardingScreen";
    public static final int httpStatusNotFound = 404;
    public static final String keywordKey = "keyword";
    public static final String programSearchPath = "program/search";
    public static final String newNameKey = "newName";
    public static final String tradingPlatformKey = "tradingPlatform";
    public static final String planListKey = "planList";
    public static final String planListPath = "plan/list";
    public static final String planSubscribePath = "plan/subscribe";
    public static final String recordSearchListPath = "record/search/list";
    public static final String programIdKey = "programId";
    public static final String reservationListKey = "reservationList";
    public static final String reservationUpdatePath = "reservation/update";
    public static final String reservationListPath = "reservation/list";
    public static final String favouriteListKey = "favouriteList";
    public static final String favouriteListPath = "favourite/list";
    public static final String dayListKey = "dayList";
    public static final String concertListKey = "concertList";
    public static final String recordPlayListPath = "record/play/list";
    public static final String menuKey = "menu";
    public static final String redeemPayListKey = "redeemPayList";
    public static final String playTimeKey = "playTime";
    /**
     * Same text as parentMenuIdParam, just as menuIdKey matches menuIdParam.
     */
    public static final String parentMenuIdKey = "parentMenuId";
    public static final String recordViewtimeInsertPath = "record/viewtime/insert";
    public static final String recordPlayInsertPath = "record/play/insert";
    public static final String subscriptionMonthlyListKey = "subscriptionMonthlyList";
    public static final String recordPlayUpdatePath = "record/play/update";
    public static final String redeemListPath = "redeem/list";
    public static final String redeemFreeListKey = "redeemFreeList";
    public static final String favouriteUpdatePath = "favourite/update";
    public static final String menuTypeKey = "menuType";
    public static final String noteKey = "note";
    public static final String parentMenuIdParam = "parentMenuId";
    /**
     * Equals the default that the int getters in Preferences return for a key that was never
     * stored.
     */
    public static final int invalidValue = -1;
    public static final String idKey = "id";
    public static final String recordSubscriptionListPath = "record/subscription/list";
    public static final String scopeKey = "scope";
    public static final String moreTitleKey = "moreTitle";
    public static final String menuIdParam = "menuId";
    public static final String yesFlag = "Y";
    /**
     * The success and failed paths differ only in their last segment.
     */
    public static final String transactionAuthorizeSuccessPath = "transaction/authorizeSuccess";
    public static final String subscriptionTimesListKey = "subscriptionTimesList";
    public static final String transactionAuthorizeFailedPath = "transaction/authorizeFailed";
    public static final String planIdKey = "planId";
    public static final String orderNoKey = "orderNo";
    public static final String messageParam = "message";
    public static final String zeroValue = "0";
    public static final String memberDeviceChangeNamePath = "memberDevice/changeName";
    public static final String messageGetPath = "message/get";
    public static final String messageErrorGetPath = "messageError/get";
    public static final String messageNewsGetPath = "messageNews/get";
    public static final String newsListKey = "newsList";
    public static final String bannerListPath = "banner/list";
    public static final String menuListPath = "menu/list";
    public static final String noteGetPath = "note/get";
    /**
     * The segment "notelist" is all lower case, unlike the "noteList" key above; the two texts are
     * not equal.
     */
    public static final String noteListGetPath = "notelist/get";
    public static final String memberDeviceListPath = "memberDevice/list";
    public static final String memberDeviceCheckPath = "memberDevice/check";
    public static final String programListPath = "program/list";
    /**
     * The memberDevice paths all share the "memberDevice/" prefix, with camel-case "Device".
     */
    public static final String memberDeviceRegisterPath = "memberDevice/register";
    public static final String allDeviceKey = "allDevice";
    public static final String memberDeviceDeletePath = "memberDevice/delete";
    public static final String webFragmentTag = "web_fragment";
}
