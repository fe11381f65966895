package io.agora.iris.base;

/**
 * Receives the events that the engine and its channel hand on; the library's caller implements it.
 */
public interface IrisEventHandler {

    void OnEvent(String event, String data);

    void OnEvent(String event, String data, byte[] buffer);
}
