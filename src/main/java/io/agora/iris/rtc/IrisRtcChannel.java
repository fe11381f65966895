/*
 * Forwards channel API calls to native code through the engine's native handle and relays events
 * back to a settable IrisEventHandler. Handler changes and event dispatch share this object's
 * monitor.
 */
package io.agora.iris.rtc;

import io.agora.iris.base.IrisEventHandler;

public class IrisRtcChannel {

    /**
     * The engine must already hold its native handle; it is copied here once and never refreshed.
     */
    protected IrisRtcChannel(IrisRtcEngine rtcEngine) {
        this.engineHandle = rtcEngine.getNativeHandle();
        GetIrisRtcChannel(engineHandle);
    }

    public void setEventHandler(IrisEventHandler eventHandler) {
        // Storing and registering happen under the lock OnEvent takes, so no event is dispatched
        // halfway through a handler swap.
        synchronized (this) {
            this.eventHandler = eventHandler;
            nativeSetEventHandlerSelf(engineHandle);
        }
    }

    public int callApi(int apiType, String parameters, StringBuffer results) {
        // Returns the native result code unchanged; parameters and results are passed through as
        // given.
        return CallApi(engineHandle, apiType, parameters, results);
    }

    public int callApi(int apiType, String parameters, byte[] buffer, StringBuffer results) {
        return CallApi(engineHandle, apiType, parameters, buffer, results);
    }

    protected void OnEvent(String event, String data) {
        synchronized (this) {
            // Events that arrive while no handler is set are dropped.
            if (this.eventHandler != null) {
                this.eventHandler.OnEvent(event, data);
            }
        }
    }

    protected void OnEvent(String event, String data, byte[] buffer) {
        synchronized (this) {
            if (this.eventHandler != null) {
                this.eventHandler.OnEvent(event, data, buffer);
            }
        }
    }

    private native long GetIrisRtcChannel(long engineHandle);
    private native int CallApi(long engineHandle, int apiType, String parameters, StringBuffer results);
    private native int CallApi(long engineHandle, int apiType, String parameters, byte[] buffer, StringBuffer results);
    private native void nativeSetEventHandlerSelf(long engineHandle);

    private final long engineHandle;

    private IrisEventHandler eventHandler;
}
