/*
 * Single callback; the flag is a string, so compare with equals.
 */
package com.dradania.game.listener;

/**
 * 红点接口的结果："1" 请求完成，"0" 网络错误或返回无法解析
 */
public interface RequestPoint {

    void Success(String flag);
}
