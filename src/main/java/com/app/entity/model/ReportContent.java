/*
 * One report reason, an id with a type name, exposed through getters only; nothing here sets
 * either field.
 */
package com.app.entity.model;

import java.io.Serializable;

/**
 * 举报类型
 */
public class ReportContent implements Serializable {
    private static final long serialVersionUID = -1155007880480590140L;
    private String id;
    private String typeName;

    public String getId() {
        return id;
    }

    public String getTypeName() {
        return typeName;
    }
}
