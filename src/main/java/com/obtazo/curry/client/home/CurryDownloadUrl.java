/*
 * Fixed table of app download links, one per place the app is offered or shared. Each constant
 * pairs a full download address, whose percent-encoded referrer query names a source, medium and
 * campaign, with a separate short address. Callers pick a constant and read whichever form they
 * need.
 */
package com.obtazo.curry.client.home;

public enum CurryDownloadUrl {
  /**
   * The referrer value is percent-encoded (%3D for '=', %26 for '&'), so the whole tracking string
   * travels as one query parameter; decoded, this entry reads
   * utm_source=curryAnd&utm_medium=action&utm_campaign=loginError.
   */
  LOGIN_ERROR ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Daction%26utm_campaign%3DloginError", "http://bit.ly/1Nivk2S"),
  SHARE_TO_INTENT ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Dintent%26utm_campaign%3DshareApp", "http://bit.ly/1CR151M"),
  SHARE_TO_SMS_CONTACT ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Dsms%26utm_campaign%3DshareApp", "http://bit.ly/1CR151N"),
  UPGRADE ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Daction%26utm_campaign%3Dupgrade", "http://bit.ly/1CR1aCv"),
  STICKER_SHOP ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Daction%26utm_campaign%3DstickerShop", "http://bit.ly/1CR151Q"),
  UNKNOWN_MESSAGE ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Daction%26utm_campaign%3DunknownMsg", "http://bit.ly/1CR151R"),
  SHARE_TO_FB_TIMELINE ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3DfbTimeline%26utm_campaign%3DshareApp", "http://bit.ly/1CR1aCC"),
  SHARE_TO_TWITTER_TIMELINE ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Dtwitter%26utm_campaign%3DshareApp", "http://bit.ly/1CR1aCF"),
  SHARE_TO_TWITTER_DM ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3DtwitterDM%26utm_campaign%3DshareApp", "http://bit.ly/1CR1aCI"),
  SHARE_TO_WHATSAPP ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Dwhatsapp%26utm_campaign%3DshareApp", "http://bit.ly/1CR17Xo"),
  SHARE_TO_KIK ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Dkik%26utm_campaign%3DshareApp", "http://bit.ly/1CR17Xt"),
  SHARE_TO_LINE ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Dline%26utm_campaign%3DshareApp", "http://bit.ly/1CR1aT2"),
  SHARE_TO_SMS_CONTACT_DIRECTLY ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Dsms%26utm_campaign%3DsendSmsDirectly", "http://bit.ly/1CR1aT3"),
  SHARE_TO_FB_WALL_TO_WALL ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3DfbWallToWall%26utm_campaign%3DshareApp", "http://bit.ly/1CR1aT6"),
  SHARE_TO_WECHAT ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3Dwechat%26utm_campaign%3DshareApp", "http://bit.ly/1CR1aT7"),
  SHARE_TO_FB_MESSENGER ("https://apps.example/download?referrer=utm_source%3DcurryAnd%26utm_medium%3DfbMessenger%26utm_campaign%3DshareApp", "http://bit.ly/1CR17Xy"),

  /**
   * The entries from here on carry curryIOS as the source instead of curryAnd, so their referrer
   * marks sharing that began on the iOS side.
   */
  SHARE_TO_SMS_CONTACT_IOS ("https://apps.example/download?referrer=utm_source%3DcurryIOS%26utm_medium%3Dsms%26utm_campaign%3DshareApp", "http://bit.ly/1CR17XB"),
  SHARE_TO_LINE_IOS ("https://apps.example/download?referrer=utm_source%3DcurryIOS%26utm_medium%3Dline%26utm_campaign%3DshareApp", "http://bit.ly/1CR18dR"),
  SHARE_TO_WHATSAPP_IOS ("https://apps.example/download?referrer=utm_source%3DcurryIOS%26utm_medium%3Dwhatsapp%26utm_campaign%3DshareApp", "http://bit.ly/1CR1aT8"),
  SHARE_TO_KAKAO_IOS ("https://apps.example/download?referrer=utm_source%3DcurryIOS%26utm_medium%3Dkakao%26utm_campaign%3DshareApp", "http://bit.ly/1CR1aT9"),
  /**
   * The trailing comma and lone semicolon let a new constant be appended without editing the
   * previous line.
   */
  ;

  /**
   * Full address including the encoded referrer query.
   */
  private final String originalUrl;
  /**
   * Short address paired with it; the two are stored independently and nothing here checks that
   * they lead to the same place.
   */
  private final String bitlyUrl;

  private CurryDownloadUrl(String originalUrl, String bitlyUrl) {
    this.originalUrl = originalUrl;
    this.bitlyUrl = bitlyUrl;
  }

  public String getBitlyUrl() {
    return bitlyUrl;
  }

  public String getOriginalUrl() {
    return originalUrl;
  }

}
