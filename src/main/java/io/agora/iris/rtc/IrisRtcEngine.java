/*
 * Creates and owns the native engine, then builds the channel and device manager on its handle.
 * API calls go to native methods with that handle. Events come back through OnEvent to the current
 * IrisEventHandler under this object's lock. destroy releases the native engine and zeroes the
 * handle.
 */
package io.agora.iris.rtc;

import io.agora.iris.base.IrisEventHandler;

public class IrisRtcEngine {

    public IrisRtcEngine(Object context) {
        // The handle must be set before the next two lines, since both constructors read it
        // through getNativeHandle.
        nativeHandle = CreateIrisRtcEngine(context);

        channel = new IrisRtcChannel(this);
        deviceManager = new IrisRtcDeviceManager(this);
    }

    public void setEventHandler(IrisEventHandler eventHandler) {
        synchronized (this) {
            this.eventHandler = eventHandler;
            nativeSetEventHandlerSelf(nativeHandle);
        }
    }

    public void destroy() {
        DestroyIrisRtcEngine(nativeHandle);
        // After this, calls through this object pass 0, while the channel and device manager keep
        // their own earlier copy.
        nativeHandle = 0;
    }

    public Object getRtcEngine() { return getRtcEngine(nativeHandle); }

    public long getNativeHandle() {
        return nativeHandle;
    }

    public IrisRtcChannel getChannel() {
        return channel;
    }

    public IrisRtcDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public int callApi(int apiType, String parameters, StringBuffer results) {
        return CallApi(nativeHandle, apiType, parameters, results);
    }

    public int callApi(int apiType, String parameters, byte[] buffer, StringBuffer results) {
        return CallApi(nativeHandle, apiType, parameters, buffer, results);
    }

    /**
     * The RGBA buffer is typed as a plain Object and passed through unchanged.
     */
    public int callApi(int apiType, String parameters, Object rgbaBuffer, StringBuffer results) {
        return CallApi(nativeHandle, apiType, parameters, rgbaBuffer, results);
    }

    protected void OnEvent(String event, String data) {
        synchronized (this) {
            // The lock is held for the whole handler call, so a concurrent setEventHandler waits
            // until the handler returns.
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

    private native long CreateIrisRtcEngine(Object context);
    private native void DestroyIrisRtcEngine(long engineHandle);
    private native void nativeSetEventHandlerSelf(long engineHandle);
    private native int CallApi(long engineHandle, int apiType, String parameters, StringBuffer results);
    private native int CallApi(long engineHandle, int apiType, String parameters, byte[] buffer, StringBuffer results);
    private native int CallApi(long engineHandle, int apiType, String parameters, Object rgbaBuffer, StringBuffer results);
    private native Object getRtcEngine(long engineHandle);

    private long nativeHandle;

    private IrisEventHandler eventHandler;

    private final IrisRtcChannel channel;
    private final IrisRtcDeviceManager deviceManager;

    static {
        // Runs once when the class loads, before any native method here can be bound.
        System.loadLibrary("AgoraRtcWrapper");
    }
}
