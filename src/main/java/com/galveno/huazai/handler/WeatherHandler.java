/*
 * Answers weather requests from the voice SDK, and always speaks the weather-failure prompt
 * whatever the semantic contains. acceptNlu claims only the weather engine. dealNlu marks the
 * handler alive and posts the prompt to the main handler. When event 2201 arrives while the
 * handler is alive, dealEvent clears the flag, sets the music pause flag and returns 1.
 * dealInterrupt also clears the flag and cancels speech, so a later 2201 returns -1.
 */
package com.galveno.huazai.handler;

import android.os.RemoteException;

import com.galveno.huazai.R;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.ISdkCallBack;
import com.altemex.sdk.service.utils.HandlerUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.TTSUtils;
import com.altemex.sdk.service.utils.music.MusicExoPlayer;

/**
 * 天气
 *
 */
public class WeatherHandler {
	private static final String TAG = "WeatherHandler";
	private static WeatherHandler weatherHandler = new WeatherHandler();
	/**
	 * Shared by dealNlu, dealEvent, isAlive and dealInterrupt.
	 */
	private boolean isAlive = false;

    private WeatherHandler() {
	}
	
	public static WeatherHandler getInstance(){
		return weatherHandler;
	}
	
	private ISdkCallBack.Stub iSdkCallBack = new ISdkCallBack.Stub() {
		@Override
		public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
				throws RemoteException {

		}

		@Override
		public void broadState(int state)throws RemoteException {
			
		}
		
		@Override
		public void engineStateChange(int engineType, String result)throws RemoteException {
			
		}

		@Override
		public int acceptNlu(String engine,String service,String semantic)throws RemoteException {
			LogMgr.d(TAG, "acceptNlu:" + engine);
			// Returns 0 only for the weather engine id and 1 for all others.
			if("cn.gardario.weather".equals(engine)){
				return 0;
			}
			return 1;
		}  
		
		@Override
		public void dealNlu(String engine,String service,String semantic)throws RemoteException {

			isAlive = true;
			// The semantic is not parsed, so every accepted request gets the same failure prompt,
			// played on the main thread.
			HandlerUtils.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					SdkServiceUtils.playTts(TTSUtils.getTts(R.string.tts_get_weather_fail));
				}
			});
			
		}

		@Override
		public void dealCmdWakeUpResult(String result, float score) throws RemoteException {

		}

		@Override
		public boolean preDealCmdWakeUpResult(String result, float score) throws RemoteException {
			return false;
		}

		@Override
		public boolean needInterruptWithCmdWakeUp() throws RemoteException {
			return false;
		}

        @Override
        public int dealEvent(int event, String result) throws RemoteException {

            // Handled once per request, because the flag is cleared before the pause flag is set;
            // any other event, or 2201 while not alive, returns -1.
            if (isAlive && event == 2201) {
                isAlive = false;
                LogMgr.d(TAG,"setMusicPause true");
                MusicExoPlayer.getInstance().setMusicPause(true);
                return 1;
            }
            return -1;
        }

		@Override
		public boolean isAlive()throws RemoteException {
			return isAlive;
		}

		
		
		@Override
		public void doResume()throws RemoteException {
			LogMgr.d(TAG, "doResume");
		}

		@Override
		public void dealInterrupt(String engine,String service,String semantic)throws RemoteException {
			LogMgr.d(TAG, "dealInterrupt:"+service);
			if (isAlive) {
				try {
					// The flag is cleared before cancelTts, so it stays cleared even if cancelling
					// throws.
					isAlive = false;
					SdkServiceUtils.cancelTts();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	public ISdkCallBack.Stub getSdkCallBack(){
    	return iSdkCallBack;
    }

}
