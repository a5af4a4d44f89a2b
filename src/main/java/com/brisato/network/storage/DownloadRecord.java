package com.brisato.network.storage;

/**
 * 存储下载文件信息的实体类
 *
 */
public final class DownloadRecord {
    /**
     * 下载文件的ID
     */
    private int id;
    /**
     * 下载文件的URL
     */
    private String path;
    /**
     * 已下载数据的大小
     */
    private int size;

    /**
     * 构造函数
     *
     * @param path
     * @param id
     * @param size
     */
    public DownloadRecord(String path, int id, int size) {
        // path holds the download URL, id the block id, and size the bytes already stored for that
        // block.
        super();
        this.path = path;
        this.id = id;
        this.size = size;
    }

    /**
     * 获取下载文件ID
     *
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * 获取下载文件URL
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * 获取已下载数据大小
     *
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * 设置已下载数据大小
     *
     * @param size the size to set
     */
    public void setSize(int size) {
        // Changes only this object; DownloadStore.updateRecord writes the new size to the
        // database.
        this.size = size;
    }
}
