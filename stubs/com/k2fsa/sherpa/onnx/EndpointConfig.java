// Stand-in for the sherpa-onnx speech engine (no registry serves it, no model can be had): only what this app calls.
package com.k2fsa.sherpa.onnx;

/** The usual endpoint rules, in seconds. */
public class EndpointConfig {
    /** Trailing silence that ends an utterance in which nothing was decoded. */
    final float rule1MinTrailingSilence = 2.4f;
    /** Trailing silence that ends an utterance after something was decoded. */
    final float rule2MinTrailingSilence = 1.2f;
    /** Length that ends any utterance. */
    final float rule3MinUtteranceLength = 20f;
}
