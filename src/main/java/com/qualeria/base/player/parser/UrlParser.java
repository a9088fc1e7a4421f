/*
 * Abstract contract that turns a source link into a playable address.
 */
package com.qualeria.base.player.parser;

/**
 * 链接解析器
 */
public abstract class UrlParser {

    public abstract String parse(String url);

}
