/*
 * Turns one LiveChannelSource into a running stream download. The constructor picks a downloader
 * by source type and asks createParser for a URL parser. start() then either parses the link off
 * the main thread and downloads the parsed address, or downloads the best known address at once.
 * Callers then poll prepare(), updateProgress() and getDownloadUrl(). release() stops the
 * downloader and makes later start and parse callbacks do nothing. The source object is shared:
 * parsing writes its parseUrl, which getSourceUrl() then reports.
 */
package com.qualeria.base.playback;

import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ipmacro.ppcore.AvDownload;
import com.ipmacro.ppcore.BaseDownload;
import com.ipmacro.ppcore.FlvDownload;
import com.ipmacro.ppcore.M3U8Download;
import com.ipmacro.ppcore.TsDownload;
import com.sydabex.tvshop.StringDecryptor;
import com.qualeria.base.bean.LiveChannelSource;
import com.qualeria.base.player.parser.UrlParser;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.net.URLDecoder;
import java.util.List;

public class StreamLoader {

    // 需要解析的原始地址
    private LiveChannelSource source;
    // 视频文件下载器
    private BaseDownload downloader;
    // 真实地址解析器
    private UrlParser parser;
    // 是否销毁，true表示不再接受指令
    private volatile boolean released = false;
    /**
     * Caches a successful prepare2() result so the downloader is not prepared twice.
     */
    private boolean prepared = false;

    /**
     * Highest progress value seen by updateProgress(). It never decreases.
     */
    private int maxProgress = 0;

    /**
     * Set from SystemClock.elapsedRealtime() in start(), and 0 until then.
     */
    private long startTick;

    public StreamLoader(LiveChannelSource source) {
        // Rejects a null source or an empty link with NullPointerException before any downloader
        // is created.
        if (source == null || TextUtils.isEmpty(source.getUrl())) {
            throw new NullPointerException(StringDecryptor.decrypt(""));
        }
        // Assigned before createParser runs, because that method calls hasValidUrl, which reads
        // this field.
        this.source = source;
        downloader = createDownload(source.getMode(), source.getHeaderList());
        parser = createParser(source.getUrl(), buildHeaders(source.getHeaderList()));
    }


    /**
     * 拼接请求头
     */
    private String buildHeaders(List<LiveChannelSource.SourceHeader> headerList) {
        if (headerList == null || headerList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (LiveChannelSource.SourceHeader sourceHeader : headerList) {
            if (sourceHeader == null || TextUtils.isEmpty(sourceHeader.getKey())) {
                continue;
            }
            // Each usable header becomes its key, a separator from StringDecryptor, the
            // URL-decoded value, and CRLF. Entries that are null or have an empty key are skipped,
            // and a null value becomes empty. Example: key A with value x%20y adds a line whose
            // value is "x y". A malformed percent escape makes URLDecoder throw
            // IllegalArgumentException.
            builder.append(sourceHeader.getKey()).append(StringDecryptor.decrypt("")).append(null == sourceHeader.getValue() ? "" : URLDecoder.decode(sourceHeader.getValue())).append("\r\n");
        }
        return builder.toString();
    }


    /**
     * 提交url给解析器，等待解析
     */
    private void parseSource() {
        if (released) {
            return;
        }
        // Clears any earlier parse result so choosePlayUrl cannot pick up a stale address.
        source.setParseUrl(null);
        Observable.just(source.getUrl())
                .flatMap(new Function<String, ObservableSource<String>>() {
                      @Override
                      public ObservableSource<String> apply(String source) {
                          // Runs on the io scheduler. The result is delivered to onNext on the
                          // Android main thread.
                          return Observable.just(parser.parse(source));
                      }
                  }
                )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onComplete() {

                    }


                    @Override
                    public void onError(Throwable e) {

                    }


                    @Override
                    public void onNext(String value) {
                        onParsed(value);
                    }


                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
    }


    /**
     * 成功解析地址成功后的处理
     */
    private void onParsed(String parsedUrl) {
        // An empty result leaves parseUrl null and starts no download.
        if (!TextUtils.isEmpty(parsedUrl)) {
            source.setParseUrl(parsedUrl);
            startDownload();
        }
    }


    /**
     * 选择最佳地址，进行下载
     */
    private void startDownload() {
        // Stops a parse result that arrives after release() from starting a download.
        if (released) {
            return;
        }
        String uri = choosePlayUrl();
        if (!TextUtils.isEmpty(uri)) {
            downloader.setSrcUrl(uri);
            downloader.start(uri);
        }
    }


    /**
     * 选择最佳播放地址
     */
    private String choosePlayUrl() {
        String uri = "";
        // Prefers the parsed address, then the raw link. It returns an empty string when the
        // source has no link, and startDownload then does nothing.
        if (source == null || TextUtils.isEmpty(source.getUrl())) {
            // 地址无效
        } else if (!TextUtils.isEmpty(source.getParseUrl())) {
            // 经过解析过的
            uri = source.getParseUrl();
        } else if (!TextUtils.isEmpty(source.getUrl())) {
            // 也许不用解析，直接网络地址
            uri = source.getUrl();
        }
        return uri;
    }


    /**
     * 是否包含有效链接
     */
    private boolean hasValidUrl() {
        String url = source.getUrl();
        // False for an empty link or one that starts with a prefix obtained from StringDecryptor.
        return !(TextUtils.isEmpty(url) || url.startsWith(StringDecryptor.decrypt("")));
    }


    /**
     * 获取从开始到现在的时间
     */
    public long getElapsedTime() {
        // Before start() runs, startTick is 0, so this returns the time since device boot.
        return SystemClock.elapsedRealtime() - startTick;
    }


    /**
     * 根据播放地址类型创建一个下载器
     */
    public BaseDownload createDownload(int mode, List<LiveChannelSource.SourceHeader> headerList) {
        BaseDownload downloader;
        // Mode 1 gives M3U8Download, 2 gives FlvDownload, 3 gives TsDownload, and any other value,
        // including 0, gives AvDownload.
        switch (mode) {
            case 1:
                downloader = new M3U8Download();
                break;

            case 2:
                downloader = new FlvDownload();
                break;

            case 3:
                downloader = new TsDownload();
                break;

            default:
                downloader = new AvDownload();
        }
        String headers = buildHeaders(headerList);
        // The header string is set only when at least one header survives buildHeaders.
        if (!TextUtils.isEmpty(headers)) {
            downloader.setHeader(headers);
        }
        return downloader;
    }

    /**
     * 根据原始链接创建一个链接解析器
     */
    @Nullable
    public UrlParser createParser(String sourceUrl, String headers) {
        if (!(!TextUtils.isEmpty(sourceUrl) && !hasValidUrl())) {
            return null;
        }
        // 链接无效
        return null;
    }


    public long getStartTime() {
        // Returns 0 without a source. A source whose startTime was never set reports 100.
        return source == null ? 0 : source.getStartTime();
    }


    public void start() {
        // Timing starts before parsing, so getElapsedTime includes any parse delay.
        startTick = SystemClock.elapsedRealtime();
        // With a parser, the download waits for onParsed. Without one, it starts at once from the
        // address choosePlayUrl picks.
        if (parser != null) {
            parseSource();
        } else {
            startDownload();
        }
    }

    /**
     * 获取播放地址
     */
    public String getDownloadUrl() {
        return downloader == null ? "" : downloader.getPlayUrl();
    }

    /**
     * 数据准备
     */
    public boolean prepare() {
        if (downloader == null || released) {
            return false;
        }
        // A false result is not cached, so the next call retries prepare2(). After a true result,
        // prepare2() is not called again.
        if (!prepared) {
            prepared = downloader.prepare2();
        }
        return prepared;
    }


    /**
     * 主动获取下载进度
     */
    public int updateProgress() {
        if (downloader == null || released) {
            return 0;
        }
        int progress = downloader.getProgress();
        // Example: readings of 30 and then 20 return 20, but maxProgress stays at 30.
        if (maxProgress < progress) {
            maxProgress = progress;
        }
        return progress;
    }


    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * 取消下载
     */
    public void release() {
        // Set before the downloader is released. The field is volatile, so a check on another
        // thread sees the change.
        released = true;
        if (downloader != null) {
            downloader.release();
        }
    }


    public LiveChannelSource getSource() {
        return source;
    }


    public String getSourceUrl() {
        // Reports the parsed address when parsing stored one, and the raw link otherwise.
        return source == null ? "" : source.getRealPlayUrl();
    }


}
