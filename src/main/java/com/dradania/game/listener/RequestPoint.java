package com.dradania.game.listener;

/**
 * 红点接口的结果："1" 请求完成，"0" 网络错误
 */
public interface RequestPoint {

    void Success(String flag);
}
