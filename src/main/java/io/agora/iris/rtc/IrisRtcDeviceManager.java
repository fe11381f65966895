/*
 * Forwards audio and video device API calls to native code through the engine's native handle,
 * each returning the native int unchanged.
 */
package io.agora.iris.rtc;

public class IrisRtcDeviceManager {

    /**
     * Copies the engine's handle once, so the engine must exist first, and a later engine destroy
     * does not reach this copy.
     */
    protected IrisRtcDeviceManager(IrisRtcEngine rtcEngine) {
        this.engineHandle = rtcEngine.getNativeHandle();
        GetIrisRtcDeviceManager(engineHandle);
    }

    public int callAudioApi(int apiType, String parameters, StringBuffer results) {
        return CallAudioApi(engineHandle, apiType, parameters, results);
    }

    public int callVideoApi(int apiType, String parameters, StringBuffer results) {
        return CallVideoApi(engineHandle, apiType, parameters, results);
    }

    private native long GetIrisRtcDeviceManager(long engineHandle);
    private native int CallAudioApi(long engineHandle, int apiType, String parameters, StringBuffer results);
    private native int CallVideoApi(long engineHandle, int apiType, String parameters, StringBuffer results);

    private final long engineHandle;
}
