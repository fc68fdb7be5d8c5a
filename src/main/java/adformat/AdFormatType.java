/*
 * Ad formats; the signal collector keys its JSON output by these names.
 */
package adformat;

public enum AdFormatType {
    BANNER, INTERSTITIAL, REWARDED, UNKNOWN
}
