package com.cm.base.infoc.model;

/**
 * kfmt.dat中一行的格式信息
 */
public class FormatEntry {
    /**
     * 该行第一个":"之前的内容
     */
    public String key;
    /**
     * 该行的全部内容
     */
    public String line;
}
