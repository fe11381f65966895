/*
 * JUnit tests of how calls write into the results buffer, how events reach their handlers, and how
 * destroy affects the engine. Each call appends a JSON record of its source, apiType and
 * parameters to the results buffer. Events go only to the handler set on the part that raised
 * them. Destroy zeroes the native handle, and later calls then fail. Each test gets a fresh
 * engine, and the @After method destroys it. Tests that already destroyed the engine therefore
 * depend on a second destroy being harmless.
 */
package io.agora.iris.rtc;

import static org.junit.Assert.*;

import io.agora.iris.base.IrisEventHandler;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class IrisRtcEngineTest {

    /**
     * Plain events record their data string, while buffer events record the array itself, so a
     * test can check identity with assertSame.
     */
    static class Recorder extends ArrayList<Object> implements IrisEventHandler {
        public void OnEvent(String event, String data) { add(data); }

        public void OnEvent(String event, String data, byte[] buffer) { add(buffer); }
    }

    private final IrisRtcEngine engine = new IrisRtcEngine(null);
    private final StringBuffer results = new StringBuffer();
    private final Recorder recorder = new Recorder();

    @After
    public void destroy() { engine.destroy(); }

    @Test
    public void destroyZeroesHandleAndLaterCallsFail() {
        assertNotEquals(0, engine.getNativeHandle());
        engine.destroy();
        assertEquals(0, engine.getNativeHandle());
        assertTrue(engine.callApi(1, "{}", results) < 0);
        assertTrue(engine.getChannel().callApi(1, "{}", results) < 0);
        assertTrue(engine.getDeviceManager().callVideoApi(1, "{}", results) < 0);
        // Calls that fail after destroy leave nothing in the buffer.
        assertEquals("", results.toString());
    }

    @Test
    public void engineCallResultsCarryWhatWasSent() {
        assertEquals(0, engine.callApi(7, "{\"uid\":3}", results));
        String sent = "{\"source\":\"engine\",\"apiType\":7,\"parameters\":{\"uid\":3}}";
        assertEquals(sent, results.toString());
        // A null parameter string fails, and the earlier record stays unchanged.
        assertTrue(engine.callApi(7, null, results) < 0);
        assertEquals(sent, results.toString());
    }

    @Test
    public void buffersReportTheirLengthAndReachTheHandler() {
        engine.setEventHandler(recorder);
        byte[] bytes = new byte[5];
        assertEquals(0, engine.callApi(2, "{}", bytes, results));
        assertTrue(results.toString().endsWith("\"length\":5}"));
        assertSame(bytes, recorder.get(0));
        // The cast binds the call to an overload that takes Object. The direct buffer's capacity
        // of 9 comes back as length 9.
        assertEquals(0, engine.callApi(2, "{}", (Object) ByteBuffer.allocateDirect(9), results));
        assertTrue(results.toString().endsWith("\"length\":9}"));
    }

    @Test
    public void engineEventsStopWhenHandlerIsCleared() {
        engine.setEventHandler(recorder);
        engine.callApi(3, "{}", results);
        engine.setEventHandler(null);
        engine.callApi(3, "{}", new StringBuffer());
        // Only the first call's event is kept, and its data matches that call's result text
        // exactly.
        assertEquals(List.of(results.toString()), recorder);
    }

    @Test
    public void channelEventsGoToTheChannelHandlerOnly() {
        Recorder engineRecorder = new Recorder();
        engine.setEventHandler(engineRecorder);
        engine.getChannel().setEventHandler(recorder);
        assertEquals(0, engine.getChannel().callApi(4, "{}", results));
        assertEquals(List.of(results.toString()), recorder);
        assertTrue(engineRecorder.isEmpty());
    }

    @Test
    public void deviceManagerMarksAudioAndVideo() {
        assertEquals(0, engine.getDeviceManager().callAudioApi(5, "{}", results));
        assertEquals(0, engine.getDeviceManager().callVideoApi(6, "{}", results));
        // Both calls append to one buffer, so the audio record with apiType 5 comes before the
        // video record with apiType 6.
        assertTrue(results.toString().matches("\\{\"source\":\"audio\",\"apiType\":5.*\"video\",\"apiType\":6.*"));
    }

    @Test
    public void rtcEngineIsTheSameObjectWhileTheEngineLives() {
        Object rtcEngine = engine.getRtcEngine();
        assertNotNull(rtcEngine);
        assertSame(rtcEngine, engine.getRtcEngine());
        engine.destroy();
        assertNull(engine.getRtcEngine());
    }
}
