/*
 * Publishes the build's version name as a kept static field, next to an empty kept init method.
 */
package ly.img.android;

import androidx.annotation.Keep;

import build.BuildInfo;

@Keep
public class PESDKInit {

  @Keep
  public static String VERSION_NAME = BuildInfo.VERSION_NAME;

  @Keep
  private static void init() {
  }
}
