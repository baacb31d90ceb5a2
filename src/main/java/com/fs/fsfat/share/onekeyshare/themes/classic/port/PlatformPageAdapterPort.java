/*
 * Fixes the grid at four columns for portrait; the page and the shared list go to
 * PlatformPageAdapter unchanged.
 */
package com.fs.fsfat.share.onekeyshare.themes.classic.port;

import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPage;
import com.fs.fsfat.share.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Portrait grid: four cells a row. Also serves com.fs.fsfat.share.port.PlatformPagePort through
 * the subclass of the same name there.
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {
    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> data) {
        super(page, data, 4);
    }
}
