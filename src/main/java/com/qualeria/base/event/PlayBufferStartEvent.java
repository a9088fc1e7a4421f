package com.qualeria.base.event;

/**
 * 开始缓存了
 *
 */
public class PlayBufferStartEvent {
}
