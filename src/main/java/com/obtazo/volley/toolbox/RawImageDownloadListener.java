package com.obtazo.volley.toolbox;

/**
 * Receives the undecoded bytes of an image loaded over the network, for example to store them as
 * a local file. Called on a Volley worker thread, not on the main thread.
 */
public interface RawImageDownloadListener {

    void onRawImageDownloaded(byte[] data);

    /**
     * Listener for callers that need no raw bytes; ignores them.
     */
    final class Dummy implements RawImageDownloadListener {
        public static final Dummy INSTANCE = new Dummy();

        private Dummy() {
        }

        @Override
        public void onRawImageDownloaded(byte[] data) {
            // the bytes are not needed
        }
    }
}
