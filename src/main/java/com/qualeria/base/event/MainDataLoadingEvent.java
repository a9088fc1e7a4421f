/*
 * Tracks load progress in two static halves, where each update stores progress/total scaled into 0
 * to 0.5. getProgress adds the halves into a whole percent and appends a suffix string.
 */
package com.qualeria.base.event;

import com.sydabex.tvshop.StringDecryptor;

public class MainDataLoadingEvent{

    private static float mainDataProgress = 0.00f;
    private static float clazzDataProgress = 0.00f;

    /**
     * 获取进度 
     * @return
     */
    public static String getProgress(){
        return (int)((mainDataProgress+clazzDataProgress)*100)+ StringDecryptor.decrypt("UQ==");
    }

    /**
     * 更新类目数据数据
     * @param progress
     * @param total
     */
    public static void updateClazzData(int progress,int total){
        // Example: progress 3 of 4 stores 0.375; with main data at 0.5, getProgress reports 87.
        clazzDataProgress = progress*1.0f/total/2;
    }

    /**
     * 更新主数据
     * @param progress
     * @param total
     */
    public static void updateMainData(int progress,int total){
        mainDataProgress = progress*1.0f/total/2;
    }

}
