/*
 * Downloads one byte range of a remote file into a local file that several ranges can share, and
 * keeps that range's progress in a database row so an interrupted range can resume. run() looks up
 * the row keyed by URL and task id and moves the start offset past bytes already saved. It then
 * sends an HTTP Range request and writes each chunk at its absolute offset, saving the new byte
 * count after every chunk. stopRequest() and cancel() clear the running flag that the read loop
 * checks, and stopRequest() also closes the streams and connection that run() opened. The rows for
 * the whole URL are removed once their stored sizes add up to the file size.
 */
package com.brisato.network.download;

import android.os.Bundle;

import com.brisato.common.Logger;
import com.brisato.network.storage.DownloadRecord;
import com.brisato.network.storage.DownloadStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 单个下载任务类
 *
 */
public final class SingleDownloadTask extends DownloadFileTask {
    /**
     * 标志下载是否完成
     */
    protected boolean complete = false;
    /**
     * 已下载数据的大小
     */
    protected long downloadedSize = 0;
    /**
     * 下载任务的Id
     */
    protected int id;
    /**
     * 下载文件的URL
     */
    private URL url;
    /**
     * 下载的目标文件
     */
    private File file;
    /**
     * 下载文件的读流对象
     */
    private InputStream inputStream = null;
    /**
     * 下载文件的写流对象
     */
    private RandomAccessFile randomFile = null;
    /**
     * HTTP连接对象
     */
    private HttpURLConnection connection = null;
    /**
     * 下载文件的起始位置
     */
    private long startPosition;
    /**
     * 分块本身的起始位置
     */
    private final long blockStart;
    /**
     * Range请求头中要求的文件尾部的位置
     */
    private long endPosition;
    /**
     * 本分块需要下载数据的总大小（含已存储的部分）
     */
    private long targetSize = 0;
    /**
     * 标志下载过程是否出错
     */
    boolean error = false;
    /**
     * 最大的重连次数
     */
    int maxRetries = 3;
    /**
     * 下载记录存储对象
     */
    private DownloadStore storage;
    /**
     * 下载记录对象
     */
    private DownloadRecord record;
    /**
     * 需要下载文件的大小
     */
    private long fileSize;

    /**
     * 构造函数
     *
     * @param id
     * @param fileSize
     * @param storage
     * @param urlPath
     * @param saveFile
     * @param startPosition
     * @param endPosition
     */
    public SingleDownloadTask(int id, long fileSize, DownloadStore storage,
                              String urlPath, File saveFile, long startPosition, long endPosition) {
        // The parent receives the target file split into directory and name, along with the full
        // file size.
        super(id, urlPath, saveFile.getParent(), saveFile.getName(), fileSize);
        // 初始化
        try {
            // If parsing fails, the exception is printed and url stays null.
            this.url = new URL(urlPath);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.file = saveFile;
        this.startPosition = startPosition;
        // blockStart keeps the range's original first byte while run() moves startPosition
        // forward. Resuming always adds the stored size to blockStart, so repeated runs do not add
        // the same progress twice.
        this.blockStart = startPosition;
        this.endPosition = endPosition;
        this.storage = storage;
        this.id = id;
        this.fileSize = fileSize;
    }

    @Override
    public Bundle getBundle() {
        // Adds this range's state on top of whatever bundle the parent returns, creating one if it
        // returns null. Readers must use these exact key names, including "compelte".
        Bundle bundle = super.getBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("id", id);
        bundle.putString("down_url", url.toString());
        bundle.putString("file_path", file.getAbsolutePath());
        bundle.putLong("start_position", startPosition);
        bundle.putLong("end_position", endPosition);
        bundle.putLong("download_size", downloadedSize);
        bundle.putBoolean("compelte", complete);
        bundle.putBoolean("is_run", running);

        return bundle;
    }

    /**
     * Clears running so the read loop in run() stops at its next check. It then closes and nulls
     * the input stream, output file and connection, so run()'s own cleanup skips the ones already
     * closed here.
     */
    @Override
    public void stopRequest() {
        Logger.logError("SingleDownloadTask", "Single Download TASK REQ STOP: " + id);
        running = false;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            inputStream = null;
        }
        if (randomFile != null) {
            try {
                randomFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomFile = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        super.stopRequest();
    }

    /**
     * Each call is one attempt. It resets the error flag and byte count and rebuilds them from the
     * stored record, so a retry resumes where the last attempt stopped. Any exception ends the
     * attempt with error set, and the finally block writes the record's size back in either case.
     */
    @Override
    public void run() {
        try {
            // A stop requested before the thread runs skips all work and leaves running false.
            if (isReqStop) {
                Logger.logWarn("SingleDownloadTask", "HAS REQ STOP");
                return;
            }
            // 设置运行状态
            running = true;
            // 设置错误状态为false
            error = false;
            // 设置已下载大小为0
            downloadedSize = 0;
            // 从数据库中查找是否存有已下载的数据记录，若存在则继续下载，否则从头开始下载
            record = storage.findRecord(url.toString(), id);
            // When a saved row exists, both downloadedSize and startPosition come from its size.
            // For example, range 0..499 with 200 bytes stored gives downloadedSize 200 and a
            // request for bytes=200-499.
            if (record != null) {
                // 恢复存储的数据
                Logger.logError("SingleDownloadTask", "found old download data: " + url.toString());
                downloadedSize += record.getSize();
                startPosition = blockStart + record.getSize();
            } else {
                // 不存在记录则新建记录
                record = new DownloadRecord(url.toString(), id, 0);
                // The new row starts at size 0 so that later updateRecord calls have a row to
                // change.
                storage.insertRecord(record);
            }
            // 设置下载完成标志为false
            complete = false;
            // 起始位置与结束位置相同则无需下载
            if (startPosition == endPosition) {
                // Stored progress that has brought startPosition onto endPosition means nothing is
                // fetched, and the method returns right after targetSize is set.
                complete = true;
            }
            // 设置目标文件大小
            if (endPosition == totalSize) {
                // An endPosition equal to the file size marks the final range, whose end is
                // treated as exclusive; other ranges have an inclusive end. For example, a
                // 1000-byte file with a final range 500..1000 gives a target of 1000 - 500 = 500.
                targetSize = totalSize - blockStart;
            } else {
                // Inner range example: 0..499 gives 499 - 0 + 1 = 500 bytes.
                targetSize = endPosition - blockStart + 1;
            }
            if (complete) {
                return;
            }
            // 创建HTTP连接
            connection = (HttpURLConnection) url.openConnection();
            // 设置网络超时
            connection.setConnectTimeout(10 * 1000);
            // 设置请求方式
            connection.setRequestMethod("GET");
            // 设置Range请求头
            connection.setRequestProperty(
                    "Range",
                    "bytes=" + startPosition
                            + "-" + endPosition);
            // 获取下载文件的读入流
            inputStream = connection.getInputStream();
            // 创建目标文件的写出流
            randomFile = new RandomAccessFile(file, "rwd");
            // 定位写出流到正确的位置
            randomFile.seek(startPosition);
            // 创建数据读取缓存
            byte[] buffer = new byte[1024 * 10];
            // read() returns -1 at end of stream, which ends the loop; a zero-length read writes
            // nothing and the loop continues.
            int length = -1;
            // 循环读入数据
            while ((length = inputStream.read(buffer)) >= 0) {
                // running is checked after every read, so stopRequest() or cancel() from another
                // thread ends the loop within one chunk.
                if (running) {
                    // The file was opened in "rwd" mode and positioned at startPosition. Each
                    // chunk therefore lands at its absolute offset, and its content reaches
                    // storage before write returns.
                    randomFile.write(buffer, 0, length);
                    downloadedSize += length;
                    // 更新数据库中已下载的数据大小
                    record.setSize(record.getSize() + length);
                    // The chunk is written before its size is saved, so the stored count never
                    // exceeds the bytes on disk. cancel() nulls storage, which also ends the loop
                    // here.
                    if (storage != null && running) {
                        storage.updateRecord(record);
                    } else {
                        Logger.logWarn("" + id,
                                "SINGLE DOWNLOAD STOP");
                        break;
                    }
                } else {
                    break;
                }
            }
            Logger.logInfo("" + id,
                    "DOWNLOAD SIZE: " + downloadedSize + " target: " + targetSize);
            // downloadedSize includes the stored part, so for example 200 resumed plus 300 read
            // equals a target of 500. Any shorter total leaves complete false.
            if (downloadedSize == targetSize) {
                complete = true;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (randomFile != null) {
                randomFile.close();
                randomFile = null;
            }
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            // Deletes every row for this URL only when all ranges' stored sizes sum to fileSize,
            // so the range that finishes last clears the whole set.
            if (storage != null) {
                storage.deleteCompleted(record.getPath(), fileSize);
            }
        } catch (Exception e) {
            // Connection, HTTP and file errors all end the attempt here with error set.
            e.printStackTrace();
            error = true;
        } finally {
            // 更新数据库中已下载的数据大小
            if (storage != null && record != null) {
                // Runs on success and failure alike so the in-memory byte count reaches the
                // database. After deleteCompleted has removed the rows, this UPDATE matches
                // nothing.
                storage.updateRecord(record);
            }
        }
    }

    /**
     * Stops the loop and clears the URL's rows if every range is already fully recorded. Nulling
     * storage makes the loop exit at its next chunk and keeps run()'s finally block from writing
     * the record back.
     */
    public void cancel() {
        running = false;
        if (storage != null && record != null) {
            storage.deleteCompleted(record.getPath(), fileSize);
            storage = null;
        }
        super.stopRequest();
    }
}
