/*
 * Stand-in for the native P2P stream core's downloader of an HLS (M3U8) stream
 * (ppcore M3U8Download): like BaseDownload, it hands the source URL on as the play URL.
 */
package com.ipmacro.ppcore;

public class M3U8Download extends BaseDownload {
}
