package com.valrodor.crowd.entity;

/**
 * 实名认证的内层回复
 */
public class SelfTokenEntity extends AesTokenEntity {
}
