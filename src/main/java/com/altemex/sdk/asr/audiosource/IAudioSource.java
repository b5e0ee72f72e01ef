package com.altemex.sdk.asr.audiosource;

/**
 * @brief IAudioSource is interface to get the audio data<br>
 */
public interface IAudioSource {
    /**
     * @brief 416 send boolean to tell SDK whether it is in Ssl mode
     * @param nMode
     *   0 for single mic mode
     *   1 for SSL mode
     * @return 0 is success other is error.
     * @warning When you send this to SDK, the wakeup word will be omitted
     */
    int set4MicSSLON(final int nMode);

    /**
     * @brief 416 set the compensation of the speed of angle caculation
     * @param nDelayTime
     *   default is 0
     *   the range is [0,1000]
     * @return 0 is success other is error.
     */
    int set4MicDelayTime( final int nDelayTime);
    /**
     * @brief 416 set the length of the output of audio data
     * @param setsize
     *         set of audio buffer.[12000/8000/4000]
     * @return 0 is success other is error.
     * @sa please set it according to the specific interface
     */
    int set4MicUtteranceTimeLen( final int setsize );

    /**
     * @brief 416 distinguish the mode for wakeup and asr.
     * @param isWakeup true for wakeup, false for asr
     */
    void set4MicWakeUpStatus(boolean isWakeup);

    /**
     * @brief 416 set the mode of the debug .
     * @param nMode
     *   default is 0
     *   set the mode of the debug , for example:6 for 416 play in mic 6 .
     * @return 0 is success other is error.
     */
    int set4MicDebugMode( final int nMode );

    /**
     * @brief 416 get the information of the board.
     * @return the information of the board.
     */
    String get4MicBoardVersion( );

    /**
     * @brief send data without any processing.
     * @param nMode 1 for no AEC or no AGC
     * *    0 for using AEC or AGC
     * @return 0 is success other is error.
     */
    int close4MicAlgorithm( final int nMode );

    /**
     * @brief get the result of caculate the Doa.
     * @return 0<= the angle of doa <=360 is success other is error.
     */
    int get4MicDoaResult( );

    /**
     * @brief altemex recorder
     * @return 0 is successed and 1 is failed
     */
    int getUniAudioRecorderCount();

    /**
     * @brief open record
     * @return 0 for success, !0 for failure
     */
    int openAudioIn();

    /**
     * @brief read the audio data
     * @param buffer The pcm buffer
     * @param bufferSize The buffer size want to read
     * @return The actual read size of the data, <0 for failure
     */
    int readData(byte[] buffer, int bufferSize);

    /**
     * @brief close record
     */
    void closeAudioIn();

    /**
     * @brief can call method calc4MicDoaResult
     * @return isNeedDoa
     * @note when return true,You can call method calc4MicDoaResult
     */
    boolean isNeedDoa();

    /**
     * @brief compute doa result
     */
    void calc4MicDoaResult();
}
