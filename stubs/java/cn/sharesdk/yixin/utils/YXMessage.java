/*
 * Stand-in for ShareSDK's cn.sharesdk.yixin.utils.YXMessage (not served by any registry): the
 * app only names it as the parameter type of YXEntryActivity.onReceiveMessageFromYX.
 */
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
