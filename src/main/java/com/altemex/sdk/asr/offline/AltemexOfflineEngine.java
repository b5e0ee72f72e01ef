/*
 * Wraps a native offline recognizer: init copies the model and grammar assets into a directory,
 * initializes the native engine from it and, when offline compilation is enabled, opens a grammar
 * compiler whose handle the wake-word, JSGF and vocabulary methods use. Recognition runs on an
 * OfflineAsrThread that startAsr creates and cancelAsr discards, so an engine holds at most one at
 * a time. The recognition, grammar and release methods check the init flag, which init sets only
 * on native success and release clears. These calls must therefore come after a successful init
 * and before release.
 */
package com.altemex.sdk.asr.offline;

import android.content.Context;

import cn.gardario.asrfix.JniAsrFix;

import com.altemex.sdk.asr.param.AsrOfflineParams;
import com.altemex.sdk.asr.record.AltemexRecordThread;
import com.altemex.sdk.asr.value.AsrOfflineConst;
import com.altemex.sdk.utils.AssetsUtils;
import com.altemex.sdk.utils.SdkLogMgr;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AltemexOfflineEngine {
    /**
     * Directory the assets are copied into and the native engine reads from. File names are
     * appended directly, so it must end with a separator. Because it is static, each constructor
     * call overwrites it for every instance.
     */
    private static String filePath;
    private static final String MODEL_FILE_NAME = "asrfix.dat";
    private OfflineAsrThread offlineAsrThread;
    private JniAsrFix jniAsrFix = new JniAsrFix();
    private Context context;
    /**
     * Set true only after native initialization returns 0. It guards the native calls, so they are
     * skipped before init and after release.
     */
    private boolean init = false;
    /**
     * Native grammar compiler handle. A value of 0 means no compiler exists, because offline
     * compilation is disabled or creation failed, and then setWakeUpWord, loadJsgf and insertVocab
     * return false.
     */
    private long compileHandle = 0;

    /**
     * Wake words from the last successful compile. setWakeUpWord compares against this set to skip
     * recompiling an identical one.
     */
    private HashSet<String> wakeUpWords = new HashSet<String>();

    private static final String GRAMMER_FILE_NAME = "grammar.dat";

    public AltemexOfflineEngine(Context context) {
        this.context = context.getApplicationContext();
        filePath = context.getFilesDir() + File.separator;
        SdkLogMgr.d("filePath:" + filePath);
    }

    /**
     * The path is used exactly as given, so offlineEnginePath needs a trailing separator for the
     * appended file names to land inside it.
     */
    public AltemexOfflineEngine(Context context, String offlineEnginePath) {
        this.context = context.getApplicationContext();
        filePath = offlineEnginePath;
        SdkLogMgr.d("filePath2:" + filePath);
    }

    /**
     * Returns true only when both assets were copied and native initialization returned 0; any
     * exception yields false. The compiler handle can still be 0 after a successful init, because
     * a failed compiler creation does not fail init.
     */
    public boolean init() {
        try {
            SdkLogMgr.d("startInit");
            boolean ret = copyModelAndGrammer();
            if (ret) {
                // This option is set before the engine is initialized, whereas the bunch-frame
                // option below is set only after initialization succeeds.
                int optionReturnCode = jniAsrFix.UalOFASetOptionInt(12, 1);
                SdkLogMgr.d("optionReturnCode:" + optionReturnCode);
                int returnCode = jniAsrFix.UalOFAInitialize(filePath, filePath + GRAMMER_FILE_NAME);
                SdkLogMgr.d("UalOFAInitialize:" + returnCode);
                ret = returnCode == 0;
                if (returnCode == 0) {
                    String version = JniAsrFix.UalOFAGetVersion();
                    AsrOfflineParams.setEngineVersion(version);
                    SdkLogMgr.d("UalOFAGetVersion:" + version + ",scheme:" + jniAsrFix.UalOFAGetEncryptionScheme());

                    if (AsrOfflineParams.isUseOfflineCompile()) {
                        compileHandle = jniAsrFix.UalOFAInitializeUserDataCompiler(filePath);
                        if (compileHandle != 0) {
                            // The language is applied right after the compiler is created, and
                            // loadJsgf and insertVocab apply it again before each compile.
                            int languageReturnCode = jniAsrFix.UalOFAGrammarCompilerSetOptionInt(compileHandle, 800, AsrOfflineParams.getAsrOfflineLanguage());
                            SdkLogMgr.d("optionReturnCode2:" + languageReturnCode);
                        }
                    }
                    SdkLogMgr.d("compileHandle:" + compileHandle);
                    // Set before the bunch-frame option, so that option's return code does not
                    // affect whether init succeeds.
                    init = true;
                    int bunchFrameReturnCode = jniAsrFix.UalOFASetOptionInt(900, AsrOfflineParams.getAsrBunchFrame());
                    SdkLogMgr.d("optionReturnCode2:" + bunchFrameReturnCode);
                    ret = true;
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the model first and the grammar only if the model copy succeeded. A false result
     * means a copy failed, and init then skips all native setup.
     */
    private boolean copyModelAndGrammer() {
        boolean copyModel = AssetsUtils.copyAssetsFile(context, MODEL_FILE_NAME, filePath + MODEL_FILE_NAME, true);

        if (copyModel) {
            return AssetsUtils.copyAssetsFile(context, GRAMMER_FILE_NAME, filePath + GRAMMER_FILE_NAME, true);
        } else {
            return false;
        }
    }

    /**
     * Only one recognition thread per engine. A second call returns false until cancelAsr clears
     * the field, even if the earlier thread has already finished.
     */
    public boolean startAsr(AltemexRecordThread altemexRecordThread, boolean isFront, String focusWakeUpWord,
            boolean isOneShot) {
        SdkLogMgr.d("AltemexOfflineEngine startAsr:" + init);
        if (init) {
            if (offlineAsrThread == null) {
                offlineAsrThread = new OfflineAsrThread(jniAsrFix, isOneShot);
            } else {
                SdkLogMgr.d("AltemexOfflineEngine double startAsr");
                return false;
            }
            return offlineAsrThread.startAsr(isFront, focusWakeUpWord, altemexRecordThread);
        }
        return false;
    }

    public void cancelAsr() {
        SdkLogMgr.d("AltemexOfflineEngine cancelAsr:" + init);
        if (init) {
            try {
                if (offlineAsrThread != null) {
                    offlineAsrThread.cancelAsr();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that a failing cancel still lets the next startAsr create
                // a fresh thread.
                offlineAsrThread = null;
            }
        }
    }

    /**
     * Returns true without compiling when the new set equals the last applied one, even before
     * init: for {a, b} after {b, a}, the sizes match and containsAll holds. Otherwise the words
     * are turned into JSGF, compiled over the grammar file and reloaded. The stored set changes
     * only when both native calls return 0.
     */
    public boolean setWakeUpWord(HashSet<String> wakeUpWords) {
        SdkLogMgr.d("setWakeUpWord:" + Arrays.asList(wakeUpWords) + ",init:" + init + ",compileHandle:" + compileHandle);
        if (this.wakeUpWords.size() == wakeUpWords.size() && this.wakeUpWords.containsAll(wakeUpWords)) {
            SdkLogMgr.d("setWakeUpWord same wake up words");
            return true;
        }

        if (init && compileHandle != 0) {
            int compileReturnCode = jniAsrFix.UalOFACompileUserData(compileHandle, AsrOfflineConst.getWakeJsgf(wakeUpWords), "",
                    filePath + GRAMMER_FILE_NAME);
            int reloadGrammar = jniAsrFix.UalOFAReLoadGrammar(filePath + GRAMMER_FILE_NAME);
            SdkLogMgr.d("setWakeUpWord ret:" + compileReturnCode + ",ret2:" + reloadGrammar);
            if (compileReturnCode == 0 && reloadGrammar == 0) {
                this.wakeUpWords.clear();
                this.wakeUpWords.addAll(wakeUpWords);
                return true;
            }
        }
        return false;
    }

    /**
     * Needs init but not the compiler handle. The argument is a file path handed to the native
     * reload, and the method returns true when the reload returns 0.
     */
    public boolean loadGrammer(String grammer) {
        SdkLogMgr.d("loadGrammer:" + grammer + ",init:" + init);
        boolean result = false;
        if (init) {
            int reloadGrammar = jniAsrFix.UalOFAReLoadGrammar(grammer);
            SdkLogMgr.d("loadGrammer ret :" + reloadGrammar);
            if (reloadGrammar == 0) {
                result = true;
            }
        }
        return result;
    }

    public boolean loadJsgf(String jsgf) {
        SdkLogMgr.d("loadJsgf:" + jsgf + ",init:" + init);
        boolean result = false;
        if (init && compileHandle != 0) {
            SdkLogMgr.d("loadJsgf compileHandle :" + compileHandle);
            // The language is reapplied on every load, so a language changed in AsrOfflineParams
            // after init takes effect here.
            int ret = jniAsrFix.UalOFAGrammarCompilerSetOptionInt(compileHandle, 800,
                    AsrOfflineParams.getAsrOfflineLanguage());
            SdkLogMgr.d("UalOFAGrammarCompilerSetOptionInt:" + ret);
            int compileReturnCode = jniAsrFix.UalOFALoadCompiledJsgf(compileHandle, jsgf);
            SdkLogMgr.d("loadJsgf ret :" + compileReturnCode);
            if (compileReturnCode == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Each map entry becomes a tagged block followed by a newline, in the map's iteration order,
     * and the joined text is compiled under vocabName. An empty map compiles an empty string.
     * Returns true only when the native compile returns 0.
     */
    public boolean insertVocab(String vocabName, Map<String, List<String>> vocabMap) {
        SdkLogMgr.d("insertVocab:" + vocabName + ",init:" + init + ",compileHandle:" + compileHandle);
        boolean result = false;
        if (init && compileHandle != 0) {
            StringBuffer vocabBuffer = new StringBuffer();
            Set<Entry<String, List<String>>> entrySet = vocabMap.entrySet();
            for (Entry<String, List<String>> entry : entrySet) {
                vocabBuffer.append(getVocabString(entry.getKey(), entry.getValue()) + "\n");
            }
            String vocabContent = vocabBuffer.toString();// 得到最终的vocab内容
            int ret = jniAsrFix.UalOFAGrammarCompilerSetOptionInt(compileHandle, 800,
                    AsrOfflineParams.getAsrOfflineLanguage());
            SdkLogMgr.d("UalOFAGrammarCompilerSetOptionInt:" + ret);
            int compileDynamicUserData = jniAsrFix.UalOFACompileDynamicUserData(compileHandle, vocabContent, vocabName);
            SdkLogMgr.d("ret:" + compileDynamicUserData + ",vocabContent:" + vocabContent);
            if (compileDynamicUserData == 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * For vocab "city" and list [a, b] this yields "<city>\na\nb\n</city>". An empty list gives
     * only the opening and closing tags on two lines.
     */
    private String getVocabString(String vocab, List<String> vocabList) {
        StringBuffer stringBuffer = new StringBuffer();
        // 以 < vocab> 开始
        stringBuffer.append("<" + vocab + ">");
        stringBuffer.append("\n");
        for (String key : vocabList) {
            // 添加词条内容
            stringBuffer.append(key);
            stringBuffer.append("\n");
        }
        // 以 </vocab> 结束
        stringBuffer.append("</" + vocab + ">");
        SdkLogMgr.d("getVocabString --> vocab = ", stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * Returns the engine's own set, not a copy, so changes made through it alter what
     * setWakeUpWord compares against.
     */
    public HashSet<String> getWakeUpWord() {
        return wakeUpWords;
    }

    /**
     * cancelAsr runs first because it does nothing once init is false, and the compiler is
     * released before the engine. The finally block resets the handle, the flag and the stored
     * words even if a native call throws.
     */
    public void release() {
        SdkLogMgr.d("release:" + init);
        if (init) {
            try {
                cancelAsr();
                if (compileHandle != 0) {
                    jniAsrFix.UalOFAReleaseUserDataCompiler(compileHandle);
                }
                jniAsrFix.UalOFARelease();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                compileHandle = 0;
                init = false;
                wakeUpWords.clear();
            }
        }
    }

}
