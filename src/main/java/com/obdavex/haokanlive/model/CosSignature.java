package com.obdavex.haokanlive.model;

/**
 * 云存储秘钥
 */
public class CosSignature {
    public String signature;

}
