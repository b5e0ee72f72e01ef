/*
 * Relays voice SDK callbacks to registered SdkEventListener objects, always running the listener
 * calls on the main handler. One static listener list is shared by the singleton's callback stub
 * and the static register and unregister methods. Whether that list is empty decides what
 * acceptNlu and isAlive report, and whether dealEvent posts anything at all. dealNlu turns the
 * engine's semantic string into a Mixture and passes its general text to onAsrResult. dealEvent
 * sends every event to onEvent, and for event 3202 it also sends the raw result to onAsrResult.
 */
package com.galveno.huazai.handler;

import android.os.RemoteException;
import android.util.Log;

import com.galveno.huazai.voice.SdkEventListener;
import com.galveno.huazai.voice.SdkServiceUtils;
import com.altemex.sdk.service.ISdkCallBack;
import com.altemex.sdk.service.utils.HandlerUtils;
import com.altemex.sdk.service.utils.LogMgr;
import com.altemex.sdk.service.utils.convert.MixtureTypeMapper;
import com.altemex.sdk.service.utils.nlu.Mixture;

import java.util.ArrayList;

/**
 *  自定义handler
 */
public class CustomerHandler {
    private static final String TAG = "CustomerHandler";
    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach the
     * stub.
     */
    private static CustomerHandler customerHandler = new CustomerHandler();

	/**
	 * Static, so it is shared by every caller; the posted runnables iterate it on the main thread.
	 */
	private static ArrayList<SdkEventListener> mEventListeners = new ArrayList<>();

    public static CustomerHandler getInstance() {
        return customerHandler;
    }

    private CustomerHandler() {
    }

    private ISdkCallBack.Stub iSdkCallBack = new ISdkCallBack.Stub() {
		@Override
		public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
				throws RemoteException {

		}

		@Override
		public void broadState(int state) throws RemoteException {

		}

		@Override
		public int acceptNlu(String engine, String service, String semantic) throws RemoteException {
			LogMgr.d(TAG, "acceptNlu:" + engine);
			// Returns 0 for any engine while at least one listener is registered, and 1 when none
			// is.
			if(!mEventListeners.isEmpty()){
				return 0;
			}
			return 1;
		}

		@Override
		public void dealNlu(String engine, String service, final String semantic) throws RemoteException {
			LogMgr.d(TAG, "dealNlu:" + engine+",result:"+semantic);
			try {
                final Mixture mixture = MixtureTypeMapper.getMixture(engine, semantic);
                LogMgr.d(TAG,"dealNlu:gson end");
				// A null Mixture from the mapper ends handling quietly, so no listener is called.
				if(mixture==null){
					return;
				}
				// Listener callbacks run on the main handler, not on the thread that delivered
				// dealNlu.
				HandlerUtils.getMainHandler().post(new Runnable() {
					@Override
					public void run() {
						String text=mixture.getGeneral().getText();
						for(SdkEventListener handlerListener:mEventListeners){
							handlerListener.onAsrResult(text);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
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
		public void doResume() throws RemoteException {
			LogMgr.d(TAG, "doResume");
		}

		@Override
		public void dealInterrupt(String engine, String service, String semantic) throws RemoteException {
			LogMgr.d(TAG, "dealInterrupt:" + service);
			// Speech is cancelled only while listeners exist; a failure in cancelTts is printed
			// and swallowed.
			if (isAlive()) {
				try {
					SdkServiceUtils.cancelTts();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

        @Override
        public boolean isAlive() throws RemoteException {
            return !mEventListeners.isEmpty();
        }

        @Override
        public int dealEvent(final int event, final String result) throws RemoteException {
            LogMgr.d(TAG, "dealEvent:" + event+",result:"+result);
			// With no listeners, nothing is posted and -1 is returned.
			if (!isAlive()) {
				return -1;
			}
			HandlerUtils.getMainHandler().post(
					new Runnable() {
						@Override
						public void run() {
							for(SdkEventListener handlerListener:mEventListeners){
								handlerListener.onEvent(event);
							}

							// 3202: 识别结果事件，同时把结果转给监听者
							if(event == 3202){
								for(SdkEventListener handlerListener:mEventListeners){
									handlerListener.onAsrResult(result);
								}
							}
						}
					});

			// Returned as soon as the runnable is queued, before any listener has run.
			return 8;
        }

		@Override
		public void engineStateChange(int engineType, String result) throws RemoteException {
			LogMgr.d(TAG, "engineStateChange:" + engineType);
		}

    };
    public ISdkCallBack.Stub getSdkCallBack(){
    	return iSdkCallBack;
    }

	public static void registerListener(SdkEventListener handlerListener){
	    // Duplicate registrations are ignored, so each listener receives each callback once.
	    if(!mEventListeners.contains(handlerListener)) {
            mEventListeners.add(handlerListener);
        }

		Log.d(TAG,"registerListener: current count = "+mEventListeners.size());

	}
	public static void unRegisterListener(SdkEventListener handlerListener){
	    // Removing a listener that is not registered changes nothing apart from the log line.
	    if(mEventListeners.contains(handlerListener)){
            mEventListeners.remove(handlerListener);
        }

		Log.d(TAG,"unRegisterListener: current count = "+mEventListeners.size());
	}

	
}
