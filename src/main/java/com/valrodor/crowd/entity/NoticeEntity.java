package com.valrodor.crowd.entity;

/**
 * 外层回复：result为1时aes带加密的内层回复
 */
public class NoticeEntity extends LoadingEntity {
}
