package com.valrodor.crowd.entity;

/**
 * 内层回复：结果、提示与会话参数
 */
public class TakeEntity extends AesTokenEntity {
}
