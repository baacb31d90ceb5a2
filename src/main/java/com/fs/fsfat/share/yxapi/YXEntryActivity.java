/*
 * Entry activity for Yixin callbacks; received messages are ignored by an empty handler.
 */
package com.fs.fsfat.share.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {
    @Override
    public void onReceiveMessageFromYX(YXMessage msg) {
    }
}
