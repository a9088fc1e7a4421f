/*
 * Stand-in for the native P2P stream core's downloader of an FLV stream
 * (ppcore FlvDownload): like BaseDownload, it hands the source URL on as the play URL.
 */
package com.ipmacro.ppcore;

public class FlvDownload extends BaseDownload {
}
