package com.qualeria.base.event;

/**
 * 直播停止
 *
 */
public class PlayStopEvent {
}
