package com.altemex.upload;

/**
 * 唤醒音频上传的返回（调用方不读取其内容）
 */
public class UploadWakeUpWordResponse {
}
