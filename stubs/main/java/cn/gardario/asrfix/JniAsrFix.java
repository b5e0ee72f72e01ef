// Stand-in for the offline recognition engine (native library: wake-up words, command words,
// grammar compiler). What was said comes from the setting stub.asr.utterance; the audio fed to
// UalOFARecognize decides when: each stretch of speech in it (found by the SDK's energy Vad) is
// taken as that utterance, and it is a hit when the utterance holds a word of the loaded grammar.
// Model file asrfix.dat: its first line is the engine version. Grammar file: one word per line.
package cn.gardario.asrfix;

import com.altemex.sdk.asr.vad.Vad;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JniAsrFix {
    private static final int SLICE = 320;
    private static String version = "";
    private final Set<String> grammarWords = new LinkedHashSet<String>();
    private final Set<String> jsgfWords = new LinkedHashSet<String>();
    private final Map<String, List<String>> vocab = new HashMap<String, List<String>>();
    private final Vad vad = new Vad(null);
    private int fedMs;
    private int speechStartMs;
    private int utteranceStartTime;
    private int utteranceEndTime;
    private String result = "";

    {
        vad.setOption(0, 300);
        vad.setOption(1, 0);
        vad.setOption(2, Integer.MAX_VALUE);
    }

    public static String UalOFAGetVersion() {
        return version;
    }

    public String UalOFAGetEncryptionScheme() {
        return "plain";
    }

    public int UalOFASetOptionInt(int key, int value) {
        return 0;
    }

    public int UalOFAInitialize(String modelDir, String grammarPath) {
        List<String> model = readLines(modelDir + "asrfix.dat");
        if (model == null || model.isEmpty()) {
            return StatusCode.ASR_FATAL_ERROR;
        }
        version = model.get(0);
        return UalOFAReLoadGrammar(grammarPath);
    }

    public int UalOFAReLoadGrammar(String path) {
        List<String> words = readLines(path);
        if (words == null) {
            return StatusCode.ASR_RECOGNIZER_WRONG_OPS;
        }
        grammarWords.clear();
        grammarWords.addAll(words);
        return StatusCode.ASR_RECOGNIZER_OK;
    }

    public long UalOFAInitializeUserDataCompiler(String dir) {
        return new File(dir).isDirectory() ? 1 : 0;
    }

    public int UalOFAGrammarCompilerSetOptionInt(long handle, int key, int value) {
        return handle != 0 ? 0 : StatusCode.ASR_RECOGNIZER_WRONG_OPS;
    }

    /**
     * Compiles the words of the JSGF rules into a grammar file (one word per line).
     */
    public int UalOFACompileUserData(long handle, String jsgf, String unused, String outGrammarPath) {
        Set<String> words = jsgfWords(jsgf);
        if (handle == 0 || words.isEmpty()) {
            return StatusCode.ASR_RECOGNIZER_WRONG_OPS;
        }
        try (FileOutputStream out = new FileOutputStream(outGrammarPath)) {
            out.write((String.join("\n", words) + "\n").getBytes(StandardCharsets.UTF_8));
            return StatusCode.ASR_RECOGNIZER_OK;
        } catch (Exception e) {
            return StatusCode.ASR_FATAL_ERROR;
        }
    }

    public int UalOFALoadCompiledJsgf(long handle, String jsgfPath) {
        List<String> lines = readLines(jsgfPath);
        if (handle == 0 || lines == null) {
            return StatusCode.ASR_RECOGNIZER_WRONG_OPS;
        }
        jsgfWords.addAll(jsgfWords(String.join("\n", lines)));
        return StatusCode.ASR_RECOGNIZER_OK;
    }

    /**
     * Vocabulary blocks "&lt;slot&gt;\nword\n...&lt;/slot&gt;" replace the words of their slot.
     */
    public int UalOFACompileDynamicUserData(long handle, String vocabText, String slot) {
        if (handle == 0) {
            return StatusCode.ASR_RECOGNIZER_WRONG_OPS;
        }
        Matcher block = Pattern.compile("<([^>/]+)>\n(.*?)</\\1>", Pattern.DOTALL).matcher(vocabText);
        while (block.find()) {
            List<String> words = new ArrayList<String>();
            for (String word : block.group(2).split("\n")) {
                if (!word.trim().isEmpty()) {
                    words.add(word.trim());
                }
            }
            vocab.put(block.group(1), words);
        }
        return StatusCode.ASR_RECOGNIZER_OK;
    }

    public int UalOFAReleaseUserDataCompiler(long handle) {
        jsgfWords.clear();
        vocab.clear();
        return 0;
    }

    public int UalOFARelease() {
        grammarWords.clear();
        return 0;
    }

    public int UalOFAStart(String tag, int modelId) {
        fedMs = 0;
        result = "";
        vad.reset();
        return StatusCode.ASR_RECOGNIZER_OK;
    }

    public int UalOFAStop() {
        return StatusCode.ASR_RECOGNIZER_OK;
    }

    /**
     * @return 2 when a stretch of speech holding a grammar word ended in this audio, else 1
     */
    public int UalOFARecognize(byte[] pcm, int len) {
        int code = StatusCode.ASR_RECOGNIZER_NO_RESULT;
        for (int offset = 0; offset < len; offset += SLICE) {
            int slice = Math.min(SLICE, len - offset);
            int vadResult = vad.processData(pcm, offset, slice);
            fedMs += slice / 32;
            if (vadResult < 0) {
                speechStartMs = fedMs - slice / 32;
            } else if (vadResult > 0) {
                if (hear(speechStartMs, fedMs - 300)) {
                    code = StatusCode.ASR_RECOGNIZER_LAST_RESULT;
                }
                vad.reset();
            }
        }
        return code;
    }

    /**
     * "&lt;s&gt;WORD&lt;/s&gt;\nSCORE" of the last hit; the score (0-100) is the share of what was
     * said that the word covers.
     */
    public String UalOFAGetResult() {
        return result;
    }

    public int getUtteranceStartTime() {
        return utteranceStartTime;
    }

    public int getUtteranceEndTime() {
        return utteranceEndTime;
    }

    private boolean hear(int startMs, int endMs) {
        String said = System.getProperty("stub.asr.utterance", "").replace(" ", "");
        String best = "";
        Set<String> words = new LinkedHashSet<String>(grammarWords);
        words.addAll(jsgfWords);
        for (List<String> slotWords : vocab.values()) {
            words.addAll(slotWords);
        }
        for (String word : words) {
            String w = word.replace(" ", "");
            if (!w.isEmpty() && said.contains(w) && w.length() > best.replace(" ", "").length()) {
                best = word;
            }
        }
        if (best.isEmpty()) {
            return false;
        }
        double score = Math.round(1000.0 * best.replace(" ", "").length() / said.length()) / 10.0;
        result = "<s>" + best + "</s>\n" + score;
        utteranceStartTime = startMs;
        utteranceEndTime = endMs;
        return true;
    }

    /**
     * The alternatives of every rule "&lt;name&gt; = a | (b c) | [d];", without rule references.
     */
    private static Set<String> jsgfWords(String jsgf) {
        Set<String> words = new LinkedHashSet<String>();
        Matcher rule = Pattern.compile("<[^>]+>\\s*=([^;]*);").matcher(jsgf);
        while (rule.find()) {
            for (String alternative : rule.group(1).split("\\|")) {
                String word = alternative.replaceAll("<[^>]*>|/[^/]*/|[()\\[\\]]", " ").trim().replaceAll("\\s+", " ");
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    private static List<String> readLines(String path) {
        try {
            List<String> lines = new ArrayList<String>();
            for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } catch (Exception e) {
            return null;
        }
    }
}
