/*
 * Gives the portrait four-column adapter a name in this package; it adds nothing and passes the
 * page and the cell list straight up.
 */
package com.fs.fsfat.share.port;

import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPage;

import java.util.ArrayList;

/**
 * The portrait adapter of themes.classic.port, under the name PlatformPagePort here resolves.
 */
public class PlatformPageAdapterPort extends com.fs.fsfat.share.onekeyshare.themes.classic.port.PlatformPageAdapterPort {
    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> data) {
        super(page, data);
    }
}
