package com.qualeria.base.event;

/**
 * 播放点播
 *
 */
public class PlayVideoEvent {
}
