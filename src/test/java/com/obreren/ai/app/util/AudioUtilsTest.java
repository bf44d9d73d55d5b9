/*
 * Runs AudioUtils on real files: ffmpeg makes sine tones, convertAudio2Ogg turns each into Ogg,
 * mergeOggFiles joins them, and getAudioDuration measures the results.
 */
package com.obreren.ai.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a sine of hz and seconds with the system ffmpeg; the .wav name picks the output
     * format, -nostdin keeps ffmpeg off the test's input, and a non-zero exit fails the test.
     */
    private static File tone(File dir, String name, int hz, int seconds) throws Exception {
        File out = new File(dir, name);
        Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi",
                "-i", "sine=frequency=" + hz + ":duration=" + seconds, out.getAbsolutePath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void convertsAndMergesTwoRecordingsIntoOneOfTheirCombinedLength() throws Exception {
        // A space and a quote in the folder name exercise the quoting of the built commands.
        File dir = tmp.newFolder("it's my records");
        File first = new File(dir, "first.ogg");
        File second = new File(dir, "second.ogg");
        AudioUtils.convertAudio2Ogg(tone(dir, "first.wav", 440, 1).getAbsolutePath(), first.getAbsolutePath());
        AudioUtils.convertAudio2Ogg(tone(dir, "second.wav", 880, 2).getAbsolutePath(), second.getAbsolutePath());
        // A conversion keeps the length within 0.1 s.
        assertEquals(1.0, AudioUtils.getAudioDuration(first.getAbsolutePath()), 0.1);

        File merged = new File(dir, "merged.ogg");
        // The 1 s and 2 s files, merged with a fresh folder passed as the cache, should make about
        // 3 s.
        AudioUtils.mergeOggFiles(List.of(first.getAbsolutePath(), second.getAbsolutePath()),
                merged.getAbsolutePath(), tmp.newFolder("cache"));

        assertTrue(merged.exists());
        assertEquals(3.0, AudioUtils.getAudioDuration(merged.getAbsolutePath()), 0.1);
    }
}
