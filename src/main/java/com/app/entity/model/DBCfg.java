/*
 * Pairs one text key with one text value; the two-argument constructor sets both, the empty one
 * leaves both null, and this class has no setter to change them later.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 会员库中的一条键值配置，以 key 为键
 */
public class DBCfg implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String key;
    private String value;

    public DBCfg() {
    }

    public DBCfg(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
