package com.qualeria.base.event;

/**
 * 切换了下一个频道
 */
public class NextChannelEvent {
}
