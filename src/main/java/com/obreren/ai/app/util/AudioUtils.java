/*
 * Converts, repairs, merges and measures audio files by building FFmpeg command strings and
 * running them through FFmpegKit, with FFprobeKit used for duration. Every write goes through
 * executeToFile, which sends FFmpeg output to a temporary sibling and renames it onto the target
 * only after a successful run, so a failed run leaves no partial target. mergeOggFiles gets an
 * .ogg for each source via ensureOggFile, re-encodes each one into a scratch directory with common
 * settings, and then joins them with the concat demuxer. The two synchronized methods share the
 * class lock, so ogg creation and merging run one at a time across threads.
 */
package com.obreren.ai.app.util;

import com.antonkarpenko.ffmpegkit.FFmpegKit;
import com.antonkarpenko.ffmpegkit.FFprobeKit;
import com.antonkarpenko.ffmpegkit.MediaInformation;
import com.antonkarpenko.ffmpegkit.ReturnCode;
import com.antonkarpenko.ffmpegkit.Session;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioUtils {
    // 将目标文件转换为ogg格式（若已有ogg则直接返回）
    public static synchronized File ensureOggFile(File file) {
        // The source's own extension is dropped and never read. For "rec/a.m4a" the stem is "a",
        // the input is rec/a.opus and the result is rec/a.ogg. A name without a dot is used whole.
        String nameWithoutExt;
        if(file.getName().contains(".")){
            nameWithoutExt = file.getName().substring(0, file.getName().lastIndexOf('.'));
        }else{
            nameWithoutExt = file.getName();
        }
        File opusOutput = new File(file.getParent(), nameWithoutExt + ".opus");

        File oggFile = new File(file.getParent(), nameWithoutExt + ".ogg");
        // An existing .ogg is returned untouched, so conversion happens once per stem and later
        // calls just return that file.
        if(!oggFile.exists()){
            File tempOgg = new File(file.getParent(), nameWithoutExt + "_temp.ogg");
            // A leftover temp file from an earlier run is cleared before the converter writes to
            // that path. If fixBrokenOgg throws below, the temp file stays and is removed here on
            // the next call for the same stem.
            if(tempOgg.exists()) {
                tempOgg.delete();
            }
            Opus2Ogg.convertOpus2Ogg(opusOutput.getAbsolutePath(), tempOgg.getAbsolutePath());
            // The converter's output is remuxed by fixBrokenOgg into the final .ogg before the
            // temp copy is deleted.
            fixBrokenOgg(tempOgg, oggFile);
            tempOgg.delete();
        }
        return oggFile;
    }

    /**
     * Joins the sources in list order into targetPath. The call already holds the class lock, so
     * the nested ensureOggFile calls re-enter it without blocking.
     */
    public static synchronized void mergeOggFiles(List<String> sourcePathList, String targetPath, File audioWriteDir) {
        File targetFile = new File(targetPath);
        File tempWorkingDir = createTempDir(audioWriteDir);
        List<File> sourceList = new ArrayList<>();
        try {
            for (String path : sourcePathList) {
                sourceList.add(ensureOggFile(new File(path)));
            }

            // Each source is re-encoded to the same codec, bitrate, sample rate and channel count,
            // so the concat step can stream-copy. Files are named by index (norm_0.ogg,
            // norm_1.ogg, ...) to keep the list order.
            List<File> normalizedFiles = new ArrayList<>();
            for (int i = 0; i < sourceList.size(); i++) {
                File normalizedFile = new File(tempWorkingDir, "norm_" + i + ".ogg");
                normalizeToOgg(sourceList.get(i).getAbsolutePath(), normalizedFile.getAbsolutePath());
                normalizedFiles.add(normalizedFile);
            }

            // The list holds one quoted line per file, e.g. file '/dir/merge_123/norm_0.ogg'.
            // -safe 0 lets the demuxer accept these absolute paths.
            File listFile = new File(tempWorkingDir, "concat.txt");
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(listFile))) {
                for (File file : normalizedFiles) {
                    writer.write("file '" + escapePath(file.getAbsolutePath()) + "'\n");
                }
            }

            // Only the first %s is filled by String.format. The trailing "%s" stays literal as the
            // output slot that executeToFile replaces.
            String command = String.format("-y -f concat -safe 0 -i \"%s\" ", listFile.getAbsolutePath()) +
                    "-c copy " +
                    "\"%s\"";
            executeToFile(command, targetFile.getAbsolutePath());
        } catch (IOException e) {
            throw new RuntimeException("Merging process failed", e);
        } finally {
            deleteRecursively(tempWorkingDir);
        }
    }

    public static void convertOgg2Mp3(String oggPath, String mp3Path) {
        // String.format applies only to the first fragment, so the closing "%s" survives as the
        // output slot. Metadata is stripped and the audio becomes VBR MP3 at 44.1 kHz stereo.
        String command =
                String.format("-y -err_detect ignore_err -i \"%s\" ", oggPath) +
                "-map_metadata -1 " +
                "-acodec libmp3lame " +
                "-q:a 2 " +
                "-ar 44100 " +
                "-ac 2 " +
                        "\"%s\"";
        executeToFile(command, mp3Path);
    }

    public static void convertOgg2Wav(String inputOgg, String outputWav) {
        // Produces 16-bit little-endian PCM at 16 kHz mono, with metadata stripped.
        String command = String.format("-y -err_detect ignore_err -i \"%s\" ", inputOgg) +
                "-map_metadata -1 " +
                "-acodec pcm_s16le " +
                "-ar 16000 " +
                "-ac 1 " +
                "\"%s\"";
        executeToFile(command, outputWav);
    }

    public static void convertAudio2Ogg(String inputPath, String oggPath) {
        // Uses the same settings as normalizeToOgg: Opus at 64 kbit/s, 16 kHz, stereo, with video
        // streams dropped.
        String command = String.format("-y -err_detect ignore_err -i \"%s\" ", inputPath) +
                "-map_metadata -1 " + // 去除元数据
                "-vn " +
                "-c:a libopus " +
                "-b:a 64k " +
                "-ar 16000 " +
                "-ac 2 " +
                "\"%s\"";
        executeToFile(command, oggPath);
    }

    /**
     * Returns the duration in seconds as FFprobe reports it, e.g. "12.345000" gives 12.345.
     * Missing information, a missing duration and an unparsable string all yield 0.0, the same as
     * a zero-length file.
     */
    public static double getAudioDuration(String path) {
        MediaInformation info = FFprobeKit.getMediaInformation(path).getMediaInformation();
        if (info == null) {
            return 0.0;
        }
        String durationStr = info.getDuration();
        if (durationStr == null) {
            return 0.0;
        }
        try {
            return Double.parseDouble(durationStr);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private static void fixBrokenOgg(File input, File output) {
        // An existing output is kept as it is, which matches the existence check in ensureOggFile.
        if(output.exists())
            return;

        // -c:a copy remuxes without re-encoding. -err_detect ignore_err lets FFmpeg read past
        // damaged packets instead of stopping.
        String command = String.format("-y -err_detect ignore_err -i \"%s\" ", input.getAbsolutePath()) +
                "-map_metadata -1 " +
                "-vn " +
                "-c:a copy " +
                "\"%s\"";
        executeToFile(command, output.getAbsolutePath());
    }

    /**
     * Creates a fresh merge_<millis> directory under audioWriteDir, creating audioWriteDir first
     * if needed. mkdirs returns false when the directory already exists, so a second call within
     * the same millisecond throws.
     */
    private static File createTempDir(File audioWriteDir) {
        if (audioWriteDir == null) {
            throw new IllegalArgumentException("Temp directory root cannot be null");
        }
        if (!audioWriteDir.exists() && !audioWriteDir.mkdirs()) {
            throw new RuntimeException("Unable to create temp directory: " + audioWriteDir.getAbsolutePath());
        }

        File answer = new File(audioWriteDir, "merge_" + System.currentTimeMillis());
        if (!answer.mkdirs()) {
            throw new RuntimeException("Unable to create temp directory: " + answer.getAbsolutePath());
        }
        return answer;
    }

    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first because File.delete fails on a non-empty directory. Delete
        // results are ignored, so anything left over goes unreported.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Prepares a path for a single-quoted entry in the concat list. Each quote closes the string,
     * adds an escaped quote and reopens it, so it's becomes it'\''s.
     */
    private static String escapePath(String path) {
        return path.replace("'", "'\\''");
    }

    private static void normalizeToOgg(String input, String output) {
        String command = String.format("-y -err_detect ignore_err -i \"%s\" ", input) +
                "-map_metadata -1 " +
                "-vn " +
                "-c:a libopus " +
                "-b:a 64k " +
                "-ar 16000 " +
                "-ac 2 " +
                "\"%s\"";
        executeToFile(command, output);
    }

    private static void executeToFile(String command, String targetPath) {
        // The last %s in the command is the output slot; the rest of the command is used as is.
        // Output goes to a temp sibling that keeps the extension so FFmpeg still picks the
        // container: "out.ogg" becomes "out.tmp.ogg".
        File targetFile = new File(targetPath);

        // Write to a temporary file first and rename it to the target only on success.
        String tempPath = targetPath;
        int dotIndex = targetPath.lastIndexOf('.');
        // dotIndex > 0 keeps a leading dot from counting as an extension. Without a dot the suffix
        // is appended, so "out" becomes "out.tmp".
        if(dotIndex > 0){
            tempPath = targetPath.substring(0, dotIndex) + ".tmp" + targetPath.substring(dotIndex);
        }else{
            tempPath += ".tmp";
        }

        File tempFile = new File(tempPath);
        // A stale temp file from an earlier failed run is removed before FFmpeg writes.
        if(tempFile.exists())
            tempFile.delete();

        int slot = command.lastIndexOf("%s");
        Session session = FFmpegKit.execute(command.substring(0, slot) + tempFile.getAbsolutePath() + command.substring(slot + 2));
        // On failure the partial temp is discarded, and the return code plus the full FFmpeg log
        // go into the exception message.
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            tempFile.delete();
            throw new RuntimeException("FFmpeg failed, return code: " + session.getReturnCode() + "\n" +
                    "Logs:\n" + session.getAllLogsAsString());
        }

        // Renaming is the last step. If it fails, the FFmpeg output is discarded and the call
        // throws.
        if(!tempFile.renameTo(targetFile)){
            tempFile.delete();
            throw new RuntimeException("Failed to rename temp file to: " + targetPath);
        }
    }
}
