/*
 * Holds one log event as Gson reads it from JSON, matched by field name; Lombok @Data adds
 * accessors. Absent fields stay null, time 0.
 */
package net.velrelio.metel.message.parser;

import lombok.Data;

@Data
public class MeTeLLogV1 {
    /**
     * 时间戳
     */
    long time;

    /**
     * 操作用户
     */
    String userId;

    /**
     * 机构id
     */
    String oid;

    /**
     * 课程编号
     */
    String rno;

    /**
     * 资源编号
     */
    String resourceId;

    String doctype;

    String schoolId;

    String category;

    /**
     * 事件名
     */
    String evnt;
}
