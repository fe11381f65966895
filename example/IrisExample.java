/*
 * Runs one API type, read from the first argument, with the JSON parameters in the second argument
 * against four targets: the engine, its channel, and the audio and video sides of its device
 * manager. For each target it prints the return code and the result text the call wrote. Events
 * from the engine and the channel are printed too, and buffer events are printed without their
 * bytes.
 */
import io.agora.iris.base.IrisEventHandler;
import io.agora.iris.rtc.IrisRtcEngine;

/** Sends one call (apiType, JSON parameters) to each part of an engine. */
public class IrisExample implements IrisEventHandler {

    public void OnEvent(String event, String data) {
        System.out.println("event " + event + ": " + data);
    }

    public void OnEvent(String event, String data, byte[] buffer) {
        OnEvent(event, data);
    }

    public static void main(String[] args) {
        int apiType = Integer.parseInt(args[0]);
        IrisRtcEngine engine = new IrisRtcEngine(null);
        engine.setEventHandler(new IrisExample());
        engine.getChannel().setEventHandler(new IrisExample());
        StringBuffer results = new StringBuffer();
        print("engine", engine.callApi(apiType, args[1], results), results);
        print("channel", engine.getChannel().callApi(apiType, args[1], results), results);
        print("audio", engine.getDeviceManager().callAudioApi(apiType, args[1], results), results);
        print("video", engine.getDeviceManager().callVideoApi(apiType, args[1], results), results);
        engine.destroy();
    }

    private static void print(String part, int code, StringBuffer results) {
        System.out.println(part + " returned " + code + ": " + results);
        // All four calls share one buffer, so clearing it here keeps each target's output apart
        // from the previous one.
        results.setLength(0);
    }
}
