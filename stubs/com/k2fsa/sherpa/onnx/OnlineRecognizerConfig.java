// Stand-in for the sherpa-onnx speech engine (no registry serves it, no model can be had): only what this app calls.
package com.k2fsa.sherpa.onnx;

public class OnlineRecognizerConfig {
    FeatureConfig featConfig;
    EndpointConfig endpointConfig;
    OnlineModelConfig modelConfig;
    boolean enableEndpoint;

    public void setFeatConfig(FeatureConfig featConfig) {
        this.featConfig = featConfig;
    }

    public void setEndpointConfig(EndpointConfig endpointConfig) {
        this.endpointConfig = endpointConfig;
    }

    public void setEnableEndpoint(boolean enableEndpoint) {
        this.enableEndpoint = enableEndpoint;
    }

    public void setModelConfig(OnlineModelConfig modelConfig) {
        this.modelConfig = modelConfig;
    }
}
