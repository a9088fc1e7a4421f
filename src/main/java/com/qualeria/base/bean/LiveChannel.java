/*
 * Describes one live TV program: an id and name set at construction, the station it belongs to by
 * name and id, and a list of LiveChannelSource streams. getSourceSize() counts those streams
 * without failing on null. toString() lists the fields after labels from StringDecryptor, using
 * the streams list's own toString.
 */
package com.qualeria.base.bean;

import com.sydabex.tvshop.StringDecryptor;

import java.util.ArrayList;

/**
 * 电视直播节目定义
 */
public class LiveChannel {

    private String id;
    private String name;
    private ArrayList<LiveChannelSource> streams;
    // 电视台名称
    private String parentClazzName;
    // 电视台唯一标识
    private String parentClazzId;


    public LiveChannel(String id, String name) {
        this.id = id;
        this.name = name;
    }


    public String getId() {
        return id;
    }


    public String getName() {
        return name;
    }


    public String getParentClazzId() {
        return parentClazzId;
    }


    public String getParentClazzName() {
        return parentClazzName;
    }


    /**
     * The constructor leaves streams null, so this returns 0 until setStreams supplies a non-empty
     * list.
     */
    public int getSourceSize() {
        return streams != null && !streams.isEmpty() ? streams.size() : 0;
    }


    public ArrayList<LiveChannelSource> getStreams() {
        return streams;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setParentClazzId(String parentClazzId) {
        this.parentClazzId = parentClazzId;
    }


    public void setParentClazzName(String parentClazzName) {
        this.parentClazzName = parentClazzName;
    }


    public void setStreams(ArrayList<LiveChannelSource> streams) {
        this.streams = streams;
    }


    @Override
    public String toString() {
        // streams is appended without quotes, and the string ends with a closing brace.
        return
                StringDecryptor.decrypt("") + id + '\'' +
                        StringDecryptor.decrypt("") + name + '\'' +
                        StringDecryptor.decrypt("") + parentClazzName + '\'' +
                        StringDecryptor.decrypt("") + parentClazzId + '\'' +
                        StringDecryptor.decrypt("") + streams + '}';
    }

}
