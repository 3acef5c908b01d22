// Stand-in for the sherpa-onnx speech engine (no registry serves it, no model can be had): only what this app calls.
package com.k2fsa.sherpa.onnx;

public class OnlineRecognizerResult {
    private final String text;

    OnlineRecognizerResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
