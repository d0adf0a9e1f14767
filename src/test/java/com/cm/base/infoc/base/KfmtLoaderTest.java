/*
 * Checks that KfmtLoader reads kfmt.dat from a context's assets into entries, keyed by the text
 * before each line's first colon. Fake contexts wrap the test application and swap in an asset
 * manager, usually a mock whose open("kfmt.dat") returns a chosen stream. The cases cover the
 * shipped file, malformed lines that only log warnings, and read failures that leave entries null.
 */
package com.cm.base.infoc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KfmtLoaderTest {

    /**
     * Keeps every other behaviour of the test application's context and replaces only what
     * getAssets returns.
     */
    private static Context withAssets(final AssetManager assets) {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private static Context withFile(InputStream stream) throws IOException {
        AssetManager assets = mock(AssetManager.class);
        when(assets.open("kfmt.dat")).thenReturn(stream);
        return withAssets(assets);
    }

    private static InputStream text(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void loadsShippedFormatsByKey() {
        KfmtLoader loader = new KfmtLoader(RuntimeEnvironment.getApplication());

        // The app's own kfmt.dat is expected to hold exactly three lines, one of them keyed
        // page_view.
        assertEquals(3, loader.entries.size());
        assertEquals("page_view", loader.entries.get("page_view").key);
        assertEquals("page_view:page string,stay int", loader.entries.get("page_view").line);
    }

    @Test
    public void keyIsTextBeforeFirstColonAndBadLinesOnlyWarn() throws IOException {
        // Earlier log output is cleared so the warning count below sees only this loader's
        // warnings.
        ShadowLog.clear();
        KfmtLoader loader = new KfmtLoader(withFile(text("a:b:c\n\nno colon\n:x\n")));

        assertEquals(2, loader.entries.size());
        assertEquals("a:b:c", loader.entries.get("a").line);
        assertEquals(":x", loader.entries.get("").line);
        // The two warnings come from the empty line and the line without a colon, while a:b:c and
        // :x both load.
        assertEquals(2, ShadowLog.getLogs().stream().filter(l -> l.type == Log.WARN).count());
    }

    @Test
    public void unreadableFileLeavesEntriesNull() throws IOException {
        assertNull(new KfmtLoader(withAssets(Resources.getSystem().getAssets())).entries);

        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        // The first line reads fine before the stream throws, yet a failure part-way through still
        // leaves no entries at all.
        assertNull(new KfmtLoader(withFile(new SequenceInputStream(text("a:1\n"), failing))).entries);
    }
}
