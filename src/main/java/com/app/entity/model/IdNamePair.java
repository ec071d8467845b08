/*
 * A selectable id-and-name entry: id, name and the check flag can be read and written, while index
 * can only be set and has no getter here.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 字典项：id 与名称（行业、标签、兴趣、地区等）
 */
public class IdNamePair implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String id;
    private String name;
    private int index; // 在字典列表中的位置
    /**
     * A list can toggle this with setCheck and read it with isCheck; it starts false.
     */
    private boolean check; // 列表中是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
