/*
 * Loads the kfmt.dat asset once in the constructor, splitting each line at its first colon into a
 * key and keeping the whole line in a FormatEntry stored in entries under that key. Any
 * IOException while opening or reading leaves entries null, so callers must check for null before
 * looking up a key.
 */
package com.cm.base.infoc.base;

import android.content.Context;
import android.text.TextUtils;

import com.cm.base.infoc.model.FormatEntry;
import com.cm.base.infoc.util.FormatMap;
import com.cm.base.infoc.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 该类用来读取assets目录下的kfmt.dat文件，按行读取，
 * 以每行第一个":"之前的内容作为key保存该行的格式信息
 */
public final class KfmtLoader {
    /**
     * 用来保存读入的key信息，读取失败时为null
     */
    FormatMap<String/* key */, FormatEntry> entries;

    /**
     * 从app的assets中读取kfmt.dat文件，读取失败时entries为null
     */
    public KfmtLoader(Context context) {
        BufferedReader reader = null;
        InputStream stream = null;
        try {
            stream = context.getAssets().open("kfmt.dat");// 读取kfmt.dat文件
            reader = new BufferedReader(new InputStreamReader(stream));
            readEntries(reader);
        } catch (IOException e) {
            // Set here even though readEntries may already have filled part of the map, so a read
            // that fails midway yields null rather than a partial table.
            entries = null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                Logger.log(e);
            }
        }
    }

    /**
     * 读取kfmt.dat文件,在这里是一行一行的读取，每读取一行封装一个FormatEntry对象，
     * 并添加到map中，这样外部就可以根据指定的key来获取指定的FormatEntry对象。
     * 空行或不含":"的行只记录警告。
     */
    private void readEntries(BufferedReader reader) throws IOException {
        entries = new FormatMap<>();
        String line;
        while ((line = reader.readLine()) != null) {
            if (TextUtils.isEmpty(line) || !line.contains(":")) {
                Logger.warn("kfmt.dat 文件可能被篡改，请检查");
                continue;
            }
            // Only the first colon splits, so a line such as a:b:c gets key a and keeps a:b:c
            // whole as its line.
            final String key = line.substring(0, line.indexOf(":"));// key的名称

            final FormatEntry entry = new FormatEntry();
            entry.key = key;
            entry.line = line;

            entries.put(key, entry);// 将key的名称和该行的格式信息封装为FormatEntry对象，并放到map中保存
        }
    }
}
