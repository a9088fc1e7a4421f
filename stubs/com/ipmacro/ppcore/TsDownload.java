/*
 * Stand-in for the native P2P stream core's downloader of an MPEG-TS stream
 * (ppcore TsDownload): like BaseDownload, it hands the source URL on as the play URL.
 */
package com.ipmacro.ppcore;

public class TsDownload extends BaseDownload {
}
