package com.qualeria.base.event;

/**
 *
 * 加减数量了
 */
public class ShopUpdateEvent {
}
