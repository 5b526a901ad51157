package com.valrodor.crowd.entity;

/**
 * 添加银行卡的内层回复
 */
public class AddCardEntity extends AesTokenEntity {
}
