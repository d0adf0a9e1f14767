package com.cm.base.infoc.util;

import java.util.HashMap;

/**
 * 按key保存格式信息的map
 */
public class FormatMap<K, V> extends HashMap<K, V> {
}
