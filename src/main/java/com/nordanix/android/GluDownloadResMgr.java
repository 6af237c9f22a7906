package com.nordanix.android;

import java.io.File;

/** Downloads and verifies the game's resource file and keeps the download status. */
public class GluDownloadResMgr {
    public static GluDownloadResMgr instance = null;

    public GluDownloadResMgr() {
        instance = this;
    }

    public File getSecondaryFile(String name) {
        return new File(GluUtil.getSecureSaveDirectory() + name);
    }

    public void saveFile() {
    }
}
