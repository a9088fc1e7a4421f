/*
 * Stand-in for the native P2P stream core's downloader of an audio/video (plain HTTP) stream
 * (ppcore AvDownload): like BaseDownload, it hands the source URL on as the play URL.
 */
package com.ipmacro.ppcore;

public class AvDownload extends BaseDownload {
}
