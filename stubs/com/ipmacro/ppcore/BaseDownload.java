/*
 * Stand-in for the native P2P stream core's downloader (ppcore BaseDownload), which fetches a live
 * stream and serves it to the player at a local play URL. This plain stand-in fetches nothing:
 * once started it hands the source URL on as the play URL, ready at once.
 */
package com.ipmacro.ppcore;

public abstract class BaseDownload {

    private String srcUrl = "";
    private boolean started = false;

    /** Request headers for the stream; the player fetches the play URL itself, so none are sent. */
    public void setHeader(String header) {
    }

    public void setSrcUrl(String url) {
        srcUrl = url;
    }

    public void start(String url) {
        srcUrl = url;
        started = true;
    }

    public boolean prepare2() {
        return started;
    }

    /** The percentage of the start-up data fetched. */
    public int getProgress() {
        return started ? 100 : 0;
    }

    public String getPlayUrl() {
        return started ? srcUrl : "";
    }

    public void release() {
        started = false;
    }
}
