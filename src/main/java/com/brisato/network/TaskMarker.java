package com.brisato.network;

/**
 * 标记接口
 */
public interface TaskMarker {
}
